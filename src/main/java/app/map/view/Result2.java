package app.map.view;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of search results and the link to the next one.
 */
public class Result2 {
    public List<Item> items = new ArrayList<Item>();
    public String next;
}

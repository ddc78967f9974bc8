package app.map.view;

import java.util.ArrayList;
import java.util.List;

/**
 * A search or routing response as parsed by GsonHelper.
 */
public class Response2 {
    public Model metaInfo;
    public List<Suggestion> results = new ArrayList<Suggestion>();
    public Result2 result;
    public List<Route> route = new ArrayList<Route>();
}

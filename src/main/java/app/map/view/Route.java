package app.map.view;

import java.util.ArrayList;
import java.util.List;

/**
 * A calculated route: its shape as "lat,lng" points, its length in metres and time in seconds.
 */
public class Route {
    public List<String> shape = new ArrayList<String>();
    public int distance;
    public int travelTime;
}

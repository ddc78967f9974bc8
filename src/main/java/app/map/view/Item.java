package app.map.view;

/**
 * One place of a search result page.
 */
public class Item {
    public String id;
    public String title;
    public String vicinity;
    public double[] position;
    public int distance;
    public String href;
}

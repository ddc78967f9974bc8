package app.map.view;

/**
 * One auto-suggest entry of a search response.
 */
public class Suggestion {
    public String title;
    public String highlightedTitle;
    public String vicinity;
    public double[] position;
    public String category;
    public String resultType;
    public String href;
}

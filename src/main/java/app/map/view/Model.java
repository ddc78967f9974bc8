package app.map.view;

/**
 * The metadata of a response.
 */
public class Model {
    public String language;
    public String timestamp;
}

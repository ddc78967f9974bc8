package app.map.view;

/**
 * A named layer of the map (a scheme such as "normal.day", or "bitmap", "overlay"); equal by name.
 */
public class MapLayer {

    private final String name;

    public MapLayer(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MapLayer && name.equals(((MapLayer) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}

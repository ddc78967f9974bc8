package app.map.view;

/**
 * A tile layer put over the map; it names the tile to fetch for each x, y and zoom level.
 */
public interface MapObjectFilter {

    String getTileUrl(int x, int y, int zoomLevel);
}

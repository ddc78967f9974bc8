package app.map.view;

/**
 * The tile size in pixels last set on a map view, shared with the code that fetches tiles.
 */
public final class TileSizeConfig {

    private static volatile int tileSize = 256;

    private TileSizeConfig() {
    }

    public static void setTileSize(int size) {
        tileSize = size;
    }

    public static int getTileSize() {
        return tileSize;
    }
}

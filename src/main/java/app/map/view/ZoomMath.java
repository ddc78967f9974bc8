package app.map.view;

public final class ZoomMath {

    /** Zoom level used when there is nothing to fit. */
    public static final double DEFAULT_ZOOM = 14;

    private ZoomMath() {
    }

    /**
     * The scale (world size in pixels) at the default zoom; 256 px tiles are assumed for 0.
     */
    public static double getDefaultScale(int tileSize) {
        return (tileSize > 0 ? tileSize : 256) * Math.pow(2.0, DEFAULT_ZOOM);
    }
}

package net.sourceforge.ralsario.UI.cropper.cropwindow.edge;

import android.graphics.Rect;

/**
 * The four sides of the crop window. Each keeps its own coordinate (x for LEFT/RIGHT, y for
 * TOP/BOTTOM), so there is one crop window for the whole process.
 */
public enum Edge {
    LEFT,
    TOP,
    RIGHT,
    BOTTOM;

    /** The window never gets narrower or lower than this many pixels. */
    public static final int MIN_CROP_LENGTH_PX = 40;

    private float coordinate;

    public float getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(float coordinate) {
        this.coordinate = coordinate;
    }

    public void offset(float distance) {
        coordinate += distance;
    }

    public static float getWidth() {
        return RIGHT.getCoordinate() - LEFT.getCoordinate();
    }

    public static float getHeight() {
        return BOTTOM.getCoordinate() - TOP.getCoordinate();
    }

    /**
     * Moves this side to value, snapped to the image's side when within snapRadius of it, and
     * kept inside the image and at least MIN_CROP_LENGTH_PX from the opposite side.
     */
    public void adjustCoordinate(float value, Rect imageRect, float snapRadius) {
        switch (this) {
            case LEFT:
                if (value - imageRect.left < snapRadius) {
                    value = imageRect.left;
                }
                coordinate = Math.max(imageRect.left, Math.min(value, RIGHT.coordinate - MIN_CROP_LENGTH_PX));
                break;
            case TOP:
                if (value - imageRect.top < snapRadius) {
                    value = imageRect.top;
                }
                coordinate = Math.max(imageRect.top, Math.min(value, BOTTOM.coordinate - MIN_CROP_LENGTH_PX));
                break;
            case RIGHT:
                if (imageRect.right - value < snapRadius) {
                    value = imageRect.right;
                }
                coordinate = Math.min(imageRect.right, Math.max(value, LEFT.coordinate + MIN_CROP_LENGTH_PX));
                break;
            default:
                if (imageRect.bottom - value < snapRadius) {
                    value = imageRect.bottom;
                }
                coordinate = Math.min(imageRect.bottom, Math.max(value, TOP.coordinate + MIN_CROP_LENGTH_PX));
                break;
        }
    }

    /**
     * Whether this side lies outside the image.
     */
    public boolean isOutsideImage(Rect imageRect) {
        switch (this) {
            case LEFT:
                return coordinate < imageRect.left;
            case TOP:
                return coordinate < imageRect.top;
            case RIGHT:
                return coordinate > imageRect.right;
            default:
                return coordinate > imageRect.bottom;
        }
    }
}

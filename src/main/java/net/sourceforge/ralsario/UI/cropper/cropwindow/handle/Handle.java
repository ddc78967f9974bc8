package net.sourceforge.ralsario.UI.cropper.cropwindow.handle;

import android.graphics.Rect;

import net.sourceforge.ralsario.UI.cropper.cropwindow.edge.Edge;

/**
 * The parts of the crop window a finger can drag: the corners move two sides, the side handles
 * one, and CENTER moves the whole window.
 */
public enum Handle {
    TOP_LEFT(Edge.LEFT, Edge.TOP),
    TOP_RIGHT(Edge.RIGHT, Edge.TOP),
    BOTTOM_LEFT(Edge.LEFT, Edge.BOTTOM),
    BOTTOM_RIGHT(Edge.RIGHT, Edge.BOTTOM),
    LEFT(Edge.LEFT, null),
    TOP(null, Edge.TOP),
    RIGHT(Edge.RIGHT, null),
    BOTTOM(null, Edge.BOTTOM),
    CENTER(null, null);

    private final Edge xEdge;
    private final Edge yEdge;

    Handle(Edge xEdge, Edge yEdge) {
        this.xEdge = xEdge;
        this.yEdge = yEdge;
    }

    /**
     * Drags this handle to (x, y); for CENTER (x, y) is the window's new centre.
     */
    public void updateCropWindow(float x, float y, Rect imageRect, float snapRadius) {
        if (this == CENTER) {
            moveWindow(x, y, imageRect);
            return;
        }
        if (xEdge != null) {
            xEdge.adjustCoordinate(x, imageRect, snapRadius);
        }
        if (yEdge != null) {
            yEdge.adjustCoordinate(y, imageRect, snapRadius);
        }
    }

    /**
     * Drags this handle to (x, y) keeping width / height at aspectRatio. A corner follows x and
     * sets its other side from the width; a side handle grows the other direction about the
     * window's centre. Where the image stops the window, the moved side is pulled back to fit.
     */
    public void updateCropWindow(float x, float y, float aspectRatio, Rect imageRect, float snapRadius) {
        if (this == CENTER) {
            moveWindow(x, y, imageRect);
            return;
        }
        if (xEdge != null) {
            xEdge.adjustCoordinate(x, imageRect, snapRadius);
            float height = Edge.getWidth() / aspectRatio;
            if (yEdge != null) {
                setFromOpposite(yEdge, height);
                if (yEdge.isOutsideImage(imageRect)) {
                    yEdge.setCoordinate(yEdge == Edge.TOP ? imageRect.top : imageRect.bottom);
                    setFromOpposite(xEdge, Edge.getHeight() * aspectRatio);
                }
            } else {
                float centerY = (Edge.TOP.getCoordinate() + Edge.BOTTOM.getCoordinate()) / 2;
                height = Math.min(height, 2 * Math.min(centerY - imageRect.top, imageRect.bottom - centerY));
                Edge.TOP.setCoordinate(centerY - height / 2);
                Edge.BOTTOM.setCoordinate(centerY + height / 2);
                setFromOpposite(xEdge, height * aspectRatio);
            }
        } else {
            yEdge.adjustCoordinate(y, imageRect, snapRadius);
            float width = Edge.getHeight() * aspectRatio;
            float centerX = (Edge.LEFT.getCoordinate() + Edge.RIGHT.getCoordinate()) / 2;
            width = Math.min(width, 2 * Math.min(centerX - imageRect.left, imageRect.right - centerX));
            Edge.LEFT.setCoordinate(centerX - width / 2);
            Edge.RIGHT.setCoordinate(centerX + width / 2);
            setFromOpposite(yEdge, width / aspectRatio);
        }
    }

    /**
     * Puts edge at length from the opposite side.
     */
    private static void setFromOpposite(Edge edge, float length) {
        switch (edge) {
            case LEFT:
                edge.setCoordinate(Edge.RIGHT.getCoordinate() - length);
                break;
            case TOP:
                edge.setCoordinate(Edge.BOTTOM.getCoordinate() - length);
                break;
            case RIGHT:
                edge.setCoordinate(Edge.LEFT.getCoordinate() + length);
                break;
            default:
                edge.setCoordinate(Edge.TOP.getCoordinate() + length);
                break;
        }
    }

    /**
     * Moves the whole window so its centre is at (x, y), stopping at the image's sides.
     */
    private static void moveWindow(float x, float y, Rect imageRect) {
        float dx = x - (Edge.LEFT.getCoordinate() + Edge.RIGHT.getCoordinate()) / 2;
        float dy = y - (Edge.TOP.getCoordinate() + Edge.BOTTOM.getCoordinate()) / 2;
        dx = Math.max(imageRect.left - Edge.LEFT.getCoordinate(), Math.min(dx, imageRect.right - Edge.RIGHT.getCoordinate()));
        dy = Math.max(imageRect.top - Edge.TOP.getCoordinate(), Math.min(dy, imageRect.bottom - Edge.BOTTOM.getCoordinate()));
        Edge.LEFT.offset(dx);
        Edge.RIGHT.offset(dx);
        Edge.TOP.offset(dy);
        Edge.BOTTOM.offset(dy);
    }
}

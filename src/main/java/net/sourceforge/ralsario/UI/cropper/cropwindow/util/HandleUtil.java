package net.sourceforge.ralsario.UI.cropper.cropwindow.util;

import android.content.Context;
import android.util.Pair;
import android.util.TypedValue;

import net.sourceforge.ralsario.UI.cropper.cropwindow.RoiView;
import net.sourceforge.ralsario.UI.cropper.cropwindow.handle.Handle;

/**
 * This class provides utility methods to determine the features {@link Handle}s of the crop
 * window. For example, this class has methods to find which {@link Handle} is being pressed
 * based on the given rectangle coordinates.
 */
public class HandleUtil {

    // Touch target radius in dp; there are handles for the corners and the edges.
    private static final int targetRadiusDp = 24;

    /**
     * A square test, not a circle: both axis distances must be within the radius, so the hit area
     * is a 2r by 2r box around the corner. The difference is absolute, so argument order doesn't
     * matter.
     */
    private static boolean isNearCorner(float x0, float y0, float x, float y, float targetRadius) {
        return Math.abs(x0 - x) <= targetRadius && Math.abs(y0 - y) <= targetRadius;
    }

    /**
     * Returns the offset (x, y) between the pressed position and the given handle of the crop
     * window.
     */
    public static Pair<Float, Float> getOffset(Handle handle, float x, float y, float left, float top, float right, float bottom) {
        // A null handle yields null rather than a zero pair, so callers must check for it.
        if (handle == null) {
            return null;
        }

        float offsetX = 0;
        float offsetY = 0;
        // Each offset is the handle coordinate minus the touch coordinate, so adding it to a later
        // touch point gives the new handle position and the window doesn't jump to the finger. For
        // example, left 100 and touch x 110 give offsetX -10, and dragging to 150 puts the left
        // edge at 140.
        switch (handle) {
            case TOP_LEFT: {
                offsetX = left - x;
                offsetY = top - y;
                break;
            }
            case TOP_RIGHT: {
                offsetX = right - x;
                offsetY = top - y;
                break;
            }
            case BOTTOM_LEFT: {
                offsetX = left - x;
                offsetY = bottom - y;
                break;
            }
            case BOTTOM_RIGHT: {
                offsetX = right - x;
                offsetY = bottom - y;
                break;
            }
            // An edge handle moves along one axis only, so the other offset stays 0.
            case LEFT: {
                offsetX = left - x;
                offsetY = 0;
                break;
            }
            case TOP: {
                offsetX = 0;
                offsetY = top - y;
                break;
            }
            case RIGHT: {
                offsetX = right - x;
                offsetY = 0;
                break;
            }
            case BOTTOM: {
                offsetX = 0;
                offsetY = bottom - y;
                break;
            }
            // The center handle is measured from the rectangle's midpoint.
            case CENTER: {
                offsetX = (left + right) / 2 - x;
                offsetY = (top + bottom) / 2 - y;
                break;
            }
            // Any other handle gets a zero offset.
            default: {
                offsetX = 0;
                offsetY = 0;
                break;
            }
        }

        return new Pair<>(offsetX, offsetY);
    }

    /**
     * Gets the {@link Handle} that is selected.
     * @param x           the x position of the pressed area, in current image view coordinates
     * @param y           the y position of the pressed area, in current image view coordinates
     * @param left        the x-coordinate of the left side of the rectangle
     * @param top         the y-coordinate of the top of the rectangle
     * @param right       the x-coordinate of the right side of the rectangle
     * @param bottom      the y-coordinate of the bottom of the rectangle
     * @param targetRadius the target radius
     */
    public static Handle getPressedHandle(float x,
                                          float y,
                                          float left,
                                          float top,
                                          float right,
                                          float bottom,
                                          float targetRadius) {

        // Note: Corner handles take priority over edge handles.

        // Check corners
        if (isNearCorner(x, y, left, top, targetRadius)) {
            // Corners are tested first, so where a corner box overlaps an edge band, the corner
            // wins.
            return Handle.TOP_LEFT;
        } else if (isNearCorner(x, y, right, top, targetRadius)) {
            return Handle.TOP_RIGHT;
        } else if (isNearCorner(x, y, left, bottom, targetRadius)) {
            return Handle.BOTTOM_LEFT;
        } else if (isNearCorner(x, y, right, bottom, targetRadius)) {
            return Handle.BOTTOM_RIGHT;
        }
        // Center gets the next priority
        else if (isInsideRect(x, y, left, top, right, bottom) && isGuidelinesHidden()) {
            // With guidelines hidden, any touch strictly inside the rectangle moves the whole
            // window, even within the radius of an edge. Only corners beat it.
            return Handle.CENTER;
        }
        // Check edges
        else if (isNearHorizontalEdge(x, y, left, right, top, targetRadius)) {
            // Edge bands reach the radius on both sides of the line, so a touch just outside the
            // rectangle can still grab an edge.
            return Handle.TOP;
        } else if (isNearHorizontalEdge(x, y, left, right, bottom, targetRadius)) {
            return Handle.BOTTOM;
        } else if (isNearVerticalEdge(x, y, left, top, bottom, targetRadius)) {
            return Handle.LEFT;
        } else if (isNearVerticalEdge(x, y, right, top, bottom, targetRadius)) {
            return Handle.RIGHT;
        }
        // Center gets low priority
        else if (isInsideRect(x, y, left, top, right, bottom) && !isGuidelinesHidden()) {
            // With guidelines shown, edges beat the center, so the inner band along each edge
            // resizes rather than moves. A touch outside the rectangle and beyond every band
            // selects nothing.
            return Handle.CENTER;
        }

        // No selection
        return null;
    }

    /**
     * Calculates the target touch radius based on the given context.
     */
    public static float getTargetRadius(Context context) {
        // Convert touch target size to px
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, targetRadiusDp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Returns whether the crop window guidelines is hidden.
     */
    private static boolean isGuidelinesHidden() {
        // This is read on every call, so toggling guidelines changes the center priority at once.
        return !RoiView.showGuidelines();
    }

    /**
     * The comparisons are strict, so a point exactly on the border is not inside.
     */
    private static boolean isInsideRect(float x, float y, float left, float top, float right, float bottom) {
        return x > left && x < right && y > top && y < bottom;
    }


    private static boolean isNearHorizontalEdge(float x,
                                                float y,
                                                float left,
                                                float right,
                                                float edge,
                                                float targetRadius) {

        // x must lie strictly between left and right, so the band stops at the corner x positions.
        // The corner boxes, tested earlier, cover those ends.
        return (x > left && x < right)
                && Math.abs(y - edge) <= targetRadius;
    }

    private static boolean isNearVerticalEdge(float x,
                                              float y,
                                              float edge,
                                              float top,
                                              float bottom,
                                              float targetRadius) {

        return Math.abs(x - edge) <= targetRadius
                && y > top && y < bottom;
    }
}

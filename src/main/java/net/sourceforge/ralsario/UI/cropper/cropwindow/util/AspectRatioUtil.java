package net.sourceforge.ralsario.UI.cropper.cropwindow.util;

import android.graphics.Rect;

/**
 * Width / height sums for keeping the crop window at a fixed aspect ratio.
 */
public class AspectRatioUtil {

    public static float calculateAspectRatio(Rect rect) {
        return (float) rect.width() / (float) rect.height();
    }

    public static float calculateWidth(float top, float bottom, float targetAspectRatio) {
        return (bottom - top) * targetAspectRatio;
    }

    public static float calculateHeight(float left, float right, float targetAspectRatio) {
        return (right - left) / targetAspectRatio;
    }
}

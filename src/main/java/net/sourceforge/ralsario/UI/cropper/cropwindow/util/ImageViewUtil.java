package net.sourceforge.ralsario.UI.cropper.cropwindow.util;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

/**
 * This class provides utility methods to calculate information about various aspects of image
 * views.
 */
public class ImageViewUtil {

    /**
     * Fits the image center-inside. It is scaled down, keeping its aspect ratio, only when it
     * exceeds the view, and it is never scaled up. The result is in view coordinates.
     */
    private static Rect getCenterInsideRect(int imageWidth,
                                            int imageHeight,
                                            int viewWidth,
                                            int viewHeight) {

        // If the coordinates (x,y) of the bounding box is positive,
        // then the actual bitmap displayed has blank space to the left of (x,y) pixels
        // of the ImageView
        // otherwise, it has cropped bitmap pixels outside the left of the ImageView.
        double bitmapWidthToFitViewWidth = Double.POSITIVE_INFINITY;
        // Infinity marks an axis that already fits, so that axis never wins the smaller-ratio
        // comparison below.
        double bitmapHeightToFitViewHeight = Double.POSITIVE_INFINITY;

        if (viewWidth < imageWidth) {
            // Image is wider than the display
            bitmapWidthToFitViewWidth = (double) viewWidth / imageWidth;
        }

        if (viewHeight < imageHeight) {
            // Image is taller than the display
            bitmapHeightToFitViewHeight = (double) viewHeight / imageHeight;
        }

        double bitmapWidth;
        double bitmapHeight;

        // When both axes fit, the image keeps its native size and is centered by the last branch
        // below.
        if (bitmapWidthToFitViewWidth == Double.POSITIVE_INFINITY
                && bitmapHeightToFitViewHeight == Double.POSITIVE_INFINITY) {
            // Image can be displayed in ImageView completely without scaling.
            bitmapHeight = imageHeight;
            bitmapWidth = imageWidth;
        } else {
            // The scale to fit the view width and height
            if (bitmapWidthToFitViewWidth <= bitmapHeightToFitViewHeight) {
                bitmapWidth = viewWidth;
                bitmapHeight = bitmapWidth * imageHeight / imageWidth;
            } else {
                bitmapHeight = viewHeight;
                bitmapWidth = bitmapHeight * imageWidth / imageHeight;
            }
        }

        int bitmapX;
        int bitmapY;

        // An exact comparison against the view size picks which axis is flush, and the other axis
        // is centered. For the example above, x is 0 and y is round(125) = 125, giving rect (0,
        // 125, 1000, 875).
        if (bitmapWidth == viewWidth) {
            bitmapX = 0;
            bitmapY = (int) Math.round((viewHeight - bitmapHeight) / 2d);
        } else if (bitmapHeight == viewHeight) {
            bitmapX = (int) Math.round((viewWidth - bitmapWidth) / 2d);
            bitmapY = 0;
        } else {
            bitmapX = (int) Math.round((viewWidth - bitmapWidth) / 2d);
            bitmapY = (int) Math.round((viewHeight - bitmapHeight) / 2d);
        }

        // The size is rounded up, so a fractional scaled size never shrinks the rect.
        return new Rect(
                bitmapX,
                bitmapY,
                (int) Math.ceil(bitmapWidth) + bitmapX,
                (int) Math.ceil(bitmapHeight) + bitmapY);
    }

    /**
     * Gets the position and dimension of the bitmap that is displayed in the image view.
     *
     * @param bitmap    the Bitmap to be displayed in the image view.
     * @param imageView the view the bitmap is displayed center inside of
     * @return the image bounding box
     */
    public static Rect getBitmapRectCenterInside(Bitmap bitmap, View imageView) {
        return getCenterInsideRect(
                bitmap.getWidth(),
                bitmap.getHeight(),
                imageView.getWidth(),
                imageView.getHeight());
    }


    /**
     * Gets the position and dimension of a drawable of the given size displayed center inside
     * a view of the given size.
     *
     * @return the image bounding box
     */
    public static Rect getBitmapRectCenterInside(int drawableWidth,
                                                 int drawableHeight,
                                                 int viewWidth,
                                                 int viewHeight) {
        return getCenterInsideRect(drawableWidth, drawableHeight,
                viewWidth, viewHeight);
    }
}

/*
 * Wraps a map Image, created through from, and returns its bitmap, or null when it was built from
 * a null image.
 */
package app.map.view;

import android.graphics.Bitmap;

import com.here.android.mpa.common.Image;

/**
 * Reads the bitmap of a marker image.
 */
public final class MarkerIconLoader {

    private final Image image;

    private MarkerIconLoader(Image image) {
        this.image = image;
    }

    public static MarkerIconLoader from(Image image) {
        return new MarkerIconLoader(image);
    }

    public Bitmap getBitmap() {
        return image == null ? null : image.getBitmap();
    }
}

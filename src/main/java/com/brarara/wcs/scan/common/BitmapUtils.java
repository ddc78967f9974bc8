package com.brarara.wcs.scan.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads pictures for decoding.
 */
public class BitmapUtils {

    private static final int MAX_SIDE = 1280;

    /**
     * The picture at path, scaled down by a power of two until neither side exceeds 1280 pixels;
     * null when it can't be read.
     */
    public static Bitmap getCompressedBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}

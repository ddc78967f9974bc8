/*
 * Declares a disk cache keyed by image URI: get returns the cached File, and save writes a Bitmap
 * and may throw IOException.
 */
package com.brarara.wcs.persistence.cache.disc;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

public interface DiskCache {

    File getDirectory();

    File get(String imageUri);

    boolean save(String imageUri, Bitmap bitmap) throws IOException;

    boolean remove(String imageUri);

    void close();

    void clear();

}

/*
 * Holds one image lookup: the fixed key and placeholder, and mutable slots for the loaded bitmap,
 * its expiry, a cached flag and the DiskCache.BitmapLoadTask tied to the request. Only the bitmap
 * may be null at first without affecting the placeholder.
 */
package app.map.view;

import android.graphics.Bitmap;

import java.util.Date;

/**
 * A request for the image cached under a key; the placeholder stands in until the bitmap is set.
 */
public class ImageRequest {

    private final String key;
    private final Bitmap placeholder;
    /**
     * This field is volatile, so a bitmap set on one thread is seen by a later getBitmap on
     * another thread. The other mutable fields are plain.
     */
    private volatile Bitmap bitmap;
    private Date expiry;
    private boolean cached;
    private DiskCache.BitmapLoadTask task;

    public ImageRequest(String key, Bitmap placeholder) {
        this.key = key;
        this.placeholder = placeholder;
    }

    public String getKey() {
        return key;
    }

    public Bitmap getPlaceholder() {
        return placeholder;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Date getExpiry() {
        return expiry;
    }

    public void setExpiry(Date expiry) {
        this.expiry = expiry;
    }

    public boolean isCached() {
        return cached;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public DiskCache.BitmapLoadTask getTask() {
        return task;
    }

    public void setTask(DiskCache.BitmapLoadTask task) {
        this.task = task;
    }
}

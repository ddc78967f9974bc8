package com.brarara.wcs.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.qiyukf.unicorn.api.UnicornImageLoader;

/**
 * Loads the customer-service pictures through Universal Image Loader. A width or height of 0 or
 * less means no size limit.
 */
public class UILImageLoader implements UnicornImageLoader {

    @Override
    public Bitmap loadImageSync(String uri, int width, int height) {
        ImageSize size = (width > 0 && height > 0) ? new ImageSize(width, height) : null;
        return ImageLoader.getInstance().loadImageSync(uri, size);
    }
}

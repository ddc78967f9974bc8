// Stand-in for the Qiyu SDK's image loader hook: the app hands one to Unicorn.init and the SDK's
// views load their pictures through it.
package com.qiyukf.unicorn.api;

import android.graphics.Bitmap;

public interface UnicornImageLoader {
    Bitmap loadImageSync(String uri, int width, int height);
}

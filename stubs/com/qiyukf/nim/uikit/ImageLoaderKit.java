// Stand-in for the Qiyu SDK's image loader: loads through the app's loader given to Unicorn.init,
// off the main thread, and shows the picture in the view.
package com.qiyukf.nim.uikit;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.qiyukf.unicorn.UnicornImpl;
import com.qiyukf.unicorn.api.UnicornImageLoader;

public class ImageLoaderKit {
    public static void displayImage(final String uri, final ImageView view, final int width, final int height) {
        final UnicornImageLoader loader = UnicornImpl.getImageLoader();
        if (loader == null || uri == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loader.loadImageSync(uri, width, height);
                if (bitmap != null) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        }).start();
    }
}

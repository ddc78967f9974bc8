// Stand-in for the Qiyu SDK's internal state: the options and image loader given to Unicorn.init.
package com.qiyukf.unicorn;

import com.qiyukf.unicorn.api.UnicornImageLoader;
import com.qiyukf.unicorn.api.YSFOptions;

public class UnicornImpl {
    private static YSFOptions options = new YSFOptions();
    private static UnicornImageLoader imageLoader;

    public static void init(YSFOptions ysfOptions, UnicornImageLoader loader) {
        options = ysfOptions == null ? new YSFOptions() : ysfOptions;
        imageLoader = loader;
    }

    public static YSFOptions getOptions() {
        return options;
    }

    public static UnicornImageLoader getImageLoader() {
        return imageLoader;
    }
}

// Stand-in for the yjf offer wall SDK's ad downloader. The ad server can't be had here, so
// nothing is downloaded: a started download only records the ad in the cache (state 1, running)
// and is left there; only a file already on disk is reported complete.
package com.lorririo.yjf.sdk.download;

import android.content.Context;
import android.os.Handler;

import com.lorririo.yjf.cache.AdCache;
import com.lorririo.yjf.sdk.widget.WallInfo;

public class AdDownloader {
    private final Handler handler;

    private AdDownloader(Handler handler) {
        this.handler = handler;
    }

    public static AdDownloader getInstance(Context context, Handler handler) {
        return new AdDownloader(handler);
    }

    public static AdDownloader createDownloader(Context context, Handler handler, String... nodes) {
        return new AdDownloader(handler);
    }

    public void download(Context context, WallInfo wallInfo) {
        start(context, wallInfo);
    }

    public void start(Context context, WallInfo wallInfo) {
        saveInfo(context, wallInfo, false);
    }

    public static void saveInfo(Context context, WallInfo wallInfo, boolean complete) {
        AdCache.cache.put(String.valueOf(wallInfo.id), new AdStateHolder(wallInfo));
    }

    public static void notifyComplete(Context context, WallInfo wallInfo) {
        wallInfo.state = 2;
    }
}

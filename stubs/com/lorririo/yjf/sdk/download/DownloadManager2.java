// Stand-in for the yjf offer wall SDK's delayed download queue: the ad server can't be had, so
// the ad is only recorded in the cache, nothing is fetched.
package com.lorririo.yjf.sdk.download;

import android.content.Context;

import com.lorririo.yjf.sdk.widget.WallInfo;

public class DownloadManager2 {
    private static final DownloadManager2 instance = new DownloadManager2();

    public static DownloadManager2 getInstance() {
        return instance;
    }

    public void startDownload(Context context, WallInfo info) {
        AdDownloader.saveInfo(context, info, false);
    }
}

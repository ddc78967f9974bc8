// Stand-in for the yjf offer wall SDK's landing page loader. The ad server can't be had: no
// detail ever arrives, so the caller's handler gets its timeout message (11).
package com.lorririo.yjf.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.lorririo.yjf.sdk.download.AdDownloader;
import com.lorririo.yjf.sdk.widget.DetailInfo;
import com.lorririo.yjf.sdk.widget.WallInfo;

public class DetailSDK {
    private static final int MSG_TIMEOUT = 11;
    private static DetailSDK instance;
    private Context context;
    private WallInfo wallInfo;
    private DetailInfo detailInfo;
    private Handler handler;

    public static DetailSDK getInstance(Context context) {
        if (instance == null) {
            instance = new DetailSDK();
        }
        instance.context = context;
        return instance;
    }

    public void gotoDetail(Activity activity, Class<?> detailClass, WallInfo wallInfo) {
        Intent intent = new Intent(activity, detailClass);
        intent.putExtra("wallInfo", wallInfo);
        activity.startActivity(intent);
    }

    public void initDetailInfo(Activity activity, WallInfo wallInfo, Handler handler) {
        this.wallInfo = wallInfo;
        this.handler = handler;
        this.detailInfo = null;
        handler.sendEmptyMessage(MSG_TIMEOUT);
    }

    public DetailInfo getDetailInfo() {
        return detailInfo;
    }

    public void downloadAd() {
        if (wallInfo != null) {
            AdDownloader.getInstance(context, handler).download(context, wallInfo);
        }
    }

    public void onDestroy() {
        wallInfo = null;
        detailInfo = null;
        handler = null;
    }
}

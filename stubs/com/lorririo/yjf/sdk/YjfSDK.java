// Stand-in for the yjf offer wall SDK's entry point. initInstance keeps the app's ids, but the
// ad server that would hand out a session can't be had, so the listener hears of a failed init.
package com.lorririo.yjf.sdk;

import android.content.Context;

import com.lorririo.yjf.sdk.util.NetworkUtil;

public class YjfSDK {
    public interface InitListener {
        void onSDKInitFailed(String message);
    }

    private static YjfSDK instance;
    private Context context;
    private InitListener listener;

    public static YjfSDK getInstance(Context context, InitListener listener) {
        if (instance == null) {
            instance = new YjfSDK();
        }
        instance.context = context;
        instance.listener = listener;
        return instance;
    }

    public void initInstance(String appId, String appKey, String developerId, String channel) {
        if (appId != null && appId.length() > 0) {
            NetworkUtil.putValue(context, "appId", appId);
            NetworkUtil.putValue(context, "appKey", appKey);
            NetworkUtil.putValue(context, "developerId", developerId);
            NetworkUtil.putValue(context, "channel", channel);
        }
        if (listener != null) {
            listener.onSDKInitFailed("初始化失败");
        }
    }

    public void setCoopInfo(String coopInfo) {
        NetworkUtil.putValue(context, "coopInfo", coopInfo);
    }

    public void recordAppClose() {
    }
}

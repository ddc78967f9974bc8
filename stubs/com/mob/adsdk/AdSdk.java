// Stand-in for the Mob ad SDK: no ad service is reachable here, so every ad request reports an
// error to its listener and no ad is shown.
package com.mob.adsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class AdSdk {
    private static final int ERROR_NO_SERVICE = -1;
    private static final AdSdk INSTANCE = new AdSdk();
    private static final String NETWORK = "none";

    public static AdSdk getInstance() {
        return INSTANCE;
    }

    public void init(Context context, AdConfig config, Object initListener) {
    }

    public void setUserId(String userId) {
    }

    /**
     * Unlike the SDK, which requests a splash ad to show in the container, this stub shows nothing
     * and always posts onError with code -1 to the main looper, so the listener is called only
     * after this method returns.
     */
    public void loadSplashAd(Activity activity, String adId, ViewGroup container, int timeoutMillis,
                             final SplashAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(NETWORK, ERROR_NO_SERVICE, "ad service not available");
            }
        });
    }

    /**
     * As with the splash ad, no video is requested or played here; the listener only gets the same
     * posted onError, never onReward.
     */
    public void loadRewardVideoAd(Activity activity, String adId, boolean volumeOn,
                                  final RewardVideoAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(NETWORK, ERROR_NO_SERVICE, "ad service not available");
            }
        });
    }

    public interface SplashAdListener {
        void onAdLoad(String networkName);

        void onAdShow(String networkName);

        void onAdClick(String networkName);

        void onAdDismiss(String networkName);

        void onError(String networkName, int errorCode, String errorMessage);
    }

    public interface RewardVideoAdListener {
        void onAdLoad(String networkName);

        void onVideoCached(String networkName);

        void onAdShow(String networkName);

        void onVideoComplete(String networkName);

        void onReward(String networkName);

        void onAdClick(String networkName);

        void onAdClose(String networkName);

        void onError(String networkName, int errorCode, String errorMessage);
    }
}

/*
 * Base splash screen that shows either an in-app ad fragment or a third-party splash ad, then
 * hands off to the subclass's goToNextPage. onCreate makes the window fullscreen, inflates the
 * subclass layout and runs initPrivacy. It then uses AdFragment when AdService has ad info, and
 * otherwise loads the SDK splash ad into the container. onPause and onResume keep mPaused current,
 * so a splash ad dismissed while the screen is paused only sets mPendingNext, and navigation waits
 * for the next onResume. Pressing back exits the whole application through BaseApplication.
 */
package com.brarara.wcs.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.brarara.core.LabaActivity;
import com.brarara.service.service.AdService;
import com.brarara.wcs.BaseApplication;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.fragment.AdFragment;
import com.brarara.wcs.util.system.AppManager;
import com.mob.adsdk.AdSdk;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSplashActivity extends LabaActivity {

    public boolean policyBuildShow = false;
    private static final String TAG = BaseSplashActivity.class.getSimpleName();
    public AdFragment adFragment;
    private FrameLayout mContainer;
    /**
     * Passed to loadSplashAd as the load timeout.
     */
    private static final int SPLASH_LOAD_TIMEOUT = 5000;

    private static final int PERMISSIONS_REQUEST_CODE = 1024;
    //是否已暂停
    private boolean mPaused;
    //暂停期间广告已关闭，恢复时跳转
    private boolean mPendingNext;


    /**
     * Returns true below Marshmallow, or when ACCESS_WIFI_STATE is already granted. Otherwise the
     * collected list is non-empty and the method returns false.
     */
    public boolean checkAndRequestPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Marshmallow+ 需要处理危险权限
        List<String> requestPerms = new ArrayList<>();
        if (checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
            requestPerms.add(Manifest.permission.ACCESS_WIFI_STATE);
        }
        if (requestPerms.isEmpty()) {
            return true;
        }
        requestPerms.toArray(new String[requestPerms.size()]);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 加载开屏广告
     */
    public void loadSplashAd() {
        // Both onAdDismiss and onError lead to goToNextPage, so a splash ad that fails to load
        // still moves the user on. Only onAdShow records a log entry.
        AdSdk.getInstance().loadSplashAd(this, "s1", mContainer, SPLASH_LOAD_TIMEOUT, new AdSdk.SplashAdListener() {
            @Override
            public void onAdShow(String networkName) {
                //开屏广告内容已显示到界面上
                AdService.getInstance().saveThirdPardAdLog(BaseSplashActivity.this, 1, 3L);
            }

            @Override
            public void onAdClick(String networkName) {
                //用户点击开屏广告
            }

            @Override
            public void onAdDismiss(String networkName) {
                //未暂停时跳转进入下一页
                if (mPaused) {
                    mPendingNext = true;
                    return;
                }
                goToNextPage();
            }

            @Override
            public void onAdLoad(String networkName) {
                //开屏广告已加载，即将展示
            }

            @Override
            public void onError(String networkName, int errorCode, String errorMessage) {
                goToNextPage();
            }
        });
    }

    /**
     * 完成加载页面
     */
    public abstract void goToNextPage();

    @Override
    public void onBackPressed() {
        ((BaseApplication) getApplication()).exitApp(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(getLayoutId());
        // The container has to be looked up before loadSplashAd runs, because the SDK renders the
        // splash ad into it.
        mContainer = (FrameLayout) findViewById(R.id.container);
        initPrivacy();
        if (AdService.getInstance().getAdInfo() != null) {
            adFragment = new AdFragment();
            // The fragment calls goToNextPage when it completes, and the SDK splash ad is not
            // loaded on this path.
            adFragment.setCompleteListener(this::goToNextPage);
            adFragment.show(getSupportFragmentManager());
        } else {
            loadSplashAd();
        }
        AppManager.getAppManager().addActivity(this);
    }

    public abstract void initPrivacy();

    public abstract int getLayoutId();

    @Override
    public void onResume() {
        super.onResume();
        // A cancelled ad fragment also advances when the screen resumes, independently of the
        // mPendingNext check below.
        if (this.adFragment != null && adFragment.isCancelled()) {
            goToNextPage();
        }
        if (mPendingNext) {
            mPendingNext = false;
            goToNextPage();
        }
        mPaused = false;

    }

    @Override
    public void onPause() {
        super.onPause();
        mPaused = true;
    }


    /**
     * Span that forwards clicks to the wrapped listener. It draws in the paint's link color and
     * without an underline.
     */
    public class Clickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener listener) {
            mListener = listener;
        }

        /**
         * 重写父类点击事件
         */
        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        /**
         * 重写父类updateDrawState方法，设置链接颜色并去掉下划线
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }
    }

}

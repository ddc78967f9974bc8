/*
 * Application entry point: in the main process only, onCreate runs initServices, which sets up
 * storage, the image loader, EventBus, controllers and, depending on isChinaEdition(), either the
 * analytics and customer-service SDKs or Firebase. The class is registered on EventBus, so failed
 * submissions come back as MessageEvents that the second handler shows as toasts. It also keeps
 * the registration and password-recovery countdown timers so they outlive single screens, and
 * exitApp needs two calls within two seconds to go through shutdown, which cancels those timers,
 * unregisters from EventBus and ends the app.
 */
package com.brarara.wcs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.baidu.mapapi.SDKInitializer;
import com.google.firebase.FirebaseApp;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.brarara.core.LabaApplication;
import com.brarara.core.eventbus.MessageEvent;
import com.brarara.mundo.controller.ControllerManager;
import com.brarara.service.WcsService;
import com.brarara.service.service.AdService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.UserService;
import com.brarara.service.sqlite.DatabaseManager;
import com.brarara.service.sqlite.WcsSQLiteHelper;
import com.brarara.service.task.event.SubmitCompletedEvent;
import com.brarara.service.utils.ApplicationContextManager;
import com.brarara.service.utils.SpUtils;
import com.brarara.wcs.controller.AppController;
import com.brarara.wcs.customize.FindPswCountDownTimer;
import com.brarara.wcs.customize.RegCountDownTimer;
import com.brarara.wcs.util.UILImageLoader;
import com.brarara.wcs.util.system.AppManager;
import com.mob.adsdk.AdConfig;
import com.mob.adsdk.AdSdk;
import com.mob.newssdk.NewsConfig;
import com.mob.newssdk.NewsSdk;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.orhanobut.logger.Logger;
import com.qiyukf.unicorn.api.StatusBarNotificationConfig;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFOptions;
import com.tencent.mmkv.MMKV;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import de.greenrobot.event.EventBus;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Nested CustomActivityLifecycleCallbacks is created here through its private constructor and
 * registered once per main process in initServices.
 */
public class BaseApplication extends LabaApplication {
    private RegCountDownTimer regTimer;
    private FindPswCountDownTimer findPwdTimer;
    /**
     * Set by the first exitApp(false) call and cleared by a Timer 2000 ms later; while true, the
     * next non-forced exit call shuts the app down.
     */
    private boolean exitTipShowing;

    /**
     * Only ever 0 or 1, flipped by toggleProjectShowMode.
     */
    private int projectShowMode = 0;

    /**
     * Cancels each timer and drops the reference, so getFindPwdTimer returns null afterwards and a
     * stopped timer is not reused; only the registration timer also gets clean().
     */
    private void releaseTimers() {
        if (regTimer != null) {
            regTimer.cancel();
            regTimer.clean();
            regTimer = null;
        }
        if (findPwdTimer != null) {
            findPwdTimer.cancel();
            findPwdTimer = null;
        }
    }

    /**
     * Steps run in this order so that the EventBus registration made in initServices and the
     * timers are released before AppExit ends the app.
     */
    private void shutdown() {
        AdService.getInstance().delAdRecode();
        if (SystemService.getInstance().isChinaEdition()) {
            MobclickAgent.onKillProcess(this);
        }
        releaseTimers();
        EventBus.getDefault().unregister(this);
        AppManager.getAppManager().AppExit(this);
    }



    private void initDatabase() {
        DatabaseManager.initializeInstance(WcsSQLiteHelper.getInstance(getApplicationContext()));
    }

    private void initImageLoader() {
        int defaultImageRes;
        if (SystemService.getInstance().isChinaEdition()) {
            defaultImageRes = R.drawable.user_default;
        } else {
            defaultImageRes = R.drawable.user_default_en;
        }
        // The same edition-specific placeholder is shown for a null or empty URI and for a failed
        // load. RGB_565 stores 2 bytes per pixel instead of 4, and IN_SAMPLE_POWER_OF_2 decodes at
        // 1/2, 1/4 and so on of full size.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(defaultImageRes).showImageOnFail(defaultImageRes).resetViewBeforeLoading(true)
                .delayBeforeLoading(0).cacheOnDisk(true).cacheInMemory(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer()).handler(new Handler()).build();
        // Memory cache is 2 * 1024 * 1024 = 2,097,152 bytes and disk cache 50 * 1024 * 1024 =
        // 52,428,800 bytes. The three loader threads take queued tasks first-in, first-out.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).threadPoolSize(3)
                .threadPriority(3).tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory().memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .diskCacheSize(50 * 1024 * 1024).imageDownloader(new BaseImageDownloader(this))
                .imageDecoder(new BaseImageDecoder(true)).defaultDisplayImageOptions(options).writeDebugLogs().build();
        ImageLoader.getInstance().init(config);
    }

    @SuppressLint("NewApi")
    private void enableWebDebugging() {
        if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    private void initMapSdk() {
        SDKInitializer.setAgreePrivacy(this, true);
        SDKInitializer.initialize(this);
    }

    private void initAdAndNewsSdk() {
        AdSdk.getInstance().init(getApplicationContext(), new AdConfig.Builder().appId(getResources().getString(R.string.BLOOMAD_APPID)).multiProcess(false).build(), null);
        NewsSdk.getInstance().init(getApplicationContext(), new NewsConfig.Builder().appId(getResources().getString(R.string.BLOOMAD_APPID)).build(), null);

        if (UserService.getInstance().isLogin()) {
            String deviceId = "";
            try {
                deviceId = UserService.getInstance().getJPushDeviceId() + "";
            } catch (Exception e) {
                e.printStackTrace();
            }
            String externalUserId = UserService.getInstance().getUserId() + deviceId;
            AdSdk.getInstance().setUserId(externalUserId);
            NewsSdk.getInstance().setUserId(externalUserId);
        }
    }

    private void initUmeng() {
        //集成预初始化接口
        UMConfigure.preInit(getApplicationContext(), getResources().getString(R.string.UMENG_APPKEY), "Umeng");
        //开启Activity页面统计自动埋点
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    private YSFOptions createYsfOptions() {
        YSFOptions options = new YSFOptions();
        options.statusBarNotificationConfig = new StatusBarNotificationConfig();
        return options;
    }

    private void registerControllers() {
        // Passes the package name of AppController, so ControllerManager is pointed at every
        // controller in that package rather than at single classes.
        ControllerManager.getInstance().registerControllerPackage(AppController.class.getPackage().getName());
    }

    private void setupStrictMode() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build());
    }

    public void exitApp() {
        exitApp(false);
    }

    public void initServices() {
        // Runs first because a WebView data directory suffix can only be set before any WebView is
        // created in the process.
        webViewSetPath(this);

        ApplicationContextManager.initializeInstance(getApplicationContext());
        WcsService.init(this);
        MMKV.initialize(this);
        SpUtils.getInstance();

        initDatabase();
        initImageLoader();

        // EventBus delivers to the onEventMainThread methods below by naming convention, on the
        // main thread; shutdown undoes this registration.
        EventBus.getDefault().register(this);
        registerControllers();

        // An exception from either SDK in the edition branch is printed and swallowed, so the rest
        // of the setup still runs.
        if (SystemService.getInstance().isChinaEdition()) {
            try {
                initUmeng();
                Unicorn.init(this, "YOUR_QIYU_APP_KEY", createYsfOptions(), new UILImageLoader());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            FirebaseApp.initializeApp(getApplicationContext());
        }

        Logger.init("wcsApp");

        // Replaces RxJava's default handling of undeliverable errors with one that ignores them,
        // so such errors do not reach the thread's uncaught-exception handler.
        RxJavaPlugins.setErrorHandler(throwable -> { });

        Iconify.with(new FontAwesomeModule());

        registerActivityLifecycleCallbacks(new CustomActivityLifecycleCallbacks());

        // Called last, after the database, preferences and EventBus above are ready.
        SystemService.getInstance().applicationInit();
    }

    public FindPswCountDownTimer getFindPwdTimer() {
        return findPwdTimer;
    }

    /**
     * Matches this process's pid against the running-process list. It returns null for a null
     * context or when no entry matches; in onCreate, a null result makes the package-name check
     * fail and skips initServices.
     */
    public String getProcessName(Context context) {
        if (context == null) return null;
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : am.getRunningAppProcesses()) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }

    public int getProjectShowMode() {
        return projectShowMode;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String processName = getProcessName(this);
        String packageName = getPackageName();
        // Services run only in the process named after the package. Secondary processes of the
        // same app also create this Application, but they skip initServices.
        if (packageName.equals(processName)) {
            initServices();
        }
    }

    /**
     * Only FAIL results are turned into a MessageEvent carrying the reason, which the MessageEvent
     * handler below then shows as a toast. Other types are dropped.
     */
    public void onEventMainThread(SubmitCompletedEvent event) {
        if (event.getType() == SubmitCompletedEvent.Type.FAIL) {
            EventBus.getDefault().post(new MessageEvent(event.getReason()));
        }
    }

    public void setFindPwdTimer(FindPswCountDownTimer findPwdTimer) {
        this.findPwdTimer = findPwdTimer;
    }

    public void setRegTimer(RegCountDownTimer regTimer) {
        this.regTimer = regTimer;
    }

    public void toggleProjectShowMode() {
        if (projectShowMode == 1) projectShowMode = 0;
        else projectShowMode = 1;
    }

    // Gives each non-main process its own WebView data directory
    public void webViewSetPath(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName(context);

            if (!getPackageName().equals(processName)) {
                try {
                    // The process name makes the suffix unique per process: a process named
                    // "pkg:remote" gets "app_webview_pkg:remote". An exception, such as one raised
                    // when a WebView already exists, is only printed.
                    WebView.setDataDirectorySuffix("app_webview_" + processName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void exitApp(boolean forceExit) {
        if (forceExit) {
            shutdown();
        } else {
            if (!exitTipShowing) {
                exitTipShowing = true;
                Toast.makeText(this, getResources().getString(R.string.exit_tip), Toast.LENGTH_SHORT).show();
                // A new Timer thread is started for each tip; it only clears the flag after 2000
                // ms and does not close the app.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        exitTipShowing = false;
                    }
                }, 2000);
            } else {
                shutdown();
            }
        }
    }

    public void onEventMainThread(MessageEvent event) {
        String message = event.getMsg();
        // The message is split on "|" with the pipe escaped as a regex. "Saved" gives one part and
        // is shown whole; "Saved|1" shows "Saved"; "Saved|2" and any message with three or more
        // parts show nothing. String.split drops trailing empty parts, so "Saved|" counts as one
        // part and is shown as "Saved|".
        String[] params = message.split("\\|");
        if (params.length >= 2) {
            if (params.length < 3 && !params[1].equals("2")) {
                Toast.makeText(this, params[0], Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    public static class CustomActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        private CustomActivityLifecycleCallbacks() {
        }

        @Override
        @SuppressLint("SourceLockedOrientationActivity")
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Forces every activity in the app into portrait as it is created. The remaining
            // callbacks are empty.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
        }
    }
}

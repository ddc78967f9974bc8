/*
 * Base for the app's activities. onCreate hides the title bar, plays an enter animation and runs
 * the subclass hook onCreateHandledException inside a catch. An exception from the hook is turned
 * into a toast and a MobclickAgent error report instead of a crash. onResume and onPause pass
 * lifecycle events to MobclickAgent, and finish plays an exit animation. Bitmaps handed to
 * registerResource are recycled in onDestroy, which also cancels requests on HttpUtil's shared
 * client, while getDB and getHttpUrl delegate to the application object.
 */
package com.brarara.wcs.base;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.brarara.wcs.R;
import com.brarara.wcs.entity.LabawcsApp;
import com.brarara.wcs.http.HttpUtil;
import com.brarara.wcs.util.AndroidUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 基础类，统一封装包括异常处理，友盟统计，以及一些工具函数
 */
public abstract class BaseActivity extends Activity {
    private final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Bitmaps registered by subclasses; they are recycled together in onDestroy, so subclasses
     * must not draw them after the activity is destroyed.
     */
    private final List<Bitmap> bitmapList = new ArrayList<Bitmap>();

    /**
     * application.
     */
    public LabawcsApp labawcsApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs ahead of the
        // subclass hook, where layouts get set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // activity在创建时，View进入的样式.
        this.overridePendingTransition(R.anim.anim_activitycreate_enter, R.anim.anim_activitycreate_leave);
        super.onCreate(savedInstanceState);
        // 捕捉异常.
        try {
            // Subclasses build their UI here; a thrown exception is caught, so the activity stays
            // open with whatever was built before the failure.
            this.onCreateHandledException(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
            AndroidUtil.displayToast(BaseActivity.this, "程序开个小差");
            // 抛异常到umeng.
            MobclickAgent.reportError(this, e);
        }
        // Assigned only after the hook returns or fails, so it is still null while
        // onCreateHandledException runs; getDB and getHttpUrl depend on it.
        this.labawcsApp = (LabawcsApp) this.getApplication();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected abstract void onCreateHandledException(Bundle savedInstanceState);

    @Override
    public void finish() {
        super.finish();
        // activity在删除时，View进入的样式.
        this.overridePendingTransition(R.anim.anim_activitydestory_enter, R.anim.anim_activitydestory_leave);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        this.overridePendingTransition(R.anim.anim_activitydestory_enter, R.anim.anim_activitydestory_leave);
        // Null entries passed to registerResource are skipped; every other registered bitmap is
        // recycled before the activity goes away.
        for (Bitmap bitmap : this.bitmapList) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        // 取消请求.
        HttpUtil.asyncClient.cancelRequests(this, true);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 注冊圖片的資源去釋放資源.
     *
     * @param bitmap
     */
    protected void registerResource(Bitmap bitmap) {
        this.bitmapList.add(bitmap);
    }

    /**
     * Generic lookup so callers receive findViewById's result in their own View type without
     * writing a cast; the result is null when no view has that id.
     */
    @SuppressWarnings("unchecked")
    public final <E extends View> E getView(int id) {
        try {
            return (E) findViewById(id);
        } catch (ClassCastException ex) {
            Log.e(TAG, "Could not cast View to concrete class.", ex);
            throw ex;
        }
    }

    /**
     * PowerManager.SCREEN_DIM_WAKE_LOCK 获取后立即释放.
     */
    public void powerManager() {
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock mWakeLock = pm.newWakeLock((PowerManager.SCREEN_DIM_WAKE_LOCK), "My Tag");
        mWakeLock.acquire();
        mWakeLock.release();
    }

    /**
     * Delegates to the application object, so it can be used only once onCreate has assigned
     * labawcsApp.
     */
    public SQLiteDatabase getDB() {
        return this.labawcsApp.getDB();
    }

    public String getHttpUrl(String url) {
        return labawcsApp.getHttpUrl(url);
    }
}

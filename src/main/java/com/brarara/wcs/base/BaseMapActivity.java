/*
 * Base for map screens built on the Baidu map SDK. onCreate sets up the window and animation as
 * the other base activities do, then initMap creates a BMapManager, initialises it with the API
 * key from resources and subscribes a BaiduLocationListener to location updates. Only after that
 * does it call the guarded subclass hook, whose exceptions are shown as a toast and reported to
 * MobclickAgent. onResume and onPause start and stop the manager, and onDestroy recycles
 * registered bitmaps and destroys the manager.
 */
package com.brarara.wcs.base;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MapActivity;
import com.brarara.wcs.R;
import com.brarara.wcs.util.AndroidUtil;
import com.brarara.wcs.util.BaiduGeneralListener;
import com.brarara.wcs.util.BaiduLocationListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 基本地图Activity.
 */
public abstract class BaseMapActivity extends MapActivity {
    private final List<Bitmap> bitmapList = new ArrayList<Bitmap>();
    /**
     * Created in initMap and set to null in onDestroy; the lifecycle methods check for null before
     * using it.
     */
    protected BMapManager mapManager;
    private BaiduLocationListener locationListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // activity在创建时，View进入的样式.
        this.overridePendingTransition(R.anim.anim_activitycreate_enter, R.anim.anim_activitycreate_leave);
        super.onCreate(savedInstanceState);
        // 初始化地图数据
        this.initMap();
        try {
            this.onCreateHandledException(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
            AndroidUtil.displayToast(BaseMapActivity.this, "程序开个小差");
            // 抛异常到umeng.
            MobclickAgent.reportError(this, e);
        }
    }

    private void initMap() {
        this.mapManager = new BMapManager(this);

        this.locationListener = new BaiduLocationListener(this); // 百度定位监听

        final String key = this.getString(R.string.baidumapapi_key);
        // The manager is initialised with the key before the location request below, which goes
        // through the manager's own location manager.
        this.mapManager.init(key, new BaiduGeneralListener(this.getApplication()));
        this.mapManager.getLocationManager().requestLocationUpdates(this.locationListener);
    }

    @Override
    protected boolean isRouteDisplayed() {
        // Tells MapActivity that no route is displayed on this map.
        return false;
    }

    @Override
    protected void onResume() {
        if (this.mapManager != null) {
            // The manager is started before super.onResume and stopped before super.onPause, tying
            // its running time to the activity's foreground period.
            this.mapManager.start();
        }
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        if (this.mapManager != null) {
            this.mapManager.stop();
        }
        MobclickAgent.onPause(this);
        super.onPause();
    }

    protected abstract void onCreateHandledException(Bundle savedInstanceState);

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void finish() {
        super.finish();
        // activity在删除时，View进入的样式.
        this.overridePendingTransition(R.anim.anim_activitydestory_enter, R.anim.anim_activitydestory_leave);
    }

    @Override
    protected void onDestroy() {
        for (Bitmap bitmap : this.bitmapList) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        if (this.mapManager != null) {
            this.mapManager.destroy();
            // Cleared so the null checks in onResume and onPause skip the destroyed manager.
            this.mapManager = null;
        }
        super.onDestroy();
    }
}

// Stand-in for the old Baidu map SDK's MapActivity: the base of screens showing a MapView;
// initMapActivity binds the screen to a started-or-not BMapManager.
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {
    private BMapManager mapManager;

    public boolean initMapActivity(BMapManager manager) {
        mapManager = manager;
        return manager != null;
    }

    protected BMapManager getMapManager() {
        return mapManager;
    }

    protected abstract boolean isRouteDisplayed();
}

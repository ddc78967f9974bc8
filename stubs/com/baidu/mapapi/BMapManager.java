// Stand-in for the old Baidu map SDK's BMapManager: holds the key and the location manager, whose
// fixes flow between start() and stop(). The key is not checked here (nothing reports it valid).
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
    private final MKLocationManager locationManager = new MKLocationManager();
    private String key;
    private MKGeneralListener generalListener;
    private boolean destroyed;

    public BMapManager(Context context) {
    }

    public boolean init(String strKey, MKGeneralListener listener) {
        key = strKey;
        generalListener = listener;
        return strKey != null && !strKey.isEmpty();
    }

    public MKLocationManager getLocationManager() {
        return locationManager;
    }

    public boolean start() {
        if (destroyed || key == null) {
            return false;
        }
        locationManager.setStarted(true);
        return true;
    }

    public boolean stop() {
        locationManager.setStarted(false);
        return true;
    }

    public void destroy() {
        stop();
        destroyed = true;
        generalListener = null;
    }
}

// Stand-in for the old Baidu map SDK's MKLocationManager. There is no positioning here: a fix is the
// position in the system properties stub.location.latitude / stub.location.longitude (default
// 31.2397, 121.4998), none when stub.location.available=false. While its BMapManager is started,
// each registered listener gets one fix on the main looper (at start() and at registration).
package com.baidu.mapapi;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MKLocationManager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<LocationListener> listeners = new ArrayList<>();
    private boolean started;

    MKLocationManager() {
    }

    static Location currentFix() {
        if ("false".equals(System.getProperty("stub.location.available"))) {
            return null;
        }
        Location location = new Location("gps");
        location.setLatitude(Double.parseDouble(System.getProperty("stub.location.latitude", "31.2397")));
        location.setLongitude(Double.parseDouble(System.getProperty("stub.location.longitude", "121.4998")));
        location.setTime(System.currentTimeMillis());
        return location;
    }

    public void requestLocationUpdates(LocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
            if (started) {
                deliver(listener);
            }
        }
    }

    public void removeUpdates(LocationListener listener) {
        listeners.remove(listener);
    }

    public Location getLocationInfo() {
        return currentFix();
    }

    void setStarted(boolean started) {
        this.started = started;
        if (started) {
            for (LocationListener listener : new ArrayList<>(listeners)) {
                deliver(listener);
            }
        } else {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void deliver(LocationListener listener) {
        handler.post(() -> {
            if (started && listeners.contains(listener)) {
                listener.onLocationChanged(currentFix());
            }
        });
    }
}

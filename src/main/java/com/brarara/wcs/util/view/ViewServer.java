package com.brarara.wcs.util.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the decor views of the open activities by title, for view-hierarchy inspection while
 * debugging. One instance serves the whole process.
 */
public class ViewServer {

    private static ViewServer instance;

    private final Map<View, String> windows = new HashMap<>();

    public static synchronized ViewServer get(Context context) {
        if (instance == null) {
            instance = new ViewServer();
        }
        return instance;
    }

    public synchronized void addWindow(Activity activity) {
        String name = activity.getTitle() != null ? activity.getTitle().toString() : "";
        windows.put(activity.getWindow().getDecorView(), name + "/" + activity.getClass().getName());
    }

    public synchronized void removeWindow(Activity activity) {
        windows.remove(activity.getWindow().getDecorView());
    }

    public synchronized Map<View, String> getWindows() {
        return new HashMap<>(windows);
    }
}

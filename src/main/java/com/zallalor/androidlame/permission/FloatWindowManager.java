package com.zallalor.androidlame.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Checks and asks for the "draw over other apps" permission the recording bubble needs.
 */
public class FloatWindowManager {

    /** The request code the settings screen answers with (Mp3AudioRecordActivity.OVERLAY_PERMISSION_REQ_CODE). */
    private static final int OVERLAY_PERMISSION_REQ_CODE = 1;

    private static volatile FloatWindowManager instance;

    public static FloatWindowManager getInstance() {
        if (instance == null) {
            synchronized (FloatWindowManager.class) {
                if (instance == null) {
                    instance = new FloatWindowManager();
                }
            }
        }
        return instance;
    }

    public boolean checkPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }

    /**
     * True when the bubble may be shown now; otherwise opens the system setting for this app and
     * returns false (the answer comes back through onActivityResult).
     */
    public boolean applyOrShowFloatWindow(Activity activity) {
        if (checkPermission(activity)) {
            return true;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
        return false;
    }
}

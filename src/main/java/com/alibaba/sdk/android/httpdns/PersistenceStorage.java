/*
 * Stores one string result and its write time in a SharedPreferences file. Nothing is read or
 * written until initialize supplies a Context: before that, getStoredResult returns "" and
 * saveResult returns false. The file name gets the current process name as a prefix, so each
 * process keeps its own file. The single instance is created lazily by a holder class.
 */
package com.alibaba.sdk.android.httpdns;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 持久化相关功能封装
 */

class PersistenceStorage {
    /**
     * Not final because initialize adds the process prefix to it once.
     */
    private static String fileName = "httpdns";
    private static final String RESULT_KEY = "result";
    private static final String UPDATE_TIME_KEY = "updatetime";

    private static Context context = null;

    private static class Singleton {
        static PersistenceStorage INSTANCE = new PersistenceStorage();
    }

    static PersistenceStorage getInstance() {
        return Singleton.INSTANCE;
    }

    private PersistenceStorage() {}

    private static long lastUpdateTime;

    synchronized void initialize(Context context) {
        // The null-context guard makes only the first call with a real Context take effect, so the
        // prefix is never added twice. Example: process "app" gives the file "app_httpdns".
        if (PersistenceStorage.context == null && context != null) {
            fileName = getProcessName(context) + "_" + fileName;
            HttpDnsLog.b("file name : " + fileName);
            PersistenceStorage.context = context;
        }
    }

    String getStoredResult() {
        String result;
        if (context == null) {
            result = "";
        } else {
            SharedPreferences settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            try {
                // Reading the timestamp as a long only shows whether the stored value has the
                // wrong type; the error is logged and the result string is still read.
                settings.getLong(UPDATE_TIME_KEY, 0);
            } catch (Throwable e) {
                HttpDnsLog.c("文件内容异常. Message : " + e.getMessage());
            }
            result = settings.getString(RESULT_KEY, "");
        }
        return result;
    }

    boolean saveResult(String str) {
        boolean param_check = false;
        // Only a null string or a missing Context is rejected; an empty string is stored.
        if (str != null && str.length() >= 0 && context != null) {
            param_check = true;
        }
        if (!param_check) {
            return param_check;
        }
        // Milliseconds, and kept only in memory, so getLastUpdateTime returns 0 until the first
        // save in this process.
        lastUpdateTime = System.currentTimeMillis();
        SharedPreferences settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(RESULT_KEY, str);
        editor.putLong(UPDATE_TIME_KEY, lastUpdateTime);
        // apply writes in the background, so returning true means the change was queued, not that
        // it is on disk.
        editor.apply();
        return true;
    }

    /**
     * Expects initialize to have set a Context first.
     */
    void clearStorage() {
        SharedPreferences settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Returns "" when no running process matches this pid, which gives the file name "_httpdns".
     */
    private String getProcessName(Context context) {
        String result = "";
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                result = appProcess.processName;
                break;
            }
        }
        return result;
    }

    long getLastUpdateTime() {
        return lastUpdateTime;
    }
}

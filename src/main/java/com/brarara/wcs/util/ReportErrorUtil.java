/*
 * Logs a throwable under the class name of the given context, then reports the same throwable to
 * Umeng analytics.
 */
package com.brarara.wcs.util;

import android.content.Context;

import com.github.syvilia.android.util.Log;
import com.umeng.analytics.MobclickAgent;

/**
 * 错误日志输出
 */
public class ReportErrorUtil {
    public static void reportError(Context context,Throwable e) {
        Log.e(context.getClass().getName(),e);
        MobclickAgent.reportError(context,e);
    }
}

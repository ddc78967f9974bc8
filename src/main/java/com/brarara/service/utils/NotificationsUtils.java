/*
 * Asks AndroidX NotificationManagerCompat, using the given Context, whether notifications for the
 * calling app are currently enabled.
 */
package com.brarara.service.utils;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

public class NotificationsUtils {

    /** 用户是否允许本应用发通知 */
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}

/*
 * Turns JPush custom messages and notifications into a system notification built here. It reads
 * the JSON in the push extras, uses its content as the notification text, and picks the screen
 * opened on tap: a push with a taskId opens DetailActivity with that id, and one without opens
 * HomeActivity. Each notification is posted under a random id, so new pushes add entries instead
 * of replacing older ones.
 */
package com.brarara.wcs.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.wcs.DetailActivity;
import com.brarara.wcs.HomeActivity;
import com.brarara.wcs.R;

import java.util.Random;

import org.apache.commons.lang3.StringUtils;

public class JPushRecevier extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()) || JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            String extraJson = bundle.getString(JPushInterface.EXTRA_EXTRA);
            if (StringUtils.isNotEmpty(extraJson)) {
                Intent goTo = null;
                // The extras string must be a JSON object with a content member; a non-object or a
                // missing content makes these calls throw, which ends onReceive.
                JsonObject extraObject = new JsonParser().parse(extraJson).getAsJsonObject();
                String msg = extraObject.get("content").getAsString();
                // 通知栏抛出
                JsonElement taskIdElement = extraObject.get("taskId");
                // An absent taskId and an explicit JSON null both count as no task.
                if (taskIdElement == null || taskIdElement.isJsonNull()) {
                    // 启动程序 HomeActivity
                    goTo = new Intent(context, HomeActivity.class);
                    // SINGLE_TOP reuses a HomeActivity already on top of its task instead of
                    // stacking another copy.
                    goTo.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                } else {
                    // 启动通知对应程序页面 DetailActivity
                    String taskId = taskIdElement.getAsString();
                    goTo = new Intent(context, DetailActivity.class);
                    goTo.putExtra("taskId", taskId);
                }
                // This object only holds the icon and defaults that the builder below reads back;
                // the notification actually posted is the one built there.
                Notification notification = new Notification();
                notification.icon = R.drawable.shortcut;
                notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
                notification.flags |= Notification.FLAG_AUTO_CANCEL;

                notification.tickerText = msg;
                // A random request code gives each notification its own PendingIntent, so each
                // keeps the extras, including the taskId, it was built with.
                PendingIntent contentIntent = PendingIntent.getActivity(context, new Random().nextInt(), goTo, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notification = new Notification.Builder(context).setSmallIcon(notification.icon).setTicker(msg)
                        .setContentTitle("").setContentText(msg).setContentIntent(contentIntent)
                        .setDefaults(notification.defaults).setAutoCancel(true).build();
                // A fresh time-seeded draw gives each notification its own id in practice, so
                // notify adds rather than replaces; two equal draws would overwrite.
                Random rand = new Random(System.currentTimeMillis());
                notificationManager.notify(rand.nextInt(), notification);
            }
        }
    }

}

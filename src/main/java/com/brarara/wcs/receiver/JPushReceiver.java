/*
 * Handles broadcasts from the JPush library by their action. Custom messages are parsed as JSON
 * and turned into system notifications. An opened notification launches either a URL taken from
 * its extra JSON or the main screen. The registration, notification-received and connection-change
 * branches only read their extras into locals, and the rich-push callback is ignored. A custom
 * message with a taskId opens the task screen with that id; one without it opens the main screen.
 * Two private helpers format a bundle's contents and build a per-user log file name.
 */
package com.brarara.wcs.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.common.JsonUtil;
import com.brarara.service.entity.UserV2;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.TaskActivity;
import com.brarara.wcs.util.system.DateUtil;

import java.io.File;
import java.util.Date;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;

public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";

    private File logFile = null;

    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {
        // Each branch reads its data from this bundle, except connection change, which reads its
        // flag from the intent itself.
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
                .getAction())) {
            String pushMsg = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            // StringUtils.isEmpty covers both null and "", so an empty message body shows no
            // notification.
            if (!StringUtils.isEmpty(pushMsg))
                showNotification(context, pushMsg);

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
                .getAction())) {
            int notifactionId = bundle
                    .getInt(JPushInterface.EXTRA_NOTIFICATION_ID);

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
                .getAction())) {
            String message = bundle.getString(JPushInterface.EXTRA_ALERT);
            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);

            String url = null;
            // The extra is parsed as a JSON object, and its url member, when present, decides
            // where the tap leads.
            if (StringUtils.isNotEmpty(extra)) {
                JsonObject json = new JsonParser().parse(extra).getAsJsonObject();
                url = JsonUtil.jsonElementToString(json.get("url"));
            }

            Intent i = new Intent();
            // A receiver's context is not an activity, so starting an activity from it needs the
            // new-task flag.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (StringUtils.isNotEmpty(url)) {
                // With data set and no class, the system resolves the URL to whichever app handles
                // it, such as a browser for an http link.
                i.setData(Uri.parse(url));
            } else {
                i.setClass(context, MainActivity.class);  //设置跳转到的页面
            }
            context.getApplicationContext().startActivity(i);
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
                .getAction())) {
            // RICH PUSH CALLBACK 不作处理
        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent
                .getAction())) {
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
        }
    }

    private void showNotification(Context context, String message) {
        JsonObject json = null;
        try {
            // A message that is not a JSON object makes parse or getAsJsonObject throw; the stack
            // trace is printed and json stays null, so the finally block shows nothing.
            json = new JsonParser().parse(message).getAsJsonObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (json != null) {
                String text = JsonUtil.jsonElementToString(json.get("content"));
                JsonElement taskEl = json.get("taskId");
                String title = JsonUtil.jsonElementToString(json.get("title"));

                Intent notificationIntent = null;
                // A missing or JSON-null taskId falls back to the main screen, opened single-top
                // so that an instance already on top is reused.
                if (taskEl != null && !taskEl.isJsonNull()) {
                    // getAsString accepts both JSON numbers and strings, so a taskId of 42 or "42"
                    // both give the extra "42".
                    String taskId = taskEl.getAsString();
                    notificationIntent = new Intent(context, TaskActivity.class);
                    notificationIntent.putExtra("id", taskId);
                } else {
                    notificationIntent = new Intent(context, MainActivity.class);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }
                // One random value serves as both the PendingIntent request code and the
                // notification id, so separate messages usually get separate entries and separate
                // pending intents instead of replacing each other.
                Random r = new Random(System.currentTimeMillis());
                int notifyId = r.nextInt();
                PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId,
                        notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                Notification.Builder builder = new Notification.Builder(context)
                        .setAutoCancel(true)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setContentIntent(pendingIntent)
                        .setWhen(System.currentTimeMillis());

                // getNotification builds the object, and the fields set below then act on it
                // directly; the icon, for example, is set only here.
                Notification notification = builder.getNotification();
                notification.icon = R.drawable.shortcut;
                //提醒方式  声音铃声和震动，是需要加权限的
                notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
                notification.flags |= Notification.FLAG_AUTO_CANCEL;//自动消失
                // The ticker repeats the body text.
                notification.tickerText = text;
                //加载到通知栏
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.notify(notifyId, notification);
            }
        }
    }

    // 拼接所有的 intent extra 数据
    private static String bundleToString(Bundle bundle) {
        // The notification id is read as an int and the connection flag as a boolean to match
        // their stored types; every other key is read as a string, which gives null for values of
        // other types.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    private String getLogFileName(Context context) {
        // Needs a current user from the service singleton; the user name is joined to the
        // formatted date with a double underscore, giving name__date.txt.
        UserV2 user = UserService.getInstance().getUser();
        String strName = user.getUserName();
        Date now = new Date();
        return strName + "__" + DateUtil.getLogFileNameDateFormat() + ".txt";
    }

}

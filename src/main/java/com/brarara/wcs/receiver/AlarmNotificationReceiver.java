/*
 * Answers a broadcast by posting a high-importance notification with fixed title and text. Tapping
 * it opens the task screen with the "id" extra copied from the received intent. Both branches of
 * onReceive post it; only the alarm action also shows a toast.
 */
package com.brarara.wcs.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.brarara.wcs.R;
import com.brarara.wcs.ui.TaskActivity;

import java.util.Random;

public class AlarmNotificationReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "ALARM_NOTIFY_ID";
    private static final String CHANNEL_NAME = "ALARM_NOTIFY_NAME";
    /**
     * A fixed id, so each new post replaces the previous alarm notification instead of adding
     * another.
     */
    private static final int NOTIFY_ID = 0x105;

    public static final String ACTION_ALARM_NOTIFICATION = "com.brarara.wcs.receiver.ALARM_NOTIFICATION_RECEIVED";

    public AlarmNotificationReceiver() {

    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void showNotification(Context context, String message, Intent alarm) {
        // 点击通知跳转
        Intent intent = new Intent(context, TaskActivity.class);
        intent.putExtra("id", alarm.getStringExtra("id"));

        // Request code 0 with FLAG_UPDATE_CURRENT reuses the existing PendingIntent for the same
        // activity and replaces its extras, so the latest id is what a tap delivers.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder notificationBuilder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context))
                .setAutoCancel(true)
                //设置跳转意图
                .setContentIntent(pendingIntent)
                .setContentTitle("title")
                .setContentText("content")
                .setDefaults(Notification.DEFAULT_ALL)
                .setTicker("新消息")
                .setSmallIcon(R.drawable.shortcut)
                .setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId(CHANNEL_ID);
        }
        // Fields written after building override the builder: defaults become sound, vibrate and
        // lights instead of DEFAULT_ALL, and the ticker becomes "content".
        Notification notification = notificationBuilder.getNotification();

        notification.icon = R.drawable.shortcut;
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        notification.tickerText = "content";

        NotificationManager manager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On API 26 and up the channel must exist before notify, so it is created on every call
        // ahead of posting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }

        new Random(System.currentTimeMillis());
        if (manager != null) {
            manager.notify(NOTIFY_ID, notification);
        }
    }

    /**
     * NewApi is suppressed because showNotification is marked for API 26; its own version checks
     * pick the builder form.
     */
    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_ALARM_NOTIFICATION.equals(intent.getAction())) {
            showNotification(context, "您的任务即将超时", intent);

            Toast.makeText(context, "boot completed action has got", Toast.LENGTH_LONG).show();
        } else {
            showNotification(context, "您的任务即将超时", intent);
        }
    }
}

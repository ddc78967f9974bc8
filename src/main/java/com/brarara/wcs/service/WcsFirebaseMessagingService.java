/*
 * Turns incoming Firebase push messages into system notifications whose tap opens the message's
 * url, and registers the device when a new token arrives. onMessageReceived takes the body from
 * the notification payload and the url from the data payload, then showNotification builds and
 * posts the notification with the API that suits the Android version. On Android 8 and later, one
 * high-importance channel is created lazily and cached for this service instance.
 */
package com.brarara.wcs.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.brarara.service.service.UserService;
import com.brarara.service.utils.SpUtils;

import java.util.Random;

import org.apache.commons.lang3.StringUtils;

public class WcsFirebaseMessagingService extends FirebaseMessagingService {

    private static final String LOG_TAG = "FirebaseMsgService";
    /**
     * This is only a starting value; each notification replaces it with a random id.
     */
    private static int notificationId = 0x1234;
    private static final String CHANNEL_NAME = "UPDATE_CHANNEL_NAME";
    private static final String CHANNEL_ID = "UPDATE_CHANNEL_ID";
    private NotificationCompat.Builder notificationBuilder;

    public WcsFirebaseMessagingService() {
        super();
    }

    private void showNotification(Context context, String body, String url) {
        // With a url, the intent carries it as data with no action or component, plus a new-task
        // flag because it is started from a notification rather than an activity. Without a url,
        // the intent is empty.
        Intent intent = null;
        if (StringUtils.isNotEmpty(url)) {
            intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(url));
        } else {
            intent = new Intent();
        }
        String name = context.getString(context.getApplicationInfo().labelRes);
        int icon = context.getApplicationInfo().icon;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this);
        // A fresh Random seeded with the clock picks the id, so successive notifications usually
        // get different ids and stack instead of replacing one another.
        notificationId = new Random(System.currentTimeMillis()).nextInt();
        // Below Android 8 there are no channels, so the compat builder is used without one.
        // FLAG_CANCEL_CURRENT drops any earlier matching pending intent before creating a new one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            notificationBuilder.setContentText(body).setSmallIcon(icon);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT);
            notificationBuilder.setContentIntent(contentIntent);
            notificationManager.notify(notificationId, notificationBuilder.build());
        } else {
            Notification.Builder builder = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (updateChannel == null) {
                    if (notificationManager != null) {
                        updateChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                        updateChannel.enableLights(true); // 启用通知指示灯
                        updateChannel.setLightColor(Color.GREEN); // 指示灯颜色
                        updateChannel.setShowBadge(true); // 是否在久按桌面图标时显示此渠道的通知
                        notificationManager.createNotificationChannel(updateChannel);
                    }
                }
                // Android 8 and later require a channel id to post, hence CHANNEL_ID here.
                builder = new Notification.Builder(getApplicationContext(), CHANNEL_ID);

            }
            builder.setOnlyAlertOnce(true)
                    .setContentText(body).setSmallIcon(icon);
            // Request code 0 is shared, so intents with equal data share one pending intent, and
            // FLAG_UPDATE_CURRENT updates it in place. A different url gives a distinct pending
            // intent.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent);
            notification = builder.build();
            notificationManager.notify(notificationId, notification);
        }
    }

    private void sendNotification(String body, String url) {

        showNotification(this, body, url);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        FirebaseInstanceId firInstance = FirebaseInstanceId.getInstance();
        String instanceIdToken = firInstance.getToken();
        String instanceIdString = firInstance.getId();
        long createTime = firInstance.getCreationTime();
        String fcmToken = FirebaseInstanceId.getInstance().getId();
        // Unlike the instance-ID service, this passes on the token argument itself.
        registerDeviceIfNeeded(token, instanceIdString, createTime);
    }

    private void registerDeviceIfNeeded(String refreshedToken, String instanceIdString, long createTime) {
        Long deviceId = SpUtils.decodeLong("deviceId", 0L);
        // Registration happens only when the stored device id is 0, the default when none is
        // saved.
        if (deviceId == 0) {
            UserService.getInstance().registerDeviceV2(refreshedToken, instanceIdString, createTime);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String body = null;
        String url = null;
        // Either value can be null and a notification is still posted. For example, a data-only
        // message yields one with no text.
        if (remoteMessage.getData().size() > 0) {
            url = remoteMessage.getData().get("url");
        }
        if (remoteMessage.getNotification() != null) {
            body = remoteMessage.getNotification().getBody();
        }
        sendNotification(body, url);
    }

    /**
     * Cached channel, so later messages reuse the one created first.
     */
    private NotificationChannel updateChannel;
    private Notification notification;
}

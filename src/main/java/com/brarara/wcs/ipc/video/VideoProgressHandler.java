/*
 * Turns upload callbacks into one status-bar notification. A code 1 message updates a progress
 * bar. A code 2 message marks the upload finished, points the notification at HomeActivity, shows
 * a toast and unbinds the video service through the app. One builder is reused for every message,
 * so a setting made for one message carries into later ones. Both paths post with id 0, which
 * replaces the same notification.
 */
package com.brarara.wcs.ipc.video;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.brarara.wcs.HomeActivity;
import com.brarara.wcs.R;
import com.brarara.wcs.entity.LabawcsApp;
import com.brarara.wcs.util.AndroidUtil;

public class VideoProgressHandler extends Handler {

    private LabawcsApp app;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Built with the application object, which also serves as the Context. The title and icons are
     * set once here, and the handler uses the looper of the thread that constructs it.
     */
    public VideoProgressHandler(LabawcsApp app) {
        this.app = app;
        this.notificationManager = (NotificationManager) app
                .getSystemService(Context.NOTIFICATION_SERVICE);
        this.notificationBuilder = new NotificationCompat.Builder(app);
        Bitmap largeIcon = BitmapFactory.decodeResource(app.getResources(),
                R.drawable.ic_launcher);
        notificationBuilder.setContentTitle("正在上传视频")
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setLargeIcon(largeIcon);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                // Reset to false because the shared builder may still hold true from an earlier
                // completion.
                notificationBuilder.setAutoCancel(false);
                Long progress = (Long) msg.obj;
                // The maximum is 100, so the value is shown as a percentage: a progress of 42
                // fills the bar to 42 out of 100 and the text shows 42 followed by a percent sign.
                notificationBuilder.setProgress(100, progress.intValue(), false)
                        .setContentText("上传进度 - " + progress + "%")
                        .setTicker("微差事正在上传视频...");
                notificationManager.notify(0, notificationBuilder.build());
                break;
            case 2:
                Intent intent = new Intent(app, HomeActivity.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(app, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setContentIntent(pendingIntent);
                notificationBuilder.setContentText("上传成功")
                        .setProgress(0, 0, false)
                        .setSmallIcon(R.drawable.notification_finished)
                        .setTicker("视频上传成功");
                notificationManager.notify(0, notificationBuilder.build());
                AndroidUtil.displayToast(app, "视频上传成功");
                // Unbinding comes after the notification and toast, once the response has been
                // handled.
                app.unBindVideoService();
                break;
        }
    }
}

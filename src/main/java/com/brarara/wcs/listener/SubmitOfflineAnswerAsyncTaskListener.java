/*
 * Shows a background offline-answer submission in a notification and in a shared-preferences flag.
 * TaskListener callbacks drive it. onStart sets isSubmittingOfflineAnswer, and each progress value
 * redraws the bar against the total given at construction. A cancel or an error replaces the text
 * and removes the bar, and onFinish clears the flag. Every update uses one shared builder and
 * notification id 0.
 */
package com.brarara.wcs.listener;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.brarara.wcs.R;
import com.brarara.wcs.util.AndroidUtil;
import com.brarara.common.SharedPrefsUtils;
import com.brarara.wcs.util.concurrent.TaskListener;

import org.apache.commons.lang3.StringUtils;

public class SubmitOfflineAnswerAsyncTaskListener extends TaskListener<Integer, Long> {
    private final static String TAG = SubmitOfflineAnswerAsyncTaskListener.class.getSimpleName();

    private Activity activity;
    private int total;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    public SubmitOfflineAnswerAsyncTaskListener(Activity activity, int total) {
        this.activity = activity;
        this.total = total;
        notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(activity);
        notificationBuilder.setContentTitle("离线答案提交")
                .setContentText("正在提交离线答案")
                .setSmallIcon(R.drawable.ic_notify)
                .setAutoCancel(true);

        // Platforms before API 11 require a content intent, so an empty Intent is attached there;
        // later versions set none.
        if (Build.VERSION.SDK_INT < 11) {
            Intent intent = new Intent();
            PendingIntent pend = PendingIntent.getActivity(activity, -1, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(pend);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        SharedPrefsUtils.setBooleanPreference(activity, "isSubmittingOfflineAnswer", true);
        AndroidUtil.debug(TAG, "onStart()");
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // values[0] is the count submitted so far. With a total of 5, the value 3 shows "3/5" and
        // fills the bar to 3 of 5.
        int progress = values[0];
        notificationBuilder.setContentInfo(progress + "/" + total);
        notificationBuilder.setProgress(total, progress, false);
        notificationManager.notify(0, notificationBuilder.build());

        // Only an exact match with total counts as finished. The text changes to the completion
        // message and setProgress(0, 0) removes the bar, while the "5/5" info stays.
        if (total == progress) {
            updateNotification("离线答案提交完成", 0, 0);
        } else {
            // A null text keeps the previous text, because updateNotificationState skips empty
            // strings.
            updateNotification(null, total, progress);
        }
    }

    @Override
    public void onSuccess(Long result) {
        super.onSuccess(result);
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        updateNotificationState("已取消离线答案提交", 0, 0, true);
    }

    @Override
    public void onError(Throwable thr) {
        super.onError(thr);
        updateNotificationState("离线答案提交发生错误,请手动提交", 0, 0, true);
    }

    /**
     * The base onError first sets the generic error text. A non-empty message then replaces it,
     * while an empty message leaves the generic text in place.
     */
    public void onError(Throwable thr, String message) {
        this.onError(thr);
        updateNotificationState(message, 0, 0, true);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // The flag is cleared only here, so it stays true until onFinish runs.
        SharedPrefsUtils.setBooleanPreference(activity, "isSubmittingOfflineAnswer", false);
    }

    private void updateNotification(String contentText, int total, int progress) {
        updateNotificationState(contentText, total, progress, false);
    }

    /**
     * isError also clears the content info, so no count remains beside the message. A total and
     * progress of 0 remove the bar.
     */
    private void updateNotificationState(String contentText, int total, int progress, boolean isError) {
        if (StringUtils.isNotEmpty(contentText)) {
            notificationBuilder.setContentText(contentText);
        }
        if (isError) {
            notificationBuilder.setContentInfo("");
        }

        notificationBuilder.setProgress(total, progress, false);
        notificationManager.notify(0, notificationBuilder.build());
    }
}

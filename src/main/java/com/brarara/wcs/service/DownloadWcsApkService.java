/*
 * Downloads an APK over HTTP to the path FileUtil.getSdPath returns or, when that is empty, to the
 * app cache, while an ongoing notification shows a progress bar and a cancel button. A client
 * binds with a downloadUrl extra and then drives the work through DownloadBinder: start resets
 * progress, shows the notification and runs a new DownloadapkTask, and cancel stops it. The task
 * writes the response body to wcs.apk and pushes each new percentage to the notification and to
 * the registered ICallbackResult. At 100 it stops the service and opens the package installer. On
 * failure it deletes the partial file and has the handler remove the notification.
 */
package com.brarara.wcs.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.brarara.wcs.R;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.util.system.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadWcsApkService extends Service {

    /**
     * One id is used for posting and for every cancel call, so each cancel removes the single
     * download notification.
     */
    private static final int notificationId = 0;
    private static final String apkFileName = "wcs.apk";
    /**
     * failed() sends this code from the background thread so that the notification is cancelled on
     * the handler's thread.
     */
    private final int cancelMessageWhat = 11;

    private NotificationManager notificationManager;
    private DownloadapkTask downloadTask;
    private DownloadBinder binder;
    private Notification notification;

    /**
     * Last computed percentage. The background task writes it and DownloadBinder.getProgress reads
     * it.
     */
    private int progress;
    private boolean canceled;
    /**
     * The notification's delete button broadcasts this action and cancelReceiver matches it.
     */
    private String cancelAction = "action_cancel_download_apk";
    private String pauseAction = "action_pause_download_apk";
    /**
     * The task builds its request from this value, so it must be set by a bind before start() is
     * called.
     */
    private String downloadUrl = "";
    private boolean paused = false;
    private String pendingData = "";
    private Context context = this;
    // Host Activity will handle events and update UI if necessary
    private ICallbackResult callback;

    /**
     * Created without an explicit looper, so it uses the looper of the thread that constructs the
     * service.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case cancelMessageWhat:
                    notificationManager.cancel(notificationId);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("service", "  onBind the Service");
        // Each bind overwrites the URL. The latest bound intent therefore decides what start()
        // downloads, and a missing extra gives null.
        downloadUrl = intent.getStringExtra("downloadUrl");
        return binder;
    }

    @Override
    public void onDestroy() {
        Log.i("service", "  destroy the  download Service here");
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i("service", "  onUnbind the Service");
        // Unbinding removes the notification whether or not the task is still running.
        notificationManager.cancel(notificationId);
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Log.i("service", "  rebind the Service");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("service", " onCreate services");
        // onBind returns binder and the cancel paths use notificationManager, so both must exist
        // before any client binds.
        binder = new DownloadBinder();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        downloadTask = new DownloadapkTask();

        IntentFilter delFilter = new IntentFilter();
        delFilter.addAction(cancelAction);
        // The notification's cancel button reaches this receiver through a broadcast that carries
        // only the action string.
        registerReceiver(cancelReceiver, delFilter);
    }

    BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Cancels the task and the notification, stops the service and reports "cancel". This
            // relies on addCallback having been called first.
            if (intent.getAction().equals(cancelAction)) {
                binder.cancel();
                if (binder != null && binder.isCanceled()) {
                    stopSelf();
                }
                callback.OnBackResult("cancel");
            }
        }
    };

    private void showNotification() {
        // 定义Notification的各种属性
        int icon = R.drawable.app_ic; // 通知图标
        CharSequence tickerText = "开始下载"; // 状态栏显示的通知文本提示
        long when = System.currentTimeMillis(); // 通知产生的时间，会在通知信息里显示
        // 用上面的属性初始化 Notification
        notification = new Notification(icon, tickerText, when);
        notification.flags = Notification.FLAG_ONGOING_EVENT;// 将此通知放到通知栏的"Ongoing"即"正在运行"组中
        // 2.设置通知的事件消息
        // 通知栏标题
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.download_notification_layout);
        contentView.setTextColor(R.id.name, Color.WHITE);
        contentView.setTextViewText(R.id.name, "微差事.apk 正在下载...");
        notification.contentView = contentView;

        // The broadcast sent by this PendingIntent is handled by cancelReceiver.
        Intent btnCancelIntent = new Intent(cancelAction);
        PendingIntent pendButtonIntent = PendingIntent.getBroadcast(this, 0, btnCancelIntent,
                0);
        contentView.setOnClickPendingIntent(R.id.ivDelete, pendButtonIntent);

        Intent intent = new Intent(this, MainActivity.class);//点击该通知后要跳转的Activity
        // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent that already exists.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = contentIntent;
        // 4.发通知
        notificationManager.notify(notificationId, notification);
    }

    public class DownloadBinder extends Binder {

        /**
         * An AsyncTask can execute only once, so each start builds a fresh task and replaces the
         * one created in onCreate. Resetting both progress counters lets the throttle report again
         * from 1%.
         */
        public void start() {
            progress = 0;
            lastReportedProgress = 0;
            showNotification();
            canceled = false;
            downloadTask = new DownloadapkTask();
            downloadTask.execute();
        }

        /**
         * cancel(true) interrupts the worker and makes isCancelled() true, which the read loop
         * checks after each chunk. While clients remain bound, stopSelf does not destroy the
         * service.
         */
        public void cancel() {
            canceled = true;
            downloadTask.cancel(true);
            notificationManager.cancel(notificationId);
            stopSelf();
        }

        public int getProgress() {
            return progress;
        }

        public boolean isCanceled() {
            return canceled;
        }

        public void addCallback(ICallbackResult callback) {
            DownloadWcsApkService.this.callback = callback;
        }

    }

    private void openApk() {
        File apkfile = new File(getApkDir(), apkFileName);
        if (!apkfile.exists()) {
            return;
        }
        // 通过Intent安装APK文件
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                "application/vnd.android.package-archive");
        context.startActivity(i);

        if (callback != null) {
            callback.OnBackResult("finish");
        }
    }

    /**
     * Uses the SD path when it is non-empty. Otherwise it falls back to the cache directory and
     * runs chmod 705 on the directory and 604 on the APK, which opens them to other users for
     * reading.
     */
    private String getApkDir() {
        String path = FileUtil.getSdPath();
        if (StringUtils.isEmpty(path)) {
            path = getCacheDir().getAbsolutePath();
            String[] chmodDirArgs = {"chmod", "705", path};
            exec(chmodDirArgs);
            String[] chmodApkArgs = {"chmod", "604", path + "/" + apkFileName};
            exec(chmodApkArgs);
        }
        return path;
    }

    /**
     * doInBackground runs on a worker thread. onProgressUpdate and onPostExecute run on the main
     * thread.
     */
    private class DownloadapkTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onProgressUpdate(Integer... values) {
            int rate = values[0];
            // Values below 100 update the percentage text and bar in the notification layout. A
            // value of 100 means done, so the service is stopped and the installer is opened.
            if (rate < 100) {

                RemoteViews contentview = notification.contentView;
                contentview.setTextViewText(R.id.tv_progress, rate + "%");
                contentview.setProgressBar(R.id.progressbar, 100, rate, false);
            } else {
                stopSelf();
                openApk();
            }
            super.onProgressUpdate(values);
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // This runs after doInBackground returns, whether the download finished or failed. It
            // does not run when the task was cancelled.
            notificationManager.cancel(notificationId);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(getApkDir(), apkFileName)),
                    "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        @Override
        protected Void doInBackground(Void... params) {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet getRequest = new HttpGet(downloadUrl);
            RandomAccessFile raf = null;
            // Any earlier wcs.apk is deleted first so that the file holds only this response's
            // bytes.
            File apkFile = new File(getApkDir(), apkFileName);
            try {
                if (apkFile.exists()) {
                    apkFile.delete();
                }
                HttpResponse response = httpClient.execute(getRequest);
                // A non-200 status becomes an IOException so that it takes the same failure path
                // as network errors.
                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    throw new IOException("HTTP " + response.getStatusLine());
                }
                HttpEntity httpEntity = response.getEntity();
                // HttpEntity reports a negative length when it is unknown.
                Long totalLenth = httpEntity.getContentLength();
                InputStream inputStream = httpEntity.getContent();
                long fileSize = 0;
                // Taken when the file on disk is already at least as long as the announced length.
                // The ratio is then reported without reading the body.
                if (totalLenth > 0 && totalLenth <= apkFile.length()) {

                    fileSize = apkFile.length();
                    // Example: 5,000,000 bytes on disk against 5,000,000 announced gives 100,
                    // which onProgressUpdate treats as completion.
                    progress = (int) (((float) fileSize / totalLenth * 100));
                    if (progress >= lastReportedProgress + 1) {
                        lastReportedProgress = progress;
                        publishProgress(progress);
                    }
                } else {
                    if (inputStream != null) {
                        // Mode "rwd" writes each chunk's content to the device synchronously.
                        raf = new RandomAccessFile(apkFile, "rwd");
                        byte[] buf = new byte[1024];
                        int ch = -1;
                        // Reads up to 1024 bytes per pass. The cancel check follows the read, so
                        // one chunk may be read after cancellation, and that chunk is then not
                        // written.
                        while ((ch = inputStream.read(buf)) != -1) {
                            if (isCancelled()) {
                                break;
                            }
                            raf.write(buf, 0, ch);
                            // The percentage comes from the bytes on disk. For example, 512,000 of
                            // 2,048,000 gives 25. With a length of -1 the result is negative, so
                            // nothing is reported inside the loop.
                            progress = (int) (((float) apkFile.length() / totalLenth * 100));
                            // A value is reported only when it rises by at least one point, so the
                            // callback and notification receive each percentage at most once.
                            if (progress >= lastReportedProgress + 1) {
                                lastReportedProgress = progress;
                                if (callback != null) {
                                    callback.OnBackResult(progress);
                                }
                                publishProgress(progress);
                            }
                        }

                        // When the length is unknown the loop never reaches 100, so completion is
                        // signalled here after the stream ends uncancelled.
                        if (!isCancelled() && totalLenth <= 0) {
                            publishProgress(100);
                        }

                        String path = FileUtil.getSdPath();
                        if (StringUtils.isEmpty(path)) {
                            String[] chmodDirArgs = {"chmod", "705", path};
                            exec(chmodDirArgs);
                            String[] chmodApkArgs = {"chmod", "604", path + "/" + apkFileName};
                            exec(chmodApkArgs);
                        }
                    }
                    if (raf != null) {
                        raf.close();
                    }
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                failed(apkFile);
            } catch (IOException e) {
                e.printStackTrace();
                failed(apkFile);
            }
            return null;
        }

        /**
         * Deletes the partial file, posts cancelMessageWhat so the notification is removed on the
         * handler's thread, and reports "cancel".
         */
        private void failed(File apkFile) {
            apkFile.delete();
            handler.sendEmptyMessage(cancelMessageWhat);
            if (callback != null) {
                callback.OnBackResult("cancel");
            }
        }
    }

    /**
     * DownloadBinder.start resets this to 0. The task's throttling checks compare against it.
     */
    private int lastReportedProgress = 0;

    /**
     * Only args[0] to args[2] are used. They are joined with spaces, Runtime.exec splits the
     * string on whitespace, and the call blocks until the process ends. Failures are only printed.
     */
    public static void exec(String[] args) {
        try {
            Process proc = Runtime.getRuntime().exec(
                    args[0] + " " + args[1] + " " + args[2]);
            proc.waitFor();
        } catch (InterruptedException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }
    }

}

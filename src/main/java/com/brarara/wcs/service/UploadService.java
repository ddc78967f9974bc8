/*
 * A bound service that uploads a video file to Aliyun OSS on a background thread and reports
 * progress and the final response to registered remote callbacks. Clients bind, register an
 * ICallback, then call doUploadVideo, and each call starts its own thread. Before the upload the
 * video is recorded as pending in the local database, and that record is deleted after the result
 * has been broadcast. Progress and responses go through the shared RemoteCallbackList, which
 * onDestroy kills.
 */
package com.brarara.wcs.service;

import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.aliyun.android.oss.task.PutObjectTask;
import com.brarara.wcs.R;
import com.brarara.wcs.aidl.ICallback;
import com.brarara.wcs.aidl.IUploadService;
import com.brarara.wcs.base.BaseService;
import com.brarara.wcs.http.uploadvideo.CustomFileEntity;
import com.brarara.wcs.http.uploadvideo.ProgressListener;
import com.brarara.wcs.sqlite.PendingVideoDataSource;
import com.brarara.wcs.util.AndroidUtil;

import java.io.File;
import java.math.BigDecimal;
import java.util.Date;

import org.apache.http.ParseException;

/**
 * 上传视频服务
 *
 */
public class UploadService extends BaseService {

    /**
     * RemoteCallbackList drops a client whose process dies; both broadcast loops lock on it
     * because only one broadcast may be open on the list at a time.
     */
    private RemoteCallbackList<ICallback> callbacks = new RemoteCallbackList<ICallback>();

    private final IUploadService.Stub binder = new IUploadService.Stub() {

        // Returns to the binder caller at once; the upload runs on a new thread, so several calls
        // can upload concurrently, each with its own progress timer.
        @Override
        public void doUploadVideo(final String videoPath, final long assignmentId) throws RemoteException {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    final Date startDate = new Date();
                    // The size is read once, before the upload; a missing file has length 0, and
                    // the division below then throws ArithmeticException.
                    final BigDecimal totalSizeBigDecimal = new BigDecimal(
                            new File(videoPath).length());
                    CustomFileEntity cfe = new CustomFileEntity(
                            new ProgressListener() {

                                @Override
                                public void transferred(long num) {
                                    BigDecimal countBigDecimal = new BigDecimal(100 * num);
                                    // Percent is floor(100 * num / total): 3,500,000 of 10,000,000
                                    // bytes gives 350,000,000 / 10,000,000 = 35.
                                    int progress = countBigDecimal.divideToIntegralValue(totalSizeBigDecimal).intValue();
                                    Date endDate = new Date();
                                    // 每秒最多通知一次进度
                                    if (endDate.getTime() - startDate.getTime() > 1 * 1000) {
                                        synchronized (callbacks) {
                                        int i = callbacks.beginBroadcast();
                                        // Walks from the highest index down; a RemoteException
                                        // from one client is printed, and the remaining clients
                                        // still get the progress.
                                        while (i > 0) {
                                            i--;
                                            try {
                                                callbacks.getBroadcastItem(i).getProgress(progress);
                                            } catch (RemoteException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        callbacks.finishBroadcast();
                                        }
                                        // Moving startDate forward restarts the one-second window;
                                        // the Date object changes while the final reference stays
                                        // the same.
                                        startDate.setTime(endDate.getTime());
                                    }
                                }
                            }, new File(videoPath));
                    // The key joins the assignmentId, the current time in milliseconds and a fixed
                    // suffix, e.g. 42_<millis>_android.mp4 for assignment 42.
                    String objKey = String.valueOf(assignmentId) + "_" + new Date().getTime() + "_android.mp4";

                    PutObjectTask putObjectTask = new PutObjectTask(
                            "laba", objKey, "video/mp4", cfe);
                    putObjectTask.setAccessId(getString(R.string.aliyun_access_id));
                    putObjectTask.setAccessKey(getString(R.string.aliyun_access_key));
                    putObjectTask.setUploadFilePath(videoPath);

                    PendingVideoDataSource pendingVideoDataSource = new PendingVideoDataSource(
                            UploadService.this);
                    pendingVideoDataSource.open();
                    // An earlier pending row for this assignment is deleted before the insert, so
                    // a repeated upload replaces the old row instead of adding a second one.
                    pendingVideoDataSource.deleteVideoByAssignmentId(String
                            .valueOf(assignmentId));
                    pendingVideoDataSource.createPendingVideo(assignmentId, videoPath);
                    pendingVideoDataSource.close();

                    // The result string is passed unchanged to each registered callback's
                    // getResponse.
                    String result = putObjectTask.getResult();

                    try {
                        synchronized (callbacks) {
                        int i = callbacks.beginBroadcast();
                        while (i > 0) {
                            i--;
                            try {
                                callbacks.getBroadcastItem(i).getResponse(
                                        result);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        callbacks.finishBroadcast();
                        }
                        // 删除应该上传成功后，而不是发起已经后

                        pendingVideoDataSource.open();
                        pendingVideoDataSource.deleteVideoByAssignmentId(String
                                .valueOf(assignmentId));
                        pendingVideoDataSource.close();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }

        @Override
        public void registerCallback(ICallback callback)
                throws RemoteException {
            // Null callbacks are ignored; RemoteCallbackList keys entries by binder, so
            // registering the same callback twice keeps a single entry.
            if (callback != null) {
                callbacks.register(callback);
            }
        }

        @Override
        public void unRegisterCallback(ICallback callback)
                throws RemoteException {
            if (callback != null) {
                callbacks.unregister(callback);
            }
        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        AndroidUtil.debug("UploadService", "onBind");
        // Every client gets the same binder, so all of them share one callback list.
        return binder;
    }

    @Override
    public void onCreate() {
        AndroidUtil.debug("UploadService", "onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        AndroidUtil.debug("UploadService", "onDestroy");

        // 注销所有回调
        callbacks.kill();

        super.onDestroy();
    }

}

/*
 * Base screen for working on one task assignment: it reads the task and assignment ids from the
 * launch extras, holds a partial wake lock while open, and offers submit paths that all go through
 * TaskService.delaySubmitAssignmentV2. A confirm dialog leads to one of these paths: an immediate
 * submit that queues a background upload job and opens the finished page, a delayed submit that
 * posts a delay message and closes, a crowd-sourcing handoff, or a local save when there is no
 * connection. Upload progress for this assignment arrives as SubmitProgressEvent on the event bus
 * and drives progressDialog. Subclasses decide what back, the menu and resource release do.
 */
package com.brarara.wcs.ui.qr;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import com.birbit.android.jobqueue.TagConstraint;
import com.google.gson.JsonObject;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.brarara.common.Connectivity;
import com.brarara.core.common.Params;
import com.brarara.core.eventbus.MessageEvent;
import com.brarara.job.JobManagerUtils;
import com.brarara.job.PostAnswerJob;
import com.brarara.job.Priority;
import com.brarara.service.entity.AnswerV2;
import com.brarara.service.entity.StatusDesc;
import com.brarara.service.service.AnswerService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.TaskService;
import com.brarara.service.task.event.SubmitProgressEvent;
import com.brarara.service.utils.JsonUtils;
import com.brarara.service.utils.SpUtils;
import com.brarara.service.utils.UploadException;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.common.CrowdSourcing;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.AssignmentRefreshEvent;
import com.brarara.wcs.receiver.eventbus.SubmitBackRefresh;
import com.brarara.wcs.ui.FinishedPageActivity;
import com.brarara.wcs.upgrade.UpdateOfflineData;
import com.brarara.wcs.util.system.ActivityUtility;
import com.tencent.bugly.crashreport.CrashReport;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public abstract class SuperTaskWorkingActivity extends BaseWebViewActivity {

    private static final String TAG = "SuperTaskWorking";

    /**
     * Submit spinner; delaySubmitAssignment and immediateSubmitAssignment create it, and the
     * callbacks that follow dismiss it without a null check, so it must be set before those
     * callbacks run.
     */
    public KProgressHUD mKProgressHUD;

    public String title;
    public long taskId;
    public String subject;
    public String engine;
    public long assignmentId;
    /**
     * Comes from the launch extras and is null when the QAType extra is outside 0 to 3.
     */
    public AQType aqType;
    /**
     * Checked together with taskType: the pair 7 and 2 sends both submit dialogs straight to
     * crowdSourcing.
     */
    public int supportDeviceType;
    public int taskType;
    public JsonObject detailJsonObj;
    /**
     * Each submit click creates a new instance; onEventMainThread writes to whichever one is
     * current and needs it to be non-null.
     */
    public ProgressDialog progressDialog;
    private PowerManager.WakeLock wakeLock;
    private String lastMsg = "";

    /**
     * Stores the answer locally first, and only when that works records the assignment's offline
     * submit status as 1 with a local timestamp in the pattern shown and tells listeners to
     * refresh; on a failed save nothing is marked and false is returned.
     */
    private boolean changAndSaveStatus(AnswerV2 answer) {
        if (AnswerService.getInstance().saveOfflineAnswer(answer)) {
            UpdateOfflineData.changAndSaveStatus(this.assignmentId, "offlineSubmitStatus", 1L, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            EventBus.getDefault().post(new SubmitBackRefresh());
            return true;
        }
        return false;
    }

    /**
     * Submits with immediately=false, then hands the task detail to CrowdSourcing. This method
     * never creates mKProgressHUD, so success dismisses it only when an earlier submit call set it.
     */
    public void crowdSourcing(AnswerV2 resultAnswer) {
        resultAnswer.setTaskName(title);
        resultAnswer.setImmediately(false);


        // Uses the same endpoint as the other submit paths, with immediately set to false. The
        // doOnError hook is empty, so a failure runs no cleanup here and the activity stays open.
        TaskService.getInstance().delaySubmitAssignmentV2(resultAnswer)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                }).subscribe(new WcsSubscriber(this) {
            @Override
            public void success(JsonObject jsonObject) {
                if (mKProgressHUD != null) {
                    mKProgressHUD.dismiss();
                }
                CrowdSourcing.crowdSourcing(SuperTaskWorkingActivity.this, taskId, detailJsonObj);
            }
        });
    }

    /**
     * Shows a cancellable spinner, shows the first-use tip once, then submits with
     * immediately=false. On success it turns the server's delay value into a message, posts it
     * with refresh events and closes the activity.
     */
    public void delaySubmitAssignment(AnswerV2 resultAnswer) {
        mKProgressHUD = KProgressHUD.create(this)
                .setSize(110, 110)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getResources().getString(R.string.msg_submit))
                .setCancellable(true)
                .setAnimationSpeed(2)//速度
                .setDimAmount(0.5f).show();
        resultAnswer.setTaskName(title);
        resultAnswer.setImmediately(false);
        // Defaults to true, so the tip shows on the first delayed submit ever made; the flag is
        // then stored as false and later calls skip the toast.
        boolean isFirstDelaySubmit = SpUtils.decodeBoolean("isFirstDelaySubmitAssignment", true);
        // Status description keyed 8 can replace both built-in tips; when it is missing, or its
        // text is empty or has no '|', the resource strings stay.
        StatusDesc statusByValue = (StatusDesc) SystemService.getInstance().getStatusDesc().get(8, null);
        String[] tips = {getResources().getString(R.string.task_hint1), getResources().getString(R.string.task_hint2)};
        if (statusByValue != null) {
            if (StringUtils.isNotEmpty(statusByValue.statusMsg) && statusByValue.statusMsg.contains("|")) {
                // Splits at the last '|'; for "A|B %s" the index is 1, tips[0] becomes "A|" (the
                // bar is kept) and tips[1] becomes "B %s".
                int index = statusByValue.statusMsg.lastIndexOf("|");
                tips[0] = statusByValue.statusMsg.substring(0, index + 1);
                tips[1] = statusByValue.statusMsg.substring(index + 1);
            }
        }
        if (isFirstDelaySubmit) {
            Toast.makeText(this, tips[0], Toast.LENGTH_LONG).show();
            SpUtils.encode("isFirstDelaySubmitAssignment", false);
        }
        // The second tip is used as a String.format pattern, with the server's delayDuration as
        // its only argument.
        final String successFormat = tips[1];

        TaskService.getInstance().delaySubmitAssignmentV2(resultAnswer)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(e -> dismissHudOnError(e))
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        mKProgressHUD.dismiss();
                    }

                    @Override
                    public void success(JsonObject data) {
                        mKProgressHUD.dismiss();
                        // For a format "wait %s" and a delayDuration of 30 the message reads "wait
                        // 30".
                        final String delayDuration = JsonUtils.jsonElementToString(data.get("delayDuration"));
                        final String delayDialogMsg = String.format(successFormat, String.valueOf(delayDuration));

                        // finish() follows right away, so showing this message is left to the bus
                        // subscribers, not to this screen.
                        EventBus.getDefault().post(new MessageEvent(delayDialogMsg));
                        EventBus.getDefault().post(new SubmitBackRefresh());
                        EventBus.getDefault().post(new AssignmentRefreshEvent(true));
                        finish();
                    }
                });
    }

    /**
     * Declared to throw Exception so it fits the RxJava Consumer signature used by doOnError.
     */
    private void dismissHudOnError(Throwable throwable) throws Exception {
        mKProgressHUD.dismiss();
    }

    private void dismissHudOnFailure(Throwable throwable) throws Exception {
        mKProgressHUD.dismiss();
    }

    /**
     * Does nothing when no dialog exists or it is already hidden, so it can be called more than
     * once.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void getExtraData() {
        // A missing QAType extra defaults to DO_ASSIGNMENT's ordinal, 3, which maps back to
        // DO_ASSIGNMENT; ids default to -1.
        aqType = AQType.fromInteger(getIntegerExtra("QAType", AQType.DO_ASSIGNMENT.ordinal()));
        taskId = getLongExtra("id", -1L);
        assignmentId = getLongExtra("assignmentId", -1L);
    }

    /**
     * Marks the answer immediately=true and submits. On success it queues the answer upload as a
     * high-priority background job, asks other screens to refresh, and moves to the finished page.
     */
    public void immediateSubmitAssignment(final AnswerV2 resultAnswer) {
        mKProgressHUD = KProgressHUD.create(this)
                .setSize(110, 110)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getResources().getString(R.string.msg_submit))
                .setCancellable(true)
                .setAnimationSpeed(2)//速度
                .setDimAmount(0.5f).show();
        resultAnswer.setTaskName(title);
        resultAnswer.setImmediately(true);

        TaskService.getInstance().delaySubmitAssignmentV2(resultAnswer)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(e -> dismissHudOnFailure(e))
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject jsonObject) {
                        mKProgressHUD.dismiss();
                        // Sends a non-fatal report with the assignment id to the crash-report
                        // service as a trace of each immediate submit.
                        CrashReport.postCatchedException(new UploadException("立即提交 delaySubmitAssignmentV2 =  " + resultAnswer.getAssignmentId()));
                        if (resultAnswer != null) {
                            // addJobInBackground returns at once; the upload runs in the job queue
                            // after this activity has moved on.
                            JobManagerUtils.getInstance().getJobManager().addJobInBackground(new PostAnswerJob(SuperTaskWorkingActivity.this, resultAnswer, Priority.HIGH));
                        }
                        EventBus.getDefault().post(new SubmitBackRefresh());
                        EventBus.getDefault().post(new AssignmentRefreshEvent(true));
                        switchToFinishedPage();
                    }

                });
    }

    @Override
    public void onBackPressed() {
        // The super method is never called, so back never closes the screen by itself; the
        // subclass decides, and its return value is ignored here.
        backPressedPerformAction();
    }

    /**
     * Return true when the event was handled; only onOptionsItemSelected uses the result, to
     * consume the menu click.
     */
    public abstract boolean backPressedPerformAction();

    @Override
    public void onCreateHandledException(Bundle state) {
        // Registration lets onEventMainThread receive upload progress; onDestroy unregisters.
        EventBus.getDefault().register(this);
        getExtraData();
        if (aqType == AQType.PREVIEW || aqType == AQType.LOOK_BACK || aqType == AQType.DO_ASSIGNMENT) {
        } else if (aqType == AQType.EDIT) {
        }
        // Clears SystemService's in-memory data before this screen starts work.
        SystemService.getInstance().clearMemory();
        final PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VK_LOCK");
        // Acquired without a timeout, so the CPU stays awake until onDestroy releases it.
        wakeLock.acquire();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key-down is handled (repeat count 0); true is returned even before
        // isInit(), so back is ignored until the page has finished initialising.
        if (Integer.parseInt(Build.VERSION.SDK) > 5
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (isInit()) {
                onBackPressed();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes every key release, so the framework's own back handling on key-up never runs
        // and back acts only through onKeyDown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the toolbar's up button, is first offered to the back handler.
        if (backPressedPerformAction()) return true;
        return super.onOptionsItemSelected(item);
    }

    /**
     * 释放资源
     */
    public abstract void releaseSource();

    @Override
    public void onDestroy() {
        // Unregisters first so no progress event reaches the screen while it is being torn down.
        EventBus.getDefault().unregister(this);
        releaseSource();
        // Dismissing here keeps the dialog window from outliving the activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // A reference-counted wake lock throws when released while not held, so release happens
        // only after isHeld() is checked.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        } else {
            Log.i(TAG, "Wake lock is already released, doing nothing");
        }
        super.onDestroy();
    }

    /**
     * Called on the main thread for each progress event. Events for other assignments are ignored.
     * The number format is set from event.getScale(), and the message becomes the submit label,
     * followed by the file name in brackets when there is one.
     */
    public void onEventMainThread(SubmitProgressEvent event) {
        if (event.getAnswer().getAssignmentId() == assignmentId) {
            event.getPercentage();
            String scale = event.getScale();
            String fileName = event.getFileName();
            long totalSize = event.getTotalSize();
            long currentSize = event.getCurrentSize();
            progressDialog.setProgressNumberFormat(scale);
            if (StringUtils.isNotEmpty(fileName)) {
                String message = getResources().getString(R.string.msg_submit) + "(" + fileName + ")";
                if (lastMsg == null || !message.equals(lastMsg)) {
                    progressDialog.setMessage(message);
                }
            } else {
                String message = getResources().getString(R.string.msg_submit);
                if (lastMsg == null || !message.equals(lastMsg)) {
                    progressDialog.setMessage(message);
                }
            }
            // Integer percentage, for example 512 of 2048 bytes gives 25; a zero total gives 0
            // instead of dividing by zero.
            long newPercentage = totalSize != 0 ? currentSize * 100 / totalSize : 0;
            // A zero total closes the dialog.
            if (totalSize == 0) {
                dismissProgressDialog();
            }
        }
    }

    /**
     * On mobile data it first asks again with a data-usage warning. Here the negative button (OK)
     * submits and the positive one (cancel) only closes. On other connections it submits at once.
     * The outer dialog is closed in both cases.
     */
    private void onImmediateSubmitClick(AnswerV2 answer, DialogInterface dialog, int which) {
        progressDialog = new ProgressDialog(this);
        if (Connectivity.isConnectedMobile(this)) {
            String tips = getResources().getString(R.string.hint_wifi);
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.confirmation))
                    .setMessage(tips)
                    .setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog1, int which1) {
                            dialog1.cancel();
                            immediateSubmitAssignment(answer);
                        }
                    })
                    .setPositiveButton(getResources().getString(R.string.menu_cancle),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).create().show();
        } else {
            immediateSubmitAssignment(answer);
        }
        dialog.cancel();
    }

    /**
     * 切换到完成界面
     */
    private void switchToFinishedPage() {
        // Only the task id is passed on; finish() follows so back from the finished page does not
        // return here.
        Params params = new Params();
        params.put("taskId", taskId);
        ActivityUtility.switchTo(SuperTaskWorkingActivity.this, FinishedPageActivity.class, params);
        finish();
    }

    /**
     * Starts the delayed submit, then closes the choice dialog.
     */
    private void onDelaySubmitClick(AnswerV2 answer, DialogInterface dialog, int which) {
        delaySubmitAssignment(answer);
        dialog.cancel();
    }

    /**
     * Acts only when offline: it saves locally and, if the save succeeds, toasts and closes. When
     * connected it just dismisses the dialog.
     */
    private void saveOfflineIfNoConnection(AnswerV2 answer, DialogInterface dialog, int which) {
        progressDialog = new ProgressDialog(this);
        // Check connectivity
        if (!Connectivity.isConnected(this)) {
            // When the local save fails the screen stays open with no message, and only the dialog
            // closes.
            if (changAndSaveStatus(answer)) {
                Toast.makeText(this, getResources().getString(R.string.msg_offline_submit), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
        dialog.cancel();
    }

    /**
     * A horizontal, determinate dialog that cannot be dismissed by back or an outside touch. Its
     * single neutral button cancels queued jobs whose tag equals the assignment id as a decimal
     * string, and "0/0" shows until the first progress event sets the scale.
     */
    private void showSubmitProgressDialog(AnswerV2 answer) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.msg_submit));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressNumberFormat("0/0");
        progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getResources().getString(R.string.cancel_submit), (dialog, i) -> {
            JobManagerUtils.getInstance().getJobManager().cancelJobs(TagConstraint.ANY, "" + answer.getAssignmentId());
        });
        showProgressDialog();
    }

    @Override
    public void showProgressDialog() {
        // Shows the dialog only when one exists and is not already showing, so repeated calls do
        // not show it twice.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Sets the task name, then either hands off to crowdSourcing for the 7/2 pair or shows a
     * dialog. In that dialog the positive button cancels and the negative one goes to
     * saveOfflineIfNoConnection.
     */
    public void showOfflineSubmitConfirmDialog(AnswerV2 answer) {
        answer.setTaskName(title);
        if (supportDeviceType == 7 && taskType == 2) {
            crowdSourcing(answer);
        } else {
            String tips = getResources().getString(R.string.task_hint_submit);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.msg_apply_hint));
            builder.setCancelable(true);
            builder.setPositiveButton(getResources().getString(R.string.menu_cancle), (dialog, which) -> dialog.cancel());
            String submitLater = getResources().getString(R.string.no_net_submit);
            String negativeButtonText;
            if (!Connectivity.isConnected(this)) {
                negativeButtonText = getResources().getString(R.string.no_net_submit);
            } else {
                negativeButtonText = submitLater;
            }
            builder.setNegativeButton(negativeButtonText, (dialog, which) -> saveOfflineIfNoConnection(answer, dialog, which));
            builder.setMessage(tips);
            builder.show();
        }
    }

    /**
     * Does nothing at all when there is no connection. On a non-mobile connection there is one
     * submit-now button; on mobile data a neutral button starts the delayed submit and the
     * negative button starts the immediate one.
     */
    public void showSubmitConfirmDialog(AnswerV2 answer) {
        if (Connectivity.isConnected(this)) {
            answer.setTaskName(title);
            if (supportDeviceType == 7 && taskType == 2) {
                crowdSourcing(answer);
            } else {
                // show alert dialog
                String tips = getResources().getString(R.string.task_hint_submit);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.msg_apply_hint));
                builder.setCancelable(true);
                builder.setPositiveButton(getResources().getString(R.string.menu_cancle), (dialog, which) -> dialog.cancel());
                String submitNow = getResources().getString(R.string.task_hint_submit_now);
                String positiveButtonText;
                if (Connectivity.isConnectedMobile(this)) {
                    positiveButtonText = getResources().getString(R.string.task_hint_submit_wifi);
                    // The neutral button's label is read before the variable is reused for the
                    // mobile-data submit label on the next line.
                    builder.setNeutralButton(positiveButtonText, (dialog, which) -> onDelaySubmitClick(answer, dialog, which));
                    positiveButtonText = getResources().getString(R.string.task_hint_submit_mobile);
                } else {
                    positiveButtonText = submitNow;
                }
                builder.setNegativeButton(positiveButtonText, (dialog, which) -> onImmediateSubmitClick(answer, dialog, which));
                builder.setMessage(tips);
                builder.show();
            }
        }
    }

    /**
     * Ordinals match the values fromInteger accepts, which is why getExtraData can use
     * DO_ASSIGNMENT.ordinal() as the default.
     */
    public enum AQType {
        PREVIEW, // 0
        EDIT, // 1
        LOOK_BACK, // 2
        DO_ASSIGNMENT; // 3

        /**
         * Any value outside 0 to 3, such as -1 or 4, returns null, and then none of the equality
         * checks in onCreateHandledException match.
         */
        public static AQType fromInteger(int x) {
            switch (x) {
                case 0:
                    return PREVIEW;
                case 1:
                    return EDIT;
                case 2:
                    return LOOK_BACK;
                case 3:
                    return DO_ASSIGNMENT;
            }
            return null;
        }
    }
}

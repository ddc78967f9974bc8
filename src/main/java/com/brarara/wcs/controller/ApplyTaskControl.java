/*
 * Routes taps on a task item's action button into the matching flow: applying, continuing,
 * restarting a rejected task, or submitting and cancelling a submission. Each flow reads its
 * choices from fields in the task's JsonObject. When an item has a "dataSource" and an "engine"
 * ending in offline.json, several flows first run an asynchronous Kayle check through
 * CheckKayleUtils and resume on the UI thread from onSuccess. Applying ends in
 * AnswerQuestionDialog or ApplyTools.applyForTask, chosen by approvalQuestionFlag after network
 * and login checks. Restarting calls ApplyTools.restartWorking and may rebuild local answers under
 * the shared static progressDialog before the task screen opens.
 */
package com.brarara.wcs.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.common.Connectivity;
import com.brarara.common.JsonUtil;
import com.brarara.service.entity.AnswerV2;
import com.brarara.service.http.utils.LabaNetWorkUtil;
import com.brarara.service.service.AnswerService;
import com.brarara.service.service.TaskService;
import com.brarara.service.service.UserService;
import com.brarara.service.task.event.CancelEvent;
import com.brarara.service.utils.SpUtils;
import com.brarara.wcs.persistence.exceptoin.SubmitException;
import com.brarara.wcs.R;
import com.brarara.wcs.common.ApplyTools;
import com.brarara.wcs.common.CommonJsonCheckTools;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.common.JsonObjToEntityUtils;
import com.brarara.wcs.common.dialog.AnswerQuestionDialog;
import com.brarara.wcs.common.dialog.CommonDialog;
import com.brarara.wcs.common.dialog.ConfirmRejectReasonDialog;
import com.brarara.wcs.entity.ButtonDialog;
import com.brarara.wcs.entity.SheetItem;
import com.brarara.wcs.entity.Task;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.listener.SetScanOverListener;
import com.brarara.wcs.receiver.eventbus.ApplyTaskEvent;
import com.brarara.wcs.receiver.eventbus.PagePositionEvent;
import com.brarara.wcs.ui.BaseAssignmentActivity;
import com.brarara.wcs.ui.LocalChangeStoreActivity;
import com.brarara.wcs.ui.account.LoginActivity;
import com.brarara.wcs.ui.qr.WcsQrCodeActivity;
import com.brarara.wcs.ui.widget.Dialog.IosDialog;
import com.brarara.wcs.util.CheckKayleUtils;
import com.brarara.wcs.util.WcsUtil;
import com.brarara.wcs.util.system.ActivityUtility;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import uk.co.ribot.easyadapter.PositionInfo;

/**
 * Static entry points that take the calling Context, the pressed Button and the task JsonObject.
 * Several callbacks cast the Context to Activity, so callers are expected to pass an Activity.
 */
public class ApplyTaskControl {

    /**
     * Single shared spinner for the restart flow. showPDialog overwrites this reference and
     * dismissPDialog clears it, so only the most recently shown dialog can be dismissed through
     * this field.
     */
    public static ProgressDialog progressDialog;

    /**
     * 立即接单
     */
    public static void applyTaskNow(Context ctx, JsonObject jsonObject, Button button) {  // 直接申请任务
        // Called from the Kayle onSuccess callbacks once the engine check passes, so a checked
        // apply runs the same network, login and approval-flag gate as an unchecked one.
        applyTaskIfLoggedIn(ctx, jsonObject, button);
    }

    /**
     * 重新开始Task
     */
    public static void restartTask(Button button, Context ctx, JsonObject jsonObject) {
        // Goes straight to the server restart, with no rejection dialog and no Kayle check;
        // restartTaskAfterCheck uses it after a successful Kayle refresh.
        restartTaskNow(button, ctx, jsonObject);
    }

    /**
     * 进入试卷
     */
    public static void openTask(Context ctx, JsonObject jsonObject) {
        // Opens the task with no network or Kayle check of its own; executeContinueWorkingAction
        // calls it only after its Kayle check has succeeded.
        openTaskScreen(ctx, jsonObject);
    }

    /**
     * Applies for a task, refreshing Kayle first when the item has a dataSource and its engine
     * ends in offline.json. If the check fails, only a toast is shown and no application is sent.
     * On success the apply is posted through runOnUiThread, because the callback's thread is not
     * tied to the UI. Items without a dataSource, or with a different engine, go straight to
     * applyTaskIfLoggedIn.
     */
    public static void checkIsNewQuestionAndExecuteApplyTask(final Context ctx, final Button button, final JsonObject jsonObject) {  // 检测最新的申请问题
        // 验证Kayle
        if (jsonObject.has("dataSource")) {
            final String engine = JsonUtil.jsonElementToString(jsonObject.get("engine"));
            if (engine.endsWith("offline.json")) { // 刷新 Kayle
                final String engineUrl = StringUtils.isEmpty(engine) ? WcsUtil.getKayleUrl() : engine;
                // The check is asynchronous and this method returns at once; the apply continues
                // only from onSuccess.
                CheckKayleUtils.checkKayleIsNewVersionValid(engineUrl, ctx, new CheckKayleUtils.DownLoadKayleCallBack() {
                    @Override
                    public void onFailed() {
                        // On a failed check the task stays unapplied, and the button's enabled
                        // state is left as it was.
                        Toast.makeText(ctx, ctx.getResources().getString(R.string.message_type_update), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess() {
                        ((Activity) ctx).runOnUiThread(() -> applyTaskNow(ctx, jsonObject, button));
                    }

                    @Override
                    public void onProgress(int total, int current) {
                    }

                });
            } else {
                // The engine does not end in offline.json, so no Kayle refresh is needed before
                // applying.
                applyTaskIfLoggedIn(ctx, jsonObject, button); // 是个最新的
            }
        } else {
            applyTaskIfLoggedIn(ctx, jsonObject, button);
        }
    }

    // 自动提交开启且 WiFi 可用时提示
    private static void showAutoSubmitToast(BaseAssignmentActivity baseAssignmentActivity) {
        // Reads isAutoSubmit with true as the default, so with the key never stored the toast
        // appears whenever WiFi is enabled.
        if (SpUtils.decodeBoolean("isAutoSubmit", true) && Connectivity.isWifiEnabled(baseAssignmentActivity)) {
            SpUtils.decodeBoolean("isAutoSubmit", false);
            Toast.makeText(baseAssignmentActivity, baseAssignmentActivity.getResources().getString(R.string.msg_toast4), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing when no dialog is showing. The restart flow calls it from several error,
     * success and completion handlers, and this check turns the repeat calls into no-ops.
     */
    public static void dismissPDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Builds a Task entity from the JSON, then picks the screen by offlineFlag. A value of 3 shows
     * the two-item action sheet (continue work or change store); any other value opens
     * CommonSwitch.switchToAQActivity directly.
     */
    private static void openTaskScreen(Context ctx, JsonObject jsonObject) {
        Task task = JsonObjToEntityUtils.getTask(jsonObject);
        int offlineFlag = JsonUtil.jsonElementToInteger(jsonObject.get("offlineFlag"));
        if (offlineFlag == 3) {
            showActionSheetDialog(ctx, task, jsonObject);
        } else {
            CommonSwitch.switchToAQActivity(ctx, task, jsonObject);
        }
    }

    /**
     * Items that carry a bar code must be scanned before applying. The dialog's scan action opens
     * WcsQrCodeActivity with the expected code. If the Activity implements SetScanOverListener, it
     * also registers a callback that marks the item isDirectApply and resumes the apply. If the
     * Activity does not implement it, the scanner still opens, but nothing here resumes the apply
     * afterwards. Items without a bar code go directly to checkIsNewQuestionAndExecuteApplyTask.
     */
    public static void executeApplyAction(Context ctx, Button button, JsonObject jsonObject) {
        if (CommonJsonCheckTools.isHasBarCode(jsonObject)) {
            ButtonDialog dialog = new ButtonDialog(
                    ctx.getResources().getString(R.string.msg_apply_hint),
                    ctx.getResources().getString(R.string.msg_qr2),
                    ctx.getResources().getString(R.string.search_scan),
                    ctx.getResources().getString(R.string.menu_cancle),
                    (dialog1, which) -> {
                        Intent intent = new Intent(ctx, WcsQrCodeActivity.class);
                        // The scanner receives the code stored on the item, read through
                        // CommonJsonCheckTools.getBarCode.
                        intent.putExtra("barCode", CommonJsonCheckTools.getBarCode(jsonObject));
                        if (ctx instanceof SetScanOverListener) {
                            SetScanOverListener listener = (SetScanOverListener) ctx;
                            listener.setScanOverListener(() -> {
                                // The flag is written into the shared jsonObject itself, so later
                                // readers of this item see it as well.
                                jsonObject.addProperty("isDirectApply", true);
                                checkIsNewQuestionAndExecuteApplyTask(ctx, button, jsonObject);
                            });
                        }
                        ((Activity) ctx).startActivityForResult(intent, 7);
                    },
                    (dialog1, which) -> {
                    }
            );
            // The cancel handler is empty, so dismissing the dialog leaves the task and the button
            // untouched.
            CommonDialog commonDialog = new CommonDialog(ctx, dialog, 2);
            commonDialog.show();
        } else { // 2.直接申请任务
            checkIsNewQuestionAndExecuteApplyTask(ctx, button, jsonObject);
        }
    }

    /**
     * Reopens a task that is already in progress, and requires the network even when no Kayle
     * check is needed. During a Kayle check the button is disabled, which blocks further taps
     * until the check reports back. Both onSuccess and onFailed re-enable it on the UI thread.
     */
    public static void executeContinueWorkingAction(Context ctx, Button button, JsonObject jsonObject) {
        if (!LabaNetWorkUtil.isNetworkAvailable(ctx)) {
            Toast.makeText(ctx, R.string.msg_network_exception, Toast.LENGTH_SHORT).show();
            return;
        }
        if (jsonObject.has("dataSource")) {
            String engine = JsonUtil.jsonElementToString(jsonObject.get("engine"));
            if (engine.endsWith("offline.json")) {
                String engineUrl = StringUtils.isEmpty(engine) ? WcsUtil.getKayleUrl() : engine;
                button.setEnabled(false);
                CheckKayleUtils.checkKayleIsNewVersionValid(engineUrl, ctx, new CheckKayleUtils.DownLoadKayleCallBack() {
                    @Override
                    public void onFailed() {
                        ((Activity) ctx).runOnUiThread(() -> button.setEnabled(true));
                    }

                    @Override
                    public void onSuccess() {
                        ((Activity) ctx).runOnUiThread(() -> {
                            button.setEnabled(true);
                            // openTask leads to openTaskScreen, so offlineFlag still decides
                            // between the action sheet and the answer screen.
                            openTask(ctx, jsonObject);
                        });
                    }

                    @Override
                    public void onProgress(int total, int current) {
                    }

                });
            } else {
                openTaskScreen(ctx, jsonObject);
            }
        } else {
            openTaskScreen(ctx, jsonObject);
        }
    }

    /**
     * Handles the button on an already submitted task, and acts only when multipleAssignmentAllow
     * is 1, letting the user apply again. Items with a dataSource follow the same Kayle-checked
     * path as checkIsNewQuestionAndExecuteApplyTask. Other items go through the login check and
     * approvalQuestionFlag: 1 or 4 opens AnswerQuestionDialog, 0 applies with an empty answer
     * string, and any other value does nothing.
     */
    public static void executeHasSubmitedAction(Context ctx, Button button, JsonObject jsonObject) {
        int multipleAssignmentAllow = JsonUtil.jsonElementToInteger(jsonObject.get("multipleAssignmentAllow"));
        // A value of 1 gives true. A value of 0, 2 or anything else gives false, and the method
        // then ends without any action.
        boolean isMultipleAssignmentAllow = (multipleAssignmentAllow == 1); // 是否允许重复申请
        long unCompletedAssignmentId = JsonUtil.jsonElementToLong(jsonObject.get("assignmentId"));

        if (isMultipleAssignmentAllow) {  // 重复申请开关
            if (jsonObject.has("dataSource")) {
                final String engine = JsonUtil.jsonElementToString(jsonObject.get("engine"));
                if (engine.endsWith("offline.json")) { // 刷新 Kayle
                    final String engineUrl = StringUtils.isEmpty(engine) ? WcsUtil.getKayleUrl() : engine;
                    CheckKayleUtils.checkKayleIsNewVersionValid(engineUrl, ctx, new CheckKayleUtils.DownLoadKayleCallBack() {
                        @Override
                        public void onFailed() {
                            Toast.makeText(ctx, ctx.getResources().getString(R.string.message_type_update), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess() {
                            ((Activity) ctx).runOnUiThread(() -> applyTaskNow(ctx, jsonObject, button));
                        }

                        @Override
                        public void onProgress(int total, int current) {
                        }

                    });
                } else {
                    applyTaskIfLoggedIn(ctx, jsonObject, button); // 是个最新的
                }
            } else if (!UserService.getInstance().isLogin()) {
                // A logged-out user is sent to LoginActivity, and nothing else happens on this
                // tap.
                ActivityUtility.switchTo(ctx, LoginActivity.class);
            } else {
                int approvalFlag = JsonUtil.jsonElementToInteger(jsonObject.get("approvalQuestionFlag"));
                if (approvalFlag == 1 || approvalFlag == 4) {
                    AnswerQuestionDialog dialog = new AnswerQuestionDialog(ctx, jsonObject);
                    dialog.show();
                } else if (approvalFlag == 0) { // 直接申请
                    ApplyTools.applyForTask(ctx, button, jsonObject, "");
                }
            }
        }
    }

    /**
     * Restarts a rejected task. A non-empty rejectReason is first shown in
     * ConfirmRejectReasonDialog, and the restart proceeds only from its confirm handler; without a
     * reason it proceeds at once. restartTaskNow checks the network again, which covers the time
     * the dialog stays open.
     */
    public static void executeRestartWorkingAction(final Context ctx, final JsonObject jsonObject, final Button button) {
        // 重新工作之前需要验证最新的上次被拒绝的问题
        if (!LabaNetWorkUtil.isNetworkAvailable(ctx)) {
            Toast.makeText(ctx, R.string.msg_network_exception, Toast.LENGTH_SHORT).show();
            return;
        }
        String rejectReason = JsonUtil.jsonElementToString(jsonObject.get("rejectReason"));
        if (StringUtils.isNotEmpty(rejectReason)) {
            ConfirmRejectReasonDialog dialog = new ConfirmRejectReasonDialog((Activity) ctx, rejectReason, (dialog1, which) -> restartTaskAfterCheck(ctx, button, jsonObject));
            dialog.show();
        } else {
            restartTaskAfterCheck(ctx, button, jsonObject);
        }

    }

    /**
     * Submits, cancels or re-applies depending on context. When multiple assignments are not
     * allowed, or ctx is a BaseAssignmentActivity, the tap drives submission, and only for an
     * assignmentStatus of 8. When multiple assignments are not allowed and ctx is some other
     * context, nothing happens. When multiple assignments are allowed and ctx is not a
     * BaseAssignmentActivity, the user applies again with the same login and approval-flag
     * branching as executeHasSubmitedAction.
     */
    public static void executeWifiSubmitAction(Context ctx, Button button, JsonObject jsonObject) {
        int multipleAssignmentAllow = JsonUtil.jsonElementToInteger(jsonObject.get("multipleAssignmentAllow"));
        boolean isMultipleAssignmentAllow = (multipleAssignmentAllow == 1); // 是否允许重复申请
        long unCompletedAssignmentId = JsonUtil.jsonElementToLong(jsonObject.get("assignmentId"));
        BuglyLog.i("SubmitException ", "assignmentid " + unCompletedAssignmentId);
        if (!isMultipleAssignmentAllow || ctx instanceof BaseAssignmentActivity) {
            if (ctx instanceof BaseAssignmentActivity) {
                BaseAssignmentActivity baseAssignmentActivity = (BaseAssignmentActivity) ctx;
                int assignmentStatusBefore = JsonUtil.jsonElementToInteger(jsonObject.get("assignmentStatus"));
                int submittingStatus = JsonUtil.jsonElementToInteger(jsonObject.get("submittingStatus"), -1);
                BuglyLog.i("SubmitException  ", "assignmentStatus = " + assignmentStatusBefore + " submittingStatus = " + submittingStatus);
                if (assignmentStatusBefore == 8) {
                    // For submittingStatus 1 or 2 the tap cancels: a CancelEvent carrying the
                    // assignment id is posted on the default EventBus, then
                    // BaseAssignmentActivity.cancelSubmit runs. Any other value submits the
                    // assignment instead. Both branches leave the button disabled.
                    if (submittingStatus == 1 || submittingStatus == 2) {
                        showAutoSubmitToast(baseAssignmentActivity);
                        EventBus.getDefault().post(new CancelEvent(unCompletedAssignmentId));
                        baseAssignmentActivity.cancelSubmit(unCompletedAssignmentId);
                        button.setEnabled(false);
                    } else {
                        if (StringUtils.isNotEmpty("" + unCompletedAssignmentId)) {
                            baseAssignmentActivity.submit(unCompletedAssignmentId);
                            button.setEnabled(false);
                        } else {
                            Toast.makeText(ctx, unCompletedAssignmentId + " ", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Reports a caught SubmitException after every status-8 tap, whether it
                    // cancelled or submitted, so each such action is recorded with the log lines
                    // above.
                    CrashReport.postCatchedException(new SubmitException("submit   submit  over  "));
                }
            }
        } else {
            // This branch is reached only when multiple assignments are allowed and ctx is not a
            // BaseAssignmentActivity.
            if (!UserService.getInstance().isLogin()) {
                ActivityUtility.switchTo(ctx, LoginActivity.class);
            } else {
                int approvalFlag = JsonUtil.jsonElementToInteger(jsonObject.get("approvalQuestionFlag"));
                if (approvalFlag == 1 || approvalFlag == 4) {
                    AnswerQuestionDialog dialog = new AnswerQuestionDialog(ctx, jsonObject);
                    dialog.show();
                } else if (approvalFlag == 0) { // 直接申请
                    ApplyTools.applyForTask(ctx, button, jsonObject, "");
                }
            }
        }
    }

    /**
     * Final gate before an application is sent. It requires the network and sends logged-out users
     * to LoginActivity. Then it branches on approvalQuestionFlag: 1 and 4 open
     * AnswerQuestionDialog with the task JSON, 0 applies directly, and any other value does
     * nothing.
     */
    private static void applyTaskIfLoggedIn(Context ctx, JsonObject jsonObject, Button button) { // 申请任务
        if (!LabaNetWorkUtil.isNetworkAvailable(ctx)) {
            Toast.makeText(ctx, R.string.msg_network_exception, Toast.LENGTH_SHORT).show();
            return;
        }
        int assignmentStatus = JsonUtil.jsonElementToInteger(jsonObject.get("assignmentStatus"));
        if (!UserService.getInstance().isLogin()) {
            ActivityUtility.switchTo(ctx, LoginActivity.class);
        } else {
            int approvalFlag = JsonUtil.jsonElementToInteger(jsonObject.get("approvalQuestionFlag"));
            if (approvalFlag == 1 || approvalFlag == 4) {
                AnswerQuestionDialog dialog = new AnswerQuestionDialog(ctx, jsonObject);
                dialog.show();
            } else if (approvalFlag == 0) {
                // The button is disabled before the request, so a second tap cannot send another
                // application; ApplyTools.applyForTask receives the same button.
                button.setEnabled(false);
                ApplyTools.applyForTask(ctx, button, jsonObject, "");
            }
        }
    }

    /**
     * Runs the Kayle check when needed, then calls restartTaskNow. Unlike the apply paths, a
     * failed check shows nothing: onFailed and onProgress are empty, so the restart simply does
     * not happen.
     */
    private static void restartTaskAfterCheck(Context ctx, Button button, JsonObject jsonObject) {
        if (jsonObject.has("dataSource")) {
            // 验证Kayle 检查最新的Kayle
            String engine = JsonUtil.jsonElementToString(jsonObject.get("engine"));
            if (engine.endsWith("offline.json")) {
                String engineUrl = StringUtils.isEmpty(engine) ? WcsUtil.getKayleUrl() : engine;
                CheckKayleUtils.checkKayleIsNewVersionValid(engineUrl, ctx, new CheckKayleUtils.DownLoadKayleCallBack() {
                    @Override
                    public void onSuccess() {
                        ((Activity) ctx).runOnUiThread(() -> restartTask(button, ctx, jsonObject));
                    }

                    @Override
                    public void onFailed() {

                    }

                    @Override
                    public void onProgress(int total, int current) {

                    }
                });
            } else { // 最新的Kayle
                restartTaskNow(button, ctx, jsonObject);
            }
        } else {
            restartTaskNow(button, ctx, jsonObject);
        }
    }

    /**
     * Asks the server to restart the assignment, then opens it. The button is disabled for the
     * request. An assignmentId of 0 skips the request entirely.
     */
    private static void restartTaskNow(Button button, Context ctx, JsonObject jsonObject) {
        if (!LabaNetWorkUtil.isNetworkAvailable(ctx)) {
            Toast.makeText(ctx, R.string.msg_network_exception, Toast.LENGTH_SHORT).show();
            return;
        }
        button.setEnabled(false);
        final long assignmentId = JsonUtil.jsonElementToLong(jsonObject.get("assignmentId"));
        // modelId comes from the item's id field and is used only in the ApplyTaskEvent posted
        // after the restart.
        final long modelId = jsonObject.get("id").getAsLong();
        if (assignmentId != 0L) {
            // The request runs on the io scheduler and results are observed on the main thread.
            // doOnError re-enables the button before WcsSubscriber handles the error.
            ApplyTools.restartWorking(ctx, assignmentId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnError(throwable -> {
                        button.setEnabled(true);
                    })
                    .subscribe(new WcsSubscriber(ctx) {
                        @Override
                        public void success(JsonObject response) {
                            if (button != null) {
                                button.setEnabled(true);
                            }
                            if (StringUtils.isNotEmpty(response.toString())) {
                                // The response is serialized and reparsed into resObj, a separate
                                // object, and assignmentStatus and answerChangeInfo are read from
                                // that copy.
                                JsonObject resObj = new JsonParser().parse(response.toString()).getAsJsonObject();
                                int assignmentStatus = JsonUtil.jsonElementToInteger(resObj.get("assignmentStatus"));
                                JsonObject answerChangeInfo = JsonUtil.jsonElementToJsonObject(resObj.get("answerChangeInfo"));
                                boolean changeFlag = JsonUtil.jsonElementToBoolean(answerChangeInfo.get("changeFlag"));
                                String comments = JsonUtil.jsonElementToString(answerChangeInfo.get("comments"));
                                // The new status is written back into the caller's jsonObject, so
                                // later taps on this item see the restarted state. The
                                // ApplyTaskEvent then announces modelId, assignmentId and that
                                // status.
                                jsonObject.addProperty("assignmentStatus", assignmentStatus);
                                EventBus.getDefault().post(new ApplyTaskEvent(modelId, assignmentId, assignmentStatus));

                                // offlineFlag is read now from the caller's jsonObject and
                                // captured by the nested callbacks, which decide the screen later.
                                int offlineFlag = JsonUtil.jsonElementToInteger(jsonObject.get("offlineFlag"));
                                // With changeFlag true, the spinner is shown and the latest
                                // assignment response is fetched.
                                // AnswerService.generationRestartLocalAnswer then rebuilds the
                                // local answer, and only after that does the task screen open.
                                // With changeFlag false the screen opens at once.
                                if (changeFlag) {
                                    showPDialog(ctx);

                                    TaskService.getInstance().getAssignmentResponseV2(assignmentId)
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribeOn(Schedulers.io())
                                            .doOnError(throwable -> {
                                                // The spinner is dismissed on a fetch error so it
                                                // does not stay on screen when the chain stops.
                                                dismissPDialog();
                                            })
                                            .subscribe(new WcsSubscriber(ctx) {
                                                @Override
                                                public void success(JsonObject response) {
                                                    System.out.println(" getAssignmentResponseV2 response");
                                                    System.out.println(response);
                                                    // Rebuilding runs on the io scheduler; error,
                                                    // success and completion each dismiss the spinner,
                                                    // and the repeated calls are no-ops.
                                                    AnswerService.getInstance().generationRestartLocalAnswer(assignmentId, response)
                                                            .observeOn(AndroidSchedulers.mainThread())
                                                            .subscribeOn(Schedulers.io())
                                                            .doOnError(new Consumer<Throwable>() {
                                                                @Override
                                                                public void accept(Throwable throwable) throws Exception {
                                                                    dismissPDialog();
                                                                }
                                                            })
                                                            .subscribe(new Consumer<AnswerV2>() {
                                                                           @Override
                                                                           public void accept(AnswerV2 answerV2) throws Exception {
                                                                               dismissPDialog();
                                                                               // These overloads take no Task entity, so only the
                                                                               // JSON reaches the action sheet or
                                                                               // CommonSwitch.switchToAQActivity.
                                                                               if (offlineFlag == 3) {
                                                                                   showActionSheetDialog(ctx, jsonObject);
                                                                               } else {
                                                                                   CommonSwitch.switchToAQActivity(ctx, jsonObject);
                                                                               }
                                                                           }
                                                                       },
                                                                    new Consumer<Throwable>() {
                                                                        @Override
                                                                        public void accept(Throwable throwable) throws Exception {
                                                                            dismissPDialog();
                                                                        }
                                                                    },
                                                                    new Action() {
                                                                        @Override
                                                                        public void run() throws Exception {
                                                                            dismissPDialog();
                                                                        }
                                                                    }
                                                            );
                                                }

                                                @Override
                                                public void onError(Throwable throwable) {

                                                }
                                            });
                                } else {
                                    // No answer changes, so the same offlineFlag choice is made
                                    // immediately, without fetching or rebuilding answers.
                                    if (offlineFlag == 3) {
                                        showActionSheetDialog(ctx, jsonObject);
                                    } else {
                                        CommonSwitch.switchToAQActivity(ctx, jsonObject);
                                    }
                                }

                            }

                        }
                    });

        }
    }

    /**
     * Returns the given list, or an immutable empty list when it is null, so callers can iterate
     * without their own null check.
     */
    private <T> List<T> nullSafeList(List<T> list) {
        return list == null ? Collections.<T>emptyList() : list;
    }

    public static void recordPositionInfo(Button button) {

        // The tag is cast to PositionInfo, so a tag of any other non-null type throws
        // ClassCastException here.
        PositionInfo positionInfo = (PositionInfo) button.getTag();
        if (positionInfo != null) {
            // The button's tag must hold a PositionInfo; without one, nothing is posted. The page
            // is 1-based with 8 rows per page: position 0 gives page 1, 7 gives 1, 8 gives 2, 15
            // gives 2 and 16 gives 3.
            int page = positionInfo.getPosition() / 8 + 1;
            EventBus.getDefault().post(new PagePositionEvent(page, positionInfo.getPosition(), true));
        }
    }

    /**
     * Shows an action sheet with two items keyed 1 and 2. Key 1 opens the answer screen with the
     * prebuilt Task. Key 2 starts LocalChangeStoreActivity with the task JSON as a string and
     * netFlag 1. Any other key does nothing.
     */
    public static void showActionSheetDialog(Context ctx, Task task,JsonObject jsonObject) {
        IosDialog dialog = new IosDialog(ctx);
        ArrayList<SheetItem> list = new ArrayList<>();
        list.clear();
        list.add(new SheetItem(ctx.getResources().getString(R.string.task_status_continue_work), 1));
        list.add(new SheetItem(ctx.getResources().getString(R.string.change_store), 2));
        dialog.setSheetItems(list, which -> {
            switch (which) {
                case 1:
                    CommonSwitch.switchToAQActivity(ctx, task,jsonObject);
                    break;
                case 2:
                    Intent intent = new Intent(ctx, LocalChangeStoreActivity.class);
                    // The JSON is passed as text, so the store-change screen works on its own
                    // parsed copy rather than this object.
                    intent.putExtra("jsonObject", jsonObject.toString());
                    intent.putExtra("netFlag", 1);
                    ctx.startActivity(intent);
                    break;
            }
        });
        dialog.show();
    }

    /**
     * Creates a new spinner on each call and stores it in the static field. Back can cancel it but
     * a touch outside cannot; no cancel listener is set, so cancelling does not stop the request
     * chain.
     */
    public static void showPDialog(Context ctx) {
        progressDialog = new ProgressDialog(ctx);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        String message = ctx.getResources().getString(R.string.loading_offline);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Same sheet as the Task overload, used on the restart path, where no Task entity is built.
     * Choice 1 passes only the JSON to CommonSwitch.switchToAQActivity.
     */
    public static void showActionSheetDialog(Context ctx, JsonObject jsonObject) {
        IosDialog dialog = new IosDialog(ctx);
        ArrayList<SheetItem> list = new ArrayList<>();
        list.clear();
        list.add(new SheetItem(ctx.getResources().getString(R.string.task_status_continue_work), 1));
        list.add(new SheetItem(ctx.getResources().getString(R.string.change_store), 2));
        dialog.setSheetItems(list, which -> {
            switch (which) {
                case 1:
                    CommonSwitch.switchToAQActivity(ctx, jsonObject);
                    break;
                case 2:
                    Intent intent = new Intent(ctx, LocalChangeStoreActivity.class);
                    intent.putExtra("jsonObject", jsonObject.toString());
                    intent.putExtra("netFlag", 1);
                    ctx.startActivity(intent);
                    break;
            }
        });
        dialog.show();
    }
}

/*
 * Binds one restartable assignment row from a JsonObject and, when the row is tapped, asks the
 * server to recover that assignment before opening the answer screen. onSetValues fills in the
 * times, the summary and a status label looked up in SystemService's status descriptions. A tap
 * runs restartTask, which chains up to three RxJava calls on the io scheduler: recovery, then,
 * only when the item's answerChangeFlag is true, fetching the saved responses and building a local
 * answer from them. Each step observes on the main thread. The last step opens the answer screen
 * with the item's taskObj and finishes the hosting Activity.
 */
package com.brarara.wcs.adapter.holder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.service.entity.AnswerV2;
import com.brarara.service.entity.StatusDesc;
import com.brarara.service.service.AnswerService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.TaskService;
import com.brarara.service.utils.JsonUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.common.ApplyTools;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.controller.ApplyTaskControl;
import com.brarara.wcs.http.WcsSubscriber;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.apache.commons.lang3.StringUtils;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

/**
 * The easyadapter library inflates this layout and fills each ViewId field with the view that has
 * the matching id.
 */
@LayoutId(R.layout.activity_restart_task_detail_list_item)
public class ReStartTaskListViewHolder extends ItemViewHolder<JsonObject> {

    /**
     * Container for the whole row; its click listener starts the restart flow.
     */
    @ViewId(R.id.layout_restart_task)
    public LinearLayout layoutRestartTask;

    @ViewId(R.id.assignmentUpdateTime)
    public TextView updateTimeView;

    @ViewId(R.id.assignmentStatus)
    public TextView statusView;

    @ViewId(R.id.assignmentCreateTime)
    public TextView createTimeView;

    @ViewId(R.id.assignmentSummary)
    public TextView summaryView;

    public ReStartTaskListViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Reads the ids and the answerChangeFlag from the bound item, then recovers the assignment.
     * The view argument is not used. When assignmentId is 0, nothing happens.
     */
    private void restartTask(View view) {
        JsonObject object = getItem();
        final long assignmentId=JsonUtil.jsonElementToLong(object.get("assignmentId"));
        final long taskId=JsonUtil.jsonElementToLong(object.get("taskId"));
        // taskObj is stored inside the item as a JSON string, so it is parsed into its own object.
        // That object is what the answer screen receives, together with the assignmentId added
        // next and the assignmentStatus added after recovery.
        final JsonObject taskObj = JsonUtils.parseToJsonObject(JsonUtils.jsonElementToString(object.get("taskObj")));
        taskObj.addProperty("assignmentId", assignmentId);
        // Writes taskId under "id" on the bound item object itself, so the item returned by
        // getItem is changed on every tap.
        object.addProperty("id", taskId);
        // Decides later whether the saved answers must be fetched and rebuilt before the answer
        // screen opens.
        final boolean answerChangeFlag = JsonUtil.jsonElementToBoolean(object.get("answerChangeFlag"));


        if (assignmentId != 0) {
            // Recovery runs on the io scheduler and its result arrives on the main thread, so the
            // dialog and navigation calls below run on the UI thread.
            ApplyTools.recoveryAssignment(assignmentId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {

                        }
                    })
                    .subscribe(new WcsSubscriber(getContext()) {
                        @Override
                        public void success(JsonObject object) {
                            if (StringUtils.isNotEmpty(object.toString())) {
                                // The recovered status is copied into taskObj, so the answer
                                // screen receives the new state.
                                int assignmentStatus = JsonUtil.jsonElementToInteger(object.get("assignmentStatus"));
                                taskObj.addProperty("assignmentStatus",
                                        assignmentStatus);
                                // Only status 4 goes any further. For any other returned status,
                                // the status is written to taskObj and the tap ends with no
                                // visible change.
                                if (assignmentStatus == 4) {
                                    //恢复成功，拉取答案
                                    if (answerChangeFlag) {
                                        // The progress dialog stays up across both the response
                                        // fetch and the local answer build. It is dismissed on the
                                        // fetch error and on the error, value and completion paths
                                        // of the answer build.
                                        ApplyTaskControl.showPDialog(ReStartTaskListViewHolder.this.getContext());

                                        // Fetches the assignment's saved responses. The JSON
                                        // result is passed to generationRestartLocalAnswer
                                        // together with assignmentId.
                                        TaskService.getInstance().getAssignmentResponseV2(assignmentId)
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribeOn(Schedulers.io())
                                                .doOnError(new Consumer<Throwable>() {
                                                    @Override
                                                    public void accept(Throwable throwable) throws Exception {
                                                        ApplyTaskControl.dismissPDialog();
                                                    }
                                                })
                                                .subscribe(new WcsSubscriber(
                                                        ReStartTaskListViewHolder.this.getContext()) {
                                                    @Override
                                                    public void success(
                                                            JsonObject
                                                                    jsonObject) {
                                                        // Answer generation is also subscribed on io. The
                                                        // AnswerV2 value itself is not read; only its
                                                        // arrival triggers navigation.
                                                        AnswerService.getInstance()
                                                                .generationRestartLocalAnswer
                                                                        (assignmentId,
                                                                                jsonObject)
                                                                .observeOn(AndroidSchedulers.mainThread())
                                                                .subscribeOn(Schedulers.io())
                                                                .doOnError(new Consumer<Throwable>() {
                                                                    @Override
                                                                    public void accept(Throwable throwable) throws Exception {
                                                                        ApplyTaskControl.dismissPDialog();
                                                                    }
                                                                })
                                                                .subscribe(new Consumer<AnswerV2>() {
                                                                    @SuppressLint("CheckResult")
                                                                    @Override
                                                                    public void accept(AnswerV2 answer) throws Exception {
                                                                        ApplyTaskControl.dismissPDialog();
                                                                        //答案拉取成功，进入答题页
                                                                        CommonSwitch.switchToAQActivity(ReStartTaskListViewHolder.this.getContext(),
                                                                                taskObj);

                                                                        // Finishes the hosting screen after switching, but
                                                                        // only when the holder's context is an Activity, so
                                                                        // the restart list is removed from the back stack.
                                                                        if (ReStartTaskListViewHolder.this.getContext() instanceof Activity) {
                                                                            ((Activity) ReStartTaskListViewHolder.this.getContext()).finish();
                                                                        }

                                                                    }
                                                                }, new Consumer<Throwable>() {
                                                                    @Override
                                                                    public void accept(Throwable throwable) throws Exception {
                                                                        ApplyTaskControl.dismissPDialog();
                                                                    }
                                                                }, new Action() {
                                                                    @Override
                                                                    public void run() throws Exception {
                                                                        ApplyTaskControl.dismissPDialog();
                                                                    }
                                                                });

                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {

                                                    }
                                                });

                                    } else {
                                        //进入答题页
                                        CommonSwitch.switchToAQActivity(ReStartTaskListViewHolder.this.getContext(),
                                                taskObj);

                                        // Uses the same finish rule as the answer-fetch path. Here
                                        // taskObj is opened directly because no saved answers need
                                        // rebuilding.
                                        if (ReStartTaskListViewHolder.this.getContext() instanceof Activity) {
                                            ((Activity) ReStartTaskListViewHolder.this.getContext()).finish();
                                        }
                                    }
                                }


                            }
                        }
                    });


        }
    }

    @Override
    public void onSetListeners() {
        super.onSetListeners();
        // Each row click goes to restartTask, which reads the item bound at the moment of the
        // click through getItem.
        layoutRestartTask.setOnClickListener(v -> restartTask(v));
    }

    @Override
    public void onSetValues(JsonObject object, PositionInfo positionInfo) {
        String assignmentUpdateTime=JsonUtil.jsonElementToString(object.get("assignmentUpdateTime"));
        String assignmentCreateTime=JsonUtil.jsonElementToString(object.get("assignmentCreateTime"));
        String assignmentSummary=JsonUtil.jsonElementToString(object.get("summary"));
        int assignmentStatus = JsonUtil.jsonElementToInteger(object.get("assignmentStatus"));
        // The status code is looked up with null as the default. When it is null, the whole status
        // block below is skipped.
        StatusDesc statusDesc = SystemService.getInstance()
                .getStatusDesc().get(assignmentStatus, null);

        updateTimeView.setText(assignmentUpdateTime);
        summaryView.setText(assignmentSummary);
        // The create time is shown after the restart_task_list_apply string, joined with no
        // separator.
        createTimeView.setText(getContext().getResources().getString(R.string.restart_task_list_apply) + assignmentCreateTime);

        // Label priority: statusText in statusColor, or black if no colour is given; otherwise
        // buttonText in a fixed red; otherwise the label is hidden.
        if (statusDesc != null) {
            if (StringUtils.isNotEmpty(statusDesc.statusText)) {
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(statusDesc.statusText);
                if (StringUtils.isNotEmpty(statusDesc.statusColor)) {
                    // Color.parseColor throws IllegalArgumentException for a colour string it does
                    // not recognise.
                    statusView.setTextColor(Color.parseColor(statusDesc.statusColor));
                } else {
                    statusView.setTextColor(Color.BLACK);
                }
            }else if(StringUtils.isNotEmpty(statusDesc.buttonText)){
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(statusDesc.buttonText);
                statusView.setTextColor(Color.parseColor("#d34040"));
            } else {
                statusView.setVisibility(View.GONE);
            }
        }

    }


}

/*
 * Binds one JsonObject row of a task list into a recycled item view, choosing the buttons, timers
 * and labels to show from the row's status, the host activity and offline files on disk.
 * onSetListeners wires the row's click, long-click and checkbox handlers; these find the current
 * row (getItem() or the checkbox tag) only when the event fires. onSetValues then fills the views
 * for each row; for task packages the status comes from customerGroupStatus, and bindGroupStatus
 * adds the package fields. The holder reaches its host only through instanceof checks on the edit,
 * assignment and task-group activities, and it shares the host's checked-position map through
 * onCheckChanged. Abandon and revoke run through TaskService on an IO thread, finish on the main
 * thread and post SubmitBackRefresh on EventBus; abandon also rewrites the offline assignment list
 * file.
 */
package com.brarara.wcs.adapter.holder;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.johnpersano.supertoasts.library.SuperToast;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.common.draw.DensityUtils;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.LabaActivity;
import com.brarara.core.common.Params;
import com.brarara.mundo.util.OfflineUrl;
import com.brarara.service.common.WcsConstants;
import com.brarara.service.entity.StatusDesc;
import com.brarara.service.service.AnswerService;
import com.brarara.service.service.FileService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.TaskService;
import com.brarara.service.utils.AnswerUtils;
import com.brarara.service.utils.JsonUtils;
import com.brarara.wcs.BaseApplication;
import com.brarara.wcs.R;
import com.brarara.wcs.common.Common;
import com.brarara.wcs.common.CommonJsonCheckTools;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.common.dialog.AppDialog;
import com.brarara.wcs.controller.TaskStatusControl;
import com.brarara.wcs.customize.RevokeCustomDialog;
import com.brarara.wcs.entity.TaskStatus;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.MenuCommandEvent;
import com.brarara.wcs.receiver.eventbus.SubmitBackRefresh;
import com.brarara.wcs.ui.BaseAssignmentActivity;
import com.brarara.wcs.ui.BaseEditActivity;
import com.brarara.wcs.ui.BaseFitlerEditActivity;
import com.brarara.wcs.ui.TaskActivity;
import com.brarara.wcs.ui.mine.AllMyTasksActivity;
import com.brarara.wcs.ui.mine.MyTaskGroupsActivity;
import com.brarara.wcs.ui.qr.SuperTaskWorkingActivity;
import com.brarara.wcs.ui.qr.TaskWorkingActivity;
import com.brarara.wcs.ui.widget.BorderTextView;
import com.brarara.wcs.upgrade.UpdateOfflineData;
import com.brarara.wcs.util.WcsNetSpeed;
import com.brarara.wcs.util.system.ActivityUtility;
import com.brarara.wcs.util.system.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.activity_simple_tasklist_item)
public class StatusTaskListViewHolder extends ItemViewHolder<JsonObject> {
    private static final String TAG = "StatusTaskList";
    /**
     * Hidden on every bind in onSetValues and not shown anywhere else in this holder.
     */
    @ViewId(R.id.layout_loadMore) public FrameLayout loadMoreLayout;
    @ViewId(R.id.layout_content) public RelativeLayout contentLayout;
    @ViewId(R.id.layout_status) public RelativeLayout statusLayout;
    /**
     * Its tag holds the row's PositionInfo. onSetValues sets the tag only in edit mode, and
     * onCheckChanged reads it to find the row's index.
     */
    @ViewId(R.id.cb_task) public CheckBox taskCheckBox;
    @ViewId(R.id.divider_solid) public View dividerView;
    /**
     * Text and border colour come first from the status description. Later steps can replace them:
     * the reject-detail label for status 3 or 4, the package status in bindGroupStatus, and the
     * submit-mode hint for status 8.
     */
    @ViewId(R.id.borderTxtV_status) public BorderTextView statusBorderText;
    @ViewId(R.id.txtV_countdown) public TextView countdownText;
    @ViewId(R.id.txtV_updatetime) public TextView updateTimeText;
    /**
     * Styled by TaskStatusControl from the row status. Later steps can override its label and
     * enabled state: offline submission, edit mode combined with offline mode, and the submitting
     * sub-states of status 8.
     */
    @ViewId(R.id.btn_apply) public Button applyButton;
    /**
     * Revoke button for status 8 rows; revokeButton5 plays the same role for status 5 rows, and
     * checkButton6 is the review button for status 6.
     */
    @ViewId(R.id.btn_revoke) public Button revokeButton;
    @ViewId(R.id.btn_revoke_5) public Button revokeButton5;
    @ViewId(R.id.btn_check_6) public Button checkButton6;
    /**
     * Only set on the status 3/4 path, where the offline flag, the downloaded files and the label
     * text together decide whether it shows and what its click does.
     */
    @ViewId(R.id.btn_offline) public Button offlineButton;
    @ViewId(R.id.btn_appeal) public Button appealButton;
    @ViewId(R.id.txt_name) public TextView nameText;
    @ViewId(R.id.txtV_address) public TextView addressText;
    @ViewId(R.id.txtV_price) public TextView priceText;
    @ViewId(R.id.txtV_score) public TextView scoreText;
    @ViewId(R.id.txt_goods) public TextView goodsText;
    @ViewId(R.id.txt_distance) public TextView distanceText;
    @ViewId(R.id.iv_recommend) public ImageView recommendImage;

    /**
     * Shown on multiple-assignment rows, where msgCountWorkingText shows the row's
     * assignmentCount.
     */
    @ViewId(R.id.layout_loadMore_working) public RelativeLayout loadMoreWorkingLayout;
    @ViewId(R.id.img_badge) public ImageView badgeImage;
    @ViewId(R.id.msg_count_working) public TextView msgCountWorkingText;
    /**
     * Only changed when status is 7 and the China edition is active. Otherwise it keeps the empty
     * icon set just before that check.
     */
    @ViewId(R.id.img_settlementstatus) public ImageView settlementStatusImage;
    @ViewId(R.id.imgV_arrow_working) public ImageView arrowWorkingImage;

    //task group status view
    @ViewId(R.id.txt_taskCount) public TextView taskCountText;

    /**
     * Given the load-more arrow when the multiple-assignment row has more than one assignment.
     */
    @ViewId(R.id.imgV_arrow_working1) public ImageView arrowWorkingImage1;


    /**
     * Uses the same view id as scoreText, so both fields refer to one view. bindGroupStatus writes
     * the point value through this field, and onSetValues writes rewardPoint through scoreText.
     */
    @ViewId(R.id.txtV_score)
    public TextView scoreText2;


    /**
     * Container for the per-assignment rows. onSetValues shows it instead of statusLayout for
     * multiple-assignment rows.
     */
    @ViewId(R.id.layout_status0)
    public LinearLayout statusLayout0;


    //    网速
    @ViewId(R.id.txt_filesize)
    public TextView fileSizeText;
    /**
     * statusLayout1 to statusLayout5 each hold one assignment's date, subject, countdown and
     * button. statusLayout1 is filled from the first array element, and bindAssignmentList fills
     * later rows from later elements.
     */
    @ViewId(R.id.layout_status1)
    public LinearLayout statusLayout1;
    @ViewId(R.id.txtV_speed)
    public TextView speedText;
    /**
     * The listener writes each speed string it receives into speedText. onSetValues calls speed()
     * while a status 8 row is uploading (submittingStatus 2) and stopTask() in every other
     * submitting state.
     */
    public WcsNetSpeed netSpeed = new WcsNetSpeed(new WcsNetSpeed.ShowNetSpeedListener() {
        @Override
        public void getSpeed(String netSpeed) {
            speedText.setText(netSpeed);
        }
    });


    @ViewId(R.id.layout_status2)
    public LinearLayout statusLayout2;
    @ViewId(R.id.layout_status3)
    public LinearLayout statusLayout3;
    @ViewId(R.id.layout_status4)
    public LinearLayout statusLayout4;
    @ViewId(R.id.layout_status5)
    public LinearLayout statusLayout5;
    /**
     * The show-all row. Clicking it opens AllMyTasksActivity for the first assignment's task;
     * bindOneAssignment adds since=1, while bindAssignmentList leaves it out.
     */
    @ViewId(R.id.layout_status6)
    public LinearLayout statusLayout6;

    /**
     * nameText1 to nameText5 show each assignment's assignmentUpdateTime, not a title.
     */
    @ViewId(R.id.txt_name1)
    public TextView nameText1;
    @ViewId(R.id.txt_name2)
    public TextView nameText2;
    @ViewId(R.id.txt_name3)
    public TextView nameText3;
    @ViewId(R.id.txt_name4)
    public TextView nameText4;
    @ViewId(R.id.txt_name5)
    public TextView nameText5;


    /**
     * goodsText1 to goodsText5 show the subject followed by the answer summary that AnswerService
     * returns for that assignmentId.
     */
    @ViewId(R.id.txt_goods1)
    public TextView goodsText1;
    @ViewId(R.id.txt_goods2)
    public TextView goodsText2;
    @ViewId(R.id.txt_goods3)
    public TextView goodsText3;
    @ViewId(R.id.txt_goods4)
    public TextView goodsText4;
    @ViewId(R.id.txt_goods5)
    public TextView goodsText5;


    /**
     * countdown1Text to countdown5Text are hidden when submitDuration is -1 or DateUtil returns no
     * text.
     */
    @ViewId(R.id.txtV_countdown1)
    public TextView countdown1Text;
    @ViewId(R.id.txtV_countdown2)
    public TextView countdown2Text;
    @ViewId(R.id.txtV_countdown3)
    public TextView countdown3Text;
    @ViewId(R.id.txtV_countdown4)
    public TextView countdown4Text;
    @ViewId(R.id.txtV_countdown5)
    public TextView countdown5Text;


    /**
     * applyButton1 to applyButton5 get their look and click handler from bindTaskButton, which
     * uses each assignment's own assignmentStatus.
     */
    @ViewId(R.id.btn_apply1)
    public Button applyButton1;
    @ViewId(R.id.btn_apply2)
    public Button applyButton2;
    @ViewId(R.id.btn_apply3)
    public Button applyButton3;
    @ViewId(R.id.btn_apply4)
    public Button applyButton4;
    @ViewId(R.id.btn_apply5)
    public Button applyButton5;


    /**
     * Cast from the item view's context in the constructor. The holder therefore requires a
     * LabaActivity host; any other context makes the cast throw ClassCastException.
     */
    private LabaActivity activity;
    public BaseApplication app;


    /**
     * Runs once per inflated view, before onSetListeners. Both host references are taken here and
     * kept for the holder's whole life.
     */
    public StatusTaskListViewHolder(View itemView) {
        super(itemView);
        activity = (LabaActivity) getContext();
        app = (BaseApplication) activity.getApplicationContext();
    }

    /**
     * Fills only row 1 from the first element of assignments. The array must hold at least one
     * element, otherwise get(0) throws. Unlike bindAssignmentList, this method does not show
     * statusLayout6; onSetValues shows that row itself when assignmentCount is above 1.
     */
    private void bindOneAssignment(final JsonArray assignments) {

        int duration1;
        JsonObject assignment;
        duration1 = JsonUtil.jsonElementToInteger(assignments.get(0).getAsJsonObject().get("submitDuration"));
        statusLayout1.setVisibility(View.VISIBLE);
        assignment = assignments.get(0).getAsJsonObject();
        // The first line of the row shows the assignment's update time.
        nameText1.setText(JsonUtil.jsonElementToString(assignment.get("assignmentUpdateTime")));
        // The summary is looked up by assignmentId read as an int and is appended directly after
        // the subject, with no separator.
        String assignmentSummary = AnswerService.getInstance().getAssignmentSummary(JsonUtil.jsonElementToInteger(assignment.get("assignmentId")));
        goodsText1.setText(JsonUtil.jsonElementToString(assignment.get("subject")) + assignmentSummary);


        final int duration = JsonUtil.jsonElementToInteger(assignment.get("submitDuration"));
        // A submitDuration of -1 means the assignment has no deadline, so no countdown is shown.
        if (duration == -1) {
            countdown1Text.setVisibility(View.GONE);
        } else {
            //倒计时需要显示天和小时
            String beginTime = JsonUtil.jsonElementToString(assignment.get("assignmentUpdateTime"));

            // DateUtil counts submitDuration from assignmentUpdateTime. An empty result also hides
            // the countdown, so a stale value from an earlier row is never left visible.
            String leftTime = DateUtil.getLeftTime(activity, duration, beginTime);
            if (StringUtils.isNotEmpty(leftTime)) {
                countdown1Text.setText(leftTime);
                countdown1Text.setVisibility(View.VISIBLE);
            } else {
                countdown1Text.setVisibility(View.GONE);
            }
        }
        // Wires row 1's button and its long-press abandon prompt to this assignment.
        bindTaskButton(applyButton1, statusLayout1, assignment);
        // Replaces any click listener an earlier bind put on the show-all row. This version passes
        // since=1 to the task list screen.
        statusLayout6.setOnClickListener(view -> openAllMyTasksSince(assignments, view));

    }

    /**
     * Shows the reject text in a plain dialog whose only button closes it. showRejectDetail calls
     * it after adding the reject count.
     */
    private void showRejectReason(String rejectReason) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getResources().getString(R.string.msg_reject_reason));
        builder.setMessage(rejectReason);
        builder.setPositiveButton(getContext().getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                });
        builder.create().show();
    }


    /**
     * 撤回confirm提示对话框
     *
     * @param taskId
     * @param assignmentId
     * @param taskTitle
     */
    private void showRevokeConfirm(final long taskId, final long assignmentId, final String taskTitle) {
        // Nothing is sent until the user confirms. OK closes the dialog and then calls
        // revokeAssignment; Cancel only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getResources().getString(R.string.confirmation));
        builder.setMessage(getContext().getResources().getString(R.string.revoke_dconfirm_message));
        builder.setPositiveButton(getContext().getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                        // The revoke request is async; on success it opens a second dialog through
                        // showRevokeDialog.
                        revokeAssignment(taskId, assignmentId, taskTitle);
                    }
                });
        builder.setNegativeButton(getContext().getResources().getString(R.string.menu_cancle),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                });
        builder.create().show();

    }

    /**
     * Shown after a successful revoke. Stay closes the dialog; Edit closes it and opens
     * TaskActivity for the same task.
     */
    private void showRevokeDialog(final long id, final String title) {
        final RevokeCustomDialog dialog = new RevokeCustomDialog(getContext());
        dialog.show();
        dialog.setHintText(getContext().getResources().getString(R.string.revoke_data_message));
        dialog.setLeftButton(getContext().getResources().getString(R.string.revoke_data_stay), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setRightButton(getContext().getResources().getString(R.string.revoke_data_edit), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // TaskActivity receives the task id under "id" and the title under "taskTitle".
                Params params = new Params();
                params.put("id", id);
                params.put("taskTitle", title);
                ActivityUtility.switchTo(getContext(), TaskActivity.class, params);
            }
        });


    }

    /**
     * Gives up one assignment on the server, then removes the same assignment from the offline
     * list file if that file exists. The statusLayout1 argument is not read here.
     */
    private void abandonAssignment(final JsonObject data, final LinearLayout statusLayout1) {
        final long assignmentId = JsonUtil.jsonElementToLong(data.get("assignmentId"));
        // The API takes a JSON array of ids even for one assignment, so assignmentId 123 is sent
        // as "[123]".
        final String assignmentIds = "[" + assignmentId + "]";
        // The request runs on the IO scheduler and results are delivered on the main thread. This
        // is why success() can show a Toast directly.
        TaskService.getInstance().abandonAssignmentV2(getContext(), assignmentIds)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                })
                .subscribe(new WcsSubscriber(getContext()) {
                    @Override
                    public void success(JsonObject object) {
                        // Tells any EventBus subscriber to reload after the server accepts the
                        // abandon, before the local file is changed.
                        EventBus.getDefault().post(new SubmitBackRefresh());
                        Toast.makeText(StatusTaskListViewHolder.this.getContext(), StatusTaskListViewHolder.this.getContext().getResources().getString(R.string.msg_apply_giveup1), Toast.LENGTH_SHORT).show();

                        try {
                            File fileBase = FileService.getInstance().getOfflineFilesDir();
                            String fileName = FileService.getInstance().offlineAssignmentName();
                            File file = new File(fileBase, fileName);
                            if (file.exists()) {
                                JsonArray assignmentsArray = UpdateOfflineData.readJsonList();
                                // Matches against a copy and removes by index from the original.
                                // The indexes agree because the loop stops at the first match,
                                // before anything has been removed. Only the first entry with that
                                // assignmentId is dropped.
                                JsonArray assignmentsToArray = AnswerUtils.cloneThroughJson(assignmentsArray);
                                for (int i = 0; i < assignmentsToArray.size(); i++) {
                                    JsonObject assignmentObj = JsonUtils.jsonElementToJsonObject(assignmentsToArray.get(i));
                                    if (assignmentId == JsonUtil.jsonElementToLong(assignmentObj.get("assignmentId"))) {
                                        assignmentsArray.remove(i);
                                        break;
                                    }
                                }
                                // The reduced list replaces the whole file (append false). If no
                                // entry matched, the same list is written back unchanged.
                                String jsonMsg = assignmentsArray.toString();
                                FileUtils.writeStringToFile(file, jsonMsg, false);
                            }
                        } catch (IOException e) {
                        }
                    }
                });
    }

    /**
     * Only package rows react to a price tap, with a centred notice lasting 3500 ms. For other
     * rows the tap does nothing.
     */
    private void showGroupToast(View v) {
        if (CommonJsonCheckTools.isGroup(getItem())) {
            SuperToast parentToast = SuperToast.create(getContext(), getContext().getResources().getString(R.string.msg_toast1), 3500);
            parentToast.setGravity(Gravity.CENTER);
            parentToast.show();

        }
    }

    /**
     * In edit mode a tap does not open the detail screen, so the row can be used for selection. A
     * non-edit host always opens the detail screen.
     */
    private void onItemClick(View v) {
        if (activity instanceof BaseEditActivity) {
            if (!((BaseEditActivity) getContext()).isEditMode()) {
                //任务打包专用
                if (activity instanceof MyTaskGroupsActivity) {
                    // Adds taskGroupFlag=1 to the bound JsonObject itself, so the flag stays on
                    // that item in the adapter's data after this click.
                    getItem().addProperty("taskGroupFlag", 1);
                    CommonSwitch.switchToTaskDetail(getContext(), getItem());

                } else if (!((BaseAssignmentActivity) activity).isOffLineTaskMode()) {
                    CommonSwitch.switchToTaskDetail(getContext(), getItem());
                } else {
                    final BaseAssignmentActivity activity = (BaseAssignmentActivity) getContext();
                }
            }
        } else {
            CommonSwitch.switchToTaskDetail(getContext(), getItem());
        }
    }

    /**
     * Keeps the host's checked map in step with the checkbox. Checking stores true under the row
     * index; unchecking deletes the entry, so the map holds only checked positions. Hosts other
     * than the two edit types are ignored.
     */
    private void onCheckChanged(CompoundButton buttonView, boolean isChecked) {
        // The index comes from the PositionInfo that onSetValues stored as the tag, not from the
        // view's current place on screen.
        int index = ((PositionInfo) taskCheckBox.getTag()).getPosition();
        if (activity instanceof BaseEditActivity) {
            if (isChecked) {
                ((BaseEditActivity) activity).getCbCheckedArr().put(index, true);
            } else {
                ((BaseEditActivity) activity).getCbCheckedArr().delete(index);
            }
        } else if (activity instanceof BaseFitlerEditActivity) {
            if (isChecked) {
                ((BaseFitlerEditActivity) activity).getCbCheckedArr().put(index, true);
            } else {
                ((BaseFitlerEditActivity) activity).getCbCheckedArr().delete(index);
            }
        }
    }


    /**
     * Puts the count into the template by replacing every "_": with rejectTimes 2, each "_"
     * becomes "2". The reason follows on a new line, and the result is shown through
     * showRejectReason.
     */
    private void showRejectDetail(int rejectTimes, String rejectReason, View view) {
        String rejectTimesString = getContext().getResources().getString(R.string.msg_reject_times).replace("_", "" + rejectTimes) + "\n" + rejectReason;
        showRejectReason(rejectTimesString);
    }

    /**
     * Starts the download through UpdateOfflineData with the whole row. The clicked view is not
     * used.
     */
    private void downloadOfflineData(JsonObject data, View view) {
        UpdateOfflineData.downloadOfflineData(getContext(), data);
    }

    /**
     * The title comes from nameText's current text, so this only gives the right title after
     * onSetValues has filled nameText for this row. The task id is the "id" field of the first
     * assignment.
     */
    private void openAllMyTasks(JsonArray assignments, View view) {
//Launching new Activity on selecting single List Item
        Params params = new Params();

        params.put("title", nameText.getText().toString());
        params.put("taskId", JsonUtil.jsonElementToLong(assignments.get(0).getAsJsonObject().get("id")));
        ActivityUtility.switchTo(getContext(), AllMyTasksActivity.class, params);


    }

    /**
     * Same as openAllMyTasks, plus since=1. bindOneAssignment wires this variant to the show-all
     * row.
     */
    private void openAllMyTasksSince(JsonArray assignments, View view) {
//Launching new Activity on selecting single List Item
        Params params = new Params();
        params.put("title", nameText.getText().toString());
        params.put("since", 1);
        params.put("taskId", JsonUtil.jsonElementToLong(assignments.get(0).getAsJsonObject().get("id")));
        ActivityUtility.switchTo(getContext(), AllMyTasksActivity.class, params);


    }

    /**
     * 撤回已提交任务
     *
     * @param id
     * @param assignmentId
     */
    private void revokeAssignment(final long id, final long assignmentId, final String title) {
        // Only assignmentId is sent to the server; id and title are kept for the follow-up dialog.
        // On success a refresh is posted first, then the user may move on to editing.
        TaskService.getInstance().revokeAssignment(assignmentId)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                })
                .subscribe(new WcsSubscriber(getContext()) {
                    @Override
                    public void success(JsonObject object) {
                        EventBus.getDefault().post(new SubmitBackRefresh());
                        showRevokeDialog(id, title);
                    }
                });

    }


    /**
     * Package-only binding that runs after onSetValues' common steps. It replaces the apply button
     * state, price icon, counts, points, status label and countdown with package values.
     * statusDesc must not be null, because it is read here without a check.
     */
    private void bindGroupStatus(final JsonObject assignment, StatusDesc statusDesc) {
        Common.setGroupStatus(assignment, applyButton);

        // Packages show the reward icon on the left with 5 dp padding. Single tasks clear it, or
        // put a price symbol on the right for package tasks.
        priceText.setCompoundDrawablesWithIntrinsicBounds(ResourceReader.readDrawable(getContext(), R.drawable.iv_reward), null, null, null);
        priceText.setCompoundDrawablePadding(DensityUtils.dipTopx(getContext(), 5));
        distanceText.setVisibility(View.GONE);
        taskCountText.setVisibility(View.VISIBLE);
        int completeCount = JsonUtil.jsonElementToInteger(assignment.get("completeCount"));
        int taskCount = JsonUtil.jsonElementToInteger(assignment.get("taskCount"));
        // Shows progress as done/total: completeCount 3 and taskCount 10 give "3/10".
        taskCountText.setText(completeCount + "/" + taskCount);

        // A positive pointValue is shown with the points label after it, so 20 becomes "20" plus
        // the label. Zero or less clears the text.
        if (JsonUtil.jsonElementToInteger(assignment.get("pointValue")) > 0) {
            scoreText2.setText(JsonUtil.jsonElementToInteger(assignment.get("pointValue")) + getContext().getResources().getString(R.string.userinfo_point));
        } else {
            scoreText2.setText("");
        }
        final int customerGroupStatus = JsonUtil.jsonElementToInteger(assignment.get("customerGroupStatus"));
        statusBorderText.setText(statusDesc.statusText);
        if (StringUtils.isNotEmpty(statusDesc.statusColor)) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse. Only
            // a non-empty colour reaches it; an empty one falls back to white.
            statusBorderText.setBorderTextColor(Color.parseColor(statusDesc.statusColor));
        } else {
            statusBorderText.setBorderTextColor(Color.WHITE);
        }

        // 任务包状态变化
        switch (customerGroupStatus) {
            case 1:
                countdownText.setVisibility(View.GONE);
                break;
            case 4:
                // 任务包含答案修改建议的修改剩余时间, 剩余时间的开始时间适用更新时间而不是创建时间updateTime
                int submitDuration = JsonUtil.jsonElementToInteger(assignment.get("submitDuration"));

                String beginTimeString = JsonUtil.jsonElementToString(assignment.get("beginTime"));
                String beginTimeUpdateString = JsonUtil.jsonElementToString(assignment.get("updateTime"));
                // The group variant of DateUtil is used here; single assignments use getLeftTime.
                // beginTimeString is read but not passed on.
                String leftTime = DateUtil.getLeftTimeForGroup(getContext(), submitDuration, beginTimeUpdateString);
                if (StringUtils.isNotEmpty(leftTime)) {
                    countdownText.setText(leftTime);
                    countdownText.setVisibility(View.VISIBLE);
                } else {
                    countdownText.setVisibility(View.GONE);
                }
                break;
            case 5:
                countdownText.setVisibility(View.GONE);
                break;
            case 6:
                countdownText.setVisibility(View.GONE);
                break;

            case 7:
                countdownText.setVisibility(View.GONE);
                break;
            case 9:
                countdownText.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Wires one assignment row. TaskStatusControl sets the button's click action and look from
     * that assignment's own assignmentStatus, with both flags false. A long press on the row asks
     * for confirmation before abandonAssignment runs.
     */
    private void bindTaskButton(final Button btn, final LinearLayout status, final JsonObject data) {
        // 任务按钮
        TaskStatusControl.setTaskItemBtnOnClickListener(getContext(), btn, data);
        int assignmentStatus = JsonUtil.jsonElementToInteger(data.get("assignmentStatus"));
        TaskStatusControl.setButtonStatusByTaskStatus(getContext(), assignmentStatus, btn, false, false);
        status.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AppDialog.show(getContext(),
                        getContext().getResources().getString(R.string.msg_apply_hint),
                        getContext().getResources().getString(R.string.msg_apply_giveup),
                        new String[]{getContext().getResources().getString(R.string.ok), getContext().getResources().getString(R.string.menu_cancle)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming abandons the assignment. The row is not changed here;
                                // the list reload comes from the SubmitBackRefresh event.
                                abandonAssignment(data, status);
                            }

                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                // Returning true consumes the long press, so the row's other long-click handling
                // does not also run.
                return true;
            }
        });

    }

    /**
     * Fills up to five assignment rows by falling through the cases, so a size of 3 fills rows 3,
     * 2 and 1 in that order. Only size 5 turns on the show-all row here. Sizes 0 or above 5 hide
     * the load-more area and the show-all row instead.
     */
    private void bindAssignmentList(final JsonArray assignments) {
        int duration;
        JsonObject assignment;
        // 从最后一条开始依次向前填充
        switch (assignments.size()) {
            // No break between cases: each case runs on into the next lower one on purpose, down
            // to case 1.
            case 5:
                statusLayout6.setVisibility(View.VISIBLE);
                statusLayout5.setVisibility(View.VISIBLE);
                assignment = assignments.get(4).getAsJsonObject();
                nameText5.setText(JsonUtil.jsonElementToString(assignment.get("assignmentUpdateTime")));
                String assignmentSummary5 = AnswerService.getInstance().getAssignmentSummary(JsonUtil.jsonElementToInteger(assignment.get("assignmentId")));
                goodsText5.setText(JsonUtil.jsonElementToString(assignment.get("subject")) + assignmentSummary5);


                duration = JsonUtil.jsonElementToInteger(assignment.get("submitDuration"));
                if (duration == -1) {
                    countdown5Text.setVisibility(View.GONE);
                } else {
                    //倒计时需要显示天和小时
                    String beginTime = JsonUtil.jsonElementToString(assignment.get("assignmentUpdateTime"));

                    String leftTime = DateUtil.getLeftTime(activity, duration, beginTime);
                    if (StringUtils.isNotEmpty(leftTime)) {
                        countdown5Text.setText(leftTime);
                        countdown5Text.setVisibility(View.VISIBLE);
                    } else {
                        countdown5Text.setVisibility(View.GONE);
                    }
                }
                bindTaskButton(applyButton5, statusLayout5, assignment);
            // Reached directly when there are four assignments, or by falling through from case 5;
            // it fills element index 3.
            case 4:
                statusLayout4.setVisibility(View.VISIBLE);
                assignment = assignments.get(3).getAsJsonObject();
                nameText4.setText(JsonUtil.jsonElementToString(assignment.get("assignmentUpdateTime")));
                String assignmentSummary4 = AnswerService.getInstance().getAssignmentSummary(JsonUtil.jsonElementToInteger(assignment.get("assignmentId")));
                goodsText4.setText(JsonUtil.jsonElementToString(assignment.get("subject")) + assignmentSummary4);


                duration = JsonUtil.jsonElementToInteger(assignment.get("submitDuration"));
                if (duration == -1) {
                    countdown4Text.setVisibility(View.GONE);
                } else {
                    //倒计时需要显示天和小时
                    String beginTime = JsonUtil.jsonElementToString(assignment.get("assignmentUpdateTime"));

                    String leftTime = DateUtil.getLeftTime(activity, duration, beginTime);
                    if (StringUtils.isNotEmpty(leftTime)) {
                        countdown4Text.setText(leftTime);
                        countdown4Text.setVisibility(View.VISIBLE);
                    } else {
                        countdown4Text.setVisibility(View.GONE);
                    }
                }
                bindTaskButton(applyButton4, statusLayout4, assignment);
            case 3:
                statusLayout3.setVisibility(View.VISIBLE);
                assignment = assignments.get(2).getAsJsonObject();
                nameText3.setText(JsonUtil.jsonElementToString(assignment.get("assignmentUpdateTime")));
                String assignmentSummary3 = AnswerService.getInstance().getAssignmentSummary(JsonUtil.jsonElementToInteger(assignment.get("assignmentId")));
                goodsText3.setText(JsonUtil.jsonElementToString(assignment.get("subject")) + assignmentSummary3);


                duration = JsonUtil.jsonElementToInteger(assignment.get("submitDuration"));
                if (duration == -1) {
                    countdown3Text.setVisibility(View.GONE);
                } else {
                    //倒计时需要显示天和小时
                    String beginTime = JsonUtil.jsonElementToString(assignment.get("assignmentUpdateTime"));

                    String leftTime = DateUtil.getLeftTime(activity, duration, beginTime);
                    if (StringUtils.isNotEmpty(leftTime)) {
                        countdown3Text.setText(leftTime);
                        countdown3Text.setVisibility(View.VISIBLE);
                    } else {
                        countdown3Text.setVisibility(View.GONE);
                    }
                }
                bindTaskButton(applyButton3, statusLayout3, assignment);
            case 2:
                statusLayout2.setVisibility(View.VISIBLE);
                assignment = assignments.get(1).getAsJsonObject();
                nameText2.setText(JsonUtil.jsonElementToString(assignment.get("assignmentUpdateTime")));
                String assignmentSummary2 = AnswerService.getInstance().getAssignmentSummary(JsonUtil.jsonElementToInteger(assignment.get("assignmentId")));
                goodsText2.setText(JsonUtil.jsonElementToString(assignment.get("subject")) + assignmentSummary2);


                duration = JsonUtil.jsonElementToInteger(assignment.get("submitDuration"));
                if (duration == -1) {
                    countdown2Text.setVisibility(View.GONE);
                } else {
                    //倒计时需要显示天和小时
                    String beginTime = JsonUtil.jsonElementToString(assignment.get("assignmentUpdateTime"));

                    String leftTime = DateUtil.getLeftTime(activity, duration, beginTime);
                    if (StringUtils.isNotEmpty(leftTime)) {
                        countdown2Text.setText(leftTime);
                        countdown2Text.setVisibility(View.VISIBLE);
                    } else {
                        countdown2Text.setVisibility(View.GONE);
                    }
                }
                bindTaskButton(applyButton2, statusLayout2, assignment);
            // Row 1 always comes last for sizes 1 to 5. This break is the only one before default.
            case 1:
                statusLayout1.setVisibility(View.VISIBLE);
                assignment = assignments.get(0).getAsJsonObject();
                nameText1.setText(JsonUtil.jsonElementToString(assignment.get("assignmentUpdateTime")));
                String assignmentSummary1 = AnswerService.getInstance().getAssignmentSummary(JsonUtil.jsonElementToInteger(assignment.get("assignmentId")));
                goodsText1.setText(JsonUtil.jsonElementToString(assignment.get("subject")) + assignmentSummary1);


                duration = JsonUtil.jsonElementToInteger(assignment.get("submitDuration"));
                if (duration == -1) {
                    countdown1Text.setVisibility(View.GONE);
                } else {
                    //倒计时需要显示天和小时
                    String beginTime = JsonUtil.jsonElementToString(assignment.get("assignmentUpdateTime"));

                    String leftTime = DateUtil.getLeftTime(activity, duration, beginTime);
                    if (StringUtils.isNotEmpty(leftTime)) {
                        countdown1Text.setText(leftTime);
                        countdown1Text.setVisibility(View.VISIBLE);
                    } else {
                        countdown1Text.setVisibility(View.GONE);
                    }
                }
                bindTaskButton(applyButton1, statusLayout1, assignment);
                break;
            // Covers an empty array and arrays longer than five; neither fills any row.
            default:
                loadMoreWorkingLayout.setVisibility(View.GONE);
                statusLayout6.setVisibility(View.GONE);
                break;
        }
        // Set for every size, including the default case. Unlike bindOneAssignment, it opens the
        // full task list without since.
        statusLayout6.setOnClickListener(view -> openAllMyTasks(assignments, view));
    }

    @Override
    public void onSetListeners() {
        super.onSetListeners();

        priceText.setOnClickListener(view -> showGroupToast(view));
        contentLayout.setOnClickListener(view -> onItemClick(view));
        // The long press can start selection. A BaseAssignmentActivity host of type 2 shows a
        // notice and consumes the press instead. Otherwise, if the checkbox is hidden, a
        // MenuCommandEvent with code 100 is posted for the host to handle.
        contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (getContext() instanceof BaseAssignmentActivity) {
                    BaseAssignmentActivity baseActivity = (BaseAssignmentActivity) getContext();
                    if (baseActivity.getType() == 2) {//当前类型下不进入编辑模式
                        Toast.makeText(baseActivity, getContext().getResources().getString(R.string.msg_toast2), Toast.LENGTH_SHORT).show();
                        return true;
                    }

                }

                // A visible checkbox means the list is already checkable, so no second event is
                // posted.
                if (taskCheckBox.getVisibility() == View.GONE) {
                    // BaseAssignmentActivity hosts post the event only when isCanCheck allows it;
                    // any other host always posts it.
                    if (activity instanceof BaseAssignmentActivity) {
                        if (((BaseAssignmentActivity) activity).isCanCheck()) {
                            EventBus.getDefault().post(new MenuCommandEvent(100));
                        }
                    } else {
                        EventBus.getDefault().post(new MenuCommandEvent(100));
                    }
                }

                // Returns false, so this long press is not consumed.
                return false;
            }
        });
        // Every check change updates the host's checked map, including changes caused by
        // setChecked in onSetValues.
        taskCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onCheckChanged(buttonView, isChecked));
    }

    @Override
    public void onSetValues(JsonObject item, PositionInfo positionInfo) {
        // Runs for each row shown in this holder. Earlier steps set defaults and later steps
        // override them for particular statuses, so the order of the blocks below decides what the
        // user sees.
        final JsonObject data = item;

        long id;
        boolean isListCheckable = false;

        // Reset on every bind because a status 8 row that is uploading writes applyBtnValue into
        // this text.
        fileSizeText.setVisibility(View.VISIBLE);
        fileSizeText.setText("");

        // Re-enabled first because several later steps disable it: offline edit mode, offline
        // submission and eFlag 0.
        applyButton.setEnabled(true);

        // Only the two edit host types can make the list checkable; any other host leaves it
        // false.
        if (activity instanceof BaseEditActivity) {
            isListCheckable = ((BaseEditActivity) getContext()).isEditMode();
        } else if (activity instanceof BaseFitlerEditActivity) {
            isListCheckable = ((BaseFitlerEditActivity) getContext()).isEditMode();
        }


        loadMoreLayout.setVisibility(View.GONE);
        dividerView.setVisibility(View.VISIBLE);
        final long assignmentId = JsonUtil.jsonElementToLong(data.get("assignmentId"));
        final String title = JsonUtil.jsonElementToString(data.get("title"));
        id = JsonUtil.jsonElementToLong(data.get("id"));


        int assignmentStatus = JsonUtil.jsonElementToInteger(data.get("assignmentStatus"));
        int taskReviewFlag = JsonUtil.jsonElementToInteger(data.get("taskReviewFlag"));
        int status = assignmentStatus;

        // The status chosen here drives the StatusDesc lookup, the button styling and every status
        // branch below.
        if (CommonJsonCheckTools.isGroup(data)) {
            // 任务包使用任务包状态
            status = JsonUtil.jsonElementToInteger(data.get("customerGroupStatus"));
        }

        final int rejectTimes = JsonUtil.jsonElementToInteger(data.get("rejectTimes"));
        final String rejectReason = JsonUtil.jsonElementToString(data.get("rejectReason"));
        final String rewardValue = JsonUtil.jsonElementToString(data.get("rewardValue"));
        final int rewardUnitValue = JsonUtil.jsonElementToInteger(data.get("rewardUnitValue"));
        final String taskRewardMin = JsonUtil.jsonElementToString(data.get("taskRewardMin"));
        final String rewardPoint = JsonUtil.jsonElementToString(data.get("rewardPoint"));
        final String updateTime = JsonUtil.jsonElementToString(data.get("assignmentUpdateTime"));
        final String applyBtnValue = JsonUtil.jsonElementToString(data.get("applyBtnValue"));
        final boolean IsImmediatelySubmit = JsonUtil.jsonElementToBoolean(data.get("isImmediatelySubmit"));
        final String currentFileSize = JsonUtil.jsonElementToString(data.get("currentFileSize"));
        final String currentFile = JsonUtil.jsonElementToString(data.get("currentFile"));
        // A missing submittingStatus reads as -1, which means not submitting. Any other value, 0
        // included, sets isSubmitting.
        final int submittingStatus = JsonUtil.jsonElementToInteger(data.get("submittingStatus"), -1);
        final boolean isSubmitting;
        if (submittingStatus != -1) {
            isSubmitting = true;
        } else {
            isSubmitting = false;
        }
        int settlementStatus = JsonUtil.jsonElementToInteger(data.get("settlementStatus"));
        int revokeFlag = JsonUtil.jsonElementToInteger(data.get("revokeFlag"));
        int revokeDuration = JsonUtil.jsonElementToInteger(data.get("revokeDuration"));


        // An absent key or an empty badgeImageLink hides the badge.
        if (data.has("badgeImageLink")) {
            String badgeImageLink = JsonUtil.jsonElementToString(data.get("badgeImageLink"));
            if (!badgeImageLink.equals("")) {
                badgeImage.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(badgeImageLink, badgeImage);
            } else {
                badgeImage.setVisibility(View.GONE);
            }
        } else {
            badgeImage.setVisibility(View.GONE);
        }
        // 显示具体的icon
        settlementStatusImage.setImageResource(R.drawable.ic_task_settled_empty);
        // Only for status 7 in the China edition: 1 shows the settled icon and 0 the settlement
        // icon, both brought to the front. Any other value shows the empty icon.
        if (status == 7 && SystemService.getInstance().isChinaEdition()) {
            if (settlementStatus == 1) {
                settlementStatusImage.setVisibility(View.VISIBLE);
                settlementStatusImage.bringToFront();
                settlementStatusImage.setImageResource(R.drawable.ic_task_settled);
            } else if (settlementStatus == 0) {
                settlementStatusImage.setVisibility(View.VISIBLE);
                settlementStatusImage.bringToFront();
                settlementStatusImage.setImageResource(R.drawable.ic_task_settlement);
            } else {
                settlementStatusImage.setVisibility(View.VISIBLE);
                settlementStatusImage.setImageResource(R.drawable.ic_task_settled_empty);
            }
        }

        // Only 0 hides the recommend image; every other value, including a missing flag read as
        // the default integer, shows it.
        int referrableFlag = JsonUtil.jsonElementToInteger(data.get("referrableFlag"));
        if (referrableFlag == 0) {
            recommendImage.setVisibility(View.GONE);
        } else {
            recommendImage.setVisibility(View.VISIBLE);
        }
        // An empty or "0" reward hides the price but keeps its space (INVISIBLE). A non-empty
        // taskRewardMin selects the three-argument reward format, which includes the minimum.
        if (StringUtils.isEmpty(rewardValue) || "0".equals(rewardValue)) {
            priceText.setVisibility(View.INVISIBLE);
        } else if ((taskRewardMin != null) && taskRewardMin.length() > 0) {
            priceText.setVisibility(View.VISIBLE);
            priceText.setText(WcsConstants.getRewardValue(rewardUnitValue, taskRewardMin, rewardValue));
        } else {
            priceText.setVisibility(View.VISIBLE);
            priceText.setText(WcsConstants.getRewardValue(rewardUnitValue, rewardValue));
        }

        // Points show only when rewardPoint is neither empty nor "0", with the points label after
        // the number.
        if (StringUtils.isNotEmpty(rewardPoint) && !"0".equals(rewardPoint)) {
            scoreText.setText(rewardPoint + getContext().getResources().getString(R.string.userinfo_point));
        } else {
            scoreText.setText("");
        }

        nameText.setText(JsonUtil.jsonElementToString(data.get("title")));
        addressText.setText(JsonUtil.jsonElementToString(data.get("storeAddress")));
        goodsText.setText(JsonUtil.jsonElementToString(data.get("subject")));
        int locationFlag = JsonUtil.jsonElementToInteger(data.get("locationFlag"));

        // Status descriptions are looked up by status with a null default. If none is found, this
        // block is skipped, so the status label and the apply button's visibility keep their
        // earlier state.
        StatusDesc statusDesc = (StatusDesc) SystemService.getInstance().getStatusDesc().get(status, null);
        if (statusDesc != null) {
            statusBorderText.setText(statusDesc.statusText);
            if (StringUtils.isNotEmpty(statusDesc.statusColor)) {
                statusBorderText.setBorderTextColor(Color.parseColor(statusDesc.statusColor));
            } else {
                statusBorderText.setBorderTextColor(Color.WHITE);
                // Task-group screens hide the status label when its description has no colour.
                if (getContext() instanceof MyTaskGroupsActivity) {
                    statusBorderText.setVisibility(View.GONE);
                }
            }
            // A BaseAssignmentActivity host shows the apply button only if isCanCheck is true.
            // MyTaskGroupsActivity hides it; any other such host gets TaskStatusControl styling,
            // which takes the submitting state into account.
            if (getContext() instanceof BaseAssignmentActivity) {
                if (((BaseAssignmentActivity) getContext()).isCanCheck()) {
                    applyButton.setVisibility(View.VISIBLE);
                    if (getContext() instanceof MyTaskGroupsActivity) {
                        applyButton.setVisibility(View.GONE);
                    } else if (getContext() instanceof BaseAssignmentActivity) {
                        TaskStatusControl.setButtonStatusByTaskStatus(getContext(), status, applyButton, false, isSubmitting);
                    }
                    // In edit mode with offline task mode on, the apply button stays visible but
                    // disabled.
                    if (isListCheckable) {//是否处于长按状态，如果处于长按状态下，则处于离线模式的任务无法点击
                        if (getContext() instanceof BaseAssignmentActivity) {//判断当前是否在离线模式
                            if (((BaseAssignmentActivity) getContext()).isOffLineTaskMode()) {
                                applyButton.setEnabled(false);
                            }
                        }
                    }
                } else {
                    applyButton.setVisibility(View.GONE);
                }
            } else if (getContext() instanceof MyTaskGroupsActivity) {
                // For a MyTaskGroupsActivity host that does not take the branch above, the apply
                // button ends up hidden.
                applyButton.setVisibility(View.VISIBLE);
                if (getContext() instanceof MyTaskGroupsActivity) {
                    applyButton.setVisibility(View.GONE);
                } else if (getContext() instanceof BaseAssignmentActivity) {
                    TaskStatusControl.setButtonStatusByTaskStatus(getContext(), status, applyButton, false, isSubmitting);
                }
                if (isListCheckable) {//是否处于长按状态，如果处于长按状态下，则处于离线模式的任务无法点击
                    if (getContext() instanceof BaseAssignmentActivity) {//判断当前是否在离线模式
                        if (((BaseAssignmentActivity) getContext()).isOffLineTaskMode()) {
                            applyButton.setEnabled(false);
                        }
                    }
                }

            } else {
                applyButton.setVisibility(View.GONE);
            }
        }
        // The apply click handler is rebound for every row, whatever its visibility, so it always
        // acts on the current row's data.
        TaskStatusControl.setTaskItemBtnOnClickListener(getContext(), applyButton, data);

        // 底部 申诉 按钮
        int complainFlag = JsonUtil.jsonElementToInteger(data.get("complainFlag"));

        // The appeal button shows only when complainFlag is 1 and a BaseAssignmentActivity host
        // reports it visible. In every other case it is hidden.
        if ((complainFlag == 1) && (getContext() instanceof BaseAssignmentActivity)) {
            if (((BaseAssignmentActivity) getContext()).isBtnAppealVisible()) {
                appealButton.setVisibility(View.VISIBLE);
                appealButton.setEnabled(true);
                appealButton.setText(getContext().getResources().getString(R.string.msg_com));
                // Reads the theme's actionbar_color, resolving references, and uses the resolved
                // data as the appeal text colour.
                TypedValue tv = new TypedValue();
                Resources.Theme theme = getContext().getTheme();
                theme.resolveAttribute(R.attr.actionbar_color, tv, true);
                int foreground_color = tv.data;

                appealButton.setTextColor(foreground_color);
                appealButton.setBackgroundResource(R.drawable.selector_task_shensuitem_btn);
                //设置申诉状态
                appealButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getContext().getResources().getDrawable(R.drawable.icon_task_shensu), null);
                Common.setRejectedTasksStatus(getContext(), appealButton, data);
            } else {
                appealButton.setVisibility(View.GONE);
            }
        } else {
            appealButton.setVisibility(View.GONE);
        }


        // Statuses 3 and 4 take the else branch: countdown, reject reason and offline controls.
        // All other statuses use this branch for speed, revoke, review and update-time handling.
        if (status != 4 && status != 3) {
            // Status 8 shows the speed text and status label and hides the countdown. Other
            // statuses hide both speed and countdown. Submitting and waiting-to-submit statuses,
            // by TaskStatus ordinal, skip this block.
            if (status != TaskStatus.TASK_STATUS_SUBMITTING.ordinal() && status != TaskStatus.TASK_STATUS_WAITING_SUBMIT.ordinal()) {
                speedText.setVisibility(View.VISIBLE);
                if (status == 8) {
                    statusBorderText.setVisibility(View.VISIBLE);
                    countdownText.setVisibility(View.GONE);
                } else {
                    statusBorderText.setVisibility(View.VISIBLE);
                    countdownText.setVisibility(View.GONE);
                    speedText.setVisibility(View.GONE);
                }
            }

            // Status 8 rows can be revoked within a time window. The ids and title are copied into
            // finals so the click listener can use them.
            if (status == 8) {
                final long taskId = id;
                final long groupId = assignmentId;
                final String groupName = title;

                // 仅在允许撤回且未超过撤回时长时显示撤回按钮
                try {
                    // Example: updateTime "…10:00:00" and now 10:07:30 give 450000 ms. That is 7
                    // whole minutes, so revokeDuration 10 shows the button, while revokeDuration 7
                    // hides it.
                    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    // Formatting and then parsing the current time drops its milliseconds, so both
                    // dates are whole seconds before they are subtracted.
                    Date dateNow = dateFormat.parse(dateFormat.format(new Date()));

                    Date dateTask = dateFormat.parse(updateTime);
                    long difference = dateNow.getTime() - dateTask.getTime();

                    long mins = difference / (1000 * 60);
                    // Needs revokeFlag exactly 1 and more minutes allowed than have passed; an
                    // equal number hides the button.
                    if (revokeFlag == 1 && revokeDuration > mins) {
                        revokeButton.setVisibility(View.VISIBLE);
                        revokeButton.setText(getContext().getResources().getString(R.string.revoke_data));
                        revokeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showRevokeConfirm(taskId, groupId, groupName);
                            }
                        });

                    } else {
                        revokeButton.setVisibility(View.GONE);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }


            }

            // Status 5 uses the same window rule, but on revokeButton5.
            if (status == 5) {
                final long taskId = id;
                final long groupId = assignmentId;
                final String groupName = title;
                try {
                    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    Date dateNow = dateFormat.parse(dateFormat.format(new Date()));

                    Date dateTask = dateFormat.parse(updateTime);
                    long difference = dateNow.getTime() - dateTask.getTime();

                    long mins = difference / (1000 * 60);
                    if (revokeFlag == 1 && revokeDuration > mins) {
                        revokeButton5.setVisibility(View.VISIBLE);
                        revokeButton5.setText(getContext().getResources().getString(R.string.revoke_data));
                        revokeButton5.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showRevokeConfirm(taskId, groupId, groupName);
                            }
                        });

                    } else {
                        revokeButton5.setVisibility(View.GONE);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }


            }

            // The review button shows only when taskReviewFlag is 1. Otherwise it is made
            // INVISIBLE, so it keeps its space.
            if (status == 6) {
                if (taskReviewFlag == 1) {
                    final long taskId = id;

                    checkButton6.setVisibility(View.VISIBLE);
                    checkButton6.setText(getContext().getResources().getString(R.string.check_data));
                    checkButton6.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens the review only for a real task id and when the row has a
                            // non-empty dataSource. The whole row is passed as taskDetail, and
                            // QAType is the ordinal of LOOK_BACK.
                            if (taskId != -1 && data != null) {
                                final Intent intent = new Intent();
                                Params params = new Params();
                                if (StringUtils.isNotEmpty(JsonUtil.jsonElementToString(data.get("dataSource")))) {
                                    params.put("taskDetail", data.toString());
                                    intent.setComponent(new ComponentName(getContext(), TaskWorkingActivity.class));
                                    params.put("assignmentId", assignmentId);
                                    params.put("id", taskId);
                                    params.put("QAType", SuperTaskWorkingActivity.AQType.LOOK_BACK.ordinal());
                                    ActivityUtility.switchTo(getContext(), intent, params);
                                }

                            }
                        }
                    });
                } else {
                    checkButton6.setVisibility(View.INVISIBLE);
                }


            }

            //更新时间
            if (status == 5 || status == 6 || status == 7) {
                // Only statuses 5, 6 and 7 show the assignment update time; every other status
                // hides it.
                updateTimeText.setVisibility(View.VISIBLE);
                updateTimeText.setText(updateTime);
            } else {
                updateTimeText.setVisibility(View.GONE);
            }
        } else {

            // The status 3/4 countdown counts submitDuration from assignmentUpdateTime. As
            // elsewhere, -1 or an empty result hides it.
            int duration = JsonUtil.jsonElementToInteger(data.get("submitDuration"));
            if (duration == -1) {
                countdownText.setVisibility(View.GONE);
            } else {
                //倒计时需要显示天和小时
                String beginTime = updateTime;

                String leftTime = DateUtil.getLeftTime(activity, duration, beginTime);
                if (StringUtils.isNotEmpty(leftTime)) {

                    countdownText.setText(leftTime);
                    countdownText.setVisibility(View.VISIBLE);
                } else {
                    countdownText.setVisibility(View.GONE);
                }

            }

            // A rejected row replaces the status label with a red reject label and an appeal icon.
            // Without a reason the label is hidden.
            if (StringUtils.isNotEmpty(rejectReason)) {
                statusBorderText.setVisibility(View.VISIBLE);
                statusBorderText.setText(getContext().getResources().getString(R.string.msg_reject_detail));
                statusBorderText.setBorderTextColor(getContext().getResources().getColor(R.color.global_red));
                statusBorderText.setCompoundDrawablesWithIntrinsicBounds(null, null, getContext().getResources().getDrawable(R.drawable.icon_task_shensu), null);

            } else {
                statusBorderText.setVisibility(View.GONE);
            }
            // Tapping the label shows the reject count and reason. The listener is set even when
            // the label is hidden.
            statusBorderText.setOnClickListener(view -> showRejectDetail(rejectTimes, rejectReason, view));


            int offlineFlag = JsonUtil.jsonElementToInteger(data.get("offlineFlag"));

            // Flags 1 and 2 show the download button. Flag 0 hides it. Flag 3 has no break and
            // runs into default, so it ends visible here; the check at the end of this branch
            // hides it again. Any other value shows it.
            switch (offlineFlag) {
                case 1://整个任务离线
                case 2://任务中有一个地址信息离线
                    offlineButton.setVisibility(View.VISIBLE);
                    offlineButton.setEnabled(true);
                    offlineButton.setText(getContext().getResources().getString(R.string.download_offline_data));
                    break;
                case 3://任务在线
                    offlineButton.setVisibility(View.GONE);
                default://任务离线
                    offlineButton.setVisibility(View.VISIBLE);
                    offlineButton.setEnabled(true);
                    offlineButton.setText(getContext().getResources().getString(R.string.download_offline_data));
                    break;
                case 0://直接隐藏

                    offlineButton.setVisibility(View.GONE);
                    break;
            }

            // Both must be true before the data source files are checked: the assignment has to be
            // in the offline list, and the store data has to be on disk.
            boolean isAssignmentDown = false;
            boolean isStoreDown = false;


            File fileBase = FileService.getInstance().getOfflineFilesDir();
            String fileName = FileService.getInstance().offlineAssignmentName();
            File file = new File(fileBase, fileName);
            // Looks for this assignment in the offline list file. If found and offlineSubmitStatus
            // is 1, the apply button shows the submitted label and is disabled; otherwise it is
            // enabled.
            if (file.exists()) {//判断是否存在有查看离线列表
                JsonArray assignmentsArray = UpdateOfflineData.readJsonList();
                for (JsonElement element : assignmentsArray) {
                    JsonObject assignmentObj = JsonUtils.jsonElementToJsonObject(element);
                    if (assignmentId == JsonUtil.jsonElementToLong(assignmentObj.get("assignmentId"))) {
                        isAssignmentDown = true;
                        if (1 == JsonUtil.jsonElementToInteger(assignmentObj.get("offlineSubmitStatus"))) {
                            applyButton.setText(getContext().getResources().getString(R.string.have_submit));
                            applyButton.setEnabled(false);
                        } else {
                            applyButton.setEnabled(true);
                        }
                        break;
                    }
                }

            }
            // Flag 1 counts the store data as present. Flag 2 looks for
            // "<projectId>_<cityId>.json" in the store directory, so project 12 and city 34 give
            // "12_34.json".
            if (offlineFlag == 1) {
                isStoreDown = true;
            } else if (offlineFlag == 2) {
                File storeFileBase = FileService.getInstance().getOfflineStoreSourceDir();
                String storeFileName = JsonUtil.jsonElementToLong(data.get("projectId")) + "_" + LocationService.getInstance().getSelectedCity().getCityId() + ".json";
                isStoreDown = OfflineUrl.getFileName(storeFileBase.list(), storeFileName);

            }

            String dataSourceName = JsonUtil.jsonElementToString(data.get("dataSource"));
            File fileSource = FileService.getInstance().getOfflineFilesDataSourceDir();
            File file_source = new File(fileSource, dataSourceName);
            // With everything present, the button changes to the downloaded label and is disabled
            // only if the final directory holds "<dataSource>.json", for example "form1.json" for
            // dataSource form1. If the file is not found there, the download label set above
            // stays.
            if (isAssignmentDown && isStoreDown) {//判断是否存在有离线属性
                if (file_source.exists()) {//存在离线属性
                    String dataSourceNameJSON = dataSourceName + ".json";
                    File path = FileService.getInstance().getOfflineFilesFinalDataSourceDir(dataSourceName);
                    String[] list = path.list();
                    for (String fileString : list) {
                        if (dataSourceNameJSON.equals(fileString)) {
                            offlineButton.setText(getContext().getResources().getString(R.string.have_download_offline_data));
                            offlineButton.setEnabled(false);
                            break;
                        }
                    }
                } else {
                    offlineButton.setText(getContext().getResources().getString(R.string.download_offline_data));
                }

            } else {
                offlineButton.setText(getContext().getResources().getString(R.string.download_offline_data));
            }
            // Flag 3 ends with the offline button hidden, after the label steps above have run.
            if (offlineFlag == 3) {//如果是在线模式才隐藏离线按钮
                offlineButton.setVisibility(View.GONE);
            }
            // The download handler is attached only while the label equals the download string. A
            // disabled downloaded button does not get it.
            if (offlineButton.getText().toString().equals(getContext().getResources().getString(R.string.download_offline_data))) {
                offlineButton.setOnClickListener(view -> downloadOfflineData(data, view));
            }
        }
        // Package rows finish in bindGroupStatus. Other rows hide the task count, show the
        // distance, set the price symbol for package tasks only, and restyle the apply button from
        // the status.
        if (CommonJsonCheckTools.isGroup(item)) {
            bindGroupStatus(item, statusDesc);
        } else {
            if (CommonJsonCheckTools.isGroupTask(item)) {
                priceText.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceReader.readDrawable(getContext(), R.drawable.iv_price_symbol), null);
            } else {
                priceText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            distanceText.setVisibility(View.VISIBLE);
            taskCountText.setVisibility(View.GONE);
            // Runs after the offline submit check above, so for non-package rows TaskStatusControl
            // has the last word on the apply button except on status 8 rows.
            TaskStatusControl.setButtonStatusByTaskStatus(getContext(), status, applyButton, false, isSubmitting);
        }
        if ((isListCheckable)) {
            // 如果编辑状态(长按之后)
            taskCheckBox.setVisibility(View.VISIBLE);
            // The Cambodia and Malaysia editions use their own checkbox drawables; other editions
            // keep the drawable already on the view.
            if (SystemService.getInstance().isCambodiaEdition()) {
                taskCheckBox.setButtonDrawable(R.drawable.checkbox_selector_km);
            } else if (SystemService.getInstance().isMalaysiaEdition()) {
                taskCheckBox.setButtonDrawable(R.drawable.checkbox_selector_ms);
            }
            taskCheckBox.setTag(positionInfo);

            // Positions missing from the host's map read as unchecked. Hosts other than the two
            // edit types always start unchecked.
            boolean storedChecked = false;
            if (activity instanceof BaseEditActivity) {
                storedChecked = ((BaseEditActivity) activity).getCbCheckedArr().get(positionInfo.getPosition(), false);
            } else if (activity instanceof BaseFitlerEditActivity) {
                storedChecked = ((BaseFitlerEditActivity) activity).getCbCheckedArr().get(positionInfo.getPosition(), false);
            }
            // If the recycled box differs from the stored state, this runs onCheckChanged, which
            // writes the same state back for the new position in the host's checked map. The tag
            // must already hold this row's PositionInfo, so setTag has to stay before this call.
            taskCheckBox.setChecked(storedChecked);
        } else {
            // Outside edit mode the checkbox is hidden, and its tag and checked state are left as
            // they were.
            taskCheckBox.setVisibility(View.GONE);
        }

        // The submit-mode hint replaces the StatusDesc text and colour. Immediate submission and
        // Wi-Fi submission each have their own label and colour.
        if (status == 8) {//提交中
            if (IsImmediatelySubmit) {
                statusBorderText.setText(activity.getResources().getString(R.string.task_hint_submit_now));
                statusBorderText.setBorderTextColor(getContext().getResources().getColor(R.color.now_submit));
            } else {
                statusBorderText.setText(activity.getResources().getString(R.string.task_hint_submit_wifi));
                statusBorderText.setBorderTextColor(getContext().getResources().getColor(R.color.wifi_submit));
            }
            // 1 is waiting and 2 is uploading, which shows the file size and starts the speed
            // updates. Any other value, including -1 and 0, stops the speed updates and offers
            // re-upload.
            if (submittingStatus == 1) {//等待中
                speedText.setVisibility(View.GONE);
                netSpeed.stopTask();
                applyButton.setText(getContext().getResources().getString(R.string.submit_waiting));
            } else if (submittingStatus == 2) {//提交中
                fileSizeText.setText(applyBtnValue);
                netSpeed.speed();
                speedText.setVisibility(View.VISIBLE);
                applyButton.setText(getContext().getResources().getString(R.string.submit_pause));
            } else {//失败重新提交
                speedText.setVisibility(View.GONE);
                netSpeed.stopTask();
                applyButton.setText(getContext().getResources().getString(R.string.submit_upload));
            }
            // Overrides the enabled state set earlier: eFlag 0 disables the button and any other
            // value enables it.
            if (JsonUtil.jsonElementToInteger(data.get("eFlag")) == 0) {
                applyButton.setEnabled(false);
            } else {
                applyButton.setEnabled(true);
            }

            // Status 8 shows the countdown again, even though the status branch above hid it. The
            // rule is the same: -1 or an empty result hides it.
            final int duration = JsonUtil.jsonElementToInteger(data.get("submitDuration"));
            if (duration == -1) {
                countdownText.setVisibility(View.GONE);
            } else {
                //倒计时需要显示天和小时
                String beginTime = updateTime;

                String leftTime = DateUtil.getLeftTime(activity, duration, beginTime);
                if (StringUtils.isNotEmpty(leftTime)) {
                    countdownText.setText(leftTime);
                    countdownText.setVisibility(View.VISIBLE);
                } else {
                    countdownText.setVisibility(View.GONE);
                }

            }
        }
        // Only host type 1 of a BaseAssignmentActivity, with multipleAssignmentAllow 2, swaps the
        // single status area for the per-assignment rows.
        int multipleAssignment = JsonUtil.jsonElementToInteger(data.get("multipleAssignmentAllow"));
        int assignmentCount = JsonUtil.jsonElementToInteger(data.get("assignmentCount"));
        if (multipleAssignment == 2 && getContext() instanceof BaseAssignmentActivity
                && ((BaseAssignmentActivity) getContext()).getType() == 1) {

            statusLayout.setVisibility(View.GONE);
            statusLayout0.setVisibility(View.VISIBLE);
            arrowWorkingImage.setImageResource(R.drawable.arrow_loadmore);
            final JsonArray assignments;
            // A missing "assignments" key keeps the per-assignment layout but fills no row. The
            // load-more area and row 6 then keep their earlier state.
            if (data.get("assignments") != null) {
                assignments = data.get("assignments").getAsJsonArray();
                if (assignments != null) {

                    loadMoreWorkingLayout.setVisibility(View.VISIBLE);
                    // The count shown is assignmentCount from the row, not the size of the array,
                    // so 3 shows "3".
                    msgCountWorkingText.setText(assignmentCount + "");
                } else {
                    loadMoreWorkingLayout.setVisibility(View.GONE);
                }
                // Row 6 is only turned on here when assignmentCount is above 1.
                if (assignmentCount > 1) {
                    statusLayout6.setVisibility(View.VISIBLE);
                    arrowWorkingImage1.setImageResource(R.drawable.arrow_loadmore);
                }

                // Fills only the first row. The array must not be empty, because bindOneAssignment
                // reads element 0.
                bindOneAssignment(assignments);
            }

        } else {
            // All other rows go back to the single status area and hide the per-assignment
            // container and the load-more area.
            statusLayout.setVisibility(View.VISIBLE);
            statusLayout0.setVisibility(View.GONE);
            loadMoreWorkingLayout.setVisibility(View.GONE);
        }
    }
}

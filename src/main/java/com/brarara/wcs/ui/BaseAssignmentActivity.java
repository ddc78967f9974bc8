/*
 * Base class for task-list screens whose rows are JsonObject items held in an EasyAdapter. It
 * queues answer uploads as PostAnswerJob instances in a shared job manager and cancels them by the
 * assignment id given as a tag. It also handles submit completion, progress, cancel and refresh
 * events that arrive through onEventMainThread callbacks. The row property "submittingStatus" is
 * the shared state: submit and submitAll set it to SUBMIT_STATUS_PAUSE, progress events raise it
 * to SUBMIT_STATUS_SUBMITTING, and cancel or completion removes it. refreshButtonStatus rescans
 * every row after each change to set the bottom button text and the submitting flag, and that flag
 * gates progress handling. Subclasses supply the list type, the submit bar, its text view and the
 * pull-to-refresh list.
 */
package com.brarara.wcs.ui;

import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.birbit.android.jobqueue.CancelResult;
import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.TagConstraint;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.common.JsonUtil;
import com.brarara.job.JobManagerUtils;
import com.brarara.job.PostAnswerJob;
import com.brarara.job.Priority;
import com.brarara.service.entity.AnswerV2;
import com.brarara.service.service.AnswerService;
import com.brarara.service.task.event.CancelEvent;
import com.brarara.service.task.event.SubmitCompletedEvent;
import com.brarara.service.task.event.SubmitProgressEvent;
import com.brarara.wcs.persistence.exceptoin.SubmitException;
import com.brarara.wcs.R;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.receiver.eventbus.SubmitBackRefresh;
import com.brarara.wcs.util.FileSizeUtil;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;

import uk.co.ribot.easyadapter.EasyAdapter;

/**
 * Description:任务列表基类
 */

@WcsActivityAnnotation(needLogin = true)
public abstract class BaseAssignmentActivity extends BaseEditActivity implements View.OnClickListener, MenuItem.OnMenuItemClickListener {

    /**
     * 任务列表 tab 项
     */
    public static final int ASSIGNMENTS_ALL = 0;        // 全部
    public static final int ASSIGNMENTS_WORKING = 1;    // 待处理
    public static final int ASSIGNMENTS_DELAYED = 2;    // 延期
    public static final int ASSIGNMENTS_APPROVAL = 3;   // 审核中
    public static final int ASSIGNMENTS_PASSED = 4;     // 已通过
    public static final int ASSIGNMENTS_REJECTED = 5;   //	已拒绝
    public static final int ASSIGNMENTS_ASSIGN = 6;     //待分配
    /**
     * 获取到 tabs 数据成功状态码
     */
    public static final int GET_TABS_SUCCESS = 11;
    public static final int LOAD_DATA = 12; //加载数据

    public static final int SUBMIT_STATUS_PAUSE = 1;
    public static final int SUBMIT_STATUS_SUBMITTING = 2;
    public static final int TASK_TYPE_ALL = 0;  //全部
    public static final int TASK_TYPE_NO_SUBMIT = 2;  //已领取

    public static final int TASK_TYPE_APPROVAL = 3; //审核中
    public static final int TASK_TYPE_PASSED = 4;   //已通过
    public static final int TASK_TYPE_ALL_MAP = 5;   //全部map
    public static final int TASK_TYPE_WAIT_WORKING_MAP = 6;   //待领取map
    /**
     * This has the same value, 6, as TASK_TYPE_WAIT_WORKING_MAP, so a getType() comparison against
     * either constant matches both.
     */
    public static final int TASK_TYPE_WAIT_WORKING = 6;   //待领取
    public static final int TASK_TYPE_TINE_OUT = 7; //已过期
    private static final int TAB_TYPE_LOCATION = 1;
    private static final int TAB_TYPE_SHOPNAME = 2;
    /**
     * Written by refreshButtonStatus and read by the progress handler. It is true while at least
     * one adapter row carries a submittingStatus.
     */
    public volatile boolean submitting;
    /**
     * Rows are removed from this list when a submit succeeds in offline mode, and the cancel
     * handler clears statuses here.
     */
    public ArrayList<JsonObject> taskList;//存在本地的数据
    public ArrayList<JsonObject> wifiList;//待执行的任务 在wifi 状态下会被放入到这 个集合中
    public ArrayList<JsonObject> immediateList;
    public EasyAdapter<JsonObject> adapter;//适配器

    /**
     * 离线答案版本新 与旧
     */
    public static final int OFFLINEANSWER_VERSION_NEW = 0;
    public static final int OFFLINEANSWER_VERSION_OLD = 1;
    /**
     * This holds the last reported upload percentage, with 100 held back to 99 by the progress
     * handler.
     */
    public volatile int submitProgress = 0;
    public long submittingAssignmentId;

    /**
     * 获取类型 抽象方法待子类复写
     */
    public abstract int getType();

    /**
     * 是罗提交标签按钮
     */
    public abstract View getSubmitLayout();

    /**
     * 提交标签TextView
     */
    public abstract TextView getSubmitTextView();

    /**
     * Pull To Refresh
     */
    public abstract PullToRefreshListView getPullToRefresh();

    /**
     * Sets only the bottom margin, for example to leave room for the submit bar.
     */
    public void setPullToRefreshLsVMargin(int bottom) {
        setPullToRefreshLsVMargin(0, 0, 0, bottom);
    }

    /**
     * Sets all margins to zero, which is used once the submit bar is hidden.
     */
    public void setPullToRefreshLsVMargin() {
        setPullToRefreshLsVMargin(0, 0, 0, 0);
    }

    public void setPullToRefreshLsVMargin(int left, int top, int right, int bottom) {
        View pullView = getPullToRefresh();
        // The cast expects the pull-to-refresh view to sit inside a FrameLayout; any other
        // parent's layout params would throw ClassCastException.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pullView.getLayoutParams();
        layoutParams.setMargins(left, top, right, bottom);
        // The params are set again so the changed margins take effect in the next layout pass.
        pullView.setLayoutParams(layoutParams);
    }

    /**
     * 用于检查答案是否已提交
     * 只适用于提交之后
     *
     * @see SubmitCompletedEvent
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(SubmitCompletedEvent event) {
        AnswerV2 answer = event.getAnswer();
        SubmitCompletedEvent.Type type = event.getType();
        long id = answer.getAssignmentId();
        // Only offline mode (TASK_TYPE_NO_SUBMIT) edits the list; every other type only clears the
        // row's size text at the end.
        if (getType() == TASK_TYPE_NO_SUBMIT) {
            int listsize = taskList.size();
            for (int i = 0; i < listsize; i++) {
                JsonObject jobj = taskList.get(i).getAsJsonObject();
                long assignmentId = JsonUtil.jsonElementToLong(jobj.get("assignmentId"));
                if (assignmentId == id) {
                    if (SubmitCompletedEvent.Type.SUCCESS == event.getType()) {
                        // Removing during the index loop is harmless here because the break right
                        // after stops before any shifted index is read.
                        taskList.remove(i);
                    } else {
                        // When the submit did not succeed, the row stays in the list but loses its
                        // status, so it shows as not submitting again.
                        jobj.remove("submittingStatus");
                    }
                    break;
                }
            }
            // When the last row has been removed, the submit bar is hidden and the list margin
            // goes back to zero.
            if (taskList.size() == 0) {
                getSubmitLayout().setVisibility(View.GONE);
                setPullToRefreshLsVMargin();
            }
            // Checkbox selections are keyed by position, so they are cleared because a removal can
            // shift positions.
            clearCbCheckedArr();
            refreshButtonStatus(true);
        }
        resetTextView(event.getAnswer().getAssignmentId());
    }

    /**
     * 用于检查答案提交的进度
     */
    @SuppressWarnings({"deprecation", "unused"})
    public void onEventMainThread(SubmitProgressEvent event) {
        // Progress is ignored unless refreshButtonStatus last found a marked row.
        if (!submitting) {
            return;
        }
        AnswerV2 answer = event.getAnswer();
        submitProgress = event.getPercentage();
        submittingAssignmentId = answer.getAssignmentId();
        // For example, an event reporting 100 is stored as 99.
        if (submitProgress == 100) {
            submitProgress = 99; // 上传完成后仍未提交结束，进度停在99
        }

        int listsize = adapter.getCount();
        for (int i = 0; i < listsize; i++) {
            JsonObject jobj = adapter.getItem(i);
            long assignmentId = JsonUtil.jsonElementToLong(jobj.get("assignmentId"));
            if (assignmentId == event.getAnswer().getAssignmentId()) {
                // When the current file's bytes are all sent, the upload-to-server text is
                // appended. For example, with file 2 of 3, currentSize = totalSize = 4 MB and 6 MB
                // already uploaded, the text reads "2/3(" + formatted 10 MB + "/" + formatted
                // all-file total + ")" followed by that text.
                if (event.getCurrentSize() == event.getTotalSize()) {
                    // The text is stored on the row data, so a view rebuilt by the adapter shows
                    // the same progress.
                    jobj.addProperty("applyBtnValue", event.getCurrentFile() + "/" + event.getTotalFile() + "(" + FileSizeUtil.formatString(event.getCurrentSize() + event.getUploadedSize()) + "/" + FileSizeUtil.formatString(event.getAllFileTotalSize()) + ")" + getResources().getString(R.string.upload_to_server));
                } else {
                    jobj.addProperty("applyBtnValue", event.getCurrentFile() + "/" + event.getTotalFile() + "(" + FileSizeUtil.formatString(event.getCurrentSize() + event.getUploadedSize()) + "/" + FileSizeUtil.formatString(event.getAllFileTotalSize()) + ")");
                }

                // Only the first progress event for a row switches it to SUBMITTING and triggers a
                // full refresh; later events skip the notifyDataSetChanged.
                if (JsonUtil.jsonElementToLong(jobj.get("submittingStatus")) != SUBMIT_STATUS_SUBMITTING) {
                    jobj.addProperty("submittingStatus", SUBMIT_STATUS_SUBMITTING);
                    refreshButtonStatus(true);
                }
                // The row's view is patched directly, so the whole list is not redrawn on every
                // progress event.
                View view = getViewByPosition(i, getPullToRefresh().getRefreshableView());
                if (view != null) {
                    TextView txt_filesize = (TextView) view.findViewById(R.id.txt_filesize);
                    if (event.getCurrentSize() == event.getTotalSize()) {
                        txt_filesize.setText(event.getCurrentFile() + "/" + event.getTotalFile() + "(" + FileSizeUtil.formatString(event.getCurrentSize() + event.getUploadedSize()) + "/" + FileSizeUtil.formatString(event.getAllFileTotalSize()) + ")" + getResources().getString(R.string.upload_to_server));
                    } else {
                        long currSize = event.getCurrentSize();
                        long upSize = event.getUploadedSize();
                        currSize += upSize;
                        txt_filesize.setText(event.getCurrentFile() + "/" + event.getTotalFile() + "(" + FileSizeUtil.formatString(currSize) + "/" + FileSizeUtil.formatString(event.getAllFileTotalSize()) + ")");
                    }
                    Button btn_apply = (Button) view.findViewById(R.id.btn_apply);
                    // While a row is uploading, its button offers pause and is kept enabled.
                    btn_apply.setText(getResources().getString(R.string.submit_pause));
                    btn_apply.setEnabled(true);
                }
            }
        }
    }

    /**
     * 刷新提交按钮状态  为子线程调用主线程调用
     */
    public void refreshButtonStatus(boolean value) {
        // Despite its name, this becomes true when any single row has a status, which switches the
        // button to "cancel all".
        boolean allCancel = false;
        int listsize = adapter.getCount();
        for (int i = 0; i < listsize; i++) {
            JsonObject jobj = adapter.getItem(i);
            // Rows without a submittingStatus read as -1.
            int submitStatus = JsonUtil.jsonElementToInteger(jobj.get("submittingStatus"), -1);
            if (submitStatus != -1) {
                allCancel = true;
                break;
            }
        }
        if (allCancel) {
            getSubmitTextView().setText(getResources().getString(R.string.all_cancel));
            submitting = true;
        } else {
            getSubmitTextView().setText(getResources().getString(R.string.all_submit));
            submitting = false;
        }
        // Passing false updates only the button text and the flag, without redrawing the list.
        if (value) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * get view by position
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        // The last visible position is the first visible position plus the child count minus one.
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        // The adapter index is shifted by one before comparing with list positions, so index 0
        // maps to list position 1.
        pos++;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            // For an off-screen row, a fresh view that is not attached to the screen is built from
            // the list's adapter.
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            // For example, with first visible position 3 and a shifted pos of 5, the row is child
            // 2.
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * 取消所有提交
     */
    public void cancelAllSubmit() {
        int listsize = adapter.getCount();
        for (int i = 0; i < listsize; i++) {
            // The id is read as an int and widened to long before it is turned into the cancel
            // tag.
            long assignmentId = JsonUtil.jsonElementToInteger(adapter.getItem(i).get("assignmentId"));
            // This cancels every job tagged with the row's id string. The callback is empty, so
            // the loop does not wait for the result.
            JobManagerUtils.getInstance().getJobManager().cancelJobsInBackground(new CancelResult.AsyncCancelCallback() {

                @Override
                public void onCancelled(CancelResult result) {

                }
            }, TagConstraint.ANY, "" + assignmentId);
        }
        // The button text is recomputed from the rows' current statuses, which this method leaves
        // unchanged.
        refreshButtonStatus(true);
    }

    /**
     * 清空文件大小文本
     */
    private void resetTextView(long assignmentId) {
        // Every row whose id matches has its size text emptied, if a view for it is available.
        int listsize = adapter.getCount();
        for (int i = 0; i < listsize; i++) {
            JsonObject jobj = adapter.getItem(i);
            long assignmentid = JsonUtil.jsonElementToLong(jobj.get("assignmentId"));
            if (assignmentid == assignmentId) {
                View view = getViewByPosition(i, getPullToRefresh().getRefreshableView());
                if (view != null) {
                    TextView txt_filesize = (TextView) view.findViewById(R.id.txt_filesize);
                    txt_filesize.setText("");
                }
            }
        }
    }

    /**
     * 提交操作  --- 这一条数据
     */
    public void submit(long assignmentId) {
        AnswerService answerService = AnswerService.getInstance();
        // A stored offline answer is preferred, with getAnswer as the fallback.
        AnswerV2 answer = answerService.getOfflineAnswer(assignmentId);
        if (answer == null) {
            answer = answerService.getAnswer(assignmentId);
        }
        int listsize = adapter.getCount();
        for (int i = 0; i < listsize; i++) {
            JsonObject jobj = adapter.getItem(i);
            long id = JsonUtil.jsonElementToInteger(jobj.get("assignmentId"));
            // If neither lookup finds an answer, no row is marked and no job is queued, so the
            // refresh below leaves the button as it was.
            if (id == assignmentId && answer != null) {
                // The row is marked only when it has an answer, which the job below sends.
                jobj.addProperty("submittingStatus", SUBMIT_STATUS_PAUSE);
                break;
            }
        }
        if (answer != null) {
            // The job is queued in the background at high priority.
            PostAnswerJob postAnswerJob = new PostAnswerJob(BaseAssignmentActivity.this, answer, Priority.HIGH);
            JobManagerUtils.getInstance().getJobManager().addJobInBackground(postAnswerJob);
        }
        BuglyLog.i("SubmitException ", "submit   ");
        // Refreshing after marking the row switches the bottom button to the cancel text.
        refreshButtonStatus(true);
    }

    /**
     * 全部提交
     */
    public void submitAll() {
        BuglyLog.i("SubmitException  ", "submitAll = ");
        int listsize = adapter.getCount();
        AnswerService answerService = AnswerService.getInstance();
        // Rows with no answer from either lookup are skipped and stay unmarked.
        for (int i = 0; i < listsize; i++) {
            JsonObject jobj = adapter.getItem(i);
            long assignmentId = JsonUtil.jsonElementToInteger(jobj.get("assignmentId"));
            AnswerV2 answer = answerService.getOfflineAnswer(assignmentId);
            if (answer == null) {
                answer = answerService.getAnswer(assignmentId);
            }
            if (answer != null) {
                // Only rows with an answer to send are marked.
                jobj.addProperty("submittingStatus", SUBMIT_STATUS_PAUSE);
                BuglyLog.i("SubmitException  ", " submitAll assignmentId = " + assignmentId);
                BuglyLog.i("SubmitException  ", " submitAll answer = " + answer.toString());
                PostAnswerJob postAnswerJob = new PostAnswerJob(BaseAssignmentActivity.this, answer, Priority.HIGH);
                JobManagerUtils.getInstance().getJobManager().addJobInBackground(postAnswerJob);
            }
        }
        // After queueing, a handled exception is posted to Bugly as a marker that submitAll
        // finished.
        SubmitException exception = new SubmitException("submitAll   submit  over  ");
        CrashReport.postCatchedException(exception);
        refreshButtonStatus(true);
    }

    /**
     * 取消提交
     */
    public void cancelSubmit(long assignmentId) {
        JobManager jobManager = JobManagerUtils.getInstance().getJobManager();
        // The cancellation runs in the background. The row's status is removed right away without
        // waiting for the callback.
        jobManager.cancelJobsInBackground(new CancelResult.AsyncCancelCallback() {

            @Override
            public void onCancelled(CancelResult result) {

            }
        }, TagConstraint.ANY, "" + assignmentId);

        int listsize = adapter.getCount();
        for (int i = 0; i < listsize; i++) {
            JsonObject jobj = adapter.getItem(i);
            long assignmentid = JsonUtil.jsonElementToInteger(jobj.get("assignmentId"));
            if (assignmentid == assignmentId) {
                jobj.remove("submittingStatus");
                break;
            }
        }
        BuglyLog.i("SubmitException ", "cancelSubmit   ");
        refreshButtonStatus(true);
        // The size text is cleared after the refresh, so the row no longer shows stale progress.
        resetTextView(assignmentId);
    }

    public void onEventMainThread(CancelEvent event) {
        // This scans taskList rather than the adapter and does not break, so every row with the
        // matching id is cleared.
        for (JsonObject jobj : taskList) {
            long assignmentId = JsonUtil.jsonElementToInteger(jobj.get("assignmentId"));
            if (assignmentId == event.getAssignmentId()) {
                jobj.remove("submittingStatus");
            }
        }
        refreshButtonStatus(true);
        resetTextView(event.getAssignmentId());
    }

    /**
     * This only recomputes the button text and redraws the list.
     */
    public void onEventMainThread(SubmitBackRefresh backRefresh) {
        refreshButtonStatus(true);
    }

    /**
     * Offline task mode is exactly the TASK_TYPE_NO_SUBMIT list type.
     */
    public boolean isOffLineTaskMode() {
        if (getType() == TASK_TYPE_NO_SUBMIT) {
            return true;
        }
        return false;
    }

    /**
     * 是否显示申述按钮
     */
    public boolean isBtnAppealVisible() {
        // The appeal button is shown only for the TASK_TYPE_ALL_MAP list type.
        if (getType() == TASK_TYPE_ALL_MAP) {
            return true;
        }
        return false;
    }

}

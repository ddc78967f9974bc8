/*
 * Uploads one answer through TaskService.submitAssignment as a queued job and reports the outcome
 * on the EventBus. While the upload runs, a progress callback turns file and byte counts into
 * SubmitProgressEvents. The job's own cancellation state is polled through a lambda so the service
 * can stop early. The returned array is read as a success flag, a message and a failure type,
 * which together pick a success, cancel or failure event. Each stage is also logged to Bugly as a
 * caught UploadException, and a thrown error is never retried.
 */
package com.brarara.job;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.brarara.service.entity.AnswerV2;
import com.brarara.service.service.TaskService;
import com.brarara.service.service.UserService;
import com.brarara.service.task.event.CancelEvent;
import com.brarara.service.task.event.SubmitCompletedEvent;
import com.brarara.service.task.event.SubmitProgressEvent;
import com.brarara.service.utils.UploadException;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class PostAnswerJob extends Job {

    /**
     * Jobs sharing this group id run one after another, so uploads in this group never overlap.
     */
    private static final String GROUP_ID = "assignments";
    private AnswerV2 mAnswer;
    private TaskService mTaskService;
    private static final double GB_FACTOR = 1024 * 1024 * 1024;
    private static final double MB_FACTOR = 1024 * 1024;
    private static final double KB_FACTOR = 1024;
    private NumberFormat formatter = new DecimalFormat("#0.00");
    private String TAG = " assignmentid + customerId  Tag  ";

    public PostAnswerJob(Context context, AnswerV2 answerV2, int priority) {
        super(new Params(priority)
                .setGroupId(GROUP_ID).addTags(answerV2.getAssignmentId() + ""));
        this.mAnswer = answerV2;
        this.mTaskService = TaskService.getInstance();
        BuglyLog.i("PostAnswerJob ", "assignmentid " + answerV2.getAssignmentId());
        CrashReport.putUserData(context, "customerId", "" + UserService.getInstance().getUserId());
        CrashReport.postCatchedException(new UploadException("PostAnswerJob =  " + answerV2.getAssignmentId()));
    }

    @Override
    public void onAdded() {

    }

    private boolean isUploadCancelled() {
        return isCancelled();
    }

    /**
     * Holds the last size text sent in a progress event; a new event goes out only when the
     * formatted size changes.
     */
    private String progress = "";

    /**
     * Picks the largest unit that gives a value of at least 1, with two decimals: 1,572,864 bytes
     * gives 1.50MB. Anything under 1 MB stays in KB, so 512 bytes gives 0.50KB.
     */
    private String formatFileSize(long fileS) {
        double fileSize = (double) fileS;
        double GBSize = fileSize / GB_FACTOR;
        if (GBSize >= 1) {
            return formatter.format(GBSize) + "GB";
        }
        double MBSize = fileSize / MB_FACTOR;
        if (MBSize >= 1) {
            return formatter.format(MBSize) + "MB";
        }

        double KBSize = fileSize / KB_FACTOR;

        return formatter.format(KBSize) + "KB";
    }

    @Override
    public void onRun() throws Throwable {
        final AnswerV2 answer = mAnswer;
        TaskService.SubmitProgress progress = new TaskService.SubmitProgress() {

            @Override
            public void progress(long totalFile, long currentFile, long totalSize, long currentSize, String fileName, long allFileTotalSize, long uploadedSize) {
                String currentSizeText = formatFileSize(currentSize);
                if (!PostAnswerJob.this.progress.equalsIgnoreCase(currentSizeText)) {
                    // Zero sizes are skipped, so no event is sent before any bytes are known.
                    if (totalSize != 0 && currentSize != 0) {
                        PostAnswerJob.this.progress = currentSizeText;
                        // The percentage counts files, not bytes: file 3 of 4 gives 75.
                        int per = (int) ((currentFile * 100) / totalFile);
                        String message = currentFile + "/" + totalFile + "(" +
                                currentSizeText + "/" + formatFileSize(totalSize) + ")";
                        SubmitProgressEvent event = new SubmitProgressEvent(answer, per, message);
                        event.setCurrentFile(currentFile);
                        event.setTotalFile(totalFile);
                        event.setCurrentSize(currentSize);
                        event.setAllFileTotalSize(allFileTotalSize);
                        event.setTotalSize(totalSize);
                        event.setUploadedSize(uploadedSize);
                        event.setFileName(fileName);
                        EventBus.getDefault().post(event);
                    }
                }
            }
        };


        // The lambda lets the service poll the queue's cancellation flag during the upload.
        Object[] result = mTaskService.submitAssignment(
                answer,
                progress, () -> isUploadCancelled());

        CrashReport.postCatchedException(new UploadException("submitAssignment =  " + answer.getAssignmentId()));


        // The result array holds success at index 0, a message at index 1 and a failure type at
        // index 2.
        final boolean isSuccess = (Boolean) result[0];
        final String msg = (String) result[1];
        final int type = (int) result[2];

        BuglyLog.i("PostAnswerJob ", TAG + " assignmentid " + answer.getAssignmentId());
        BuglyLog.i("PostAnswerJob ", TAG + " customerId  " + UserService.getInstance().getUserId());
        BuglyLog.i("PostAnswerJob ", TAG + " isSuccess  " + "msg = " + msg + " type  " + type);
        CrashReport.postCatchedException(new UploadException("mTaskService.submitAssignment =  " + msg + "   " + type));


        if (isSuccess) {
            SubmitCompletedEvent event = new SubmitCompletedEvent(answer, SubmitCompletedEvent.Type.SUCCESS, "");
            EventBus.getDefault().post(event);
        } else {
            // Type 1 is reported as a cancellation and type 2 as a failure carrying msg; any other
            // type posts no event.
            if (type == 1) {
                EventBus.getDefault().post(new CancelEvent(answer.getAssignmentId()));
            } else if (type == 2) {
                SubmitCompletedEvent event = new SubmitCompletedEvent(answer, SubmitCompletedEvent.Type.FAIL, msg);
                EventBus.getDefault().post(event);
            }
        }


        CrashReport.postCatchedException(new UploadException("PostAnswerJob = upload  over  "));
    }

    @Override
    public RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        // Any throwable ends the job without another run.
        return new RetryConstraint(false);
    }

    @Override
    public void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }
}

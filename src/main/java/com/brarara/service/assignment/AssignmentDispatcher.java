/*
 * Runs a background loop that takes assignment submission requests from a shared blocking queue
 * one at a time, uploads each through the task service and reports the outcome on the default
 * event bus. While a request uploads, the loop posts throttled progress events. It then posts a
 * success, failure or cancel event according to the result, and calls finish so the same
 * assignment can be queued again. Cancellation is checked before the upload starts and can be read
 * by the service during it through a callback. quit sets a volatile flag and interrupts the
 * thread, so a blocked take wakes and the loop exits.
 */
package com.brarara.service.assignment;

import com.brarara.service.entity.AnswerV2;
import com.brarara.service.service.TaskService;
import com.brarara.service.task.event.CancelEvent;
import com.brarara.service.task.event.SubmitCompletedEvent;
import com.brarara.service.task.event.SubmitProgressEvent;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.concurrent.BlockingQueue;

/**
 * Provides a thread for performing assignment submission dispatch from a queue of requests.
 * Calling {@link #quit()} will terminate the dispatch thread
 */
public class AssignmentDispatcher extends Thread {
    /**
     * The queue of requests to service.
     */
    private final BlockingQueue<AssignmentRequest> queue;
    /**
     * Volatile so that the write made by quit on another thread is seen by the run loop when it
     * checks the flag after an interrupt.
     */
    private volatile boolean quitRequested = false;

    // last reported size text, so progress is only posted when it changes
    private String lastSizeText;
    /**
     * The pattern keeps at least one integer digit and exactly two decimals, so 0.5 formats as
     * 0.50.
     */
    private NumberFormat numberFormat = new DecimalFormat("#0.00");

    private static final double KILOBYTE = 1024.0;
    private static final double MEGABYTE = KILOBYTE * KILOBYTE;
    private static final double GIGABYTE = KILOBYTE * KILOBYTE * KILOBYTE;

    /**
     * Service singleton fetched once at construction and used for every upload by this thread.
     */
    TaskService taskService;

    /**
     * Create a new dispatcher that takes requests from the given queue
     * @param queue queue of requests to dispatch
     */
    public AssignmentDispatcher(BlockingQueue<AssignmentRequest> queue) {
        this.queue = queue;
        taskService = TaskService.getInstance();
    }

    /**
     * Terminate quit the thread
     */
    public void quit() {
        // The flag must be set before interrupting, because the interrupt makes take throw and the
        // catch block exits only if the flag is already true. Otherwise the loop keeps running.
        quitRequested = true;
        interrupt();
    }

    @Override
    public void run() {
        // Lowers this thread's Android scheduling priority so uploads compete less with foreground
        // work.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            // Reset for each request. formatSize always appends a unit suffix, so its result never
            // equals "0", and the first nonzero progress report of each request is posted.
            lastSizeText = "0";
            AssignmentRequest request = null;
            try {
                request = queue.take();

                // A request canceled while it waited is never uploaded; it is reported as canceled
                // and removed from the active set.
                if (request.isCanceled()) {
                    EventBus.getDefault().post(new CancelEvent(request.getAnswer().getAssignmentId()));
                    request.finish("");
                    continue;
                }

                final AnswerV2 answer = request.getAnswer();

                final TaskService.SubmitProgress submitProgress = new TaskService.SubmitProgress() {
                    @Override
                    public void progress(long totalFile, long currentFile, long allPartTotalSize, long partUploadedSize, String filename, long allFileTotalSize, long allFileUploadedSize) {
                        String sizeText = formatSize(partUploadedSize);
                        // Posts only when the formatted uploaded size changes and both sizes are
                        // nonzero, which limits events to about one per 0.01 step of the displayed
                        // unit.
                        if (!lastSizeText.equalsIgnoreCase(sizeText) && allPartTotalSize != 0 && partUploadedSize != 0) {
                            lastSizeText = sizeText;
                            // The percentage counts files, not bytes: file 2 of 5 gives 2 * 100 /
                            // 5 = 40.
                            int progressCount = (int) (currentFile * 100 / totalFile);
                            String progressText = currentFile + "/" + totalFile + "(" + sizeText + "/" + formatSize(allPartTotalSize) + ")";

                            SubmitProgressEvent event = new SubmitProgressEvent(answer, progressCount, progressText);
                            event.setCurrentFile(currentFile);
                            event.setTotalFile(totalFile);
                            event.setCurrentSize(partUploadedSize);
                            event.setAllFileTotalSize(allFileTotalSize);
                            event.setTotalSize(allPartTotalSize);
                            event.setUploadedSize(allFileUploadedSize);
                            event.setFileName(filename);
                            EventBus.getDefault().post(event);
                        }
                    }
                };

                // Effectively final copy so the anonymous cancel callback can read the request's
                // flag when the service asks during the upload.
                final AssignmentRequest finalRequest = request;

                Object[] result = taskService.submitAssignment(answer, submitProgress, new TaskService.SubmitCancelable() {
                    @Override
                    public boolean cancel() {
                        return finalRequest.isCanceled();
                    }
                });
                // The service returns a three-element array holding the success flag, the message
                // and the error code. Each cast requires exactly that type at that position.
                boolean isSuccess = (Boolean) result[0];
                String msg = (String) result[1];
                int errorCode = (Integer) result[2];
                if (isSuccess) {
                    SubmitCompletedEvent event = new SubmitCompletedEvent(answer, SubmitCompletedEvent.Type.SUCCESS, "");
                    EventBus.getDefault().post(event);
                    request.finish("");
                } else {
                    // STATE_ONE is reported as a cancel; STATE_TWO is reported as a failure that
                    // carries the service message.
                    if (errorCode == TaskService.STATE_ONE) {
                        request.finish("");
                        EventBus.getDefault().post(new CancelEvent(answer.getAssignmentId()));
                    } else if (errorCode == TaskService.STATE_TWO) {
                        request.finish("");
                        SubmitCompletedEvent event = new SubmitCompletedEvent(answer, SubmitCompletedEvent.Type.FAIL, msg);
                        EventBus.getDefault().post(event);
                    }
                }
            } catch (InterruptedException e) {
                // Finishing in both catch blocks removes the request from the active set, so the
                // assignment can be submitted again after an error. request is still null if take
                // itself was interrupted.
                if (request != null) {
                    request.finish("");
                }
                if (quitRequested) {
                    return;
                }
                continue;
            } catch (Exception e) {
                if (request != null) {
                    request.finish("");
                }
                if (quitRequested) {
                    return;
                }
                continue;
            }
        }
    }

    /**
     * Picks the largest of GB, MB and KB that gives a value of at least 1, and falls back to KB
     * for smaller sizes. For example, 1,572,864 bytes is 1.5 MB and gives "1.50MB", while 512
     * bytes gives "0.50KB".
     */
    private String formatSize(long size) {
        String suffix = null;

        double result = 0;
        if (size / GIGABYTE >= 1) {
            result = size / GIGABYTE;
            suffix = "GB";
        } else if ((result = size / MEGABYTE) >= 1) {
            result = size / MEGABYTE;
            suffix = "MB";
        } else {
            result = size / KILOBYTE;
            suffix = "KB";
        }
        return numberFormat.format(result) + suffix;
    }
}

/*
 * Worker thread that repeatedly takes the highest-ranked request from the shared blocking queue,
 * drops it if cancelled, and otherwise starts its submission through TaskService. Progress,
 * completion and cancellation are broadcast on the default EventBus, and each path ends with
 * request.finish, which removes the request from its queue's tracking set so the same assignment
 * id can be added again. Several dispatchers share one queue, and quit stops a thread by setting a
 * flag and interrupting it.
 */
package com.brarara.wcs.assignment;

import android.content.Context;

import com.google.gson.JsonObject;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.persistence.entity.Answer;
import com.brarara.wcs.persistence.http.Response;
import com.brarara.wcs.persistence.service.TaskService;
import com.brarara.wcs.persistence.task.event.CancelEvent;
import com.brarara.wcs.persistence.task.event.SubmitCompletedEvent;
import com.brarara.wcs.persistence.task.event.SubmitProgressEvent;
import com.brarara.wcs.persistence.utils.ApplicationContextManager;

import de.greenrobot.event.EventBus;

import java.util.concurrent.BlockingQueue;

import rx.Observable;
import rx.Observer;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * A thread which continuously submit {@link AssignmentRequest}
 */
public class AssignmentDispatcher extends Thread
{
    /**
     * The queue of assignments to process.
     */
    private final BlockingQueue<AssignmentRequest> requestQueue;

    // ----- Volatile Variables --------------------------------------------------------------------------------------

    /** Used for telling the thread to quit. */
    private volatile boolean quitting = false;

    // ----- Constructors --------------------------------------------------------------------------------------------

    /**
     * Set the request queue to take assignments from.
     */
    public AssignmentDispatcher(BlockingQueue<AssignmentRequest> queue)
    {
        super();
        requestQueue = queue;
    }

    // ----- Methods -------------------------------------------------------------------------------------------------

    public void quit()
    {
        // The flag must be set before the interrupt, because the catch blocks in run read it to
        // decide whether to exit.
        quitting = true;
        interrupt();
    }

    @Override
    public void run()
    {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        while (true)
        {
            try
            {
                // Take a task assignment (will wait if queue is empty).
                final AssignmentRequest request = requestQueue.take();
                /**
                 * if canceled,it means we should remove current assignment,
                 * but if already in running queue,we could not make it canceled
                 */
                if (request.isCanceled())
                {
                    // A request cancelled while waiting is never submitted; the event lets
                    // listeners react, and finish frees its assignment id in the tracking set.
                    EventBus.getDefault().post(new CancelEvent(request.getAnswer().getAssignmentId()));
                    request.finish("任务已经取消");
                    continue;
                }

                final Context context = ApplicationContextManager.getApplicationContextInstance();
                final Answer answer = request.getAnswer();

                /** 汇报提交进度轨迹 **/
                final PublishSubject<Integer> publishSubject = PublishSubject.create();
                // distinct drops any progress value already seen, so 10, 10, 20 posts only two
                // events.
                publishSubject.distinct().subscribe(new Observer<Integer>()
                {
                    @Override
                    public void onCompleted()
                    {
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                    }

                    @Override
                    public void onNext(Integer progress)
                    {
                        SubmitProgressEvent event = new SubmitProgressEvent(answer, progress);
                        EventBus.getDefault().post(event);
                    }
                });

                /** 执行任务提交 **/
                Observable<Response> observable = TaskService.getInstance().submitAssignment(context, true, answer, publishSubject,() -> isRequestCanceled(request));

                // subscribeOn(io) runs the submission on an IO thread, so this loop goes straight
                // back to take and one dispatcher can have several submissions in flight;
                // observeOn(immediate) keeps the callbacks on the emitting thread.
                observable.observeOn(Schedulers.immediate())
                        .subscribeOn(Schedulers.io())
                        .doOnError(e -> onSubmitError(request, answer, e))
                        .subscribe(new WcsSubscriber(ApplicationContextManager.getApplicationContextInstance())
                        {
                            @Override
                            public void success(JsonObject data)
                            {
                                SubmitCompletedEvent event = new SubmitCompletedEvent(answer, SubmitCompletedEvent.Type.SUCCESS, "");
                                EventBus.getDefault().post(event);
                                // finish runs after the success event is posted, so the id is
                                // still tracked while listeners handle it.
                                request.finish("任务已经完成");
                            }
                        });
            }
            catch (InterruptedException e)
            {
                // we may have interrupted because it was time to quit.
                if (quitting)
                {
                    return;
                }
                continue;
            }
            catch (Exception e)
            {
                // Any other failure while taking or starting a request is dropped and the loop
                // moves on, so one bad request does not stop the thread.
                if (quitting)
                {
                    return;
                }
                continue;
            }
        }
    }

    /**
     * 判断任务是否被取消
     */
    private static boolean isRequestCanceled(final AssignmentRequest request)
    {
        // Handed to submitAssignment as a callback, so a submission already running can poll for a
        // cancel made after the request left the queue.
        return request.isCanceled();
    }

    /**
     * 任务提交失败
     */
    private static void onSubmitError(final AssignmentRequest request, Answer answer, Throwable e)
    {
        String msg = e.getMessage();
        // Messages are matched by text: the exact cancel message is reported as a cancel, other
        // messages beginning with 上传 as a failed submission, and anything else only finishes the
        // request.
        if ("取消上传".equals(msg))
        {
            request.finish("任务以取消");
            EventBus.getDefault().post(new CancelEvent(answer.getAssignmentId()));
        }
        else if (msg != null && msg.startsWith("上传"))
        {
            request.finish("提交失败");
            SubmitCompletedEvent event = new SubmitCompletedEvent(answer, SubmitCompletedEvent.Type.FAIL, msg);
            EventBus.getDefault().post(event);
        }
        // Runs on every path; finish only removes the request from its queue's set, so calling it
        // again after a branch above changes nothing further.
        request.finish(msg);
    }
}

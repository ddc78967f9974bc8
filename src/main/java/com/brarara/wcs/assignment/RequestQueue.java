package com.brarara.wcs.assignment;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A request dispatch queue with a thread pool of dispatchers.
 * 1.用户提交的任务,封装为AssignmentRequest添加至阻塞队列。
 * 2.工作流线程阻塞等待吊起，通过线程池向服务器提交任务。在线程池中维护工作线程
 */
public class RequestQueue
{
    private static final int DEFAULT_POOL_SIZE = 2;

    /**
     * The queue of assignments to be performed.
     */
    private final PriorityBlockingQueue<AssignmentRequest> priorityQueue =
            new PriorityBlockingQueue<AssignmentRequest>();

    /**
     * The set of all assignments currently being processed by this RequestQueue. A Request
     * will be in this set if it is waiting in any queue or currently being processed by
     * any dispatcher.
     */
    private final Set<AssignmentRequest> requests = new HashSet<AssignmentRequest>();

    /** The run executors. */
    private AssignmentDispatcher[] dispatchers;

    /** Used for generating monotonically-increasing sequence numbers for requests. */
    private AtomicInteger sequenceCounter = new AtomicInteger();

    /**
     * Creates the worker pool. Processing will not begin until {@link #start()} is called.
     *
     * @param threadPoolSize
     *            Number of dispatcher threads to create.
     */
    public RequestQueue(int threadPoolSize)
    {
        dispatchers = new AssignmentDispatcher[threadPoolSize];
    }

    /**
     * Creates the worker pool. Processing will not begin until {@link #start()} is called.
     * the default size of threads  is 2.
     */
    public RequestQueue()
    {
        this(DEFAULT_POOL_SIZE);
    }

    /** Starts the dispatchers in this queue. */
    public void start()
    {
        stop(); // Make sure any currently running dispatchers are stopped.

        // Create dispatchers (and corresponding threads) up to the pool size.
        for (int i = 0; i < dispatchers.length; i++)
        {
            AssignmentDispatcher networkDispatcher = new AssignmentDispatcher(priorityQueue);
            dispatchers[i] = networkDispatcher;
            networkDispatcher.start();
        }
    }

    /**
     * Stops dispatchers from running.
     */
    public void stop()
    {
        for (AssignmentDispatcher dispatcher : dispatchers)
        {
            if (dispatcher != null)
            {
                dispatcher.quit();
            }
        }
    }

    /**
     * Gets a sequence number.
     */
    public int getSequenceNumber()
    {
        return sequenceCounter.incrementAndGet();
    }

    /**
     * Adds an assignment to process it.
     */
    public AssignmentRequest add(AssignmentRequest request)
    {
        // Tag the request as belonging to this queue and add it to the set of current requests.
        request.setRequestQueue(this);

        synchronized (requests)
        {
            //避免重复提交
            for (AssignmentRequest req : requests)
            {
                if (request.getAnswer().getAssignmentId() == req.getAnswer().getAssignmentId())
                {
                    request = null;
                    return request;
                }
            }
            requests.add(request);
        }

        // Process requests in the order they are added.
        request.setSequence(getSequenceNumber());
        priorityQueue.add(request);
        return request;
    }

    void removeRequest(AssignmentRequest request)
    {
        synchronized (requests)
        {
            requests.remove(request);
        }
    }


    /**
     * Cancels all requests in this queue.
     */
    public void cancelAll()
    {
        synchronized (requests)
        {
            for (AssignmentRequest request : requests)
            {
                request.cancel();
            }
        }
    }

    /**
     * 根据传入的内置匿名类确定是否需要取消任务
     *
     * @param filter The filtering function to use
     */
    public void cancelAll(RequestFilter filter)
    {
        synchronized (requests)
        {
            for (AssignmentRequest request : requests)
            {
                if (filter.apply(request))
                {
                    request.cancel();
                }
            }
        }
    }

    /**
     * Cancels all requests in this queue with the given assignmentId
     */
    public void cancel(final long assignmentId)
    {
        cancelAll((request) -> {
            return matchesAssignment(assignmentId, request);
        });
    }

    /**
     * assignmentId是否相等
     */
    static boolean matchesAssignment(long assignmentId, AssignmentRequest request)
    {
        return request.getAnswer().getAssignmentId() == assignmentId;
    }

    /**
     * Create a RequestQueue with a default worker pool size
     * @return A started {@link RequestQueue} instance.
     */
    public synchronized static RequestQueue newRequestQueue()
    {
        return newRequestQueue(DEFAULT_POOL_SIZE);
    }

    /**
     * Create a RequestQueue with a worker pool size
     *
     * @return A started {@link RequestQueue} instance.
     */
    public synchronized static RequestQueue newRequestQueue(int threadPoolSize)
    {
        RequestQueue queue = new RequestQueue(threadPoolSize);
        queue.start();
        return queue;
    }

    public synchronized Set<AssignmentRequest> getRequests()
    {
        return requests;
    }

    /**
     * To make it easier to do arbitrary filtering on requests in this queue a predicate is used.
     */
    public interface RequestFilter
    {
        /**
         * 过滤器
         */
        boolean apply(AssignmentRequest request);
    }

}

package com.brarara.service.assignment;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestQueue {
    /**
     * One dispatcher thread by default, so submissions run one at a time in queue order.
     */
    private static final int DEFAULT_POOL_SIZE = 1;
    /**
     * Used for generating monotonically-increasing sequence numbers for requests.
     */
    private AtomicInteger sequenceCounter;

    /**
     * The set of all requests currently being processed by this RequestQueue. A Request will be in this set if it is waiting in any queue or currently being processed by any dispatcher.
     */
    private final Set<AssignmentRequest> activeRequests;

    /**
     * The priority queue from which the dispatchers take requests.
     */
    private final PriorityBlockingQueue<AssignmentRequest> priorityQueue;

    /**
     * The dispatcher threads serving this queue.
     */
    private AssignmentDispatcher[] dispatchers;

    public RequestQueue(int threadPoolSize) {
        this.sequenceCounter = new AtomicInteger();
        this.activeRequests = new HashSet<AssignmentRequest>();
        this.priorityQueue = new PriorityBlockingQueue<AssignmentRequest>();
        // Slots stay null until start() fills them.
        this.dispatchers = new AssignmentDispatcher[threadPoolSize];
    }

    public RequestQueue() {
        this(DEFAULT_POOL_SIZE);
    }

    /**
     * Starts the dispatchers in this queue
     */
    public void start() {
        // stop() only signals quit. Old threads may still be finishing their current request while
        // the new ones start.
        stop();  // Make sure any currently running dispatchers are stopped.
        // Create network dispatchers (and corresponding threads) up to the pool size.
        for (int i = 0; i < dispatchers.length; i++) {
            AssignmentDispatcher networkDispatcher = new AssignmentDispatcher(priorityQueue);
            dispatchers[i] = networkDispatcher;
            networkDispatcher.start();
        }
    }

    /**
     * Stops network dispatchers
     */
    public void stop() {
        // Null slots are skipped, so this is harmless before the first start().
        for (final AssignmentDispatcher dispatcher : dispatchers) {
            if (dispatcher != null) {
                dispatcher.quit();
            }
        }
    }

    /**
     * Gets a sequence number
     */
    public int getSequenceNumber() {
        return sequenceCounter.incrementAndGet();
    }

    /**
     * Adds a Request to the dispatch queue
     * If this queue already contains the submission, this method does nothing and
     * returns null.
     */
    public AssignmentRequest add(AssignmentRequest request) {
        // The queue is set on the request even when it is rejected below as a duplicate.
        request.setRequestQueue(this);
        synchronized (activeRequests) {
            // The duplicate check and the insert share one lock, so two adds for the same
            // assignment id cannot both pass.
            for (AssignmentRequest item : activeRequests) {
                if (request.getAnswer().getAssignmentId() == item.getAnswer().getAssignmentId()) {
                    request = null;
                    return request;
                }
            }
            activeRequests.add(request);
        }
        // The sequence is assigned before queuing because compareTo reads it.
        request.setSequence(getSequenceNumber());
        priorityQueue.add(request);
        return request;
    }

    /**
     * Removes a submission from the in-flight queue.
     */
    void removeRequest(AssignmentRequest request) {
        synchronized (activeRequests) {
            activeRequests.remove(request);
        }
    }

    /**
     * Cancels all submissions in the queue.
     */
    public void cancelAll() {
        // Only marks requests. They leave the active set when a dispatcher finishes them.
        synchronized (activeRequests) {
            for (AssignmentRequest request : activeRequests) {
                request.cancel();
            }
        }
    }

    public static interface RequestFilter {
        public boolean apply(AssignmentRequest request);
    }

    /**
     * Cancels all submissions in the queue for which the filter applies.
     */
    public void cancelAll(RequestFilter filter) {
        synchronized (activeRequests) {
            for (AssignmentRequest request : activeRequests) {
                if (filter.apply(request)) {
                    request.cancel();
                }
            }
        }
    }

    /**
     * Cancels all submissions in the queue for which assignmentId is equal
     */
    public void cancel(final long assignmentId) {
        RequestFilter filter = new RequestFilter() {
            @Override
            public boolean apply(AssignmentRequest request) {
                return request.getAnswer().getAssignmentId() == assignmentId;
            }
        };
       cancelAll(filter);
    }

    /**
     * Creates queue and starts dispatchers
     */
    public synchronized static RequestQueue newRequestQueue() {
        return newRequestQueue(DEFAULT_POOL_SIZE);
    }

    /**
     * Creates queue and starts dispatchers
     */
    public synchronized static RequestQueue newRequestQueue(int threadPoolSize) {
        // The dispatcher threads start immediately, before the queue is returned.
        RequestQueue queue = new RequestQueue(threadPoolSize);
        queue.start();
        return queue;
    }

    /**
     * Returns all requests
     */
    public synchronized Set<AssignmentRequest> getRequests() {
        // Returns the live set itself, whose contents change as requests are added and finished.
        return activeRequests;
    }
}

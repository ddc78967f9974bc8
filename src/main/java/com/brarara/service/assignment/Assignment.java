package com.brarara.service.assignment;

import com.brarara.service.entity.AnswerV2;

import java.util.Set;

/**
 * Submit assignment information
 * To upload file bind to request required action
 */
public class Assignment {
    /**
     * Created on first use through getRequestQueue(), which also starts the dispatcher thread.
     */
    private static RequestQueue requestQueue;

    private Assignment() {}

    /**
     * Synchronized so that concurrent first calls create only one queue and one dispatcher.
     */
    private static synchronized RequestQueue getRequestQueue() {
        if (null == requestQueue) {
            requestQueue = RequestQueue.newRequestQueue();
        }
        return requestQueue;
    }

    /**
     * Returns null without queuing while a request for the same assignment id is still active.
     * RequestQueue.add checks this again under its lock.
     */
    public static AssignmentRequest add(AnswerV2 answer) {
        if (hasRequest(answer.getAssignmentId())) {
            return null;
        }
        AssignmentRequest request = new AssignmentRequest();
        request.setAnswer(answer);
        return getRequestQueue().add(request);
    }

    /**
     * A request counts until finish() removes it from the active set, including while it is being
     * submitted.
     */
    private static boolean hasRequest(long assignmentId) {
        boolean hasSubmit = false;
        Set<AssignmentRequest> requests = getRequestQueue().getRequests();
        for (AssignmentRequest request : requests) {
            if (request.getAnswer().getAssignmentId() == assignmentId) {
                hasSubmit = true;
                break;
            }
        }
        return hasSubmit;
    }

    /**
     * Cancel submitting all tasks
     */
    public static void cancelAll() {
        getRequestQueue().cancelAll();
    }

    /**
     * Cancel submitting one task
     * @param assignmentId id of the assignment to cancel
     */
    public static void cancel(long assignmentId) {
        getRequestQueue().cancel(assignmentId);
    }

    /**
     * Get all requests from assignment queue
     * @return the requests currently in the queue
     */
    public static Set<AssignmentRequest> getRequests() {
        return getRequestQueue().getRequests();
    }
}

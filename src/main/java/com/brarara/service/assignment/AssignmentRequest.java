package com.brarara.service.assignment;

import com.brarara.service.entity.AnswerV2;

/**
 * Ordered for the PriorityBlockingQueue by priority first, then by sequence.
 */
public class AssignmentRequest implements Comparable<AssignmentRequest> {
    /**
     * AssignmentRequest priority
     */
    public static enum Priority {
        LOW, NORMAL, HIGH, IMMEDIATE
    }

    /**
     * Request should be canceled
     */
    public boolean canceled = false;

    /**
     * Answer for request
     */
    public AnswerV2 answer;

    /**
     * Sequence number of this request, used for ordering.
     */
    public Integer sequence;

    /**
     * The request queue this request is associated with.
     */
    protected RequestQueue requestQueue;

    /**
     * Cancels this request. Dispatchers will not execute requests that are marked canceled.
     */
    public void cancel() {
        // Only sets a flag. A waiting request is dropped when a dispatcher takes it, and a running
        // one sees the flag through the cancel callback.
        this.canceled = true;
    }

    /**
     * Return true if the request has been canceled
     */
    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    /**
     * Returns the {@link AnswerV2}
     */
    public AnswerV2 getAnswer() {
        return answer;
    }

    public void setAnswer(AnswerV2 answer) {
        this.answer = answer;
    }

    /**
     * @return sequence number
     */
    public Integer getSequence() {
        return sequence;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    /**
     * @return requestQueue
     */
    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public void setRequestQueue(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    /**
     * Mark this request as finished, so we can re-request the same assignment again
     * @param tag log info
     */
    public void finish(final String tag) {
        // Leaving the active set is what allows the same assignment id to be added again. The tag
        // is not used.
        if (requestQueue != null) {
            requestQueue.removeRequest(this);
        }
    }

    /**
     * @return request priority
     */
    public Priority getPriority() {
        // Every request reports NORMAL, so the order falls back to sequence, which is insertion
        // order.
        return Priority.NORMAL;
    }

    @Override
    public int compareTo(AssignmentRequest other) {
        Priority myPriority = getPriority();
        Priority theirPriority = other.getPriority();
        // Higher priority sorts first: this HIGH (2) against NORMAL (1) gives 1 - 2 = -1. At equal
        // priority the lower sequence goes first, so sequence must be set before queuing.
        return myPriority == theirPriority ? this.sequence - other.sequence : theirPriority.ordinal() - myPriority.ordinal();
    }
}

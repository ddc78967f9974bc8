/*
 * Queue entry wrapping one Answer, with a cancel flag, the owning queue, and a sequence number
 * that orders entries in the priority queue.
 */
package com.brarara.wcs.assignment;

import com.brarara.wcs.persistence.entity.Answer;

public class AssignmentRequest implements Comparable<AssignmentRequest>
{
    public Answer answer;

    public Integer sequence;

    protected RequestQueue queue;

    public boolean canceled = false;

    public void cancel()
    {
        canceled = true;
    }

    public boolean isCanceled()
    {
        return canceled;
    }

    public void setCanceled(boolean canceled)
    {
        this.canceled = canceled;
    }

    public Answer getAnswer()
    {
        return answer;
    }

    public void setAnswer(Answer answer)
    {
        this.answer = answer;
    }

    public Integer getSequence()
    {
        return sequence;
    }

    public void setSequence(Integer sequence)
    {
        this.sequence = sequence;
    }

    public RequestQueue getRequestQueue()
    {
        return queue;
    }

    public void setRequestQueue(RequestQueue requestQueue)
    {
        this.queue = requestQueue;
    }

    /**
     * The reason is not used; finish only removes this request from the owning queue's tracking
     * set, and does nothing if no queue was attached.
     */
    public void finish(final String reason)
    {
        if (queue != null)
            queue.removeRequest(this);
    }

    public enum Priority
    {
        LOW, NORMAL, HIGH, IMMEDIATE
    }

    public Priority getPriority()
    {
        return Priority.NORMAL;
    }

    /**
     * sequence must be set before this runs, which RequestQueue.add does before enqueuing.
     * getPriority always returns NORMAL, so ties fall to sequence: 3 against 5 gives -2, putting
     * the earlier request first.
     */
    @Override public int compareTo(AssignmentRequest other)
    {
        Priority left = this.getPriority();
        Priority right = other.getPriority();

        // high-priority requests are "lesser" so they are sorted to the front.
        // sequence-number break ties to ensure fifo-ordering.
        return left == right ? this.sequence - other.sequence : right.ordinal()
                - left.ordinal();
    }
}

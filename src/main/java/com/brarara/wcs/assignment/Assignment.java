/*
 * Static front door to one lazily created, shared request queue: add wraps an Answer in a request
 * unless one for the same assignment id is already tracked, and the other methods pass straight
 * through to that queue.
 */
package com.brarara.wcs.assignment;

import com.brarara.wcs.persistence.entity.Answer;

import java.util.Set;

public class Assignment
{
    private static RequestQueue queue;

    private Assignment() {}

    /**
     * Synchronized so concurrent first callers create only one queue, which is started with two
     * dispatcher threads as soon as it is built.
     */
    private synchronized static RequestQueue getQueue()
    {
        if (queue == null)
            queue = RequestQueue.newRequestQueue();

        return queue;
    }

    /**
     * add to assignment queue and return this request object.
     * @return AssignmentRequest.
     */
    public static AssignmentRequest add(Answer answer)
    {
        // 如果当前列表中已经有该任务，则可以忽略了
        AssignmentRequest request = null;
        // A duplicate yields null, so callers must handle a null result.
        if (hasRequestFor(answer.getAssignmentId()))
            return request;

        request = new AssignmentRequest();
        request.setAnswer(answer);
        return getQueue().add(request);
    }

    /**
     * 检查任务列表中是否包含该任务,避免重复提交
     */
    private static boolean hasRequestFor(long assignmentId)
    {
        // Cancelled requests stay in this set until a dispatcher takes them and calls finish, so a
        // cancelled id cannot be added again before then.
        for (AssignmentRequest request : getQueue().getRequests())
            if (request.getAnswer().getAssignmentId() == assignmentId)
                return true;
        return false;
    }

    public static void cancelAll()
    {
        getQueue().cancelAll();
    }

    public static void cancel(long assignmentId)
    {
        getQueue().cancel(assignmentId);
    }

    public static Set<AssignmentRequest> getRequests(){
        return getQueue().getRequests();
    }

}

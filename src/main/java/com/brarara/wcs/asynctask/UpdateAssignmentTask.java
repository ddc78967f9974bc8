/*
 * Background task that writes one edited field of a stored assignment, identified by assignment id
 * and user id, through AssignmentTable, so the database write runs off the calling thread.
 */
package com.brarara.wcs.asynctask;

import android.os.AsyncTask;

import com.brarara.wcs.persistence.sqlite.AssignmentTable;

/**
 *
 * 修改任务相关任务
 *
 */
public class UpdateAssignmentTask extends AsyncTask<Void, Integer, Void>
{
    private String content;
    private String catchContent;
    private long assignmentId;
    private long userId;

    public enum UpdateType
    {
        UPDATE_CONTENT, UPDATE_CATCH_CONTENT, ALL
    }
    private UpdateType updateType;

    public UpdateAssignmentTask(long assignmentId, long userId, String content, String catchContent, UpdateType updateType)
    {
            this.content = content;
            this.catchContent = catchContent;
            this.assignmentId = assignmentId;
            this.userId = userId;
            this.updateType = updateType;
    }

    @Override
    protected Void doInBackground(Void... voids)
    {
        return runUpdate(voids);
    }

    protected Void runUpdate(Void... arg0)
    {
        // updateType picks the column: UPDATE_CONTENT writes content and UPDATE_CATCH_CONTENT
        // writes catchContent, so the other string passed to the constructor is ignored.
        if (updateType == UpdateType.UPDATE_CONTENT)
        {
            AssignmentTable.getInstance().updateAssignmentContent(assignmentId, userId, content);
        }
        else if (updateType == UpdateType.UPDATE_CATCH_CONTENT)
        {
            AssignmentTable.getInstance().updateAssignmentCatchContent(assignmentId, userId, catchContent);
        }
        else if (updateType == UpdateType.ALL)
        {

        }
        return null;
    }
}

/*
 * Maps an integer task status to a TaskStatus and a StatusDesc and applies them to a Button: the
 * TaskStatus sets the enabled state and installs the click handler, while the StatusDesc supplies
 * the label text. Each label setter first lets TaskStatus set the enabled state and then looks up
 * the description. It stops early when either lookup returns null, so an unknown status leaves the
 * button untouched and a missing description leaves only the enable step applied.
 */
package com.brarara.wcs.controller;

import android.content.Context;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.service.entity.StatusDesc;
import com.brarara.wcs.entity.StatusDescUtils;
import com.brarara.wcs.entity.TaskStatus;

import org.apache.commons.lang3.StringUtils;

public class TaskStatusControl
{
    /**
     * Keeps the label visible; the same as passing bHideText as false.
     */
    public static void setButtonStatusByTaskStatus(Context ctx, int nTaskStatus, Button btnTaskBtn, boolean bEdit)
    {
        setButtonStatusByTaskStatus(ctx, nTaskStatus, btnTaskBtn, bEdit, false);
    }
    
    public static void setButtonStatusByTaskStatus(Context ctx, int nTaskStatus, Button btnTaskBtn, boolean bEdit, boolean bHideText)
    {
        TaskStatus taskStatus = TaskStatus.getTaskStatusByStatus(nTaskStatus);
        if(null == taskStatus) {
            return;
        }
        taskStatus.setButtonEnableByStatus(ctx, nTaskStatus, btnTaskBtn, bEdit);

        StatusDesc statusDesc = StatusDescUtils.getStatusDescByStatus(ctx, nTaskStatus);
        if(null == statusDesc) {
            return;
        }
        // When bHideText is true only the enabled state changes and the button keeps whatever text
        // it had; otherwise bEdit picks the multi-submit label instead of the normal button text.
        if(!bHideText)
        {
            if(!bEdit)
            {
                btnTaskBtn.setText(statusDesc.buttonText);
            }
            else
            {
                btnTaskBtn.setText(statusDesc.multiSubmitButtonText);
            }
        }
    }
    
    public static void setLiteButtonStatusByTaskStatus(Context ctx, int nTaskStatus, Button btnTaskBtn,
        boolean bEdit, boolean bHideText)
    {
        TaskStatus taskStatus = TaskStatus.getTaskStatusByStatus(nTaskStatus);
        if(null == taskStatus) {
            return;
        }
        taskStatus.setButtonEnableByStatus(ctx, nTaskStatus, btnTaskBtn, bEdit);

        StatusDesc statusDesc = StatusDescUtils.getStatusDescByStatus(ctx, nTaskStatus);
        if(null == statusDesc) {
            return;
        }
        if(!bHideText)
        {
            if(!bEdit)
            {
                // The lite variant prefers liteDesc and falls back to buttonText when liteDesc is
                // null or empty; in edit mode it uses the multi-submit label like the full
                // variant.
                if(StringUtils.isNotEmpty(statusDesc.liteDesc))
                    btnTaskBtn.setText(statusDesc.liteDesc);
                else
                    btnTaskBtn.setText(statusDesc.buttonText);
            }
            else
            {
                btnTaskBtn.setText(statusDesc.multiSubmitButtonText);
            }
        }
    }
    
    public static void setTaskItemBtnOnClickListener(Context ctx, Button btn, JsonObject jTaskItem)
    {
        // The status comes from the item's "assignmentStatus" field, and the TaskStatus for that
        // value installs the listener on the button.
        int opStatus = JsonUtil.jsonElementToInteger(jTaskItem.get("assignmentStatus"));
        TaskStatus taskStatus = TaskStatus.getTaskStatusByStatus(opStatus);
        taskStatus.setTaskItemBtnOnClickListener(ctx, btn, jTaskItem);
    }
}

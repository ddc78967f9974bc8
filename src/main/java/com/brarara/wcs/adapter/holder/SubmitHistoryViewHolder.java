/*
 * Binds one JSON submission-history record to a list row. onSetValues reads the assignment status
 * and update time, clears the remaining-time field, gets the status label from resolveStatusText,
 * and numbers the row starting from one. For status 5 the label lookup also writes the remaining
 * review time, so it depends on onSetValues clearing that field first. In that case the host
 * context must be a TaskSubmitsActivity.
 */
package com.brarara.wcs.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.TaskSubmitsActivity;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

/**
 * @描述 任务结果历史记录
 */
@LayoutId(R.layout.submit_list_item)
public class SubmitHistoryViewHolder extends ItemViewHolder<JsonObject>{
    
    @ViewId(R.id.submiItemStatusDesc)
    public TextView statusDesc;
    
    @ViewId(R.id.submitItemTime)
    public TextView submitTime;
    
    @ViewId(R.id.submitItemNum)
    public TextView itemNumber;
    
    @ViewId(R.id.submitItemLeftTime)
    public TextView leftTime;
    
    public SubmitHistoryViewHolder(View itemView) {
        super(itemView);
    }
    
    /** 状态
    */
    private String resolveStatusText(int assignmentStatus){
        String ret = "";
        // Only codes 5 to 8 have labels; any other value returns the empty string and leaves the
        // status text blank.
        switch(assignmentStatus){
            case 5:
                ret = getContext().getResources().getString(R.string.msg_apply_submit);
                // The cast throws ClassCastException if the row is shown outside a
                // TaskSubmitsActivity. A result of -1 leaves leftTime as the empty text set in
                // onSetValues.
                int interval = ((TaskSubmitsActivity)getContext()).getReview();
                if(interval!=-1){
                    leftTime.setText(String.format(getContext().getResources().getString(R.string.msg_lefttime),interval));
                }
                break;
            case 6:
                ret = getContext().getResources().getString(R.string.task_status_finished);
                break;
            case 7:
                ret = getContext().getResources().getString(R.string.userinfo_isRefuse);
                break;
            case 8:
                ret = getContext().getResources().getString(R.string.userinfo_isOffline);
                break;
        }
        return ret;
    }
    
    /* (non-Javadoc)
     * @see uk.co.ribot.easyadapter.ItemViewHolder#onSetValues(java.lang.Object, uk.co.ribot.easyadapter.PositionInfo)
     */
    @Override
	public void onSetValues(JsonObject item, PositionInfo position) {
        int assignmentStatus = JsonUtil.jsonElementToInteger(item.get("assignmentStatus"));
        String assignmentUpdateTime = JsonUtil.jsonElementToString(item.get("assignmentUpdateTime"));
        JsonUtil.jsonElementToLong(item.get("assignmentId"));
        // This has to run before resolveStatusText, which writes leftTime only for status 5 with a
        // review interval. Otherwise a recycled row would keep the previous item's time.
        leftTime.setText("");
        statusDesc.setText(resolveStatusText(assignmentStatus));
        submitTime.setText(assignmentUpdateTime);
        // Positions are zero-based, so the first row shows "1" and the tenth shows "10".
        itemNumber.setText(String.valueOf(position.getPosition()+1));
    }

}

/*
 * Binds one submitted-assignment row from a JSON object. It shows the count, the update time, a
 * status label for codes 5 to 8, and for code 5 a remaining-time text computed from the update
 * time and the given expiry value.
 */
package com.brarara.wcs.util.adapter;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brarara.wcs.R;
import com.brarara.wcs.SubmittedTaskListActivity;
import com.brarara.wcs.util.AndroidUtil;

public class SubmitListJsonHolder {
    private TextView itemNumView;
    private TextView timeView;
    private TextView statusView;

    private TextView leftTimeView;
    
    private SubmittedTaskListActivity activity;

    public SubmitListJsonHolder(View row, SubmittedTaskListActivity activity) {
        this.activity = activity;
        itemNumView = (TextView) row.findViewById(R.id.submitItemNum);
        timeView = (TextView) row.findViewById(R.id.submitItemTime);
        statusView = (TextView) row.findViewById(R.id.submiItemStatue);
        leftTimeView = (TextView)row.findViewById(R.id.submitItemLeftTime);
    }

    public void populateFrom(JsonObject object,int timeExpired) {
        int num = AndroidUtil.jsonElementToInteger(object.get("totalNum"));
        String assignmentUpdateTime = AndroidUtil.jsonElementToString(object.get("assignmentUpdateTime"));
        
        // A negative count leaves whatever text the view already had.
        if (num >= 0) {
            itemNumView.setText(num + "");
        }
        int status = AndroidUtil.jsonElementToInteger(object.get("assignmentStatus"));
        // Only code 5 writes the remaining-time view. Other codes leave it untouched, and codes
        // outside 5 to 8 also leave the status view as it was, which matters when a row is reused.
        if (status == 5) {
            statusView.setText("差事已提交待审核");
            
            String leftTime = AndroidUtil.getSubmitLeftTime(assignmentUpdateTime, timeExpired);
            leftTimeView.setText(leftTime);
        } else if (status == 6) {
            statusView.setText("已拒绝");
        } else if (status == 7) {
            statusView.setText("已完成");
        } else if (status == 8) {
            statusView.setText("离线待提交");
        }

        timeView.setText(assignmentUpdateTime);

    }

}

/*
 * Holds the four text views of one to-do row and fills them from a Gson JsonObject describing a
 * task. The constructor looks the views up on the row. populateFrom then writes the title, subject
 * and reward texts and keeps the object so getJsonObject can return it.
 */
package com.brarara.wcs.util.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.InjectView;

import com.google.gson.JsonObject;
import com.brarara.wcs.R;
import com.brarara.wcs.util.AndroidUtil;

public class ToDoJsonHolder {

    @InjectView(R.id.taskTitle)TextView taskTitleTextView;
    @InjectView(R.id.value)TextView taskRewardValueTextView;
    @InjectView(R.id.points)TextView taskRewardPointTextView;
    @InjectView(R.id.taskSubject)TextView taskSubjectTextView;

    /**
     * The object last passed to populateFrom; null until the first call.
     */
    private JsonObject json;

    /**
     * Looks the views up with findViewById directly; the context is not stored.
     */
    public ToDoJsonHolder(Context context, View row){
        taskTitleTextView = (TextView) row.findViewById(R.id.taskTitle);
        taskSubjectTextView = (TextView) row.findViewById(R.id.taskSubject);
        taskRewardValueTextView = (TextView) row.findViewById(R.id.value);
        taskRewardPointTextView = (TextView) row.findViewById(R.id.points);
    }

    public void populateFrom(JsonObject jsonObject) {
        json = jsonObject;
        String taskTitle = AndroidUtil.jsonElementToString(jsonObject.get("taskTitle"));
        String taskSubject = AndroidUtil.jsonElementToString(jsonObject.get("taskSubject"));
        String value = AndroidUtil.jsonElementToString(jsonObject.get("taskRewardValue"));
        String point = AndroidUtil.jsonElementToString(jsonObject.get("taskRewardPoint"));
        taskTitleTextView.setText(taskTitle);
        taskSubjectTextView.setText(taskSubject);

        // The point suffix defaults to the first unit and switches to the second only when the
        // cash value is "0". Example: value "5", point "10" shows "¥5" and "+10分"; value "0",
        // point "10" hides the value view and shows "+10积分".
        String pointUnil = "分";
        if ( "0".equals(value) ){
            pointUnil = "积分";
            // INVISIBLE rather than GONE keeps the view's layout space, so the row does not shift;
            // its text is still set below.
            taskRewardValueTextView.setVisibility(View.INVISIBLE);
        } else {
            taskRewardValueTextView.setVisibility(View.VISIBLE);
        }

        // A "0" point reward is hidden the same way; "0".equals is false for null, so a null point
        // leaves the view visible.
        if ( "0".equals(point) ) {
            taskRewardPointTextView.setVisibility(View.INVISIBLE);
        }else{
            taskRewardPointTextView.setVisibility(View.VISIBLE);
        }
        taskRewardPointTextView.setText("+"+point+pointUnil);
        taskRewardValueTextView.setText("¥"+value);
    }

    public JsonObject getJsonObject() {
        return json;
    }
}

/*
 * Fills one completed-task row from a JSON record whose taskContent member holds another JSON
 * object written as a string. The constructor looks up the four TextViews with findViewById.
 * populateFrom parses the nested object, writes the title and subject, and shows or hides the cash
 * and point labels depending on whether each reward is the string "0".
 */
package com.brarara.wcs.util.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.InjectView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.wcs.R;
import com.brarara.wcs.util.AndroidUtil;

public class OfflineAnswerListViewJsonHolder {

    @InjectView(R.id.taskTitle)
    TextView taskTitleTextView;

    @InjectView(R.id.taskSubject)
    TextView taskSubjectTextView;

    @InjectView(R.id.value)
    TextView taskRewardValueTextView;

    @InjectView(R.id.points)
    TextView taskRewardPointTextView;


    /**
     * findViewById returns null for an id that is not in view, and populateFrom would then fail on
     * its first setText.
     */
    public OfflineAnswerListViewJsonHolder(Context context, View view) {
        taskTitleTextView = (TextView) view.findViewById(R.id.taskTitle);
        taskSubjectTextView = (TextView) view.findViewById(R.id.taskSubject);
        taskRewardValueTextView = (TextView) view.findViewById(R.id.value);
        taskRewardPointTextView= (TextView) view.findViewById(R.id.points);
    }

    public void populateFrom(JsonObject jsonObject) {
        // taskContent must exist and hold the text of a JSON object, or this line or the parse
        // below throws.
        String completedTaskBriefInfo = jsonObject.get("taskContent").getAsString();

        JsonObject completedTaskBriefInfoJson = new JsonParser().parse(completedTaskBriefInfo).getAsJsonObject();

        String taskTitle = AndroidUtil.jsonElementToString(completedTaskBriefInfoJson.get("taskTitle"));
        String taskSubject = AndroidUtil.jsonElementToString(completedTaskBriefInfoJson.get("taskSubject"));
        String taskRewardValue = AndroidUtil.jsonElementToString(completedTaskBriefInfoJson.get("taskRewardValue"));
        String taskRewardPoint = AndroidUtil.jsonElementToString(completedTaskBriefInfoJson.get("taskRewardPoint"));

        taskTitleTextView.setText(taskTitle);
        taskSubjectTextView.setText(taskSubject);

        // The unit is 分 unless the cash reward is exactly "0". For example, value "0" with point
        // "5" hides the cash label and shows +5积分.
        String pointUnil = "分";//积分单位
        if ("0".equals(taskRewardValue)) {//如果任务没有奖励现金
            pointUnil = "积分";
            // INVISIBLE keeps the label's layout space, and both texts are still set below even
            // when their labels are hidden.
            taskRewardValueTextView.setVisibility(View.INVISIBLE);
        } else {
            taskRewardValueTextView.setVisibility(View.VISIBLE);
        }
        if("0".equals(taskRewardPoint)){//如果任务没有奖励积分，则隐藏积分textview
            taskRewardPointTextView.setVisibility(View.INVISIBLE);
        }else{
            taskRewardPointTextView.setVisibility(View.VISIBLE);
        }
        taskRewardPointTextView.setText("+" + taskRewardPoint + pointUnil);//显示积分信息
        taskRewardValueTextView.setText("¥" + taskRewardValue);//显示现金受益信息



    }

}

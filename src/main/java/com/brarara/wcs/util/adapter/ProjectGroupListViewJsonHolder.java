/*
 * Fills one task-group row. The constructor binds eight annotated TextViews through
 * ButterKnife.inject and makes the reward and title text bold. populateFrom then reads eight
 * members of the group JSON, formats the money, points and progress text, and sets the reward,
 * extra reward, point and label views to VISIBLE on every call.
 */
package com.brarara.wcs.util.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.JsonObject;
import com.brarara.wcs.R;
import com.brarara.wcs.util.AndroidUtil;

public class ProjectGroupListViewJsonHolder {

    @InjectView(R.id.txt_rewardValue)
    TextView txtRewardValue;

    @InjectView(R.id.txt_pointValue)
    TextView txtPointValue;

    @InjectView(R.id.txt_extraRewardValue)
    TextView txtExtraRewardValue;

    @InjectView(R.id.txt_taskProgress)
    TextView txtTaskProgress;

    @InjectView(R.id.txt_taskTitle)
    TextView txtTaskTitle;

    @InjectView(R.id.txt_taskSubject)
    TextView txtTaskSubject;

    @InjectView(R.id.txt_endTime)
    TextView txtEndTime;

    @InjectView(R.id.txt_lable)
    TextView txtLable;

    public ProjectGroupListViewJsonHolder(Activity activity, View view) {
        // Injection has to come before the two bold calls, since those calls read fields that are
        // null until they are bound.
        ButterKnife.inject(this, view);
        // The fake-bold flag is set on each view's own Paint, so it lasts for every item shown
        // later in this recycled row.
        txtRewardValue.getPaint().setFakeBoldText(true);
        txtTaskTitle.getPaint().setFakeBoldText(true);



    }

    public void populateFrom(JsonObject jsonObject) {
        String groupTitle = AndroidUtil.jsonElementToString(jsonObject.get("groupTitle"));
        String groupSubject = AndroidUtil.jsonElementToString(jsonObject.get("groupSubject"));
        String groupEndTime = AndroidUtil.jsonElementToString(jsonObject.get("groupEndTime"));
        String groupRewardValue = AndroidUtil.jsonElementToString(jsonObject.get("groupRewardValue"));
        String groupPointValue = AndroidUtil.jsonElementToString(jsonObject.get("groupPointValue"));
        String groupExtraRewardValue = AndroidUtil.jsonElementToString(jsonObject.get("groupExtraRewardValue"));
        String groupTaskNumber = AndroidUtil.jsonElementToString(jsonObject.get("groupTaskNumber"));
        String groupTaskCompleteNum = AndroidUtil.jsonElementToString(jsonObject.get("groupTaskCompleteNum"));

        /****
         * 显示信息
         */


        txtExtraRewardValue.setVisibility(View.VISIBLE);

        // Money gets a ¥ prefix, so groupExtraRewardValue "3" shows ¥3.
        txtExtraRewardValue.setText("¥" + groupExtraRewardValue);


        txtRewardValue.setText("¥" + groupRewardValue);
        txtRewardValue.setVisibility(View.VISIBLE);
        txtLable.setVisibility(View.VISIBLE);


        txtPointValue.setVisibility(View.VISIBLE);
        // Points get a 分 suffix, so groupPointValue "20" shows 20分.
        txtPointValue.setText(groupPointValue+"分");


        txtPointValue.setText(groupPointValue+"分");



        // Progress is shown as completed over total, so groupTaskCompleteNum "3" and
        // groupTaskNumber "10" give "进度  3/10", with two spaces after the label.
        txtTaskProgress.setText("进度  " + groupTaskCompleteNum + "/" + groupTaskNumber);
        txtTaskTitle.setText(groupTitle);
        txtTaskSubject.setText(groupSubject);
        txtEndTime.setText(groupEndTime);




    }

}

/*
 * Binds the eight TextView fields of ProjectGroupListViewJsonHolder to views found by id under a
 * source, for the reward, point, extra reward, progress, title, subject, end time and label. reset
 * sets all eight fields back to null.
 */
package com.brarara.wcs.util.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brarara.wcs.R;

public class ProjectGroupListViewJsonHolder$$ViewInjector {
  /**
   * Each findRequiredView call fails with its quoted field description if the id is absent, and
   * each result is cast to TextView, so a view with a matching id but another type fails at the
   * cast.
   */
  public static void inject(ButterKnife.Finder finder, final ProjectGroupListViewJsonHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txt_rewardValue, "field 'txtRewardValue'");
    target.txtRewardValue = (TextView) view;
    view = finder.findRequiredView(source, R.id.txt_pointValue, "field 'txtPointValue'");
    target.txtPointValue = (TextView) view;
    view = finder.findRequiredView(source, R.id.txt_extraRewardValue, "field 'txtExtraRewardValue'");
    target.txtExtraRewardValue = (TextView) view;
    view = finder.findRequiredView(source, R.id.txt_taskProgress, "field 'txtTaskProgress'");
    target.txtTaskProgress = (TextView) view;
    view = finder.findRequiredView(source, R.id.txt_taskTitle, "field 'txtTaskTitle'");
    target.txtTaskTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.txt_taskSubject, "field 'txtTaskSubject'");
    target.txtTaskSubject = (TextView) view;
    view = finder.findRequiredView(source, R.id.txt_endTime, "field 'txtEndTime'");
    target.txtEndTime = (TextView) view;
    view = finder.findRequiredView(source, R.id.txt_lable, "field 'txtLable'");
    target.txtLable = (TextView) view;
  }

  /**
   * Clearing the fields lets the holder stop referencing the row's views once they are no longer
   * needed.
   */
  public static void reset(ProjectGroupListViewJsonHolder target) {
    target.txtRewardValue = null;
    target.txtPointValue = null;
    target.txtExtraRewardValue = null;
    target.txtTaskProgress = null;
    target.txtTaskTitle = null;
    target.txtTaskSubject = null;
    target.txtEndTime = null;
    target.txtLable = null;
  }
}

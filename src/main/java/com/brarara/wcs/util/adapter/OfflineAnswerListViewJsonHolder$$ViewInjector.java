/*
 * Binds the four TextView fields of OfflineAnswerListViewJsonHolder to views found by resource id
 * under a source, and reset sets the same four fields back to null.
 */
package com.brarara.wcs.util.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brarara.wcs.R;

public class OfflineAnswerListViewJsonHolder$$ViewInjector {
  /**
   * findRequiredView fails with the quoted field description when an id is missing from source, so
   * binding stops at the first absent view.
   */
  public static void inject(ButterKnife.Finder finder, final OfflineAnswerListViewJsonHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.taskTitle, "field 'taskTitleTextView'");
    target.taskTitleTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.value, "field 'taskRewardValueTextView'");
    target.taskRewardValueTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.points, "field 'taskRewardPointTextView'");
    target.taskRewardPointTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.taskSubject, "field 'taskSubjectTextView'");
    target.taskSubjectTextView = (TextView) view;
  }

  public static void reset(OfflineAnswerListViewJsonHolder target) {
    target.taskTitleTextView = null;
    target.taskRewardValueTextView = null;
    target.taskRewardPointTextView = null;
    target.taskSubjectTextView = null;
  }
}

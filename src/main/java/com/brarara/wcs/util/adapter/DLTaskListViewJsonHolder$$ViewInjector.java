/*
 * Binds and unbinds the views of DLTaskListViewJsonHolder: five TextViews and one ImageView.
 * inject finds each by id in the source through the ButterKnife finder and casts it to the field's
 * type; reset nulls all six fields.
 */
package com.brarara.wcs.util.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brarara.wcs.R;

public class DLTaskListViewJsonHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final DLTaskListViewJsonHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textView_appname, "field 'textView_appname'");
    target.textView_appname = (TextView) view;
    view = finder.findRequiredView(source, R.id.textView_adtext, "field 'textView_adtext'");
    target.textView_adtext = (TextView) view;
    view = finder.findRequiredView(source, R.id.textView_beanNum, "field 'textView_beanNum'");
    target.textView_beanNum = (TextView) view;
    view = finder.findRequiredView(source, R.id.textView_adTaskText, "field 'textView_adTaskText'");
    target.textView_adTaskText = (TextView) view;
    view = finder.findRequiredView(source, R.id.textView_adPoints, "field 'textView_adPoints'");
    target.textView_adPoints = (TextView) view;
    // The id imageView_icon is bound to the field appIcon, which is why the error description
    // names appIcon rather than the id. The cast needs this view to be an ImageView.
    view = finder.findRequiredView(source, R.id.imageView_icon, "field 'appIcon'");
    target.appIcon = (ImageView) view;
  }

  /**
   * Every field set by inject is cleared, including the ImageView.
   */
  public static void reset(DLTaskListViewJsonHolder target) {
    target.textView_appname = null;
    target.textView_adtext = null;
    target.textView_beanNum = null;
    target.textView_adTaskText = null;
    target.textView_adPoints = null;
    target.appIcon = null;
  }
}

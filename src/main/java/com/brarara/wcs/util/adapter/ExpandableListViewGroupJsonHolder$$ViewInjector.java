/*
 * Binds and unbinds the header views of ExpandableListViewGroupJsonHolder. inject finds a TextView
 * and an ImageView by id through the ButterKnife finder and casts each; reset nulls both fields.
 */
package com.brarara.wcs.util.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brarara.wcs.R;

public class ExpandableListViewGroupJsonHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ExpandableListViewGroupJsonHolder target, Object source) {
    View view;
    // Both ids must exist in the group layout, or findRequiredView reports the named field.
    view = finder.findRequiredView(source, R.id.headerTextView, "field 'headerTextView'");
    target.headerTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.headerImageView, "field 'headerImageView'");
    target.headerImageView = (ImageView) view;
  }

  public static void reset(ExpandableListViewGroupJsonHolder target) {
    target.headerTextView = null;
    target.headerImageView = null;
  }
}

/*
 * Binds and clears the view fields of a LeftMenuFragment: inject looks up each required view by
 * resource id in source and casts it to the field's type, and reset sets all four fields back to
 * null.
 */
package com.brarara.wcs.fragment;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brarara.wcs.R;

public class LeftMenuFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.brarara.wcs.fragment.LeftMenuFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.expandableListView, "field 'expandableListView'");
    target.expandableListView = (ExpandableListView) view;
    view = finder.findRequiredView(source, R.id.homeItem, "field 'homeItem'");
    // homeItem is a plain View field, so no cast is needed.
    target.homeItem = view;
    view = finder.findRequiredView(source, R.id.master, "field 'allTaskItemMasterTxt'");
    target.allTaskItemMasterTxt = (TextView) view;
    view = finder.findRequiredView(source, R.id.image, "field 'allTaskItemImage'");
    target.allTaskItemImage = (ImageView) view;
  }

  public static void reset(com.brarara.wcs.fragment.LeftMenuFragment target) {
    target.expandableListView = null;
    target.homeItem = null;
    target.allTaskItemMasterTxt = null;
    target.allTaskItemImage = null;
  }
}

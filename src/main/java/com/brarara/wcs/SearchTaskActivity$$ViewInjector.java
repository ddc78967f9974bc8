/*
 * Binds the three views SearchTaskActivity uses into its fields by resource id, and clears those
 * fields again.
 */
package com.brarara.wcs;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;

public class SearchTaskActivity$$ViewInjector {
  /**
   * Each view comes from findRequiredView, which is given a description naming the field. The
   * result is then cast to that field's widget type.
   */
  public static void inject(ButterKnife.Finder finder, final SearchTaskActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.searchImageView, "field 'searchImageView'");
    target.searchImageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.searchBox, "field 'searchBox'");
    target.searchBox = (EditText) view;
    view = finder.findRequiredView(source, R.id.searchHistoryListView, "field 'searchHistoryListView'");
    target.searchHistoryListView = (ListView) view;
  }

  /**
   * Drops the view references so the activity no longer holds them.
   */
  public static void reset(SearchTaskActivity target) {
    target.searchImageView = null;
    target.searchBox = null;
    target.searchHistoryListView = null;
  }
}

/*
 * Binds the seven view fields of TaskForProjectActivity to the views found by id in a source, and
 * sets them all back to null on reset. inject casts each found view to its field's declared type,
 * so a layout whose view under one of these ids has another type fails with a ClassCastException.
 */
package com.brarara.wcs;

import android.view.View;

import butterknife.ButterKnife;

public class TaskForProjectActivity$$ViewInjector {
  /**
   * Must run after the activity's layout is set so every id resolves; each lookup is a required
   * one and carries a description naming the field it fills.
   */
  public static void inject(ButterKnife.Finder finder, final com.brarara.wcs.TaskForProjectActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.taskWebView, "field 'taskWebView'");
    target.taskWebView = (android.webkit.WebView) view;
    view = finder.findRequiredView(source, R.id.taskWrapperView, "field 'taskWrapperView'");
    target.taskWrapperView = view;
    view = finder.findRequiredView(source, R.id.taskRefreshableView, "field 'taskRefreshableView'");
    target.taskRefreshableView = (com.handmark.pulltorefresh.library.PullToRefreshListView) view;
    view = finder.findRequiredView(source, R.id.expandTabView, "field 'expandTabView'");
    target.expandTabView = (com.brarara.wcs.menu.ExpandTabView) view;
    view = finder.findRequiredView(source, R.id.searchImageView, "field 'searchImageView'");
    target.searchImageView = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.searchBox, "field 'searchBox'");
    target.searchBox = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.searchHistoryListView, "field 'searchHistoryListView'");
    target.searchHistoryListView = (android.widget.ListView) view;
  }

  /**
   * After this clears every bound field, any later use of those fields in the activity
   * dereferences null.
   */
  public static void reset(com.brarara.wcs.TaskForProjectActivity target) {
    target.taskWebView = null;
    target.taskWrapperView = null;
    target.taskRefreshableView = null;
    target.expandTabView = null;
    target.searchImageView = null;
    target.searchBox = null;
    target.searchHistoryListView = null;
  }
}

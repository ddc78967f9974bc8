/*
 * Connects SearchLocationActivity to its layout: the constructor looks up each bound view by id
 * under a root view and assigns it to the matching activity field, and unbind sets those fields
 * back to null. The one-argument constructor searches the window's decor view, so it must run
 * after setContentView.
 */
package com.brarara.wcs.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;

public class SearchLocationActivity_ViewBinding implements Unbinder {
  private SearchLocationActivity target;

  @UiThread
  public SearchLocationActivity_ViewBinding(SearchLocationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchLocationActivity_ViewBinding(SearchLocationActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type, naming the
    // quoted field in its message.
    target.address = Utils.findRequiredViewAsType(source, R.id.editText_address, "field 'address'", EditText.class);
    target.imageBack = Utils.findRequiredViewAsType(source, R.id.image_back, "field 'imageBack'", ImageView.class);
    target.imageSearch = Utils.findRequiredViewAsType(source, R.id.image_search, "field 'imageSearch'", ImageView.class);
    target.searchLocationListView = Utils.findRequiredViewAsType(source, R.id.lsv_search_location, "field 'searchLocationListView'", PullToRefreshListView.class);
    target.lsvSearchHistoryListView = Utils.findRequiredViewAsType(source, R.id.lsv_search_history, "field 'lsvSearchHistoryListView'", ListView.class);
    target.linearLayoutContainer = Utils.findRequiredViewAsType(source, R.id.linearlayout_container, "field 'linearLayoutContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchLocationActivity target = this.target;
    // A second unbind fails here because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.address = null;
    target.imageBack = null;
    target.imageSearch = null;
    target.searchLocationListView = null;
    target.lsvSearchHistoryListView = null;
    target.linearLayoutContainer = null;
  }
}

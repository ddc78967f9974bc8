/*
 * Binds the six views that SearchHereLocationActivity marks with @BindView: the address field, the
 * back and search icons, the pull-to-refresh suggestion list, the history list and the container.
 * Each view is looked up by id in a root view and cast to the field's declared type. unbind sets
 * every one of those fields back to null, and it can run only once per binding instance.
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

public class SearchHereLocationActivity_ViewBinding implements Unbinder {
  private SearchHereLocationActivity target;

  @UiThread
  public SearchHereLocationActivity_ViewBinding(SearchHereLocationActivity target) {
    // With no root given, the activity window's decor view is searched, so setContentView must
    // already have run. SearchHereLocationActivity calls ButterKnife.bind right after setting its
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchHereLocationActivity_ViewBinding(SearchHereLocationActivity target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing from the layout or the view is not the expected
    // type, naming the field in the message.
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
    SearchHereLocationActivity target = this.target;
    // Clearing target first makes any later unbind call fail with this exception instead of
    // silently clearing the fields twice.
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

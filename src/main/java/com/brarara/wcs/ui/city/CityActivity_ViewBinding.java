/*
 * Fills CityActivity's nine @BindView fields from a root view, by default the window's decor view,
 * so the content view must already be set when it runs. Each lookup fails with an exception naming
 * the field if the id is missing or its view has another type. unbind clears the same fields and
 * can succeed only once.
 */
package com.brarara.wcs.ui.city;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;
import com.brarara.wcs.ui.widget.SideBar;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CityActivity_ViewBinding implements Unbinder {
  private CityActivity target;

  @UiThread
  public CityActivity_ViewBinding(CityActivity target) {
    // Uses the decor view so ids anywhere in the activity's window are found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CityActivity_ViewBinding(CityActivity target, View source) {
    this.target = target;

    // Each call checks both presence and type, so a layout change that drops or retypes a view
    // fails at bind time rather than later at use.
    target.wrapperLinearLayout = Utils.findRequiredViewAsType(source, R.id.wrapper_linearlayout, "field 'wrapperLinearLayout'", LinearLayout.class);
    target.searchEditText = Utils.findRequiredViewAsType(source, R.id.search_edittext, "field 'searchEditText'", EditText.class);
    target.stickyListView = Utils.findRequiredViewAsType(source, R.id.sticky_listview, "field 'stickyListView'", StickyListHeadersListView.class);
    target.showTextView = Utils.findRequiredViewAsType(source, R.id.show_textview, "field 'showTextView'", TextView.class);
    target.sidebar = Utils.findRequiredViewAsType(source, R.id.sidebar, "field 'sidebar'", SideBar.class);
    target.stickyListWrapper = Utils.findRequiredViewAsType(source, R.id.stickylist_wrapper, "field 'stickyListWrapper'", FrameLayout.class);
    target.resultsFrameLayout = Utils.findRequiredViewAsType(source, R.id.results_framelayout, "field 'resultsFrameLayout'", FrameLayout.class);
    target.resultListView = Utils.findRequiredViewAsType(source, R.id.result_listview, "field 'resultListView'", ListView.class);
    target.emptyTextView = Utils.findRequiredViewAsType(source, R.id.empty_textview, "field 'emptyTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CityActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of silently running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wrapperLinearLayout = null;
    target.searchEditText = null;
    target.stickyListView = null;
    target.showTextView = null;
    target.sidebar = null;
    target.stickyListWrapper = null;
    target.resultsFrameLayout = null;
    target.resultListView = null;
    target.emptyTextView = null;
  }
}

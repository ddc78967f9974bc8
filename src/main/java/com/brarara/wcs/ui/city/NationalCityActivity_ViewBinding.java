/*
 * Sets each of the activity's view fields to the view with the matching id under a root view, and
 * sets them back to null in unbind. The one-argument constructor uses the window's decor view as
 * that root. ButterKnife.bind in the activity uses this binding to fill its fields.
 */
package com.brarara.wcs.ui.city;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;
import com.brarara.wcs.ui.widget.SideBar;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class NationalCityActivity_ViewBinding implements Unbinder {

    /**
     * Non-null while the bindings are live; setting it to null marks them as cleared.
     */
    private NationalCityActivity boundActivity;

    @UiThread
    public NationalCityActivity_ViewBinding(NationalCityActivity nationalCityActivity) {
        this(nationalCityActivity, nationalCityActivity.getWindow().getDecorView());
    }

    @UiThread
    public NationalCityActivity_ViewBinding(NationalCityActivity nationalCityActivity, View view) {
        this.boundActivity = nationalCityActivity;
        // findRequiredViewAsType throws with the quoted field description if the id is missing or
        // the view has another type, so both layouts must provide each of these views.
        nationalCityActivity.searchEditText = Utils.findRequiredViewAsType(view, R.id.search_edittext, "field 'searchEditText'", EditText.class);
        nationalCityActivity.stickyListView = Utils.findRequiredViewAsType(view, R.id.sticky_listview, "field 'stickyListView'", StickyListHeadersListView.class);
        nationalCityActivity.resultsFrameLayout = Utils.findRequiredViewAsType(view, R.id.results_framelayout, "field 'resultsFrameLayout'", FrameLayout.class);
        nationalCityActivity.stickyListWrapper = Utils.findRequiredViewAsType(view, R.id.stickylist_wrapper, "field 'stickyListWrapper'", FrameLayout.class);
        nationalCityActivity.showTextView = Utils.findRequiredViewAsType(view, R.id.show_textview, "field 'showTextView'", TextView.class);
        nationalCityActivity.resultListView = Utils.findRequiredViewAsType(view, R.id.result_listview, "field 'resultListView'", ListView.class);
        nationalCityActivity.emptyTextView = Utils.findRequiredViewAsType(view, R.id.empty_textview, "field 'emptyTextView'", TextView.class);
        nationalCityActivity.sidebar = Utils.findRequiredViewAsType(view, R.id.sidebar, "field 'sidebar'", SideBar.class);
    }

    @Override // butterknife.Unbinder
    @CallSuper
    public void unbind() {
        NationalCityActivity nationalCityActivity = this.boundActivity;
        // unbind may run only once; a second call throws because boundActivity was already set to
        // null.
        if (nationalCityActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.boundActivity = null;
        // Clearing the fields drops the activity's references to the views after unbinding.
        nationalCityActivity.searchEditText = null;
        nationalCityActivity.stickyListView = null;
        nationalCityActivity.resultsFrameLayout = null;
        nationalCityActivity.stickyListWrapper = null;
        nationalCityActivity.showTextView = null;
        nationalCityActivity.resultListView = null;
        nationalCityActivity.emptyTextView = null;
        nationalCityActivity.sidebar = null;
    }
}

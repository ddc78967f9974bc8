/*
 * Connects SearchActivity's annotated fields to their views and drawables, looking each view up by
 * ID in the given root and failing if a required view is absent or has the wrong type. unbind
 * clears the view fields and the stored target, and may run only once.
 */
package com.brarara.wcs.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;

public class SearchActivity_ViewBinding implements Unbinder {
    private SearchActivity targetActivity;

    @UiThread
    public SearchActivity_ViewBinding(SearchActivity target) {
        // Defaults to the activity window's decor view as the search root.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SearchActivity_ViewBinding(SearchActivity target, View source) {
        this.targetActivity = target;
        target.btnNextPage = Utils.findRequiredViewAsType(source, R.id.btn_refresh, "field 'btnNextPage'", ImageButton.class);
        target.grdVKeywords = Utils.findRequiredViewAsType(source, R.id.grdv_keywords, "field 'grdVKeywords'", GridView.class);
        target.layoutHotsearch = Utils.findRequiredViewAsType(source, R.id.layout_hotsearch, "field 'layoutHotsearch'", LinearLayout.class);
        target.layoutKeywords = Utils.findRequiredViewAsType(source, R.id.frmlayout_hot_keywords, "field 'layoutKeywords'", FrameLayout.class);
        target.lsvData = Utils.findRequiredViewAsType(source, R.id.lsv_search_data, "field 'lsvData'", ListView.class);
        target.txtVTitleHistory = Utils.findRequiredViewAsType(source, R.id.txtV_title_history, "field 'txtVTitleHistory'", TextView.class);
        target.btn_deleteHistory = Utils.findRequiredViewAsType(source, R.id.btn_deleteHistory, "field 'btn_deleteHistory'", ImageButton.class);
        // These three fields are typed as plain View, so they are looked up without a type cast
        // check.
        target.layoutSearchHeader = Utils.findRequiredView(source, R.id.searchHeaderLayout, "field 'layoutSearchHeader'");
        target.frontDivider = Utils.findRequiredView(source, R.id.frontDivider, "field 'frontDivider'");
        target.behindDivider = Utils.findRequiredView(source, R.id.behindDivider, "field 'behindDivider'");
        // The drawables are resolved through the root view's context rather than the activity
        // directly.
        Context context = source.getContext();
        target.drawableClear = ContextCompat.getDrawable(context, R.drawable.icon_clear);
        target.drawableLeft = ContextCompat.getDrawable(context, R.drawable.ic_search_normal);
    }

    @Override
    @CallSuper
    public void unbind() {
        SearchActivity target = this.targetActivity;
        // A repeated unbind throws, because the target is nulled on the first call.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.targetActivity = null;

        // Only view fields are reset here; the two drawable fields keep their values.
        target.btnNextPage = null;
        target.grdVKeywords = null;
        target.layoutHotsearch = null;
        target.layoutKeywords = null;
        target.lsvData = null;
        target.txtVTitleHistory = null;
        target.btn_deleteHistory = null;
        target.layoutSearchHeader = null;
        target.frontDivider = null;
        target.behindDivider = null;
    }
}

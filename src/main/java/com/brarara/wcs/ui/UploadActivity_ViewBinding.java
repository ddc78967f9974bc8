/*
 * Fills UploadActivity's pull-to-refresh upload list and data frame from the inflated view, and
 * clears both again on unbind. The constructor must run before unbind, and unbind can run only
 * once.
 */
package com.brarara.wcs.ui;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;

public class UploadActivity_ViewBinding implements Unbinder {
    private UploadActivity target;

    @UiThread
    public UploadActivity_ViewBinding(UploadActivity target, View source) {
        this.target = target;

        target.listViewUpload = Utils.findRequiredViewAsType(source, R.id.pullToRefreshListView_upload, "field 'listViewUpload'", PullToRefreshListView.class);
        target.layoutData = Utils.findRequiredViewAsType(source, R.id.layout_data1, "field 'layoutData'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        UploadActivity target = this.target;
        // A second unbind finds target already null and throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.listViewUpload = null;
        target.layoutData = null;
    }
}

/*
 * Connects ImageBrowserActivity's imgV and layoutParent to R.id.img and R.id.layout_parent,
 * searching the window's decor view by default. Each lookup fails if the view is missing or has a
 * different type. unbind nulls both fields so the activity no longer holds the views, and throws
 * IllegalStateException if called a second time.
 */
package com.brarara.wcs.ui.mine;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;
import com.brarara.wcs.ui.widget.RoundImageView;

public class ImageBrowserActivity_ViewBinding implements Unbinder {
    private ImageBrowserActivity target;

    @UiThread
    public ImageBrowserActivity_ViewBinding(ImageBrowserActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ImageBrowserActivity_ViewBinding(ImageBrowserActivity target, View source) {
        this.target = target;

        target.imgV = Utils.findRequiredViewAsType(source, R.id.img, "field 'imgV'", RoundImageView.class);
        target.layoutParent = Utils.findRequiredViewAsType(source, R.id.layout_parent, "field 'layoutParent'", FrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ImageBrowserActivity target = this.target;
        // Target is nulled before the fields, so a repeated unbind stops at this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imgV = null;
        target.layoutParent = null;
    }
}

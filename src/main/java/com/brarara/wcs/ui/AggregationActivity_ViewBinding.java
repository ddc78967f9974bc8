/*
 * Butter Knife binding for AggregationActivity. On construction it looks up four views by id under
 * a root view and assigns them to the activity's fields: the indicator layout, the add-label
 * button, the pager and the tab indicator. unbind() clears those fields again and can run only
 * once per binding.
 */
package com.brarara.wcs.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;
import com.brarara.wcs.ui.widget.viewpager.indicator.TabPageIndicator;

public class AggregationActivity_ViewBinding implements Unbinder {
  private AggregationActivity target;

  @UiThread
  public AggregationActivity_ViewBinding(AggregationActivity target) {
    // The window's decor view is used as the root, so any id anywhere in the activity's layout can
    // be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AggregationActivity_ViewBinding(AggregationActivity target, View source) {
    this.target = target;

    // Butter Knife's findRequiredViewAsType fails if the id is absent or the view has a different
    // type, so each layout must contain all four ids.
    target.indicatorLayout = Utils.findRequiredViewAsType(source, R.id.indicatorLayout, "field 'indicatorLayout'", RelativeLayout.class);
    target.imgBtnAddLabel = Utils.findRequiredViewAsType(source, R.id.imgBtn_addLabel, "field 'imgBtnAddLabel'", ImageButton.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", TabPageIndicator.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AggregationActivity target = this.target;
    // target is nulled just below, so a second unbind() call ends up here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.indicatorLayout = null;
    target.imgBtnAddLabel = null;
    target.pager = null;
    target.indicator = null;
  }
}

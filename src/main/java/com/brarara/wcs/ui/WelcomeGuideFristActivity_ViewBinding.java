/*
 * Generated ButterKnife binding that assigns tvSkipGuide from a view hierarchy and clears it again
 * on unbind.
 */
package com.brarara.wcs.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;

public class WelcomeGuideFristActivity_ViewBinding implements Unbinder {
  private WelcomeGuideFristActivity target;

  @UiThread
  public WelcomeGuideFristActivity_ViewBinding(WelcomeGuideFristActivity target) {
    // Uses the window's decor view as the search root, so setContentView must have run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WelcomeGuideFristActivity_ViewBinding(WelcomeGuideFristActivity target, View source) {
    this.target = target;

    // Throws if the view is missing or is not a TextView.
    target.tvSkipGuide = Utils.findRequiredViewAsType(source, R.id.tvSkipGuide, "field 'tvSkipGuide'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WelcomeGuideFristActivity target = this.target;
    // A second unbind throws, since target is set to null on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSkipGuide = null;
  }
}

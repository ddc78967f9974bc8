/*
 * Binds BadgeActivity's two list views by id, searching the window decor view or a given view, and
 * fails through ButterKnife's Utils if either view is missing or is not a ListView. unbind()
 * clears both fields and the target.
 */
package com.brarara.wcs.ui.mine;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;

public class BadgeActivity_ViewBinding implements Unbinder {
  private BadgeActivity target;

  @UiThread
  public BadgeActivity_ViewBinding(BadgeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BadgeActivity_ViewBinding(BadgeActivity target, View source) {
    this.target = target;

    target.listView_get = Utils.findRequiredViewAsType(source, R.id.badge_listview_get, "field 'listView_get'", ListView.class);
    target.listView_no = Utils.findRequiredViewAsType(source, R.id.badge_listview_no, "field 'listView_no'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BadgeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Set to null before the fields are cleared, so a second unbind hits the check above and
    // throws.
    this.target = null;

    target.listView_get = null;
    target.listView_no = null;
  }
}

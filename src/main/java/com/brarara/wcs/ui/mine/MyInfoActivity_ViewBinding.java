/*
 * Binds MyInfoActivity's list and frame fields to the views with ids lv_userInfo and layoutFrm.
 * The one-argument constructor searches the window's decor view for them. unbind nulls both fields
 * and the target, and a second unbind throws IllegalStateException.
 */
package com.brarara.wcs.ui.mine;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;

public class MyInfoActivity_ViewBinding implements Unbinder {
  private MyInfoActivity target;

  @UiThread
  public MyInfoActivity_ViewBinding(MyInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyInfoActivity_ViewBinding(MyInfoActivity target, View source) {
    this.target = target;

    target.lvUserInfo = Utils.findRequiredViewAsType(source, R.id.lv_userInfo, "field 'lvUserInfo'", ListView.class);
    target.layoutFrm = Utils.findRequiredViewAsType(source, R.id.layoutFrm, "field 'layoutFrm'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvUserInfo = null;
    target.layoutFrm = null;
  }
}

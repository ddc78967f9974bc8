/*
 * Fills three ImageView fields of MainActivity by id, searching the window's decor view unless a
 * root is passed; a missing or mistyped view throws. unbind nulls the same three fields. A second
 * call throws IllegalStateException, because the target was already cleared.
 */
package com.brarara.wcs.ui;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.imgVLock = Utils.findRequiredViewAsType(source, R.id.mine_lock, "field 'imgVLock'", ImageView.class);
    target.settingsTip = Utils.findRequiredViewAsType(source, R.id.settings_tip, "field 'settingsTip'", ImageView.class);
    target.mineTip = Utils.findRequiredViewAsType(source, R.id.mine_tip, "field 'mineTip'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgVLock = null;
    target.settingsTip = null;
    target.mineTip = null;
  }
}

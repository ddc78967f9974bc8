/*
 * Binds InviteActivity's platform grid, save label and QR image by layout ID, and loads its title
 * array from resources.
 */
package com.brarara.wcs.ui;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;

public class InviteActivity_ViewBinding implements Unbinder {
  private InviteActivity targetActivity;

  @UiThread
  public InviteActivity_ViewBinding(InviteActivity target) {
    // The decor view serves as the lookup root when none is given.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InviteActivity_ViewBinding(InviteActivity target, View source) {
    this.targetActivity = target;

    target.grdVPlatforms = Utils.findRequiredViewAsType(source, R.id.grdV_platforms, "field 'grdVPlatforms'", GridView.class);
    target.txtVSaveQRcode = Utils.findRequiredViewAsType(source, R.id.txtV_save_qrcode, "field 'txtVSaveQRcode'", TextView.class);
    target.imgVQRcode = Utils.findRequiredViewAsType(source, R.id.imgV_qrcode, "field 'imgVQRcode'", ImageView.class);
    // titleArr is read from the source view's resources, so it is filled at bind time, before the
    // activity's getData() runs.
    target.titleArr = source.getContext().getResources().getStringArray(R.array.array_invite_title);
  }

  @Override
  @CallSuper
  public void unbind() {
    InviteActivity target = this.targetActivity;
    // Throws on a second call; unbind nulls the three views but leaves titleArr as loaded.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.targetActivity = null;

    target.grdVPlatforms = null;
    target.txtVSaveQRcode = null;
    target.imgVQRcode = null;
  }
}

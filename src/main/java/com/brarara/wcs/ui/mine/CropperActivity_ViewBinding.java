/*
 * Assigns CropperActivity's four view fields from views looked up by id, and clears them again on
 * unbind. The one-argument constructor searches the activity's decor view. ButterKnife's
 * findRequiredViewAsType throws if a view is missing or has the wrong type.
 */
package com.brarara.wcs.ui.mine;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.edmodo.cropper.CropImageView;
import com.brarara.wcs.R;

public class CropperActivity_ViewBinding implements Unbinder {
  private CropperActivity target;

  @UiThread
  public CropperActivity_ViewBinding(CropperActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CropperActivity_ViewBinding(CropperActivity target, View source) {
    this.target = target;

    target.cropImgView = Utils.findRequiredViewAsType(source, R.id.CropImageView, "field 'cropImgView'", CropImageView.class);
    target.btnSave = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'btnSave'", Button.class);
    target.btnCancle = Utils.findRequiredViewAsType(source, R.id.btn_cancle, "field 'btnCancle'", Button.class);
    target.imgBtnRotate = Utils.findRequiredViewAsType(source, R.id.imgBtn_rotate, "field 'imgBtnRotate'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CropperActivity target = this.target;
    // Clearing target first means unbind works once; a second call finds null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cropImgView = null;
    target.btnSave = null;
    target.btnCancle = null;
    target.imgBtnRotate = null;
  }
}

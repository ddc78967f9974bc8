/*
 * Binds the views of MessageSettingActivity's layout to the activity's fields and clears them
 * again. The constructor looks each view up by id under one source view and stores it in a field
 * of the target. unbind sets those same eighteen fields back to null and drops the target
 * reference, so unbind works once per binding. Calls belong on the UI thread, and the layout must
 * already be attached to the source when the constructor runs.
 */
package com.brarara.wcs.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;
import com.brarara.wcs.ui.widget.WordWrapView;

public class MessageSettingActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity between binding and unbind, and is null afterwards, which is how unbind
   * detects a second call.
   */
  private MessageSettingActivity target;

  /**
   * Uses the window's decor view as the root for lookups, so the activity's content view must be
   * set before this runs or every required lookup fails.
   */
  @UiThread
  public MessageSettingActivity_ViewBinding(MessageSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MessageSettingActivity_ViewBinding(MessageSettingActivity target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException when the id is missing under source or the view is
    // not of the given class, and the quoted field text goes into that message. A failure on any
    // line stops the rest, so the fields after it stay unassigned.
    target.imageViewPickTime = Utils.findRequiredViewAsType(source, R.id.imageView_time, "field 'imageViewPickTime'", ImageView.class);
    target.toggleButtonFree = Utils.findRequiredViewAsType(source, R.id.togglebtn_free, "field 'toggleButtonFree'", ToggleButton.class);
    target.toggleBtnWeiXin = Utils.findRequiredViewAsType(source, R.id.togglebtn_weixin, "field 'toggleBtnWeiXin'", ToggleButton.class);
    target.toggleBtnOffline = Utils.findRequiredViewAsType(source, R.id.togglebtn_offline, "field 'toggleBtnOffline'", ToggleButton.class);
    target.toggleBtnLocation = Utils.findRequiredViewAsType(source, R.id.togglebtn_location, "field 'toggleBtnLocation'", ToggleButton.class);
    target.textViewTel = Utils.findRequiredViewAsType(source, R.id.textView_tel, "field 'textViewTel'", TextView.class);
    target.textViewDone = Utils.findRequiredViewAsType(source, R.id.textView_done, "field 'textViewDone'", TextView.class);
    target.imageViewEdit = Utils.findRequiredViewAsType(source, R.id.imageView_edit, "field 'imageViewEdit'", ImageView.class);
    target.editTextTel = Utils.findRequiredViewAsType(source, R.id.edittext_tel, "field 'editTextTel'", EditText.class);
    target.layoutTime = Utils.findRequiredViewAsType(source, R.id.layout_time, "field 'layoutTime'", LinearLayout.class);
    target.layoutDistance = Utils.findRequiredViewAsType(source, R.id.layout_distance, "field 'layoutDistance'", WordWrapView.class);
    target.layoutContaine = Utils.findRequiredViewAsType(source, R.id.containe, "field 'layoutContaine'", RelativeLayout.class);
    target.layoutModifyTel = Utils.findRequiredViewAsType(source, R.id.layout_modifytel, "field 'layoutModifyTel'", RelativeLayout.class);
    target.relative = Utils.findRequiredViewAsType(source, R.id.relative, "field 'relative'", RelativeLayout.class);
    target.cbMsg = Utils.findRequiredViewAsType(source, R.id.cb_msg, "field 'cbMsg'", CheckBox.class);
    target.cbMsg1 = Utils.findRequiredViewAsType(source, R.id.cb_msg1, "field 'cbMsg1'", CheckBox.class);
    target.cbMsg2 = Utils.findRequiredViewAsType(source, R.id.cb_msg2, "field 'cbMsg2'", CheckBox.class);
    target.cbMsg3 = Utils.findRequiredViewAsType(source, R.id.cb_msg3, "field 'cbMsg3'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies the target to a local before clearing the field, so the null check and the field
    // resets use the same reference. Because of @CallSuper, an override must still reach this
    // body.
    MessageSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageViewPickTime = null;
    target.toggleButtonFree = null;
    target.toggleBtnWeiXin = null;
    target.toggleBtnOffline = null;
    target.toggleBtnLocation = null;
    target.textViewTel = null;
    target.textViewDone = null;
    target.imageViewEdit = null;
    target.editTextTel = null;
    target.layoutTime = null;
    target.layoutDistance = null;
    target.layoutContaine = null;
    target.layoutModifyTel = null;
    target.relative = null;
    target.cbMsg = null;
    target.cbMsg1 = null;
    target.cbMsg2 = null;
    target.cbMsg3 = null;
  }
}

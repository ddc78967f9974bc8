/*
 * Fills each view field of ModifyCellphoneActivity by looking up its resource id under a root
 * view, and later clears those fields again. The one-argument constructor uses the activity
 * window's decor view as the root. unbind can run once; it nulls the stored activity first, then
 * all fifteen view fields.
 */
package com.brarara.wcs.ui.account;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;
import com.brarara.wcs.ui.widget.CleanEditText;

public class ModifyCellphoneActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled; unbind sets it to null, which marks the binding as cleared.
   */
  private ModifyCellphoneActivity target;

  @UiThread
  public ModifyCellphoneActivity_ViewBinding(ModifyCellphoneActivity target) {
    // Searches the whole window content by using the decor view as the root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ModifyCellphoneActivity_ViewBinding(ModifyCellphoneActivity target, View source) {
    // Each lookup throws if the id is absent under source or the view is not of the requested
    // class; the quoted field text names the field in that error.
    this.target = target;

    target.oldPhoneEdit = Utils.findRequiredViewAsType(source, R.id.edt_old_phone, "field 'oldPhoneEdit'", CleanEditText.class);
    target.oldCodeEdit = Utils.findRequiredViewAsType(source, R.id.edt_old_code, "field 'oldCodeEdit'", CleanEditText.class);
    target.getCodeButton1 = Utils.findRequiredViewAsType(source, R.id.btn_get_verify1, "field 'getCodeButton1'", Button.class);
    target.oldHintText = Utils.findRequiredViewAsType(source, R.id.textView_hint_old, "field 'oldHintText'", TextView.class);
    target.checkNextButton = Utils.findRequiredViewAsType(source, R.id.btn_check_next, "field 'checkNextButton'", Button.class);
    target.oldLayout = Utils.findRequiredViewAsType(source, R.id.layout_content, "field 'oldLayout'", LinearLayout.class);
    target.newPhoneEdit = Utils.findRequiredViewAsType(source, R.id.edt_new_phone, "field 'newPhoneEdit'", CleanEditText.class);
    target.newCodeEdit = Utils.findRequiredViewAsType(source, R.id.edt_new_code, "field 'newCodeEdit'", CleanEditText.class);
    target.getCodeButton2 = Utils.findRequiredViewAsType(source, R.id.btn_get_verify2, "field 'getCodeButton2'", Button.class);
    target.saveButton = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'saveButton'", Button.class);
    target.newHintText = Utils.findRequiredViewAsType(source, R.id.textView_hint_new, "field 'newHintText'", TextView.class);
    target.newLayout = Utils.findRequiredViewAsType(source, R.id.layout_save, "field 'newLayout'", LinearLayout.class);
    target.layoutCode = Utils.findRequiredViewAsType(source, R.id.layout_countrycode, "field 'layoutCode'", LinearLayout.class);
    target.flagImageView = Utils.findRequiredViewAsType(source, R.id.imageView_flag, "field 'flagImageView'", ImageView.class);
    target.codeTextView = Utils.findRequiredViewAsType(source, R.id.textView_code, "field 'codeTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ModifyCellphoneActivity target = this.target;
    // A null target means unbind already ran, so a second call fails instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the binding is marked spent even though the local copy is
    // still used below.
    this.target = null;

    // Drops every view reference so the activity no longer holds its views after unbinding.
    target.oldPhoneEdit = null;
    target.oldCodeEdit = null;
    target.getCodeButton1 = null;
    target.oldHintText = null;
    target.checkNextButton = null;
    target.oldLayout = null;
    target.newPhoneEdit = null;
    target.newCodeEdit = null;
    target.getCodeButton2 = null;
    target.saveButton = null;
    target.newHintText = null;
    target.newLayout = null;
    target.layoutCode = null;
    target.flagImageView = null;
    target.codeTextView = null;
  }
}

/*
 * Fills the activity's bound fields by looking up each id in a source view, and loads the clear
 * drawable from that view's context; unbind releases the view fields. A second unbind on the same
 * instance fails.
 */
package com.brarara.wcs.ui.account;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;

public class UpdateCellphoneActivity_ViewBinding implements Unbinder {
  private UpdateCellphoneActivity activity;

  @UiThread
  public UpdateCellphoneActivity_ViewBinding(UpdateCellphoneActivity activity) {
    // Uses the window's decor view as the default source, so the activity's layout must already be
    // set.
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public UpdateCellphoneActivity_ViewBinding(UpdateCellphoneActivity activity, View source) {
    this.activity = activity;

    // A missing id, or a view of another type, fails here, and the quoted field name appears in
    // the error.
    activity.txtVTitle = Utils.findRequiredViewAsType(source, R.id.txtV_title, "field 'txtVTitle'", TextView.class);
    activity.edtCellphone = Utils.findRequiredViewAsType(source, R.id.edt_cellphone, "field 'edtCellphone'", EditText.class);
    activity.edtCode = Utils.findRequiredViewAsType(source, R.id.edt_code, "field 'edtCode'", EditText.class);
    activity.btnGetCode = Utils.findRequiredViewAsType(source, R.id.btn_get_verify, "field 'btnGetCode'", Button.class);
    activity.layoutContent = Utils.findRequiredViewAsType(source, R.id.layout_content, "field 'layoutContent'", LinearLayout.class);
    activity.btnCheck = Utils.findRequiredViewAsType(source, R.id.btn_check, "field 'btnCheck'", Button.class);
    activity.txtVsuc = Utils.findRequiredViewAsType(source, R.id.txtV_suc, "field 'txtVsuc'", TextView.class);

    // drawableClear is a resource load rather than a view lookup, and unbind leaves it set.
    activity.drawableClear = ContextCompat.getDrawable(source.getContext(), R.drawable.ic_clear_black);
  }

  @Override
  @CallSuper
  public void unbind() {
    UpdateCellphoneActivity activity = this.activity;
    if (activity == null) {
      // The activity reference is cleared first, so a second unbind lands here.
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.activity = null;

    activity.txtVTitle = null;
    activity.edtCellphone = null;
    activity.edtCode = null;
    activity.btnGetCode = null;
    activity.layoutContent = null;
    activity.btnCheck = null;
    activity.txtVsuc = null;
  }
}

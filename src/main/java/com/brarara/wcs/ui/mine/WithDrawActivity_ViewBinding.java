/*
 * Fills the ten view fields of WithDrawActivity by id from a source view, and unbind sets them
 * back to null. The one-argument constructor searches the activity window's decor view. Every
 * lookup is required and type-checked, so a missing or mistyped view fails right away with the
 * description string naming the field.
 */
package com.brarara.wcs.ui.mine;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;
import com.brarara.wcs.ui.widget.CleanEditText;

public class WithDrawActivity_ViewBinding implements Unbinder {
  private WithDrawActivity target;

  @UiThread
  public WithDrawActivity_ViewBinding(WithDrawActivity target) {
    // Uses the decor view, so the activity's content must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WithDrawActivity_ViewBinding(WithDrawActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view has a different class; the
    // quoted text names the field in that error.
    target.textViewBalance = Utils.findRequiredViewAsType(source, R.id.textview_balance, "field 'textViewBalance'", TextView.class);
    target.textviewMoneySy = Utils.findRequiredViewAsType(source, R.id.textview_balance1, "field 'textviewMoneySy'", TextView.class);
    target.imageViewWithdraw = Utils.findRequiredViewAsType(source, R.id.imageView_withdraw, "field 'imageViewWithdraw'", ImageView.class);
    target.textViewMessage = Utils.findRequiredViewAsType(source, R.id.textView_message, "field 'textViewMessage'", TextView.class);
    target.editTextMoney = Utils.findRequiredViewAsType(source, R.id.edittext_money, "field 'editTextMoney'", CleanEditText.class);
    target.textViewLeftMoney = Utils.findRequiredViewAsType(source, R.id.textview_leftmoney, "field 'textViewLeftMoney'", TextView.class);
    target.withdrawBtn = Utils.findRequiredViewAsType(source, R.id.withdrawBtn, "field 'withdrawBtn'", Button.class);
    target.textViewDeclare = Utils.findRequiredViewAsType(source, R.id.textView_declare, "field 'textViewDeclare'", TextView.class);
    target.textViewContractPreview = Utils.findRequiredViewAsType(source, R.id.contract_preview, "field 'textViewContractPreview'", TextView.class);
    target.textViewContractCancel = Utils.findRequiredViewAsType(source, R.id.contract_cancel, "field 'textViewContractCancel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WithDrawActivity target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewBalance = null;
    target.textviewMoneySy = null;
    target.imageViewWithdraw = null;
    target.textViewMessage = null;
    target.editTextMoney = null;
    target.textViewLeftMoney = null;
    target.withdrawBtn = null;
    target.textViewDeclare = null;
    target.textViewContractPreview = null;
    target.textViewContractCancel = null;
  }
}

/*
 * Assigns CustomerInfoActivity's fields from a layout and its resources. The constructor looks up
 * eighteen views by id in the source view, casting each one to the field's type. It then reads a
 * string array and a string from the resources of the source's context. unbind nulls the eighteen
 * view fields and can run only once.
 */
package com.brarara.wcs.ui.mine;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;
import com.brarara.wcs.ui.widget.RoundImageView;

public class CustomerInfoActivity_ViewBinding implements Unbinder {
  private CustomerInfoActivity target;

  @UiThread
  public CustomerInfoActivity_ViewBinding(CustomerInfoActivity target) {
    // The decor view contains the whole content layout, so every id below is searched for in the
    // activity's window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CustomerInfoActivity_ViewBinding(CustomerInfoActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is not of the given class, so a layout
    // without any one of these ids fails the binding.
    target.layoutHeadImg = Utils.findRequiredViewAsType(source, R.id.layout_headimg, "field 'layoutHeadImg'", RelativeLayout.class);
    target.imgHead = Utils.findRequiredViewAsType(source, R.id.imgV_headimg, "field 'imgHead'", RoundImageView.class);
    target.btnLogout = Utils.findRequiredViewAsType(source, R.id.btn_logout, "field 'btnLogout'", Button.class);
    // This field is bound to the id txtV_username2.
    target.txtVUserName = Utils.findRequiredViewAsType(source, R.id.txtV_username2, "field 'txtVUserName'", TextView.class);
    target.txtVCellPhone = Utils.findRequiredViewAsType(source, R.id.txtV_cellphone, "field 'txtVCellPhone'", TextView.class);
    target.layoutUsername = Utils.findRequiredViewAsType(source, R.id.layout_username, "field 'layoutUsername'", RelativeLayout.class);
    target.layoutAlipay = Utils.findRequiredViewAsType(source, R.id.layout_alipay, "field 'layoutAlipay'", RelativeLayout.class);
    target.layoutLogout = Utils.findRequiredViewAsType(source, R.id.layout_logout, "field 'layoutLogout'", RelativeLayout.class);
    target.layoutModifyPsw = Utils.findRequiredViewAsType(source, R.id.layout_psw, "field 'layoutModifyPsw'", RelativeLayout.class);
    target.layoutIcons = Utils.findRequiredViewAsType(source, R.id.layout_icons, "field 'layoutIcons'", LinearLayout.class);
    target.txtVDetailInfo = Utils.findRequiredViewAsType(source, R.id.txtV_subtitle_detailinfo, "field 'txtVDetailInfo'", TextView.class);
    // txtInfoAlipay takes the view with the id txtV_detailinfo_title, and txtAlipayName takes
    // txtV_alipay.
    target.txtInfoAlipay = Utils.findRequiredViewAsType(source, R.id.txtV_detailinfo_title, "field 'txtInfoAlipay'", TextView.class);
    target.txtAlipayName = Utils.findRequiredViewAsType(source, R.id.txtV_alipay, "field 'txtAlipayName'", TextView.class);
    target.layoutDetailInfo = Utils.findRequiredViewAsType(source, R.id.layout_detailinfo, "field 'layoutDetailInfo'", RelativeLayout.class);
    target.layoutCellphone = Utils.findRequiredViewAsType(source, R.id.layout_cellphone, "field 'layoutCellphone'", RelativeLayout.class);
    target.cancelCustomer = Utils.findRequiredViewAsType(source, R.id.cancel_customer, "field 'cancelCustomer'", TextView.class);
    target.layoutCellphoneBind = Utils.findRequiredViewAsType(source, R.id.layout_cellphone_bind, "field 'layoutCellphoneBind'", RelativeLayout.class);
    target.txtVCellPhoneBind = Utils.findRequiredViewAsType(source, R.id.txtV_cellphone_bind, "field 'txtVCellPhoneBind'", TextView.class);

    // These resource values are read once here, so they reflect the configuration that is current
    // when the binding is made.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.selectPicArr = res.getStringArray(R.array.userinfo_getHeadImg);
    target.selectPic = res.getString(R.string.userinfo_selectPic);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomerInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before clearing the fields makes a repeat call hit the exception above.
    this.target = null;

    // Only view fields are cleared; selectPicArr and selectPic keep their values after unbind.
    target.layoutHeadImg = null;
    target.imgHead = null;
    target.btnLogout = null;
    target.txtVUserName = null;
    target.txtVCellPhone = null;
    target.layoutUsername = null;
    target.layoutAlipay = null;
    target.layoutLogout = null;
    target.layoutModifyPsw = null;
    target.layoutIcons = null;
    target.txtVDetailInfo = null;
    target.txtInfoAlipay = null;
    target.txtAlipayName = null;
    target.layoutDetailInfo = null;
    target.layoutCellphone = null;
    target.cancelCustomer = null;
    target.layoutCellphoneBind = null;
    target.txtVCellPhoneBind = null;
  }
}

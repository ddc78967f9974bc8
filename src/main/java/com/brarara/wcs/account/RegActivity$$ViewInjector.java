/*
 * Binds the registration screen's widgets into RegActivity's fields and clears them again. inject
 * looks up each layout id through the finder and casts the view to the type of the matching field.
 * reset sets that same set of 24 fields back to null. RegActivity calls ButterKnife.inject(this)
 * right after setContentView, which is how these lookups run against the inflated register_view
 * layout.
 */
package com.brarara.wcs.account;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brarara.wcs.R;

public class RegActivity$$ViewInjector {
  /**
   * Each findRequiredView call fails with an error rather than returning null when the id is
   * absent from source, and its quoted text names the field in that error. Each cast fails if the
   * layout puts a different widget type behind the id. The target's fields are filled in layout-id
   * order, so a missing view stops injection partway through the list.
   */
  public static void inject(ButterKnife.Finder finder, final com.brarara.wcs.account.RegActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_regTip, "field 'tv_regTip'");
    target.tv_regTip = (TextView) view;
    view = finder.findRequiredView(source, R.id.first_iv, "field 'iv_first'");
    target.iv_first = (ImageView) view;
    view = finder.findRequiredView(source, R.id.second_iv, "field 'iv_second'");
    target.iv_second = (ImageView) view;
    view = finder.findRequiredView(source, R.id.third_iv, "field 'iv_third'");
    target.iv_third = (ImageView) view;
    view = finder.findRequiredView(source, R.id.first_tv, "field 'tv_first'");
    target.tv_first = (TextView) view;
    view = finder.findRequiredView(source, R.id.second_tv, "field 'tv_second'");
    target.tv_second = (TextView) view;
    view = finder.findRequiredView(source, R.id.third_tv, "field 'tv_third'");
    target.tv_third = (TextView) view;
    view = finder.findRequiredView(source, R.id.txt_tip_invite, "field 'txt_tip_invite'");
    target.txt_tip_invite = (TextView) view;
    view = finder.findRequiredView(source, R.id.txt_warning, "field 'txt_warning'");
    target.txt_warning = (TextView) view;
    view = finder.findRequiredView(source, R.id.txt_hide_invite, "field 'txt_hide_invite'");
    target.txt_hide_invite = (TextView) view;
    view = finder.findRequiredView(source, R.id.layout_et_invite, "field 'layout_et_invite'");
    target.layout_et_invite = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.et_input, "field 'et_input'");
    target.et_input = (EditText) view;
    // The layout id is spelled with a capital letter, but it fills the lowercase field btn.
    view = finder.findRequiredView(source, R.id.Btn, "field 'btn'");
    target.btn = (Button) view;
    view = finder.findRequiredView(source, R.id.layout_invite_code, "field 'layout_invite_code'");
    target.layout_invite_code = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tv_invite_code, "field 'tv_invite_code'");
    target.tv_invite_code = (TextView) view;
    view = finder.findRequiredView(source, R.id.et_invite_code, "field 'et_invite_code'");
    target.et_invite_code = (EditText) view;
    view = finder.findRequiredView(source, R.id.btn_invite_code, "field 'btn_invite_code'");
    target.btn_invite_code = (Button) view;
    view = finder.findRequiredView(source, R.id.layout_et, "field 'layout_et'");
    target.layout_et = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.layout_btn, "field 'layout_btn'");
    target.layout_btn = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.layout_nav, "field 'layout_nav'");
    target.layout_nav = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.cb_reg_agree, "field 'cb_reg_agree'");
    target.cb_reg_agree = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.tv_agreement_click, "field 'tv_agreement_click'");
    target.tv_agreement_click = (TextView) view;
    // loaderView keeps the plain View type, so this view is never cast and any widget class under
    // this id is accepted.
    view = finder.findRequiredView(source, R.id.loader_wheel, "field 'loaderView'");
    target.loaderView = view;
    view = finder.findRequiredView(source, R.id.progressBarText, "field 'progressText'");
    target.progressText = (TextView) view;
  }

  /**
   * Nulls the same 24 fields that inject assigns, so the target no longer holds references to the
   * old view tree. Any later use of a field before a fresh inject would see null.
   */
  public static void reset(com.brarara.wcs.account.RegActivity target) {
    target.tv_regTip = null;
    target.iv_first = null;
    target.iv_second = null;
    target.iv_third = null;
    target.tv_first = null;
    target.tv_second = null;
    target.tv_third = null;
    target.txt_tip_invite = null;
    target.txt_warning = null;
    target.txt_hide_invite = null;
    target.layout_et_invite = null;
    target.et_input = null;
    target.btn = null;
    target.layout_invite_code = null;
    target.tv_invite_code = null;
    target.et_invite_code = null;
    target.btn_invite_code = null;
    target.layout_et = null;
    target.layout_btn = null;
    target.layout_nav = null;
    target.cb_reg_agree = null;
    target.tv_agreement_click = null;
    target.loaderView = null;
    target.progressText = null;
  }
}

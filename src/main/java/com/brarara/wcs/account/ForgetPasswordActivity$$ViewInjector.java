/*
 * Binds four views from ForgetPasswordActivity's layout to its package-visible fields through
 * ButterKnife's Finder; reset sets the same fields back to null.
 */
package com.brarara.wcs.account;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.brarara.wcs.R;

public class ForgetPasswordActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.brarara.wcs.account.ForgetPasswordActivity target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from source, and the quoted text names the
    // field in that error.
    view = finder.findRequiredView(source, R.id.et_mobile, "field 'et_mobile'");
    target.et_mobile = (EditText) view;
    view = finder.findRequiredView(source, R.id.btn_get_verify, "field 'btn_get_verify'");
    target.btn_get_verify = (Button) view;
    view = finder.findRequiredView(source, R.id.et_verifycode, "field 'et_verifycode'");
    target.et_verifycode = (EditText) view;
    view = finder.findRequiredView(source, R.id.btn_login, "field 'btn_login'");
    target.btn_login = (Button) view;
  }

  public static void reset(com.brarara.wcs.account.ForgetPasswordActivity target) {
    target.et_mobile = null;
    target.btn_get_verify = null;
    target.et_verifycode = null;
    target.btn_login = null;
  }
}

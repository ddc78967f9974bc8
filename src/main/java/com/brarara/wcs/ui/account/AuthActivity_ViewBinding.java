/*
 * Binds eight views of an AuthActivity layout into that activity's fields and releases them again.
 * The one-argument constructor searches the activity's window decor view, while the two-argument
 * one searches whatever root it is given. unbind works once only: it clears its stored target
 * first, so a second call throws, and then nulls every bound field.
 */
package com.brarara.wcs.ui.account;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;

public class AuthActivity_ViewBinding implements Unbinder {
  private AuthActivity target;

  @UiThread
  public AuthActivity_ViewBinding(AuthActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AuthActivity_ViewBinding(AuthActivity target, View source) {
    this.target = target;

    // The four layout fields take plain View lookups, so any view class with these ids satisfies
    // them; a missing id throws, naming the field.
    target.layoutSinaWeibo = Utils.findRequiredView(source, R.id.layoutSinaWeibo, "field 'layoutSinaWeibo'");
    target.layoutTecentWeibo = Utils.findRequiredView(source, R.id.layoutTecentWeibo, "field 'layoutTecentWeibo'");
    target.layoutQQzone = Utils.findRequiredView(source, R.id.layoutQQzone, "field 'layoutQQzone'");
    target.layoutRenren = Utils.findRequiredView(source, R.id.layoutRenren, "field 'layoutRenren'");
    // The name fields are checked against TextView, so a view of another class under these ids
    // throws here instead of failing later on a cast.
    target.tvWeiboUserName = Utils.findRequiredViewAsType(source, R.id.tvWeiboUserName, "field 'tvWeiboUserName'", TextView.class);
    target.tvTecentWeiboUserName = Utils.findRequiredViewAsType(source, R.id.tvTecentWeiboUserName, "field 'tvTecentWeiboUserName'", TextView.class);
    target.tvQQzoneUserName = Utils.findRequiredViewAsType(source, R.id.tvQQzoneUserName, "field 'tvQQzoneUserName'", TextView.class);
    target.tvRenrenUserName = Utils.findRequiredViewAsType(source, R.id.tvRenrenUserName, "field 'tvRenrenUserName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AuthActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutSinaWeibo = null;
    target.layoutTecentWeibo = null;
    target.layoutQQzone = null;
    target.layoutRenren = null;
    target.tvWeiboUserName = null;
    target.tvTecentWeiboUserName = null;
    target.tvQQzoneUserName = null;
    target.tvRenrenUserName = null;
  }
}

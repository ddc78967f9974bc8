/*
 * Fills a ToolActivity's view fields from its layout through ButterKnife lookups and nulls them
 * again in unbind(), which may be called only once. Each lookup fails with an exception naming the
 * field if its id is absent or, for the typed lookups, if the view found is of another class.
 */
package com.brarara.wcs.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;

public class ToolActivity_ViewBinding implements Unbinder {
  private ToolActivity target;

  @UiThread
  public ToolActivity_ViewBinding(ToolActivity target) {
    // Searches from the decor view, so the activity's content view must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ToolActivity_ViewBinding(ToolActivity target, View source) {
    this.target = target;

    // uploadLogTextView is looked up without a type check, so whatever View sits under
    // upload_log_textview is accepted.
    target.uploadLogTextView = Utils.findRequiredView(source, R.id.upload_log_textview, "field 'uploadLogTextView'");
    target.button = Utils.findRequiredViewAsType(source, R.id.button, "field 'button'", Button.class);
    target.button_temp = Utils.findRequiredViewAsType(source, R.id.button_temp, "field 'button_temp'", Button.class);
    target.button_offline = Utils.findRequiredViewAsType(source, R.id.button_offline, "field 'button_offline'", Button.class);
    target.button_answer = Utils.findRequiredViewAsType(source, R.id.button_answer, "field 'button_answer'", Button.class);
    target.button_wcs = Utils.findRequiredViewAsType(source, R.id.button_wcs, "field 'button_wcs'", Button.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", TextView.class);
    target.editText = Utils.findRequiredViewAsType(source, R.id.editText, "field 'editText'", EditText.class);
    target.editText1 = Utils.findRequiredViewAsType(source, R.id.editText1, "field 'editText1'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ToolActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes a repeated unbind fail with the exception above.
    this.target = null;

    target.uploadLogTextView = null;
    target.button = null;
    target.button_temp = null;
    target.button_offline = null;
    target.button_answer = null;
    target.button_wcs = null;
    target.textView = null;
    target.editText = null;
    target.editText1 = null;
  }
}

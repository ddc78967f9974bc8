/*
 * Binds the settings activity's seven view fields to views found by id under a source view, and
 * sets them back to null on unbind. The one-argument constructor uses the window's decor view as
 * the source, so it needs the content view to be set first.
 */
package com.brarara.wcs.ui.lite;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;
import com.brarara.wcs.ui.widget.UpdateProgress;

public class LiteSettingActivity_ViewBinding implements Unbinder {
  private LiteSettingActivity target;

  @UiThread
  public LiteSettingActivity_ViewBinding(LiteSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LiteSettingActivity_ViewBinding(LiteSettingActivity target, View source) {
    this.target = target;

    // Each lookup is required: Butterknife throws when the id is absent or the view has another
    // type, naming the field in the message.
    target.txtVClearCache = Utils.findRequiredViewAsType(source, R.id.txtV_setting_clear_cache, "field 'txtVClearCache'", TextView.class);
    target.txtVCacheSize = Utils.findRequiredViewAsType(source, R.id.txtV_cacheSize, "field 'txtVCacheSize'", TextView.class);
    target.layoutCheckData = Utils.findRequiredViewAsType(source, R.id.layout_setting_check_data, "field 'layoutCheckData'", RelativeLayout.class);
    target.txtVTipVersion = Utils.findRequiredViewAsType(source, R.id.txtV_tip_version, "field 'txtVTipVersion'", TextView.class);
    target.txtVNewData = Utils.findRequiredViewAsType(source, R.id.txtV_newData, "field 'txtVNewData'", TextView.class);
    target.txtVersionProgress = Utils.findRequiredViewAsType(source, R.id.txtV_version_progress, "field 'txtVersionProgress'", TextView.class);
    target.pgsBar = Utils.findRequiredViewAsType(source, R.id.pgsBar, "field 'pgsBar'", UpdateProgress.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LiteSettingActivity target = this.target;
    // A second unbind throws, because the first call clears target before nulling the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtVClearCache = null;
    target.txtVCacheSize = null;
    target.layoutCheckData = null;
    target.txtVTipVersion = null;
    target.txtVNewData = null;
    target.txtVersionProgress = null;
    target.pgsBar = null;
  }
}

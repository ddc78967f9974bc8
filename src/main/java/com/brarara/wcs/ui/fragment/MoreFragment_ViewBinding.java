/*
 * Connects a MoreFragment's view fields to the views inside an inflated layout and later
 * disconnects them. The constructor looks up each view by resource ID under the given source view,
 * checks it against the field's type and stores it on the fragment. unbind sets the same fields
 * back to null and drops the held fragment reference. Because that reference is the only state
 * shared between the two steps, unbind can run only once after construction.
 */
package com.brarara.wcs.ui.fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;
import com.brarara.wcs.ui.widget.UpdateProgress;

public class MoreFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment from construction until unbind; null afterwards, which is how a repeated
   * unbind is detected.
   */
  private MoreFragment target;

  /**
   * Must run on the UI thread with source already holding the fragment's layout, since every
   * lookup searches only source and its descendants.
   */
  @UiThread
  public MoreFragment_ViewBinding(MoreFragment target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException if the ID is absent or the view is of another type,
    // using the quoted field description in the message, so a layout change fails here rather than
    // later as a null field.
    target.txtVClearCache = Utils.findRequiredViewAsType(source, R.id.txtV_setting_clear_cache, "field 'txtVClearCache'", TextView.class);
    target.layoutCheckVersion = Utils.findRequiredViewAsType(source, R.id.layout_setting_check_new_version, "field 'layoutCheckVersion'", RelativeLayout.class);
    target.layoutCurrentVersion = Utils.findRequiredViewAsType(source, R.id.layout_setting_current_version, "field 'layoutCurrentVersion'", RelativeLayout.class);
    target.layoutCheckData = Utils.findRequiredViewAsType(source, R.id.layout_setting_check_data, "field 'layoutCheckData'", RelativeLayout.class);
    target.layoutUpload = Utils.findRequiredViewAsType(source, R.id.layout_upload, "field 'layoutUpload'", RelativeLayout.class);
    target.txtVAbout = Utils.findRequiredViewAsType(source, R.id.txtV_setting_about, "field 'txtVAbout'", TextView.class);
    target.txtVSettingLanguage = Utils.findRequiredViewAsType(source, R.id.txtV_setting_language, "field 'txtVSettingLanguage'", TextView.class);
    target.txtVHelp = Utils.findRequiredViewAsType(source, R.id.txtV_setting_aboutus, "field 'txtVHelp'", TextView.class);
    target.txtVTool = Utils.findRequiredViewAsType(source, R.id.txtV_setting_tool, "field 'txtVTool'", TextView.class);
    target.txtVGps = Utils.findRequiredViewAsType(source, R.id.txtV_setting_gps, "field 'txtVGps'", TextView.class);
    target.txtVTipVersion = Utils.findRequiredViewAsType(source, R.id.txtV_tip_version, "field 'txtVTipVersion'", TextView.class);
    target.txtVCurrentTipVersion = Utils.findRequiredViewAsType(source, R.id.txtV_tip_current_version, "field 'txtVCurrentTipVersion'", TextView.class);
    target.txtVAuth = Utils.findRequiredViewAsType(source, R.id.txtV_setting_authorize, "field 'txtVAuth'", TextView.class);
    target.layoutSettingAuthorize = Utils.findRequiredViewAsType(source, R.id.layout_setting_authorize, "field 'layoutSettingAuthorize'", RelativeLayout.class);
    target.layoutSettingInvite = Utils.findRequiredViewAsType(source, R.id.layout_setting_invite, "field 'layoutSettingInvite'", RelativeLayout.class);
    target.layout_setting_tool = Utils.findRequiredViewAsType(source, R.id.layout_setting_tool, "field 'layout_setting_tool'", RelativeLayout.class);
    target.layoutNotice = Utils.findRequiredViewAsType(source, R.id.layout_notice, "field 'layoutNotice'", RelativeLayout.class);
    target.txtVInvite = Utils.findRequiredViewAsType(source, R.id.txtV_setting_invite, "field 'txtVInvite'", TextView.class);
    target.txtVNewVersion = Utils.findRequiredViewAsType(source, R.id.txtV_newVersion, "field 'txtVNewVersion'", TextView.class);
    target.tv_newUserGuide = Utils.findRequiredViewAsType(source, R.id.tv_newUserGuide, "field 'tv_newUserGuide'", TextView.class);
    target.tvUploadAnswerData = Utils.findRequiredViewAsType(source, R.id.txtV_upload_answer_data, "field 'tvUploadAnswerData'", TextView.class);
    // The progress bar is a custom widget type, so the layout's pgsBar element must be an
    // UpdateProgress or a subclass for this cast check to pass.
    target.pgsBar = Utils.findRequiredViewAsType(source, R.id.pgsBar, "field 'pgsBar'", UpdateProgress.class);
    target.layoutSettingLanguage = Utils.findRequiredViewAsType(source, R.id.layout_setting_language, "field 'layoutSettingLanguage'", RelativeLayout.class);
    // The GPS and Wi-Fi switches are bound as ToggleButton, so replacing them with another widget
    // type breaks binding at this point.
    target.toggBtnGps = Utils.findRequiredViewAsType(source, R.id.togglebtn_gps, "field 'toggBtnGps'", ToggleButton.class);
    target.txtVCacheSize = Utils.findRequiredViewAsType(source, R.id.txtV_cacheSize, "field 'txtVCacheSize'", TextView.class);
    target.toggBtnWifi = Utils.findRequiredViewAsType(source, R.id.togglebtn_wifi, "field 'toggBtnWifi'", ToggleButton.class);
    target.txtVNewData = Utils.findRequiredViewAsType(source, R.id.txtV_newData, "field 'txtVNewData'", TextView.class);
    target.txtVersionProgress = Utils.findRequiredViewAsType(source, R.id.txtV_version_progress, "field 'txtVersionProgress'", TextView.class);
    target.textViewShowNotice = Utils.findRequiredViewAsType(source, R.id.txtV_setting_message, "field 'textViewShowNotice'", TextView.class);
  }

  /**
   * Callers must invoke this exactly once after construction, and overriding classes must call
   * super, as CallSuper requires, so the fields are still cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    MoreFragment target = this.target;
    // A second call finds the reference already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so even an exception while nulling them leaves
    // this binding marked as unbound.
    this.target = null;

    // Every field set in the constructor is nulled here, so the fragment keeps no references to a
    // discarded view tree; a field added in one list must be added to the other.
    target.txtVClearCache = null;
    target.layoutCheckVersion = null;
    target.layoutCurrentVersion = null;
    target.layoutCheckData = null;
    target.layoutUpload = null;
    target.txtVAbout = null;
    target.txtVSettingLanguage = null;
    target.txtVHelp = null;
    target.txtVTool = null;
    target.txtVGps = null;
    target.txtVTipVersion = null;
    target.txtVCurrentTipVersion = null;
    target.txtVAuth = null;
    target.layoutSettingAuthorize = null;
    target.layoutSettingInvite = null;
    target.layout_setting_tool = null;
    target.layoutNotice = null;
    target.txtVInvite = null;
    target.txtVNewVersion = null;
    target.tv_newUserGuide = null;
    target.tvUploadAnswerData = null;
    target.pgsBar = null;
    target.layoutSettingLanguage = null;
    target.toggBtnGps = null;
    target.txtVCacheSize = null;
    target.toggBtnWifi = null;
    target.txtVNewData = null;
    target.txtVersionProgress = null;
    target.textViewShowNotice = null;
  }
}

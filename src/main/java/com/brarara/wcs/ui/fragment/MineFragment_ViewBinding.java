/*
 * Copies views found by id in a layout's view tree into the matching fields of a MineFragment, and
 * loads one string array resource into that fragment. The constructor does all the binding in one
 * pass on the UI thread, using the root view it is given. unbind() reverses it by clearing every
 * view field. The target reference is the only state: it is set by the constructor and nulled by
 * the first unbind(), so a binding can be cleared exactly once.
 */
package com.brarara.wcs.ui.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.widget.RoundImageView;

/**
 * Implements ButterKnife's Unbinder, so the owner keeps this object after binding and calls
 * unbind() when the fragment's views go away.
 */
public class MineFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(); a null value is what unbind() uses to detect a
   * second call.
   */
  private MineFragment target;

  /**
   * source must be a root that contains every id below; findRequiredViewAsType throws if an id is
   * absent or the found view is not of the requested class, so a layout change that drops or
   * retypes one of these views fails here rather than later.
   */
  @UiThread
  public MineFragment_ViewBinding(MineFragment target, View source) {
    // Stored before any lookup so unbind() has the fragment whose fields it must clear.
    this.target = target;

    // The quoted string only describes the field for the exception message when the lookup fails;
    // it does not affect which view is found.
    target.pullToRefreshView = Utils.findRequiredViewAsType(source, R.id.pull_Scr_V, "field 'pullToRefreshView'", PullToRefreshScrollView.class);
    // Both the logged-in and not-logged-in header layouts are required, so the layout must include
    // both at once.
    target.headerLayoutLogin = Utils.findRequiredViewAsType(source, R.id.layout_mine_header_login, "field 'headerLayoutLogin'", RelativeLayout.class);
    target.headerLayoutNotLogin = Utils.findRequiredViewAsType(source, R.id.layout_mine_header_not_login, "field 'headerLayoutNotLogin'", RelativeLayout.class);
    target.headerLayout = Utils.findRequiredViewAsType(source, R.id.layout_mine_header, "field 'headerLayout'", RelativeLayout.class);
    target.layoutDoing = Utils.findRequiredViewAsType(source, R.id.layout_doing, "field 'layoutDoing'", LinearLayout.class);
    target.layoutNotSubmit = Utils.findRequiredViewAsType(source, R.id.layout_not_submit, "field 'layoutNotSubmit'", LinearLayout.class);
    target.layoutNotChecked = Utils.findRequiredViewAsType(source, R.id.layout_not_checked, "field 'layoutNotChecked'", LinearLayout.class);
    target.layoutFinishedThisWeek = Utils.findRequiredViewAsType(source, R.id.layout_finished_thisweek, "field 'layoutFinishedThisWeek'", LinearLayout.class);
    target.layoutNotApproval = Utils.findRequiredViewAsType(source, R.id.layout_not_approval_thisweek, "field 'layoutNotApproval'", LinearLayout.class);
    target.layoutAppoint = Utils.findRequiredViewAsType(source, R.id.layout_appoint, "field 'layoutAppoint'", RelativeLayout.class);
    target.layout_taskGroup = Utils.findRequiredViewAsType(source, R.id.layout_taskGroup, "field 'layout_taskGroup'", RelativeLayout.class);
    target.txtMsgCountDoing = Utils.findRequiredViewAsType(source, R.id.txt_msg_count_doing, "field 'txtMsgCountDoing'", TextView.class);
    target.txtMsgCountNotSubmit = Utils.findRequiredViewAsType(source, R.id.txt_msg_count_not_submit, "field 'txtMsgCountNotSubmit'", TextView.class);
    target.txtMsgCountNotCheck = Utils.findRequiredViewAsType(source, R.id.txt_msg_not_check, "field 'txtMsgCountNotCheck'", TextView.class);
    target.txtMsgCountNotApproval = Utils.findRequiredViewAsType(source, R.id.txt_not_approval, "field 'txtMsgCountNotApproval'", TextView.class);
    target.txtMsgCountFinished = Utils.findRequiredViewAsType(source, R.id.txt_finished_thisweek, "field 'txtMsgCountFinished'", TextView.class);
    target.txtAssignTip = Utils.findRequiredViewAsType(source, R.id.text_view_assign_tip, "field 'txtAssignTip'", TextView.class);
    target.imgLoginSmartLuy = Utils.findRequiredViewAsType(source, R.id.ic_login_smartluy, "field 'imgLoginSmartLuy'", ImageView.class);
    target.imgNotLoginSmartLuy = Utils.findRequiredViewAsType(source, R.id.ic_notlogin_smartluy, "field 'imgNotLoginSmartLuy'", ImageView.class);
    target.imgVWarn = Utils.findRequiredViewAsType(source, R.id.imgV_warn, "field 'imgVWarn'", ImageView.class);
    // The requested class is the app's RoundImageView, so the view at this id must be declared as
    // that widget or a subclass, not a plain ImageView.
    target.headerImg = Utils.findRequiredViewAsType(source, R.id.crclImg_headimg, "field 'headerImg'", RoundImageView.class);
    target.txtUsername = Utils.findRequiredViewAsType(source, R.id.txt_username, "field 'txtUsername'", TextView.class);
    target.txtAccountLevel = Utils.findRequiredViewAsType(source, R.id.txt_rank, "field 'txtAccountLevel'", TextView.class);
    target.imgRank = Utils.findRequiredViewAsType(source, R.id.img_rank, "field 'imgRank'", ImageView.class);
    // The countDownTimer view is only required to be a TextView or a subclass of it, because of
    // the class check.
    target.txtVTimer = Utils.findRequiredViewAsType(source, R.id.countDownTimer, "field 'txtVTimer'", TextView.class);
    target.progressbar = Utils.findRequiredViewAsType(source, R.id.progressbar_level, "field 'progressbar'", ProgressBar.class);
    target.layoutMyTask = Utils.findRequiredViewAsType(source, R.id.layout_mytask, "field 'layoutMyTask'", RelativeLayout.class);
    target.layoutMyMoney = Utils.findRequiredViewAsType(source, R.id.layout_mymoney, "field 'layoutMyMoney'", LinearLayout.class);
    target.layoutMyScore = Utils.findRequiredViewAsType(source, R.id.layout_myscore, "field 'layoutMyScore'", LinearLayout.class);
    target.layoutMyFav = Utils.findRequiredViewAsType(source, R.id.layout_myfav, "field 'layoutMyFav'", RelativeLayout.class);
    target.layoutMyFootMark = Utils.findRequiredViewAsType(source, R.id.layout_myfootmark, "field 'layoutMyFootMark'", RelativeLayout.class);
    target.layout_MyRecommend = Utils.findRequiredViewAsType(source, R.id.layout_MyRecommend, "field 'layout_MyRecommend'", RelativeLayout.class);
    target.layout_myInfo = Utils.findRequiredViewAsType(source, R.id.layout_myInfo, "field 'layout_myInfo'", RelativeLayout.class);
    target.txt_myRecommend = Utils.findRequiredViewAsType(source, R.id.txt_myRecommend, "field 'txt_myRecommend'", TextView.class);
    target.layout_myCoupons = Utils.findRequiredViewAsType(source, R.id.layout_myCoupons, "field 'layout_myCoupons'", RelativeLayout.class);
    target.imgVActivity = Utils.findRequiredViewAsType(source, R.id.imgV_activity, "field 'imgVActivity'", ImageView.class);
    target.txtMoney = Utils.findRequiredViewAsType(source, R.id.txt_money, "field 'txtMoney'", TextView.class);
    target.txtScore = Utils.findRequiredViewAsType(source, R.id.txt_score, "field 'txtScore'", TextView.class);
    // btn_login is typed as TextView, which also accepts a Button or any other TextView subclass
    // at that id.
    target.btnLogin = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'btnLogin'", TextView.class);
    // A second RoundImageView besides headerImg; both ids must resolve to that widget class.
    target.imageViewPic = Utils.findRequiredViewAsType(source, R.id.imageView_pic, "field 'imageViewPic'", RoundImageView.class);
    target.layoutUserpic = Utils.findRequiredViewAsType(source, R.id.layout_userpic, "field 'layoutUserpic'", RelativeLayout.class);
    target.layoutUserBg = Utils.findRequiredViewAsType(source, R.id.layout_userbg, "field 'layoutUserBg'", RelativeLayout.class);
    target.txtRegister = Utils.findRequiredViewAsType(source, R.id.txt_register, "field 'txtRegister'", TextView.class);
    target.txtVFootmark = Utils.findRequiredViewAsType(source, R.id.txtV_footmark, "field 'txtVFootmark'", TextView.class);
    target.textAlltask = Utils.findRequiredViewAsType(source, R.id.text_alltask, "field 'textAlltask'", TextView.class);
    target.layout_badge = Utils.findRequiredViewAsType(source, R.id.layout_badge, "field 'layout_badge'", RelativeLayout.class);
    target.layoutBadgeImg = Utils.findRequiredViewAsType(source, R.id.layout_badge_img, "field 'layoutBadgeImg'", LinearLayout.class);

    // Resources come from the source view's context, so the array is read through the same context
    // that inflated the views.
    Context context = source.getContext();
    Resources res = context.getResources();
    // Loaded once per binding and never reset by unbind(), so titleArr stays set after the view
    // fields are cleared.
    target.titleArr = res.getStringArray(R.array.userinfo_status);
  }

  /**
   * Single-use: the first call clears the fragment's view fields, and any later call throws
   * IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local first so the field can be nulled before the view fields are cleared, while
    // the local still reaches the fragment.
    MineFragment target = this.target;
    // The guard for repeated calls; the constructor always stores a non-null target, so null here
    // means unbind() already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field resets so this binding no longer references the fragment.
    this.target = null;

    // Each view field bound in the constructor is set back to null so the fragment holds no
    // references into the old view tree; any code that reads these fields after unbind() sees
    // null.
    target.pullToRefreshView = null;
    target.headerLayoutLogin = null;
    target.headerLayoutNotLogin = null;
    target.headerLayout = null;
    target.layoutDoing = null;
    target.layoutNotSubmit = null;
    target.layoutNotChecked = null;
    target.layoutFinishedThisWeek = null;
    target.layoutNotApproval = null;
    target.layoutAppoint = null;
    target.layout_taskGroup = null;
    target.txtMsgCountDoing = null;
    target.txtMsgCountNotSubmit = null;
    target.txtMsgCountNotCheck = null;
    target.txtMsgCountNotApproval = null;
    target.txtMsgCountFinished = null;
    target.txtAssignTip = null;
    target.imgLoginSmartLuy = null;
    target.imgNotLoginSmartLuy = null;
    target.imgVWarn = null;
    target.headerImg = null;
    target.txtUsername = null;
    target.txtAccountLevel = null;
    target.imgRank = null;
    target.txtVTimer = null;
    target.progressbar = null;
    target.layoutMyTask = null;
    target.layoutMyMoney = null;
    target.layoutMyScore = null;
    target.layoutMyFav = null;
    target.layoutMyFootMark = null;
    target.layout_MyRecommend = null;
    target.layout_myInfo = null;
    target.txt_myRecommend = null;
    target.layout_myCoupons = null;
    target.imgVActivity = null;
    target.txtMoney = null;
    target.txtScore = null;
    target.btnLogin = null;
    target.imageViewPic = null;
    target.layoutUserpic = null;
    target.layoutUserBg = null;
    target.txtRegister = null;
    target.txtVFootmark = null;
    target.textAlltask = null;
    target.layout_badge = null;
    // The last of the view fields; the set cleared here matches the set bound in the constructor
    // one for one, so a field added to the constructor needs a matching line here.
    target.layoutBadgeImg = null;
  }
}

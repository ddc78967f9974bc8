/*
 * Connects a TaskActivity to its layout with ButterKnife. The constructor looks up each view by
 * resource id, checks it against the field's declared type and stores it directly in the
 * activity's fields, then loads the taskdetail_status string array into statusArr. unbind() later
 * sets the same view fields back to null so the activity no longer holds the view tree. Both
 * constructors are marked for the UI thread and search a view tree that must already be inflated.
 * A binding can be unbound only once, and the held target reference is what records that.
 */
package com.brarara.wcs.ui;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.widget.NonScrollableListView;

public class TaskActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are written; non-null from construction until unbind() clears it, which
   * is how a second unbind is detected.
   */
  private TaskActivity target;

  @UiThread
  public TaskActivity_ViewBinding(TaskActivity target) {
    // Uses the window's decor view as the search root, so every view in the window can be found;
    // the content view must already be set, or the required lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TaskActivity_ViewBinding(TaskActivity target, View source) {
    this.target = target;

    // Each findRequiredViewAsType call throws an IllegalStateException carrying the quoted field
    // description when the id is missing from source or the view found is not of the given class.
    // A layout change that drops or retypes one of these ids therefore fails here at bind time
    // rather than later, when the field is used.
    target.layoutStep1 = Utils.findRequiredViewAsType(source, R.id.layout_step1, "field 'layoutStep1'", RelativeLayout.class);
    target.layoutStep2 = Utils.findRequiredViewAsType(source, R.id.layout_step2, "field 'layoutStep2'", RelativeLayout.class);
    target.layoutStep3 = Utils.findRequiredViewAsType(source, R.id.layout_step3, "field 'layoutStep3'", RelativeLayout.class);
    target.layoutStep4 = Utils.findRequiredViewAsType(source, R.id.layout_step4, "field 'layoutStep4'", RelativeLayout.class);
    target.layoutStep5 = Utils.findRequiredViewAsType(source, R.id.layout_step5, "field 'layoutStep5'", RelativeLayout.class);
    target.layoutWebView = Utils.findRequiredViewAsType(source, R.id.layout_webview, "field 'layoutWebView'", FrameLayout.class);
    target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", RelativeLayout.class);
    target.stickyChildView = Utils.findRequiredViewAsType(source, R.id.sticky_childview, "field 'stickyChildView'", LinearLayout.class);
    target.layoutHeader = Utils.findRequiredViewAsType(source, R.id.layout_detail_header, "field 'layoutHeader'", LinearLayout.class);
    target.layoutDetailInfo = Utils.findRequiredViewAsType(source, R.id.layout_detailinfo, "field 'layoutDetailInfo'", RelativeLayout.class);
    // Field names here do not follow the ids: btnStatus comes from btn_work, mLocation from
    // mylocation and layoutStatus from layout_btn, so search the layout by id, not by field name.
    target.btnStatus = Utils.findRequiredViewAsType(source, R.id.btn_work, "field 'btnStatus'", Button.class);
    target.mLocation = Utils.findRequiredViewAsType(source, R.id.mylocation, "field 'mLocation'", RelativeLayout.class);
    // findRequiredView checks only that the view is present, not its type, so divider,
    // verticalDivider and dividerRecommend accept any View subclass in the layout.
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    target.layoutStatus = Utils.findRequiredViewAsType(source, R.id.layout_btn, "field 'layoutStatus'", LinearLayout.class);
    target.verticalDivider = Utils.findRequiredView(source, R.id.divider_vertical, "field 'verticalDivider'");
    target.imgVCancle = Utils.findRequiredViewAsType(source, R.id.imgV_cancle, "field 'imgVCancle'", ImageView.class);
    target.txtVCountdown = Utils.findRequiredViewAsType(source, R.id.txtV_countdown, "field 'txtVCountdown'", TextView.class);
    // Both recommendation lists must be NonScrollableListView in the layout; a plain ListView
    // under these ids would fail the type check.
    target.lsvRecommend1 = Utils.findRequiredViewAsType(source, R.id.lsV_recommend1, "field 'lsvRecommend1'", NonScrollableListView.class);
    target.lsvRecommend2 = Utils.findRequiredViewAsType(source, R.id.lsV_recommend2, "field 'lsvRecommend2'", NonScrollableListView.class);
    target.layoutPreview = Utils.findRequiredViewAsType(source, R.id.previewButtonWrapperView, "field 'layoutPreview'", LinearLayout.class);
    target.layoutPreviewNew = Utils.findRequiredViewAsType(source, R.id.previewWrapperView, "field 'layoutPreviewNew'", LinearLayout.class);
    target.layoutTag = Utils.findRequiredViewAsType(source, R.id.layout_Tags, "field 'layoutTag'", LinearLayout.class);
    // layoutRecommend, layoutRelated and linearlayoutTags map to layout_task_recommend1, 2 and 3
    // in that order, while layoutTag has its own id, layout_Tags.
    target.layoutRecommend = Utils.findRequiredViewAsType(source, R.id.layout_task_recommend1, "field 'layoutRecommend'", LinearLayout.class);
    target.layoutRelated = Utils.findRequiredViewAsType(source, R.id.layout_task_recommend2, "field 'layoutRelated'", LinearLayout.class);
    target.linearlayoutTags = Utils.findRequiredViewAsType(source, R.id.layout_task_recommend3, "field 'linearlayoutTags'", LinearLayout.class);
    target.txtVGift = Utils.findRequiredViewAsType(source, R.id.txtV_task_gifts, "field 'txtVGift'", TextView.class);
    target.txtVSubject = Utils.findRequiredViewAsType(source, R.id.txtV_task_title, "field 'txtVSubject'", TextView.class);
    target.txtVRewardValue = Utils.findRequiredViewAsType(source, R.id.txtV_task_money, "field 'txtVRewardValue'", TextView.class);
    target.txtVRewardPoint = Utils.findRequiredViewAsType(source, R.id.txtV_task_credits, "field 'txtVRewardPoint'", TextView.class);
    target.txtVFinishTimes = Utils.findRequiredViewAsType(source, R.id.txtV_task_finish_times, "field 'txtVFinishTimes'", TextView.class);
    // Several ids below use other naming styles (questionDistance, preview_detail,
    // textView_preview, lstV_data_record), so the field name is no guide to the id.
    target.taskDistanceTextView = Utils.findRequiredViewAsType(source, R.id.questionDistance, "field 'taskDistanceTextView'", TextView.class);
    target.tvRecommendNew = Utils.findRequiredViewAsType(source, R.id.textView_recomd, "field 'tvRecommendNew'", TextView.class);
    target.dividerRecommend = Utils.findRequiredView(source, R.id.divider_recommend, "field 'dividerRecommend'");
    target.txtVPreview = Utils.findRequiredViewAsType(source, R.id.preview_detail, "field 'txtVPreview'", TextView.class);
    target.txtVPreviewNew = Utils.findRequiredViewAsType(source, R.id.textView_preview, "field 'txtVPreviewNew'", TextView.class);
    target.textViewFav = Utils.findRequiredViewAsType(source, R.id.textView_fav, "field 'textViewFav'", TextView.class);
    target.imgBadge = Utils.findRequiredViewAsType(source, R.id.img_badge, "field 'imgBadge'", ImageView.class);
    target.ivPriceSymbol = Utils.findRequiredViewAsType(source, R.id.ivPriceSymbol, "field 'ivPriceSymbol'", ImageView.class);
    target.textViewShare = Utils.findRequiredViewAsType(source, R.id.textView_share, "field 'textViewShare'", TextView.class);
    target.textVieKefu = Utils.findRequiredViewAsType(source, R.id.textView_kefu, "field 'textVieKefu'", TextView.class);
    target.textViewEmpty = Utils.findRequiredViewAsType(source, R.id.textview_empty, "field 'textViewEmpty'", TextView.class);
    target.textViewEmptyRelate = Utils.findRequiredViewAsType(source, R.id.textview_empty_relate, "field 'textViewEmptyRelate'", TextView.class);
    target.tabhost = Utils.findRequiredViewAsType(source, R.id.tabhost, "field 'tabhost'", TabHost.class);
    // The type check is against the pull-to-refresh wrapper class, not the ListView it contains.
    target.pullToRefreshListView = Utils.findRequiredViewAsType(source, R.id.lstV_data_record, "field 'pullToRefreshListView'", PullToRefreshListView.class);

    // statusArr is the only non-view value set, read through the source view's context; it holds
    // the entries of taskdetail_status in resource order.
    target.statusArr = source.getContext().getResources().getStringArray(R.array.taskdetail_status);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reading and clearing this.target before touching any field makes unbind one-shot: a second
    // call finds null and throws. @CallSuper requires any override to call this method.
    TaskActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every view field set in the constructor is nulled so the activity stops referencing views
    // after teardown; statusArr is not reset and keeps its array.
    target.layoutStep1 = null;
    target.layoutStep2 = null;
    target.layoutStep3 = null;
    target.layoutStep4 = null;
    target.layoutStep5 = null;
    target.layoutWebView = null;
    target.header = null;
    target.stickyChildView = null;
    target.layoutHeader = null;
    target.layoutDetailInfo = null;
    target.btnStatus = null;
    target.mLocation = null;
    target.divider = null;
    target.layoutStatus = null;
    target.verticalDivider = null;
    target.imgVCancle = null;
    target.txtVCountdown = null;
    target.lsvRecommend1 = null;
    target.lsvRecommend2 = null;
    target.layoutPreview = null;
    target.layoutPreviewNew = null;
    target.layoutTag = null;
    target.layoutRecommend = null;
    target.layoutRelated = null;
    target.linearlayoutTags = null;
    target.txtVGift = null;
    target.txtVSubject = null;
    target.txtVRewardValue = null;
    target.txtVRewardPoint = null;
    target.txtVFinishTimes = null;
    target.taskDistanceTextView = null;
    target.tvRecommendNew = null;
    target.dividerRecommend = null;
    target.txtVPreview = null;
    target.txtVPreviewNew = null;
    target.textViewFav = null;
    target.imgBadge = null;
    target.ivPriceSymbol = null;
    target.textViewShare = null;
    target.textVieKefu = null;
    target.textViewEmpty = null;
    target.textViewEmptyRelate = null;
    target.tabhost = null;
    target.pullToRefreshListView = null;
  }
}

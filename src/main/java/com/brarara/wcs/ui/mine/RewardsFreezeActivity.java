/*
 * Shows a batch's frozen rewards in three status tabs: 0 freezing, 1 thawed and 2 rejected.
 * Per-status amounts and counts come from intent extras, and a paged list of detail rows is
 * fetched from AccountService. A tap on a tab or its amount text resets that status's page counter
 * and loads its first page. The pull-to-refresh list reloads from page one on pull-down and asks
 * for the next page on pull-up while the server's totalNum says more rows remain. All statuses
 * share one dataList and adapter, and each status keeps its own counter, which is advanced before
 * a request and stepped back when the request fails.
 */
package com.brarara.wcs.ui.mine;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.service.service.AccountService;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.RewardFreezeViewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.util.view.TabViewBoardUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import uk.co.ribot.easyadapter.EasyAdapter;

@WcsActivityAnnotation(needLogin = true)
public class RewardsFreezeActivity extends BaseWebViewActivity implements View.OnClickListener {
  /**
   * Used only in the pull-up test for more rows. The request itself asks for a count of 40.
   */
  private static final int PAGE_COUNT = 20;
  /**
   * Holds the last page requested for its status, with 0 meaning none yet. Because the counter is
   * incremented before it is sent, the first request sends page 1.
   */
  private int freezingPageNum = 0;
  private int thawedPageNum = 0;
  private int rejectedPageNum = 0;

  /**
   * Row total from the most recent response, whichever status that response was for. It stays 0
   * until a response arrives, because init reads the extra into a local of the same name.
   */
  private int totalNum = 0;
  /**
   * Status whose rows dataList currently holds. It starts at 0, matching freezing.
   */
  private int currentStatus = 0;
  @BindView(R.id.text_view_freeze_amount)
  public TextView txtVFreezeAmount;
  @BindView(R.id.text_view_unfreeze_amount)
  public TextView txtVUnfreezeAmount;
  @BindView(R.id.text_view_reject_amount)
  public TextView txtVRejectAmount;
  @BindView(R.id.text_view_freeze_num)
  public TextView txtVFreezeNum;
  @BindView(R.id.text_view_unfreeze_num)
  public TextView txtVUnfreezeNum;
  @BindView(R.id.text_view_reject_num)
  public TextView txtVRejectNum;
  @BindView(R.id.lstV_income)
  public PullToRefreshListView lstVDetail;
  @BindView(R.id.layout_data)
  public FrameLayout layoutData;
  @BindView(R.id.layout_nav)
  public LinearLayout layout_nav;
  @BindView(R.id.layout_nav_freezing)
  public LinearLayout layout_nav_freezing;
  @BindView(R.id.layout_nav_thawed)
  public LinearLayout layout_nav_thawed;
  @BindView(R.id.layout_nav_rejected)
  public LinearLayout layout_nav_rejected;

  @BindDrawable(R.drawable.search_navtab_unselected)
  public Drawable drawableUnSelected;
  @BindDrawable(R.drawable.search_navtab_selected)
  public Drawable drawableSelected;

  private String returnMsg;
  /**
   * Read from the intent extra with default 0, and sent with every detail request.
   */
  private int batchId;

  /**
   * One backing list serves all three statuses. The adapter reads it directly, so each change is
   * followed by notifyDataSetChanged.
   */
  private ArrayList<JsonObject> dataList;
  private EasyAdapter<JsonObject> rewardDetailAdapter;

  @Override
  public void onCreateHandledException(Bundle savedInstanceState) {
    setContentView(R.layout.activity_freeze);
    // Binding must follow setContentView, since views are looked up in the window's content. init
    // then fills those bound views.
    ButterKnife.bind(this);
    init();

    // The adapter is created before setListener, because setListener installs it on the list view.
    dataList = new ArrayList<>();
    rewardDetailAdapter = new EasyAdapter<>(this, RewardFreezeViewHolder.class, dataList);

    setListener();
    // The anchor picks the first tab by simulating a click, which reaches onClick only because
    // listeners are already registered. The default "freezing" opens freezing and "expenditure"
    // opens thawed. Any other value loads nothing.
    String anchor = getStringExtra("anchor", "freezing");
    if ("freezing".equals(anchor)) {
      txtVFreezeAmount.performClick();
    } else if ("expenditure".equals(anchor)) {
      txtVUnfreezeAmount.performClick();
    }
  }

  private void setListener() {
    lstVDetail.setAdapter(rewardDetailAdapter);
    txtVFreezeAmount.setOnClickListener(this);
    txtVUnfreezeAmount.setOnClickListener(this);
    txtVRejectAmount.setOnClickListener(this);
    layout_nav_freezing.setOnClickListener(this);
    layout_nav_thawed.setOnClickListener(this);
    layout_nav_rejected.setOnClickListener(this);
    lstVDetail.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
      @Override
      public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resets the active status's counter to 0, so the request sends page 1 and the success
        // handler clears the list first. The active status is the one whose amount text reports
        // selected, with rejected as the fallback.
        if (txtVFreezeAmount.isSelected()) {
          freezingPageNum = 0;
          getAccountRewardDetails(0, freezingPageNum);
        } else if (txtVUnfreezeAmount.isSelected()) {
          thawedPageNum = 0;
          getAccountRewardDetails(1, thawedPageNum);
        } else {
          rejectedPageNum = 0;
          getAccountRewardDetails(2, rejectedPageNum);
        }
      }

      @Override
      public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        refreshView.getLoadingLayoutProxy(false, true).setPullLabel(
            ResourceReader.readString(RewardsFreezeActivity.this, R.string.pull_to_refresh_pullup_label));
        // The next page is requested only while (pages loaded + 1) * PAGE_COUNT < totalNum. With
        // freezingPageNum 1 and totalNum 50, 40 < 50, so page 2 is requested. With totalNum 40 the
        // test fails: a toast reports no more data and onRefreshComplete ends the pull indicator.
        if (txtVFreezeAmount.isSelected()) {
          if ((freezingPageNum + 1) * PAGE_COUNT < totalNum) {
            getAccountRewardDetails(0, freezingPageNum);
          } else {
            Toast.makeText(RewardsFreezeActivity.this,
                RewardsFreezeActivity.this.getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT)
                .show();
            refreshView.onRefreshComplete();
          }
        } else if (txtVUnfreezeAmount.isSelected()) {
          if ((thawedPageNum + 1) * PAGE_COUNT < totalNum) {
            getAccountRewardDetails(1, thawedPageNum);
          } else {
            Toast.makeText(RewardsFreezeActivity.this,
                RewardsFreezeActivity.this.getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT)
                .show();
            refreshView.onRefreshComplete();
          }
        } else {
          if ((rejectedPageNum + 1) * PAGE_COUNT < totalNum) {
            getAccountRewardDetails(2, rejectedPageNum);
          } else {
            Toast.makeText(RewardsFreezeActivity.this,
                RewardsFreezeActivity.this.getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT)
                .show();
            refreshView.onRefreshComplete();
          }
        }

      }
    });
  }


  private void init() {
    // This local is used only for the title and leaves the totalNum field untouched.
    int totalNum = getIntegerExtra("totalNum", 0);
    Log.d("getAccountFreezeBatches", totalNum + "");
    int unfreezeNum = getIntegerExtra("unfreezeNum", 0);
    int freezeNum = getIntegerExtra("freezeNum", 0);
    int rejectNum = getIntegerExtra("rejectNum", 0);

    String title = getStringExtra("title");
    String unfreezeAmount = getStringExtra("unfreezeAmount");
    String freezeAmount = getStringExtra("freezeAmount");
    String rejectAmount = getStringExtra("rejectAmount");

    batchId = getIntegerExtra("batchId", 0);

    setTitle(title + "(" + totalNum + "个)");
    txtVFreezeAmount.setText("￥" + freezeAmount);
    txtVUnfreezeAmount.setText("￥" + unfreezeAmount);
    txtVRejectAmount.setText("￥" + rejectAmount);
    // Each count badge is shown with its number only when the count is positive. Otherwise it is
    // set to GONE and takes no space.
    if (unfreezeNum > 0) {
      Log.d("getAccountFreezeBatches", unfreezeNum + "unfreezeNum 0");
      txtVUnfreezeNum.setVisibility(View.VISIBLE);
      txtVUnfreezeNum.setText(unfreezeNum + "");
    } else {
      Log.d("getAccountFreezeBatches", unfreezeNum + "unfreezeNum 1");
      txtVUnfreezeNum.setVisibility(View.GONE);
    }
    if (freezeNum > 0) {
      Log.d("getAccountFreezeBatches", freezeNum + "freezeNum 0");
      txtVFreezeNum.setVisibility(View.VISIBLE);
      txtVFreezeNum.setText(freezeNum + "");
    } else {
      Log.d("getAccountFreezeBatches", freezeNum + "freezeNum 1");
      txtVFreezeNum.setVisibility(View.GONE);
    }
    if (rejectNum > 0) {
      Log.d("getAccountFreezeBatches", rejectNum + "rejectNum 0");
      txtVRejectNum.setVisibility(View.VISIBLE);
      txtVRejectNum.setText(rejectNum + "");
    } else {
      Log.d("getAccountFreezeBatches", rejectNum + "rejectNum 1");
      txtVRejectNum.setVisibility(View.GONE);
    }

  }


  @Override
  public void onClick(View v) {
    // A tab layout and its amount text share a case, so tapping either loads the same status. Each
    // case marks its tab selected, resets that counter, shows progress and hides the list. The
    // list is shown again by the success or error path.
    switch (v.getId()) {
      case R.id.text_view_reject_amount:
      case R.id.layout_nav_rejected:
        TabViewBoardUtils.setTabSelected(this, layout_nav_rejected, layout_nav_thawed, layout_nav_freezing, 2);
        rejectedPageNum = 0;
        showProgressView();
        lstVDetail.setVisibility(View.GONE);
        getAccountRewardDetails(2, rejectedPageNum);
        break;
      case R.id.text_view_unfreeze_amount:
      case R.id.layout_nav_thawed:
        TabViewBoardUtils.setTabSelected(this, layout_nav_thawed, layout_nav_freezing, layout_nav_rejected, 2);
        thawedPageNum = 0;
        showProgressView();
        lstVDetail.setVisibility(View.GONE);
        getAccountRewardDetails(1, thawedPageNum);
        break;
      case R.id.text_view_freeze_amount:
      case R.id.layout_nav_freezing:
        TabViewBoardUtils.setTabSelected(this, layout_nav_freezing, layout_nav_thawed, layout_nav_rejected, 2);
        freezingPageNum = 0;
        showProgressView();
        lstVDetail.setVisibility(View.GONE);
        getAccountRewardDetails(0, freezingPageNum);
        break;
    }
  }

  /**
   * Loads the next page of freeze details for the given status (0 freezing, 1 thawed, 2 rejected).
   */
  private void getAccountRewardDetails(int freezeStatus, int page) {
    // Each call advances the counter for freezeStatus, so page holds the value before the
    // increment, and 0 marks a first load. For a status outside 0 to 2, no page parameter is sent.
    Map<String, Object> params = new HashMap<>();
    params.put("freezeStatus", freezeStatus);
    params.put("count", 40);
    params.put("batchId", batchId);
    if (freezeStatus == 0) {
      params.put("page", ++freezingPageNum);
    } else if (freezeStatus == 1) {
      params.put("page", ++thawedPageNum);
    } else if (freezeStatus == 2) {
      params.put("page", ++rejectedPageNum);
    }
    Log.d("getAccountRewardDetails", params.toString());
    hideEmptyView();
    // The request runs on the io scheduler, while results and the error hook run on the main
    // thread where views are touched. doOnError runs before the subscriber receives the error and
    // rolls back the page counter.
    AccountService.getInstance().getFreezeDetails(params).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
        .doOnError((errorEvent) -> onRequestError(freezeStatus, errorEvent)).subscribe(new WcsSubscriber(this) {

      @Override
      public void success(JsonObject jsonObject) {
        Log.d("getAccountRewardDetails", jsonObject.toString());
        if (page == 0) { // 刷新
          dataList.clear();
        }
        // A response for a different status than the list holds also replaces the rows. For
        // example, the first rejected page arriving after freezing rows were shown replaces them.
        if (currentStatus != freezeStatus) {
          dataList.clear();
          currentStatus = freezeStatus;
        }

        // Each response overwrites totalNum, and the next pull-up test uses the new value.
        totalNum = JsonUtil.jsonElementToInteger(jsonObject.get("totalNum"));
        returnMsg = JsonUtil.jsonElementToString(jsonObject.get("returnMsg"));
        JsonArray details = jsonObject.getAsJsonArray("freezeDetails");
        // If the response has no freezeDetails array, no rows are added and the list keeps its
        // current contents.
        if (details != null) {
          int size = details.size();
          for (int i = 0; i < size; i++) {
            dataList.add(details.get(i).getAsJsonObject());
          }
        }
        // The list is shown and progress hidden only after the adapter has been notified, so the
        // rows appear already updated.
        setEmptyViewVisible(layoutData, dataList, 3, returnMsg);
        rewardDetailAdapter.notifyDataSetChanged();
        lstVDetail.onRefreshComplete();
        lstVDetail.setVisibility(View.VISIBLE);
        hideProgressView();
      }
    });
  }

  /**
   * Undoes the increment made before the failed request, so the next attempt asks for the same
   * page. For example, a failed first freezing load moves the counter 0 to 1 and back to 0. It
   * also ends the pull indicator and shows the list again after onClick hid it.
   */
  private void onRequestError(int freezeStatus, Throwable errorEvent) throws Exception {
    hideProgressView();
    lstVDetail.onRefreshComplete();
    lstVDetail.setVisibility(View.VISIBLE);
    if (freezeStatus == 0) {
      freezingPageNum = freezingPageNum - 1;
    } else if (freezeStatus == 1) {
      thawedPageNum = thawedPageNum - 1;
    } else if (freezeStatus == 2) {
      rejectedPageNum = rejectedPageNum - 1;
    }
  }
}

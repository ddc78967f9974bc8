/*
 * Shows the user's referral reward total through a DanceWageTimer and a paged list of reward rows,
 * and requires login. onCreate hides the list, fetches page 1 and installs the pull-up listener.
 * Each successful fetch advances page, starts a new timer, stores totalNum and appends the rows.
 * Pull-up fetches again only while the rows already requested are fewer than totalNum. The
 * withdrawal path shows a progress dialog, subtracts the returned balance from the local total and
 * then calls the loader again, which appends the next page.
 */
package com.brarara.wcs.ui.mine;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.brarara.wcs.adapter.holder.RecommendlViewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.customize.DanceWageTimer;
import com.brarara.wcs.http.WcsSubscriber;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import uk.co.ribot.easyadapter.EasyAdapter;

/**
 * 奖励明细及推荐明细
 */
@WcsActivityAnnotation(needLogin = true)
public class RecommendedActivity extends BaseWebViewActivity {
    @BindView(R.id.tv_recommend_reward_money)
    public TextView tv_recommend_reward_money;

    @BindView(R.id.lvMyRecommond)
    public PullToRefreshListView lvMyRecommond;

    @BindView(R.id.layout_data)
    public FrameLayout layoutData;

    /**
     * Page size used only by the pull-up check; the request itself sends just the page number.
     */
    private static final int PAGE_COUNT = 20;
    private int totalNum = 0;
    /**
     * 1-based number of the next page to request; it only goes up, and only in the success
     * callback.
     */
    private int page = 1;
    /**
     * Server-reported total, kept so that a withdrawal can subtract from it locally.
     */
    private float totalRecommendRewards;

    private DanceWageTimer withDrawTimer;
    private ProgressDialog prgDlg;

    private EasyAdapter<JsonObject> recommendAdapter;
    private ArrayList<JsonObject> dataList;

    private void getRecommendInfo() {
        AccountService.getInstance().getAccountReferRewardsV2_1(page)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> onLoadError(throwable))
                .subscribe(new WcsSubscriber(this){
                    @Override
                    public void success(JsonObject response) {
                        // After this increment, page names the next page to load: once page 1 has
                        // loaded, page is 2.
                        page++;
                        // This value goes to the timer and to getTotalExecuteTime; totals under 50
                        // use 40 instead of 20.
                        int duration = 20;
                        totalRecommendRewards = JsonUtil.jsonElementToFloat(response.get("totalRewards"));
                        if (totalRecommendRewards < 50) {
                            duration = 40;
                        }
                        // A new timer is built and started on every successful load, including
                        // pull-up loads, each given the text view and the current total.
                        withDrawTimer = new DanceWageTimer(
                                DanceWageTimer.getTotalExecuteTime(totalRecommendRewards, duration), duration, tv_recommend_reward_money,
                                totalRecommendRewards);
                        withDrawTimer.start();

                        totalNum =  JsonUtil.jsonElementToInteger(response.get("totalNum"));

                        // Gson returns null when rewardDetails is absent, and then nothing is
                        // appended; rows from every page build up in dataList because it is never
                        // cleared.
                        JsonArray tempDataArray = response.getAsJsonArray("rewardDetails");
                        if (tempDataArray != null) {
                            int dataLength = tempDataArray.size();
                            for (int i = 0; i < dataLength; i++) {
                                JsonObject dataObject = tempDataArray.get(i).getAsJsonObject();
                                dataList.add(dataObject);
                            }
                        }
                        recommendAdapter.notifyDataSetChanged();
                        lvMyRecommond.onRefreshComplete();
                        // The list was set GONE in onCreate and is shown again here or in
                        // onLoadError.
                        lvMyRecommond.setVisibility(View.VISIBLE);

                        hideProgressView();
                    }
                });
    }

    private void onLoadError(Throwable throwable) throws Exception {
        // page only advances on success, so it still names the page that failed.
        lvMyRecommond.onRefreshComplete();
        // Showing the list here means a failed first load does not leave it GONE.
        lvMyRecommond.setVisibility(View.VISIBLE);
    }

    private void onWithdrawError(Throwable throwable) throws Exception {
        // The null check matters because onDestroy can set prgDlg to null.
        if (prgDlg != null && prgDlg.isShowing()) {
            prgDlg.dismiss();
        }
    }

    private void setListener() {
        lvMyRecommond.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy(false, true).setPullLabel(ResourceReader.readString(RecommendedActivity.this , R.string.pull_to_refresh_pullup_label));
                // page minus one is the number of pages already loaded: with page 3 and totalNum
                // 45, 40 < 45 so another page is fetched; with totalNum 40 the toast is shown
                // instead.
                if ((page - 1) * PAGE_COUNT < totalNum) {
                    getRecommendInfo();
                } else {
                    Toast.makeText(RecommendedActivity.this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                    // No request is made on this branch, so the refresh indicator has to be
                    // stopped here.
                    refreshView.onRefreshComplete();
                }
            }

            // Pull-down does nothing, so the list cannot be reloaded from the top.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
    }

    private void submitWithdrawRequest() {
        prgDlg.show();
        AccountService.getInstance().submitWithdrawRequestV2(null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> onWithdrawError(throwable))
                .subscribe(new WcsSubscriber(this){
                    @Override
                    public void success(JsonObject response) {
                        if (prgDlg != null && prgDlg.isShowing()) {
                            prgDlg.dismiss();
                        }
                        // The balance is read as an int and subtracted from the float total: 63.5
                        // minus a balance of 60 shows 3.5.
                        int withDrawAmount = JsonUtil.jsonElementToInteger(response.get("balance"));
                        totalRecommendRewards -= withDrawAmount;
                        tv_recommend_reward_money.setText(String.valueOf(totalRecommendRewards));
                        String msg = JsonUtil.jsonElementToString(response.get("msg"));
                        Toast.makeText(RecommendedActivity.this, msg, Toast.LENGTH_SHORT)
                                .show();
                        // This fetches the current page value, the next page not yet loaded, and
                        // appends it instead of replacing the list.
                        getRecommendInfo();
                    }
                });
    }

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_myrecommend);
        ButterKnife.bind(this);

        prgDlg = new ProgressDialog(this);
        dataList = new ArrayList<JsonObject>();
        recommendAdapter = new EasyAdapter<JsonObject>(this, RecommendlViewHolder.class, dataList);
        lvMyRecommond.setAdapter(recommendAdapter);
        // Kept hidden until the first response arrives.
        lvMyRecommond.setVisibility(View.GONE);
        getRecommendInfo();
        setListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed and the field set to null only if it is still showing when the
        // activity is destroyed.
        if (prgDlg != null && prgDlg.isShowing()) {
            prgDlg.dismiss();
            prgDlg = null;
        }
    }
}

/*
 * Lists the user's frozen reward batches page by page and opens a detail screen for a tapped
 * batch; login is required. The 0-based page field is shared by the loader, the refresh listeners
 * and the error handler. The server is sent page+1; a response that arrives while page is 0
 * replaces the list, and later ones append to it. Pull-down resets page to 0, pull-up advances it
 * only while rows remain, and a failed load steps it back so the next pull-up asks for the same
 * page again.
 */
package com.brarara.wcs.ui.mine;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.common.Params;
import com.brarara.service.service.AccountService;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.BatchFreezeViewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.util.system.ActivityUtility;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import uk.co.ribot.easyadapter.EasyAdapter;

/**
 * 奖励冻结批次列表
 */
@WcsActivityAnnotation(needLogin = true)
public class RewardBatchFreezeActivity extends BaseWebViewActivity implements View.OnClickListener {
    @BindView(R.id.lstV_batch)
    public PullToRefreshListView lstVDetail;
    @BindView(R.id.layout_data)
    public FrameLayout layoutData;
    private ArrayList<JsonObject> dataList;
    private EasyAdapter<JsonObject> rewardDetailAdapter;
    /**
     * Page size for the pull-up check; the request writes count 20 on its own, so the two values
     * must change together.
     */
    private static final int PAGE_COUNT = 20;
    private int totalNum = 0;
    /**
     * 0-based page index; the request sends page+1.
     */
    private int page = 0;
    /**
     * The latest server message, passed to setEmptyViewVisible along with the rows.
     */
    private String returnMsg;

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_freeze_batch);
        ButterKnife.bind(this);

        dataList = new ArrayList<JsonObject>();
        rewardDetailAdapter = new EasyAdapter<JsonObject>(this, BatchFreezeViewHolder.class, dataList);
        // setListener attaches the adapter to the list before init sends the first request.
        setListener();
        init();
    }

    private void getAccountFreezeBatches(int start) {
        Map<String, Object> params = new HashMap<>();
        params.put("count", 20);
        // The server counts pages from 1, so index 0 is sent as page 1.
        params.put("page", start + 1);
        // Any empty-state view from an earlier result is hidden before the request;
        // setEmptyViewVisible is called again on success.
        hideEmptyView();

        AccountService.getInstance().getAccountFreezeBatches(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> onLoadError(throwable))
                .subscribe(new WcsSubscriber(this){
                    @Override
                    public void success(JsonObject response) {
                        Log.d("getAccountFreezeBatches", response.toString());
                        // This checks the page field, not start; the two match because every
                        // caller passes page. Clearing only on page 0 makes a pull-down replace
                        // the rows instead of adding them a second time.
                        if (page == 0) {

                            dataList.clear();
                        }
                        // totalNum is overwritten on every response, so the pull-up check always
                        // uses the latest server count.
                        totalNum = JsonUtil.jsonElementToInteger(response.get("totalNum"));
                        returnMsg = JsonUtil.jsonElementToString(response.get("returnMsg"));

                        JsonArray tempDataArray = response.getAsJsonArray("batches");
                        if (tempDataArray != null) {
                            int dataLength = tempDataArray.size();
                            for (int i = 0; i < dataLength; i++) {
                                JsonObject dataObject = tempDataArray.get(i).getAsJsonObject();
                                dataList.add(dataObject);
                            }
                        }
                        setEmptyViewVisible(layoutData, dataList, 3, returnMsg);
                        rewardDetailAdapter.notifyDataSetChanged();
                        lstVDetail.onRefreshComplete();
                        lstVDetail.setVisibility(View.VISIBLE);
                        hideProgressView();
                    }
                });
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    private void init() {
        page = 0;
        getAccountFreezeBatches(page);
    }

    /**
     * Undoes the pull-up increment so page again names the last page that loaded; page 0 stays 0.
     */
    private void onLoadError(Throwable throwable) throws Exception {
        hideProgressView();
        lstVDetail.onRefreshComplete();
        if (page > 0) {
            page--;
        }
    }

    private void setListener() {
        lstVDetail.setAdapter(rewardDetailAdapter);
        lstVDetail.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 0;
                getAccountFreezeBatches(page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy(false, true).setPullLabel(ResourceReader.readString(RewardBatchFreezeActivity.this , R.string.pull_to_refresh_pullup_label));
                // (page+1)*20 is the number of rows loaded so far: with totalNum 45, page 0 gives
                // 20 < 45 and page 1 gives 40 < 45, so both load the next page, while page 2 gives
                // 60 and the toast is shown.
                if ((page + 1) * PAGE_COUNT < totalNum) {
                    // page is advanced before the request, and onLoadError rolls it back if the
                    // request fails.
                    page++;
                    getAccountFreezeBatches(page);
                } else {
                    Toast.makeText(RewardBatchFreezeActivity.this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                    refreshView.onRefreshComplete();
                }
            }
        });

        lstVDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is shifted down by one before dataList is indexed, so position 1 maps
                // to the first row.
                String title = JsonUtil.jsonElementToString(dataList.get(position - 1).get("name"));
                // This local totalNum is the batch's own count; it hides the paging field of the
                // same name.
                int totalNum = JsonUtil.jsonElementToInteger(dataList.get(position - 1).get("totalNum"));
                int unfreezeNum = JsonUtil.jsonElementToInteger(dataList.get(position - 1).get("unfreezeNum"));
                String unfreezeAmount = JsonUtil.jsonElementToString(dataList.get(position - 1).get("unfreezeAmount"));
                int rejectNum = JsonUtil.jsonElementToInteger(dataList.get(position - 1).get("rejectNum"));
                String rejectAmount = JsonUtil.jsonElementToString(dataList.get(position - 1).get("rejectAmount"));
                int freezeNum = JsonUtil.jsonElementToInteger(dataList.get(position - 1).get("freezeNum"));
                String freezeAmount = JsonUtil.jsonElementToString(dataList.get(position - 1).get("freezeAmount"));
                int batchId = JsonUtil.jsonElementToInteger(dataList.get(position - 1).get("id"));

                // Counts are passed as ints and amounts as strings, each in the form it was read
                // from the row.
                Params params = new Params();
                params.put("title", title);
                params.put("totalNum", totalNum);


                params.put("unfreezeNum", unfreezeNum);
                params.put("unfreezeAmount", unfreezeAmount);
                params.put("rejectNum", rejectNum);
                params.put("rejectAmount", rejectAmount);
                params.put("freezeNum", freezeNum);
                params.put("freezeAmount", freezeAmount);
                params.put("batchId", batchId);
                Log.d("getAccountFreezeBatches", params.toString());
                ActivityUtility.switchTo(RewardBatchFreezeActivity.this, RewardsFreezeActivity.class, params);

            }
        });
    }
}

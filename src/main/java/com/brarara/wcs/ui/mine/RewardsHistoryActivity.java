/*
 * Shows a user's reward history as a paged list with two tabs, income and expense, filled from
 * AccountService into one shared list. A tab click or a pull-down resets that tab's page counter
 * to -1 and reloads from the first page. A pull-up asks for the next page only while the rows
 * already requested fall short of the server's totalNum. getAccountRewardDetails advances the
 * counter before each request, its success callback replaces or appends rows in dataList and
 * refreshes the adapter, and onRewardDetailsError steps the counter back.
 */
package com.brarara.wcs.ui.mine;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.brarara.core.common.Params;
import com.brarara.service.service.AccountService;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.WageDetailViewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.TaskActivity;
import com.brarara.wcs.util.system.ActivityUtility;
import com.brarara.wcs.util.view.TabViewBoardUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import uk.co.ribot.easyadapter.EasyAdapter;

@WcsActivityAnnotation(needLogin = true)
public class RewardsHistoryActivity extends BaseWebViewActivity implements View.OnClickListener {

    /**
     * Per-tab page counters; -1 means nothing is loaded yet, so the first request advances them to
     * 0.
     */
    private int incomePageNum = -1;
    private int outcomePageNum = -1;
    /**
     * Shared by both tabs and overwritten by each successful response, so the pull-up check reads
     * the count of whichever tab loaded last.
     */
    private int totalNum = 0;
    /**
     * 0 matches neither balance type, so the first successful response always clears the list and
     * records its type.
     */
    private int currentType = 0;
    private String returnMsg;
    /**
     * Backing list handed to the adapter in onCreateHandledException; rows are added and cleared
     * in place, and notifyDataSetChanged follows each change.
     */
    private ArrayList<JsonObject> dataList;
    private EasyAdapter<JsonObject> rewardDetailAdapter;
    private static final int PAGE_COUNT = 20;

    @BindView(R.id.btn_income)
    public Button btnIncome;
    @BindView(R.id.btn_expense)
    public Button btnExpense;
    @BindView(R.id.lstV_income)
    public PullToRefreshListView lstVDetail;
    @BindView(R.id.layout_data)
    public FrameLayout layoutData;
    @BindView(R.id.layout_nav)
    public LinearLayout layout_nav;
    @BindDrawable(R.drawable.search_navtab_unselected)
    public Drawable drawableUnSelected;
    @BindDrawable(R.drawable.search_navtab_selected)
    public Drawable drawableSelected;

    private static final int REWARD_BALANCE_TYPE_EXPENSE = 1;
    private static final int REWARD_BALANCE_TYPE_INCOME = 2;

    /**
     * pageNum is the counter value before it is advanced; -1 marks a fresh load whose success
     * replaces the list instead of appending to it.
     */
    private void getAccountRewardDetails(final int balanceType, final int pageNum) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("balanceType", balanceType);
        // Asks for PAGE_COUNT rows per call, the step the pull-up check counts in.
        params.put("count", PAGE_COUNT);
        if (balanceType == REWARD_BALANCE_TYPE_EXPENSE) {
            // Advanced before the request, so a counter reset to -1 sends 0, and later pull-ups
            // send 1, 2 and so on.
            outcomePageNum = outcomePageNum + 1;
            // startPos carries the page counter itself (0, 1, 2…), which the server counts in
            // pages of count rows.
            params.put("startPos", outcomePageNum);
        } else if (balanceType == REWARD_BALANCE_TYPE_INCOME) {
            incomePageNum = incomePageNum + 1;
            params.put("startPos", incomePageNum);
        }
        // Removes any empty-state view left by an earlier result before new data arrives.
        hideEmptyView();
        // The call runs on an io thread and the callbacks run on the main thread, which lets them
        // touch views.
        AccountService.getInstance().getAccountRewardDetailsV2(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(e -> onRewardDetailsError(balanceType, e))
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject data) {
                        if (pageNum == -1) {
                            dataList.clear();
                        }
                        // Guards against rows of one balance type landing on the other tab's list,
                        // even when pageNum is not -1.
                        if (currentType != balanceType) {
                            dataList.clear();
                            currentType = balanceType;
                        }
                        // Read by the pull-up check to decide whether another page exists.
                        totalNum = JsonUtil.jsonElementToInteger(data.get("totalNum"));
                        returnMsg = JsonUtil.jsonElementToString(data.get("returnMsg"));
                        JsonArray jsonArray = data.getAsJsonArray("rewardDetails");
                        // A missing rewardDetails array adds no rows but still updates totalNum
                        // and the views below.
                        if (jsonArray != null) {
                            int len = jsonArray.size();
                            for (int i = 0; i < len; i++) {
                                dataList.add(jsonArray.get(i).getAsJsonObject());
                            }
                        }
                        setEmptyViewVisible(layoutData, dataList, 3, returnMsg);
                        rewardDetailAdapter.notifyDataSetChanged();
                        // Stops the refresh indicator and shows the list that onClick hid.
                        lstVDetail.onRefreshComplete();
                        lstVDetail.setVisibility(View.VISIBLE);
                        hideProgressView();
                    }
                });
    }

    // Rolls back the page counter that was advanced before the failed request.
    private void onRewardDetailsError(int balanceType, Throwable e) throws Exception {
        // Restores the same views as the success path so the list does not stay hidden or
        // spinning; for example, a failed first page moves the counter from 0 back to -1, so the
        // next request sends startPos 0 again.
        hideProgressView();
        lstVDetail.onRefreshComplete();
        lstVDetail.setVisibility(View.VISIBLE);
        if (balanceType == REWARD_BALANCE_TYPE_EXPENSE) {
            outcomePageNum = outcomePageNum - 1;
        } else if (balanceType == REWARD_BALANCE_TYPE_INCOME) {
            incomePageNum = incomePageNum - 1;
        }
    }


    private void setListener() {
        lstVDetail.setAdapter(rewardDetailAdapter);
        btnIncome.setOnClickListener(this);
        btnExpense.setOnClickListener(this);
        lstVDetail.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // The selected state of btnIncome picks the tab; any other state is
                        // treated as the expense tab.
                        if (btnIncome.isSelected()) {
                            // Reset to -1 so the request sends startPos 0 and its success clears
                            // the list.
                            incomePageNum = -1;
                            getAccountRewardDetails(REWARD_BALANCE_TYPE_INCOME, incomePageNum);
                        } else {
                            outcomePageNum = -1;
                            getAccountRewardDetails(REWARD_BALANCE_TYPE_EXPENSE, outcomePageNum);
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        refreshView.getLoadingLayoutProxy(false, true)
                                .setPullLabel(ResourceReader.readString(RewardsHistoryActivity.this,
                                        R.string.pull_to_refresh_pullup_label));
                        if (btnIncome.isSelected()) {
                            // Example with totalNum 45: counter 0 gives 20 < 45 and loads startPos
                            // 1; counter 1 gives 40 < 45 and loads startPos 2; counter 2 gives 60,
                            // so the toast shows. Passing the current counter rather than -1 makes
                            // the success handler append.
                            if (((incomePageNum + 1) * PAGE_COUNT) < totalNum) {
                                getAccountRewardDetails(REWARD_BALANCE_TYPE_INCOME, incomePageNum);
                            } else {
                                Toast.makeText(RewardsHistoryActivity.this, getResources().getString(R.string.no_more_data),
                                        Toast.LENGTH_SHORT).show();
                                // No request runs on this branch, so the indicator must be stopped
                                // here or it keeps spinning.
                                refreshView.onRefreshComplete();
                            }
                        } else {
                            if (((outcomePageNum + 1) * PAGE_COUNT) < totalNum) {
                                getAccountRewardDetails(REWARD_BALANCE_TYPE_EXPENSE, outcomePageNum);
                            } else {
                                Toast.makeText(RewardsHistoryActivity.this, getResources().getString(R.string.no_more_data),
                                        Toast.LENGTH_SHORT).show();
                                refreshView.onRefreshComplete();
                            }
                        }
                    }
                });

        lstVDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Positions are offset by one because of the pull-to-refresh header.
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                // taskId and title are read before the presence check; navigation happens only
                // when the row has a taskId.
                int taskId = JsonUtil.jsonElementToInteger(dataList.get(position - 1).get("taskId"));
                String taskTitle = JsonUtil.jsonElementToString(dataList.get(position - 1).get("actComments"));
                if (dataList.get(position - 1).get("taskId") != null) {
                    Params taskParam = new Params();
                    taskParam.put("id", taskId);
                    taskParam.put("taskTitle", taskTitle);
                    ActivityUtility.switchTo(RewardsHistoryActivity.this, TaskActivity.class, taskParam);
                }
            }
        });
    }

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        // Order matters: the layout is set before binding, dataList exists before the adapter that
        // wraps it, and setListener runs after the adapter is made because it attaches it to the
        // list.
        setContentView(R.layout.activity_history_bill);
        ButterKnife.bind(this);
        dataList = new ArrayList<JsonObject>();
        rewardDetailAdapter = new EasyAdapter<>(this, WageDetailViewHolder.class, dataList);
        setListener();
        // Defaults to "income"; any value other than "income" or "expenditure" selects no tab and
        // loads nothing.
        String anchor = getStringExtra("anchor", "income");

        if ("income".equals(anchor)) {
            // performClick goes through onClick, so the first load takes the same path as a user
            // tap.
            btnIncome.performClick();
        } else if ("expenditure".equals(anchor)) {
            btnExpense.performClick();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_expense) {
            TabViewBoardUtils.setTabSelected(this, btnExpense, layout_nav, 2);
            // The progress view and the hidden list stay that way until the success or error
            // callback shows the list again.
            showProgressView();
            outcomePageNum = -1;
            lstVDetail.setVisibility(View.GONE);
            getAccountRewardDetails(REWARD_BALANCE_TYPE_EXPENSE, outcomePageNum);
        } else if (viewId == R.id.btn_income) {
            TabViewBoardUtils.setTabSelected(this, btnIncome, layout_nav, 2);
            showProgressView();
            incomePageNum = -1;
            lstVDetail.setVisibility(View.GONE);
            getAccountRewardDetails(REWARD_BALANCE_TYPE_INCOME, incomePageNum);
        }
    }
}

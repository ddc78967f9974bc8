/*
 * Shows the user's reward balance with two tabbed pull-to-refresh lists, income and expense, and
 * lets the user request a withdrawal and then share the result. Both tabs share one
 * PullToRefreshListView: the segmented button swaps in that tab's adapter and restores its scroll
 * position. All fetching goes through loadDetails, which pages with a counter kept per tab,
 * appends rows to that tab's adapter, and refreshes the summary amounts from every response. A
 * visible loader wheel serves as the busy signal that blocks tab switches, pulls and withdrawals.
 * A successful withdrawal shows a share dialog and reloads the expense tab from its first page.
 */
package com.brarara.wcs.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseViewActivity;
import com.brarara.wcs.customize.SegmentedButton;
import com.brarara.wcs.entity.LabawcsApp;
import com.brarara.wcs.http.AsyncHttpResponseHandlerNoDialogWrapper;
import com.brarara.wcs.http.AsyncHttpResponseHandlerWrapper;
import com.brarara.wcs.http.HttpUtil;
import com.brarara.wcs.util.AndroidUtil;
import com.brarara.wcs.util.ShareSDKUtil;
import com.brarara.wcs.util.adapter.AccountRewardListViewAdapter;
import com.loopj.android.http.RequestParams;

import java.util.Iterator;

import org.apache.http.Header;

public class AccountRewardDetailActivity extends BaseViewActivity {
    
    private static final String TAG = "AccountRewardDetailActivity";
    
    @InjectView(R.id.totalRewardTextView) TextView totalRewardTextView;
    @InjectView(R.id.segmentedButton)SegmentedButton segmentedButton;
    @InjectView(R.id.listView)PullToRefreshListView listView;
    @InjectView(R.id.submitWithdrawBt) Button submitWithdrawBt;
    
    @InjectView(R.id.historyRewardLabel) TextView historyRewardLabel;
    @InjectView(R.id.historyRewardTextView) TextView historyRewardTextView;
    
    @InjectView(R.id.withdrawAmountLabel) TextView withdrawAmountLabel;
    @InjectView(R.id.withdrawAmountTextView) TextView withdrawAmountTextView;
    
    @InjectView(R.id.deferredAmountTxtWrapper) View deferredAmountTxtWrapper;
    @InjectView(R.id.deferredAmountTxt) TextView deferredAmountTxt;
    @InjectView(R.id.deferredAmountFlatTxt) TextView deferredAmountFlatTxt;
    
    private AccountRewardListViewAdapter incomeAdapter;
    private AccountRewardListViewAdapter expenseAdapter;
    
    /**
     * 0 selects income and 1 expense. It routes each pull to the right tab and tells the scroll
     * listener which position to record; it starts at 0, which matches the income adapter attached
     * in initView.
     */
    private int selectedTab;
    /**
     * Expense rows are fetched on the first switch to that tab, unless a withdrawal has already
     * reloaded them.
     */
    private boolean expenseLoaded;
    
    /**
     * The last totalReward read from any loadDetails response, whichever tab requested it;
     * submitWithdraw sends its floor. It is 0.0 until the first response arrives.
     */
    private double totalReward;
    
    /**
     * First visible row of each tab, recorded on scroll and passed to setSelection when that tab
     * is shown again.
     */
    private int incomeScrollPos, expenseScrollPos;
    /**
     * Count of non-empty pages received for each tab, sent as startPos; the first-page and reload
     * methods reset them to 0.
     */
    private int incomePage, expensePage;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        super.onCreateHandledException(savedInstanceState);
        
        setContentView(R.layout.account_reward_detail_layout);
        ButterKnife.inject(this);
        
        initView();
    }
    
    private void initView() {
        setTitle("我的差饷");
        setActionViewBackground(getResources().getColor(android.R.color.transparent));
        setTitleColor(getResources().getColor(android.R.color.black));
        setActionBarBackground(R.drawable.actionbar_task_detail_background);
        changeHomeActionStyle(R.drawable.actionbar_task_detail_btn, R.drawable.ic_detail_task_arrow_left);
        addRankingAction();
        
        expenseLoaded = false;
        
        incomeAdapter = new AccountRewardListViewAdapter(this);
        expenseAdapter = new AccountRewardListViewAdapter(this);
        
        listView.setOnRefreshListener(refreshListener);
        
        ((ListView)listView.getRefreshableView()).setAdapter(incomeAdapter);
        // The click handler maps index 0 to the income adapter and index 1 to the expense adapter.
        segmentedButton.addButtons("收入","支出");
        
        segmentedButton.setOnClickListener(new SegmentedButton.OnClickListenerSegmentedButton() {
            @Override
            public void onClick(int index) {
                // While the wheel is shown, a tab change is refused and the segmented button is
                // reset, so the visible adapter cannot change during a first-page load.
                if(isShownLoaderWheel()) {
                    segmentedButton.resetSegmentedButton();
                    return;
                }
                // Stored before the adapter swap, so later pulls and scroll events follow the new
                // tab.
                selectedTab = index;
                if(index == 0) {
                    (( ListView)listView.getRefreshableView()).setAdapter(incomeAdapter);
                    ((ListView)listView.getRefreshableView()).setSelection(incomeScrollPos);
                }else if(index == 1) {
                    ((ListView)listView.getRefreshableView()).setAdapter(expenseAdapter);
                    ((ListView)listView.getRefreshableView()).setSelection(expenseScrollPos);
                    // Set before the fetch, so later switches to this tab reuse the rows already
                    // fetched instead of resetting the page and loading it again.
                    if(!expenseLoaded) {
                        expenseLoaded = true;
                        loadExpenseFirstPage();
                    }
                }
            }
        });
        
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The position is stored under whichever tab is current when the event arrives.
                if(selectedTab == 0) {
                    incomeScrollPos = firstVisibleItem;
                }else if(selectedTab == 1) {
                    expenseScrollPos = firstVisibleItem;
                }
            }
        });
        
        // Only the income tab loads at start; the expense tab waits until it is first selected.
        loadIncomeFirstPage();
    }
    
    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A pull during a wheel load is turned away, and onRefreshComplete still closes the
            // pull header.
            if(isShownLoaderWheel()) {
                showToast("正在加载数据...");
                listView.onRefreshComplete();
            }else {
                // A pull fetches the next page of the visible tab and appends it to that tab's
                // rows.
                if(selectedTab == 0) {
                    refreshIncome();
                }else if(selectedTab == 1) {
                    refreshExpense();
                }
            }
        }
    };
    
    /**
     * Uses the same busy check as pulls and tab changes: no withdrawal while the wheel is visible.
     */
    @OnClick(R.id.submitWithdrawBt) public void submitWithdrawRequest(Button button) {
        if(isShownLoaderWheel()) {
            showToast("正在加载数据...");
        }else {
            submitWithdraw();
        }
    }
    
    private void refreshIncome() {
        loadDetails(2, 2);
    }
    
    private void loadIncomeFirstPage() {
        // Resetting the counter makes the first request send startPos 0.
        incomePage = 0;
        loadDetails(1, 2);
    }
    
    private void refreshExpense() {
        loadDetails(2, 1);
    }
    
    private void loadExpenseFirstPage() {
        expensePage = 0;
        loadDetails(1, 1);
    }
    
    /**
     * Clears the expense rows and restarts from page 0, loading with flag 0 so that neither a
     * wheel nor a pull header is involved. Setting expenseLoaded keeps a later tab switch from
     * fetching the first page again on top of these rows.
     */
    private void reloadExpense() {
        expensePage = 0;
        expenseLoaded = true;
        expenseAdapter.clear();
        loadDetails(0, 1);
    }
    
    /**
     * flag 1: loader wheel, flag 2: pull-to-refresh, otherwise silent.
     * balanceType 1: expense, balanceType 2: income.
     */
    private void loadDetails(final int flag, final int balanceType) {
        // Hidden at the start of every load of either tab.
        hideNotificationView();
        
        RequestParams requestParams = new RequestParams();
        
        // Only the requested tab's counter is sent; a balanceType other than 1 or 2 sends no
        // startPos.
        if(balanceType==1) {
            requestParams.put("startPos", ""+expensePage);
        }else if(balanceType==2) {
            requestParams.put("startPos", ""+incomePage);
        }
        
        requestParams.put("balanceType",""+balanceType);
        
        // Only flag 1 shows the wheel, so only those loads block pulls, tab switches and
        // withdrawals.
        if(flag == 1) {
            showLoaderWheel();
        }
        
        Log.i("account reward details:", requestParams.toString());

        String url = ((LabawcsApp)getApplication()).getHttpUrl("1/accounts/getAccountRewardDetails");
        HttpUtil.getWithHeaders(url, requestParams, getApplication(), new AsyncHttpResponseHandlerNoDialogWrapper(this) {
            @Override
            public void onSuccessHandledException(String response) {
                // Each flag closes the indicator it opened; flag 0 has none to close.
                if(flag==1) {
                    hideLoaderWheel();
                }else if(flag==2) {
                    listView.onRefreshComplete();
                }
                
                JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                
                AndroidUtil.jsonElementToInteger(jsonObject.get("totalNum"));
                // Every response, for either tab, carries the summary amounts; they overwrite the
                // cached total and the header views.
                totalReward = AndroidUtil.jsonElementToDouble(jsonObject.get("totalReward"));
                
                double withdrawAmount = AndroidUtil.jsonElementToDouble(jsonObject.get("withdrawAmount"));
                double historyReward = AndroidUtil.jsonElementToDouble(jsonObject.get("historyReward"));
                double deferredAmount = AndroidUtil.jsonElementToDouble(jsonObject.get("deferredAmount"));
                
                JsonArray jsonArray = AndroidUtil.jsonElementToArray(jsonObject.get("data"));
                
                // String.valueOf turns 12.5 into "12.5" before subZeroAndDot formats it behind the
                // currency sign.
                totalRewardTextView.setText("￥"+ AndroidUtil.subZeroAndDot(String.valueOf(totalReward)));
                
                // The withdraw-amount and deferred rows are only made visible here, and nothing in
                // this class hides them again, so once shown they stay visible even if a later
                // response brings 0.
                if(withdrawAmount> 0) {
                    withdrawAmountTextView.setVisibility(View.VISIBLE);
                    withdrawAmountLabel.setVisibility(View.VISIBLE);
                    withdrawAmountTextView.setText("￥"+ AndroidUtil.subZeroAndDot(String.valueOf(withdrawAmount)));
                }
                
                if(deferredAmount>0) {
                    deferredAmountTxtWrapper.setVisibility(View.VISIBLE);
                    deferredAmountTxt.setText("￥"+ AndroidUtil.subZeroAndDot(String.valueOf(deferredAmount)));
                }
                
                historyRewardTextView.setText("￥"+ AndroidUtil.subZeroAndDot(String.valueOf(historyReward)));
                
                // Rows go to the adapter of the requested balanceType, not the visible tab, so a
                // load that finishes after a tab switch still lands in the right list. That tab's
                // page counter rises once for each non-empty page.
                if(jsonArray.size()>0) {
                    Iterator<JsonElement> arrayIter = jsonArray.iterator();
                    while(arrayIter.hasNext()) {
                        JsonObject object = arrayIter.next().getAsJsonObject();
                        if(balanceType==1) {
                            expenseAdapter.add(object);
                        }else if(balanceType==2) {
                            incomeAdapter.add(object);
                        }
                    }
                    if(balanceType==1) {
                        expensePage++;
                        expenseAdapter.getCount();
                    }else if(balanceType==2) {
                        incomePage++;
                        incomeAdapter.getCount();
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                // No counter changes on failure, so the next pull asks for the same page again.
                if(flag==1) {
                    hideLoaderWheel();
                }else if(flag==2) {
                    listView.onRefreshComplete();
                }
            }
        });
    }
    
    private void submitWithdraw() {
        RequestParams requestParams = new RequestParams();
        // Sends only the whole-number part of totalReward: 35.6 floors to 35.0, which becomes
        // "35.0" before subZeroAndDot.
        requestParams.put("balance", AndroidUtil.subZeroAndDot(""+Math.floor(totalReward)));
        
        String url = ((LabawcsApp)getApplication()).getHttpUrl("1/accounts/submitWithdrawRequest");
        // Created before the request, so the success callback fills the same params object that
        // the dialog's share button later reads.
        final ShareSDKUtil.ExtShareParams extParams = new ShareSDKUtil.ExtShareParams();
        
        HttpUtil.postWithHeaders(url, requestParams, getApplication(), new AsyncHttpResponseHandlerNoDialogWrapper(this) {
            @Override
            public void onSuccessHandledException(String response) {
                AndroidUtil.debug(TAG, "response", response);
                
                JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                
                String msg = AndroidUtil.jsonElementToString(jsonObject.get("msg"));
                // The share text uses the balance the server returns, not the amount that was
                // sent.
                double balance = AndroidUtil.jsonElementToDouble(jsonObject.get("balance")); 
                String title = "【微差事】晒差响";
                String comment = "";
                
                // The bounds are inclusive: 30 takes the first text, 50 the second, 200 the third
                // and 200.5 the last.
                if(balance <= 30) {
                    comment = "我已经在@微差事 提现"+balance+"钱啦，不过我才不会向你们炫耀呢，我很忙，还有更多的差饷等着我去赚！哈哈。。。。";
                }else if(balance <= 80 ) {
                    comment = "嫉妒羡慕恨吧？我又提现"+balance+"啦，想赚钱，跟我走吧！快点下载@微差事 ，你也可以的！";
                }else if(balance <= 200) {
                    comment = "你不得不承认，我已经步入高富帅白富美的行列啦，看看，我在@微差事 提现"+balance+"了，不要崇拜我，我只是一个传说！";
                }else {
                    comment = "土豪驾到，无关者不要挡道，我这次在@微差事 一次提了"+balance+"啦，虽然我已是土豪，但是也不要找我借钱哈，我会告诉你，自己去微差事挣去！哈哈哈哈哈哈哈。。。。";
                }
                extParams.shareParams.setTitle(title);
                extParams.shareParams.setText(comment);
                
                // The dialog is not cancelable, so it closes only through one of its two buttons;
                // the negative button just dismisses it.
                new AlertDialog .Builder(AccountRewardDetailActivity.this)
                .setCancelable(false)
                .setMessage(msg)
                .setPositiveButton("晒一晒", new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ShareSDKUtil.displayPlatforms(AccountRewardDetailActivity.this, extParams);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        
                    }
                })
                .show();
                
                // Runs as soon as the dialog is shown, because show does not wait for a choice, so
                // the expense list reloads whichever button is pressed.
                reloadExpense();
            }
        });
    }
    
    /**
     * Builds a text button styled like the home action and passes it to addAction; tapping it
     * starts RankingListActivity.
     */
    private void addRankingAction() {
        Button bt = new Button(this);
        bt.setBackgroundResource(R.drawable.actionbar_task_detail_btn);
        bt.setText("排行榜");
        bt.setTextColor(getResources().getColor(R.color.red));
        bt.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountRewardDetailActivity.this, RankingListActivity.class);
                startActivity(intent);
            }
        });
        addAction(bt);
    }
    
}

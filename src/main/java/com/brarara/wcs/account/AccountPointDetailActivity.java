/*
 * Shows the user's point total and a pull-to-refresh list of point records, fetched page by page
 * from the account points-details endpoint. onCreate binds the views, attaches the adapter and
 * starts the first load, and each pull on the list starts another load through the same loadPoints
 * path. Each successful response appends its rows to the adapter and advances pageOffset. The
 * loading flag stops a pull from starting a second request while one is still waiting for its
 * response.
 */
package com.brarara.wcs.account;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseViewActivity;
import com.brarara.wcs.entity.LabawcsApp;
import com.brarara.wcs.http.AsyncHttpResponseHandlerNoDialogWrapper;
import com.brarara.wcs.http.HttpUtil;
import com.brarara.wcs.util.AndroidUtil;
import com.brarara.wcs.util.adapter.AccountPointListViewAdapter;
import com.loopj.android.http.RequestParams;

import java.util.Iterator;

import org.apache.http.Header;

public class AccountPointDetailActivity extends BaseViewActivity {
    
    @InjectView(R.id.listView) PullToRefreshListView listView;
    @InjectView(R.id.totalPointTextView) TextView totalPointTextView;
    
    /**
     * Holds every row received so far; this class only ever adds to it, so each successful load
     * grows the list.
     */
    private AccountPointListViewAdapter pointAdapter;
    
    /**
     * True from the start of a request until its success or failure callback runs; the refresh
     * listener checks it to refuse overlapping requests.
     */
    private boolean loading = false;
    /**
     * Count of non-empty pages received, sent as startPos: after two pages have arrived, the next
     * request sends startPos 2.
     */
    private int pageOffset = 0;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        super.onCreateHandledException(savedInstanceState);
        
        setContentView(R.layout.account_point_detail_layout);
        ButterKnife.inject(this);
        
        pointAdapter = new AccountPointListViewAdapter(this);
        
        setTitleColor(getResources().getColor(android.R.color.black));
        setTitle("我的积分");
        
        setActionBarBackground(R.drawable.actionbar_task_detail_background);
        changeHomeActionStyle(R.drawable.actionbar_task_detail_btn, R.drawable.ic_detail_task_arrow_left);
        
        // Set after ButterKnife.inject, because listView is null until that call fills it.
        listView.setOnRefreshListener(refreshListener);
        ((ListView)listView.getRefreshableView()).setAdapter(pointAdapter);
        
        loadFirstPage();
    }
    
    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A pull during a load is dropped, and onRefreshComplete is still called so the pull
            // header closes instead of staying open.
            if(loading) {
                showToast("正在加载数据...");
                listView.onRefreshComplete();
            }else {
                refreshPoints();
            }
        }
    };
    
    /**
     * flag 1: first load with loader wheel, flag 2: pull-to-refresh.
     */
    private void loadPoints(final int flag) {
        
        // Set before the request goes out, so a pull that arrives while waiting for the response
        // is rejected.
        loading = true;
        if(flag == 1) {
            showLoaderWheel();
        }
        
        RequestParams requestParams = new RequestParams();
        requestParams.put("startPos", "" + pageOffset);
        String url = ((LabawcsApp)getApplication()).getHttpUrl("1/accounts/getAccountPointsDetails");
        HttpUtil.getWithHeaders(url, requestParams, getApplication(), new AsyncHttpResponseHandlerNoDialogWrapper(this) {
            @Override
            public void onSuccessHandledException(String response) {
                // Each flag closes only the indicator it opened: the wheel for the first load, the
                // pull header for a refresh.
                if(flag==1) {
                    hideLoaderWheel();
                }else if(flag==2) {
                    listView.onRefreshComplete();
                }
                loading = false;
                
                JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                
                int totalPoints = AndroidUtil.jsonElementToInteger(jsonObject.get("totalPoints"));
                totalPointTextView.setText(""+totalPoints);
                
                int totalNum = AndroidUtil.jsonElementToInteger(jsonObject.get("totalNum"));
                JsonArray jsonArray = AndroidUtil.jsonElementToArray(jsonObject.get("data"));
                // Rows are appended and the counter advances only when the server reports a
                // nonzero total and sends rows. An empty page leaves pageOffset unchanged, so the
                // next pull asks for the same page again.
                if(totalNum>0 && jsonArray.size()>0) {
                    Iterator<JsonElement> arrayIter = jsonArray.iterator();
                    while(arrayIter.hasNext()) {
                        JsonObject object = arrayIter.next().getAsJsonObject();
                        pointAdapter.add(object);
                    }
                    pageOffset++;
                }
                
                // Depends on totalNum alone, not on how many rows the list already holds.
                if(totalNum==0) {
                    showNotificationView();
                }else {
                    hideNotificationView();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                if(flag==1) {
                    hideLoaderWheel();
                }else if(flag==2) {
                    listView.onRefreshComplete();
                }
                // Clearing the flag on failure too lets the user retry by pulling again.
                loading = false;
            }
        });
    }
    
    /**
     * A pull requests the page at the current pageOffset and appends it to the rows already shown;
     * it does not reload from the start.
     */
    private void refreshPoints() {
        loadPoints(2);
    }
    
    private void loadFirstPage() {
        loadPoints(1);
    }
    
}

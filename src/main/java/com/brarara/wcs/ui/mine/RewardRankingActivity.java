/*
 * Shows a reward ranking as a paged pull-to-refresh list with two tabs: all users (type 0, sent
 * with cityId 0) and the selected city (type 1). A tab click or pull-down resets that tab's
 * position counter to -1 and reloads, while pull-up requests the next position from the same
 * counter. getRewardRank posts the request, and its success callback fills the single dataList the
 * adapter draws, clearing it on a first-position load or a tab change. onRankLoadError rolls the
 * counter back. onCreateHandledException registers the listeners before it simulates the first tab
 * click, because that click only loads through the registered listener.
 */
package com.brarara.wcs.ui.mine;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.common.resource.ResourceReader;
import com.brarara.service.service.AccountService;
import com.brarara.service.service.LocationService;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.RankListViewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.util.view.TabViewBoardUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import uk.co.ribot.easyadapter.EasyAdapter;

@WcsActivityAnnotation(needLogin = true)
public class RewardRankingActivity extends BaseWebViewActivity implements View.OnClickListener
{

    @BindView(R.id.layout_data)
    public FrameLayout layoutData;

    @BindView(R.id.lstV_income)
    public PullToRefreshListView lstVDetail;

    @BindView(R.id.layout_nav)
    public LinearLayout layout_nav;

    @BindView(R.id.btn_income)
    public Button btnCountry;

    @BindView(R.id.btn_expense)
    public Button btnCity;

    @BindDrawable(R.drawable.search_navtab_unselected)
    public Drawable drawableUnSelected;

    @BindDrawable(R.drawable.search_navtab_selected)
    public Drawable drawableSelected;

    /**
     * Rows for both tabs share this list, and the adapter built in onCreateHandledException reads
     * this same object. Changes show on screen after notifyDataSetChanged.
     */
    private ArrayList<JsonObject> dataList;

    private EasyAdapter<JsonObject> rewardRankAdapter;

    private static final int PAGE_COUNT = 20;

    /**
     * Next startPos to send for each tab, where -1 marks the first request. Each request posts the
     * current value and then adds one, so successive loads send -1, 0, 1 and so on.
     */
    private int allUsersPageNum = -1;
    private int cityUsersPageNum = -1;

    private int totalNum = 0;
    /**
     * Tab whose rows dataList currently holds. It starts at 0 and changes only in the success
     * callback, so a reply for the other tab clears the list before adding its rows.
     */
    private int currentType = 0;

    /**
     * pageNum is only compared with -1 to decide whether to clear. The startPos actually sent comes
     * from the tab's counter. Any type other than 0 or 1 sends an empty map.
     */
    private void getRewardRank(final int type, final int pageNum)
    {
        Map map = new HashMap<>();

        switch (type)
        {
            case 0:

                map.put("cityId", 0);
                // Decrements from empty pages and errors can push the counter below -1,
                // so it is clamped before use.
                if (allUsersPageNum < -1)
                {
                    allUsersPageNum = -1;
                }
                // Example: after a tab click the counter is -1, so startPos -1 is sent and the
                // counter becomes 0. The next pull-up sends 0 and leaves 1.
                map.put("startPos", allUsersPageNum++);
                break;

            case 1:

                if (cityUsersPageNum < -1)
                {
                    cityUsersPageNum = -1;
                }
                // The city is read at request time, so every page uses whichever city is selected
                // then, while btnCity's label keeps the name set at creation.
                map.put("cityId", LocationService.getInstance().getSelectedCity()
                        .getCityId());
                map.put("startPos", cityUsersPageNum++);
                break;

            default:
                break;
        }

        // The request is subscribed on the io scheduler and results are observed on the main
        // thread, so both callbacks can touch views. doOnError runs the rollback before the error
        // reaches the WcsSubscriber.
        AccountService.getInstance().getAccountRankingV2(map).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(new Consumer<Throwable>()
                {
                    @Override
                    public void accept(Throwable throwable) throws Exception
                    {
                        onRankLoadError(type, throwable);
                    }
                }).subscribe(new WcsSubscriber(RewardRankingActivity.this)
        {
            @Override
            public void success(JsonObject data)
            {
                // pageNum is the argument, not the incremented counter. The first position, -1,
                // replaces the list instead of appending.
                if (pageNum == -1)
                {
                    dataList.clear();

                }
                // Checked after the pageNum test so that even an appending reply for a tab other
                // than the one shown replaces the rows instead of mixing the two tabs.
                if (currentType != type)
                {
                    dataList.clear();
                    currentType = type;
                }
                JsonArray jsonArray = data.getAsJsonArray("rankings");
                if (jsonArray != null)
                {
                    int size = jsonArray.size();
                    for (int i = 0; i < size; i++)
                    {
                        dataList.add(jsonArray.get(i).getAsJsonObject());
                    }
                } else
                {
                    // Only a missing rankings field rolls the counter back. An empty array adds
                    // nothing yet keeps the advanced counter, so the next pull-up asks for the
                    // following position.
                    switch (type)
                    {
                        case 0:
                            allUsersPageNum --;
                            break;

                        case 1:
                            cityUsersPageNum --;
                            break;
                    }
                }
                // Undoes the GONE set in onClick, which keeps the list hidden until a reply or an
                // error arrives.
                lstVDetail.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= 17)
                {
                    lstVDetail.setActivated(true);
                }
                rewardRankAdapter.notifyDataSetChanged();
                lstVDetail.onRefreshComplete();
                hideProgressView();
            }
        });
    }

    /**
     * Ends the load the same way the success path does, then steps the tab's counter back so a
     * retry re-requests the failed position. Example: a pull-up sent 2 and left 3, and the error
     * sets the counter back to 2.
     */
    private void onRankLoadError(int type, Throwable throwable) throws Exception
    {
        hideProgressView();
        lstVDetail.onRefreshComplete();
        lstVDetail.setVisibility(View.VISIBLE);
        switch (type)
        {
            case 1:
                cityUsersPageNum --;
                break;

            case 0:
                allUsersPageNum --;
                break;
        }
    }

    private void setListener()
    {
        lstVDetail.setAdapter(rewardRankAdapter);

        btnCountry.setOnClickListener(this);
        btnCity.setOnClickListener(this);

        // OnRefreshListener2 gives separate callbacks for the two pull directions.
        lstVDetail
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
                {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
                    {

                        // Make the list focusable again before reloading
                        {
                            lstVDetail.setActivated(true);
                            lstVDetail
                                    .setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            lstVDetail.setFocusable(true);
                            lstVDetail.setFocusableInTouchMode(true);
                        }
                        // The tab comes from btnCountry's selected state. Resetting to -1 reloads
                        // the first position and replaces the list.
                        if (btnCountry.isSelected()) {
                            allUsersPageNum = -1;
                            getRewardRank(0, allUsersPageNum);
                        } else {
                            cityUsersPageNum = -1;
                            getRewardRank(1,cityUsersPageNum);
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
                    {
                        String label = ResourceReader.readString(RewardRankingActivity.this,
                                R.string.pull_to_refresh_pullup_label);
                        refreshView.getLoadingLayoutProxy(false, true).setPullLabel(
                                label);
                        if (btnCountry.isSelected()) {
                            // Passes the current counter, which is 0 or more after a first load,
                            // so the reply is appended. If no first load has run yet, the counter
                            // is still -1 and the reply replaces the list.
                            getRewardRank(0, allUsersPageNum);
                        } else {
                            getRewardRank(1,cityUsersPageNum);
                        }
                    }
                });
    }


    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btn_income:
            {
                // The pull handlers pick the tab from btnCountry.isSelected(), so they follow
                // whatever selected state this call leaves on the buttons.
                TabViewBoardUtils.setTabSelected(this, btnCountry, layout_nav, 2);
                showProgressView();
                allUsersPageNum = -1;
                // Hidden until the reply or error handler shows it again, so rows from the
                // previous tab are not seen while loading.
                lstVDetail.setVisibility(View.GONE);
                getRewardRank(0, allUsersPageNum);
            }
                break;
            case R.id.btn_expense:
            {
                TabViewBoardUtils.setTabSelected(this, btnCity, layout_nav, 2);
                showProgressView();
                cityUsersPageNum = -1;
                lstVDetail.setVisibility(View.GONE);
                getRewardRank(1, cityUsersPageNum);
            }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreateHandledException(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_history_bill);
        ButterKnife.bind(this);
        dataList = new ArrayList<JsonObject>();
        // The adapter keeps dataList itself, and getRewardRank fills that list in place.
        rewardRankAdapter = new EasyAdapter<JsonObject>(this,
                RankListViewHolder.class, dataList);
        btnCountry.setText(getResources().getString(R.string.wage_national));
        btnCity.setText(LocationService.getInstance().getSelectedCity().getName());
        // Must come before performClick below, which only reaches onClick once this listener is
        // set and the list has its adapter.
        setListener();
        // Defaults to national. Any value other than national or local loads nothing and selects
        // no tab until the user taps one.
        String anchor = getStringExtra("anchor", "national");
        if ("national".equals(anchor)) {
            btnCountry.performClick();
        } else if ("local".equals(anchor)) {
            btnCity.performClick();
        }
    }
}

/*
 * Shows a paged list of free messages with drop-down filter tabs, all loaded through
 * AvailableService. On create, one request fetches categories and sortings and turns each non-null
 * array into a tab, while init() fetches a page of 20 messages into msgList, the list behind the
 * adapter. Choosing a tab item stores it as categoryId or sortType, resets page to 1, clears
 * msgList and calls init() again. Pulling down does the same reset, and pulling up appends the
 * next page. Tapping a row opens its clickLink, and the options menu opens the message settings
 * screen.
 */
package com.brarara.wcs.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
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
import com.brarara.service.service.AvailableService;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.FreeMessageViewHolder;
import com.brarara.wcs.entity.ExpandTabItem;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.menu.QuickAction;
import com.brarara.wcs.ui.tips.GuidePageManager;
import com.brarara.wcs.ui.tips.GuidePageTipsView;
import com.brarara.wcs.util.system.ActivityUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import uk.co.ribot.easyadapter.EasyAdapter;

public class FreeActivity extends BaseFilterActivity {
    private Handler mHandler;

    @BindView(R.id.expandTabView)
    public ExpandTabView expandTab;

    @BindView(R.id.pullToRefreshListView_free)
    public PullToRefreshListView listViewFree;

    private ProgressDialog prgDlg;

    /**
     * 1-based page number sent to the server; each page holds 20 messages, matching the count sent
     * in init().
     */
    public int page=1;
    /**
     * Total message count from the last response; pull-up compares page*20 against it.
     */
    public int totalNum;
    public String returnMsg;

    /**
     * Collects messages across pages and backs the adapter, so it is cleared before any reload
     * from page 1 and only appended to for later pages.
     */
    private ArrayList<JsonObject> msgList;
    private EasyAdapter<JsonObject> msgAdapter;

    private ArrayList<ExpandTabItem> tabs;
    /**
     * -1 is sent as categoryId until the user picks a category; sortType starts at 0.
     */
    private int categoryId=-1;
    private int sortType=0;
    /**
     * Set once the category tab is added at index 0, so a click on tab 0 updates categoryId rather
     * than sortType.
     */
    private boolean categoryTabAdded;
    /**
     * Read from the launching intent, 0 if absent, and passed on to the settings screen.
     */
    public int allowGpsTrack;

    public AvailableService mAvailableService;

    /**
     * Requests the category and sorting lists once. The callback appends to tabs, the list init()
     * creates, and an absent array simply yields no tab.
     */
    private void getCategoryAndSorting(){
        Map<String, Object> parameters = new HashMap<>(  );

        AvailableService.getInstance().getFreeCategory(parameters)
                .subscribe(new WcsSubscriber(FreeActivity.this) {
                    @Override
                    public void success(JsonObject data) {
                        JsonArray categories = JsonUtil.jsonElementToArray(data.get("categories"));
                        JsonArray sortings = JsonUtil.jsonElementToArray(data.get("sortings"));

                        //类别Tab添加成功时，排序Tab使用下一个Index
                        int tabIndex = 0;
                        if (categories != null){
                            ExpandTabItem item = getSortTabItem(categories, tabIndex);
                            if (item != null) {
                                tabs.add(item);
                                categoryTabAdded = true;
                                tabIndex++;
                            }
                        }

                        if (sortings != null){
                            ExpandTabItem item = getSortTabItem(sortings,tabIndex);
                            if (item != null) {
                                tabs.add(item);
                            }
                        }

                        // Both tabs are handed over together before commit(); with both arrays
                        // null, tabs is empty here.
                        expandTab.addTabs(tabs);
                        expandTab.commit();
                    }
                });
    }

    /**
     * Builds one drop-down tab from a JSON array of objects with "name" and "id". The tab's first
     * label is the first entry's name, so the array must hold at least one element or get(0)
     * throws. For example, with three entries the tab shows the first entry's name and its menu
     * lists all three.
     */
    private ExpandTabItem getSortTabItem(JsonArray categories, int tabIndex){
        final ExpandTabItem tabItem = new ExpandTabItem(this);
        tabItem.setTabIndex(tabIndex);

        final QuickAction groupAction = new QuickAction(this, expandTab);
        groupAction.setSecondaryMenu(false);

        JsonObject firstObject = categories.get(0).getAsJsonObject();
        tabItem.setTabName(JsonUtil.jsonElementToString(firstObject.get("name")));

        final ArrayList<JsonObject> itemList = new ArrayList<>();
        int size = categories.size();
        for (int i=0;i<size;i++){
            JsonObject item = categories.get(i).getAsJsonObject();
            itemList.add(item);
        }
        groupAction.addGroups(itemList);
        groupAction.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen entry's name replaces the tab label, and its position is recorded
                // under this tab's index in getGroupSelectedArray().
                expandTab.setTabName(tabIndex, JsonUtil.jsonElementToString(itemList.get(position).get("name")));

                getGroupSelectedArray().put(tabItem.getTabIndex(), position);
                // Filtering restarts from page 1 and msgList is cleared below, so the new results
                // replace the old ones instead of joining them; for example, picking the entry
                // with id 5 on the category tab sends categoryId 5 with page 1.
                page =1;
                // Index 0 sets categoryId when a category tab was added, otherwise sortType is set.
                // Both take the chosen item's "id" as an int.
                if(tabIndex == 0 && categoryTabAdded){
                    categoryId = itemList.get(position).get("id").getAsInt();
                }else{
                    sortType = itemList.get(position).get("id").getAsInt();
                }

                groupAction.groupNotifyDataSetChanged();
                groupAction.dismiss();
                showProgressView();
                msgList.clear();
                init();
            }
        });
        tabItem.setQuickAction(groupAction);

        return tabItem;

    }

    /**
     * Fetches one page using the current sortType, categoryId and page, appends the returned
     * messages to msgList and refreshes the adapter; callers decide whether to clear msgList
     * first. Each call also replaces tabs with a new empty list.
     */
    private void init() {
        tabs=new ArrayList<>();
        mHandler = new Handler();
        showProgressView();

        Map<String, Object> parameters = new HashMap<>(  );
        parameters.put("sortType", sortType);
        parameters.put("categoryId", categoryId);
        parameters.put("count", 20);
        parameters.put("page", page);

        AvailableService.getInstance().getFreeMessaage(parameters)
                .subscribe(new WcsSubscriber(FreeActivity.this) {
                    @Override
                    public void success(JsonObject data) {
                        totalNum = JsonUtil.jsonElementToInteger(data.get("totalNum"));
                        returnMsg =JsonUtil.jsonElementToString(data.get("emptyMsg"));
                        JsonArray messages = JsonUtil.jsonElementToArray(data.get("messages"));
                        // A missing messages array adds nothing, but the adapter and empty view
                        // are still updated.
                        if (messages != null) {
                            int size = messages.size();
                            for (int i = 0; i < size; i++) {
                                JsonObject jsonObject = messages.get(i).getAsJsonObject();
                                msgList.add(jsonObject);
                            }
                        }

                        msgAdapter.notifyDataSetChanged();

                        hideProgressView();
                        setEmptyViewVisible(msgList,returnMsg);
                    }
                });
    }

    /**
     * 设置各种事件响应处理
     */
    private void setListeners() {
        //PullToRefreshListView事件监听
        listViewFree.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reloads from scratch: page 1 and an empty list.
                page=1;
                msgList.clear();
                init();

                listViewFree.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // More is loaded only while earlier pages cover fewer than totalNum messages: with
                // totalNum 45, page 2 gives 40 < 45, so page 3 is fetched; at page 3, 60 < 45
                // fails and the no-more-data toast shows.
                if(page*20<totalNum){
                    page++;
                    init();
                }else{
                    Toast.makeText(FreeActivity.this, FreeActivity.this.getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                }

                listViewFree.onRefreshComplete();
            }
        });

        //ListView事件监听
        listViewFree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
                // The listener's position runs one ahead of msgList, so the message is read at
                // position - 1; a row with an empty or missing clickLink does nothing.
                String link = JsonUtil.jsonElementToString(msgList.get(position -1).get("clickLink"));
                if(StringUtils.isNotEmpty(link)){
                    Uri uri = Uri.parse(link);
                    Intent intent = new Intent();
                    intent.setData(uri);
                    ActivityUtility.switchTo(FreeActivity.this, intent);
                }
            }
        });
    }

    @Override
    public int getCurrentTab() {
        // Returns -1 when no tab is currently selected.
        if(expandTab.getCurrentTab() != null){
            return expandTab.getCurrentTab().getTabIndex();
        }else{
            return -1;
        }
    }

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_free);
        ButterKnife.bind(this);

        GuidePageManager.showGuideView(FreeActivity.this, null, null, 100, GuidePageTipsView.GUIDE_TYPE_MESSAGE_FREE);

        Intent intent = getIntent();
        allowGpsTrack=intent.getIntExtra("allowGpsTrack",0);

        // 初始化ProgressDialog
        prgDlg = new ProgressDialog(this);
        prgDlg.setCancelable(false);

        // msgList and its adapter are created before the two requests start because both callbacks
        // write to them.
        msgList = new ArrayList<>();
        msgAdapter = new EasyAdapter<>(this, FreeMessageViewHolder.class, msgList);

        listViewFree.setAdapter(msgAdapter);


        // 获取类别和排序数据
        getCategoryAndSorting();

        // PullToRefreshListView首次加载时刷新
        init();

        // 设置事件监听
        setListeners();
    }

    /**
     * 管理顶部【设置】按钮的响应事件
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_common, menu);

        MenuItem menuItem = menu.findItem(R.id.menuItem);
        menuItem.setTitle(ResourceReader.readString(this, R.string.setting));
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Params params = new Params();
                params.put("initialSetup",1);
                params.put("allowGpsTrack",allowGpsTrack);
                ActivityUtility.switchTo(FreeActivity.this,MessageSettingActivity.class,params);
                // Opens settings with initialSetup 1; returning false leaves the click unconsumed,
                // so normal menu handling still runs.
                return false;
            }
        });
        return true;
    }
}

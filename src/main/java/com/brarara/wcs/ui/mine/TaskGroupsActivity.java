/*
 * Shows a paged list of task groups for the selected city, with optional filter tabs for category
 * and sort order loaded from the server. onCreateHandledException binds the views and registers
 * for EventBus events, then requests the tabs and the first page. Every filter choice, pull-down
 * or page event resets curPage and calls executeGetTaskGroups. That method pre-increments curPage,
 * then appends the returned rows to taskList or, on page 1, replaces them. taskList is shared with
 * the EasyAdapter, so each change is followed by notifyDataSetChanged, and pull-up loads the next
 * page of 8 while curPage * 8 is below the server's totalNum.
 */
package com.brarara.wcs.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStickyScrollView;
import com.handmark.pulltorefresh.library.StickyScrollView;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.TaskService;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.TaskListViewHolder;
import com.brarara.wcs.common.Common;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.common.dialog.CommonDialog;
import com.brarara.wcs.entity.ButtonDialog;
import com.brarara.wcs.entity.ExpandTabItem;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.listener.ScanOverListener;
import com.brarara.wcs.listener.SetScanOverListener;
import com.brarara.wcs.receiver.eventbus.GroupListApplyGroupEvent;
import com.brarara.wcs.receiver.eventbus.PagePositionEvent;
import com.brarara.wcs.receiver.eventbus.SubmitBackRefresh;
import com.brarara.wcs.ui.BaseFilterActivity;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.menu.QuickAction;
import com.brarara.wcs.ui.widget.NonScrollableListView;
import com.brarara.wcs.util.system.ActivityUtility;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import uk.co.ribot.easyadapter.EasyAdapter;

public class TaskGroupsActivity extends BaseFilterActivity implements SetScanOverListener {

    @BindView(R.id.layout_data)
    public FrameLayout layoutData;
    /**
     * Last page number requested, counting from 1; 0 means the next executeGetTaskGroups call
     * fetches page 1, whose response replaces the list instead of appending to it.
     */
    private int curPage = 0;
    /**
     * Id of the chosen sort option, sent as sortType; -1 means nothing was chosen, and the
     * parameter is then left out of the request.
     */
    private int sortType = -1;
    @BindView(R.id.gV_topCategory)
    public NonScrollableListView nonScrollableLsv;
    /**
     * Rows shown by taskAdapter. The adapter is built over this same list, so it must be changed
     * in place and never reassigned.
     */
    private ArrayList<JsonObject> taskList;

    private EasyAdapter<JsonObject> taskAdapter;
    /**
     * Total row count from the last response; pull-up compares it with curPage * 8 to decide
     * whether there is more to load.
     */
    private int totalNum = 0;
    /**
     * Category or subcategory id picked in the category tab; -1 means no groupCatId filter is
     * sent.
     */
    private int groupCatId = -1;
    @BindView(R.id.expandTabView)
    public ExpandTabView expandTabView;
    /**
     * Filter tabs rebuilt from each tab response; the category tab, when present, is index 0 and
     * the sort tab follows it.
     */
    private ArrayList<ExpandTabItem> tabs;

    @BindView(R.id.stickyLsv)
    public PullToRefreshStickyScrollView stickyScrollView;


    @BindString(R.string.no_more_data)
    public String strNoMoreData;
    @BindString(R.string.task_groups)
    public String str_taskGroups;


    /**
     * Set through setScanOverListener and notified only when a scan result comes back marked
     * correct.
     */
    private ScanOverListener scanOverListener;

    @BindView(R.id.layout_webview)
    public FrameLayout layoutWebview;


    private static final int SEARCH_TYPE_ALL = 1;
    /**
     * Value sent as searchType in both the tab request and the task group request.
     */
    private static final int SEARCH_TYPE_CAT_ALLTASK = 1;

    /**
     * Last position and page reported by a PagePositionEvent; clickPage decides how much of the
     * list SubmitBackRefresh keeps.
     */
    private int position = 0;
    private int clickPage = 1;

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        // Views must be bound before initAllDatas, which attaches the adapter to the bound list
        // view, and taskList must exist before either request can deliver results.
        setContentView(R.layout.activity_projects);
        ButterKnife.bind(this);
        initAllDatas();
        setListener();
        executeGetTabs();
        showProgressView(layoutData);
        executeGetTaskGroups();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initAllDatas so the bus stops delivering events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Always records the position and clicked page; an event marked justSetValue stops there
     * without reloading.
     */
    public void onEventMainThread(PagePositionEvent event) {

        this.position = event.getPosition();
        this.clickPage = event.getClickPage();

        if (event.isJustSetValue()) {
            return;
        }


        showProgressView(layoutData);


        int page = event.getClickPage();
        if (page == 1) {
            curPage = 0;
        } else {
            // Removes rows from the end down to index (page - 1) * 8 + 1; for page 3 this keeps
            // indices 0 to 16.
            for (int i = taskList.size() - 1; i > (page - 1) * 8; i--) {
                taskList.remove(i);
            }
            curPage--;

        }
        // Runs after either branch, so executeGetTaskGroups asks for page 1 and its success
        // handler clears taskList and refills it from the first page.
        curPage = 0;
        executeGetTaskGroups();
    }

    /**
     * 获取筛选用的tab，有则展示
     */
    private void executeGetTabs() {
        // Asks for the available categories and sort options; the tab bar stays hidden until this
        // answer builds at least one tab.
        Map<String, Object> params = new HashMap<>();
        params.put("searchType", SEARCH_TYPE_CAT_ALLTASK);

        TaskService.getInstance().getGroupCatV2_2(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                })
                .subscribe(new WcsSubscriber(TaskGroupsActivity.this) {
                    @Override
                    public void success(JsonObject json) {
                        if (StringUtils.isEmpty(json.toString())) {
                            return;
                        }


                        tabs.clear();
                        JsonArray categoriesArr = JsonUtil.jsonElementToArray(json.get("categories"));
                        JsonArray sortingArr = JsonUtil.jsonElementToArray(json.get("sortings"));


                        // Index given to the sort tab: 0 when no category tab was added, otherwise
                        // 1.
                        int position = 0;

                        if (categoriesArr.size() > 0) {
                            ExpandTabItem item = getCategoryTabItem(categoriesArr, 0);
                            if (item != null) {
                                tabs.add(item);
                                position++;
                            }

                        }

                        if (sortingArr.size() > 0) {
                            ExpandTabItem item = getSortTabItem(sortingArr, position);
                            if (item != null) {
                                tabs.add(item);
                            }


                        }

                        expandTabView.addTabs(tabs);
                        expandTabView.commit();
                        // 接口请求完成
                        if (tabs.size() > 0) {
                            expandTabView.setVisibility(View.VISIBLE);
                        } else {
                            expandTabView.setVisibility(View.GONE);
                        }

                    }
                });
    }

    //任务组分类
    private ExpandTabItem getCategoryTabItem(JsonArray categoriesArr, int tabIndex) {
        // Builds a two-level popup in which each category is a group and its subCategories are
        // that group's children. The children are stored under the group's position. The tab label
        // starts as the first category's name.
        ExpandTabItem expandTabItem = new ExpandTabItem(TaskGroupsActivity.this);
        expandTabItem.setTabIndex(tabIndex);


        final QuickAction quickActionCategory = new QuickAction(this, expandTabView);
        quickActionCategory.setSecondaryMenu(true);
        // 组数量
        int catSize = categoriesArr.size();
        // Keyed by group position. Every group gets an entry, so the group click handler can call
        // size() on any group without a null check.
        final SparseArray<ArrayList<JsonObject>> children = new SparseArray<ArrayList<JsonObject>>();
        final ArrayList<JsonObject> jsonObjectList = new ArrayList<JsonObject>();
        //外部循环
        for (int groupPosition = 0; groupPosition < catSize; groupPosition++) {
            JsonObject catObject = categoriesArr.get(groupPosition).getAsJsonObject();
            if (0 == groupPosition) {
                expandTabItem.setTabName(categoriesArr.get(groupPosition).getAsJsonObject().get("name").getAsString());

            }
            int catId = JsonUtil.jsonElementToInteger(catObject.get("id"));
            jsonObjectList.add(catObject);

            ArrayList<JsonObject> objectList = new ArrayList<JsonObject>();

            // 里面循环
            if (catObject.get("subCategories") != null) {
                JsonArray childObjectArr = JsonUtil.jsonElementToArray(catObject.get("subCategories"));
                children.put(groupPosition, objectList);
                int childSize = childObjectArr.size();
                for (int childPosition = 0; childPosition < childSize; childPosition++) {
                    JsonObject childObject = childObjectArr.get(childPosition).getAsJsonObject();
                    catId = JsonUtil.jsonElementToInteger(childObject.get("id"));
                    objectList.add(childObject);
                }

            } else {
                //组下面，为空appendData不过来，所以需要做个初始化
                children.put(groupPosition, new ArrayList<JsonObject>());
            }
        }

        quickActionCategory.addGroups(jsonObjectList);
        quickActionCategory.setChildrenSparseArr(children);
        //子类项点击事件
        quickActionCategory.setOnChildItemClickListener((parent, view, childPosition, id) -> {

            // The group index is the one the group click handler stored for this tab, so a child
            // click refers to the group opened last.
            int curGroupIndex = getGroupSelectedArray().get(expandTabItem.getTabIndex());
            getCurGroupIndexArray().put(expandTabItem.getTabIndex(), curGroupIndex);
            getChildSelectedArray().put(expandTabItem.getTabIndex(), childPosition);

            if (categoriesArr.get(curGroupIndex) != null) {
                JsonArray childrenArr = JsonUtil.jsonElementToArray(categoriesArr.get(curGroupIndex).getAsJsonObject().get("subCategories"));

                // Example: picking child 1 of a group whose subCategories have ids 7 and 8 sets
                // groupCatId to 8 and labels the tab with that child's name. Picking child 0 uses
                // the group's own name as the label.
                if (childrenArr.size() > 0) {
                    groupCatId = JsonUtil.jsonElementToInteger(childrenArr.get(childPosition).getAsJsonObject().get("id"));
                    if (childPosition == 0) {
                        expandTabView.setTabName(tabIndex, JsonUtil.jsonElementToString(categoriesArr.get(curGroupIndex).getAsJsonObject().get("name")));
                    } else {
                        expandTabView.setTabName(tabIndex, JsonUtil.jsonElementToString(childrenArr.get(childPosition).getAsJsonObject().get("name")));
                    }
                }
            }

            quickActionCategory.childNotifyDataSetChanged();
            quickActionCategory.dismiss();

            // A new filter restarts paging, so the next request fetches page 1 and replaces the
            // list.
            curPage = 0;
            showProgressView(layoutData);
            executeGetTaskGroups();
        });

        quickActionCategory.setOnGroupItemClickListener((parent, view, groupPosition, id) -> {
            getGroupSelectedArray().put(expandTabItem.getTabIndex(), groupPosition);
            // 无论是否有孩子，都调用addChildren()方法，因为必须要初始化一个空的孩子数组
            quickActionCategory.addChildern(children.get(groupPosition));
            // 如果没有子类项，则点击后则需更新标签，刷新父类列表，取消弹窗;否则更新标签，刷新子类列表
            if (children.get(groupPosition).size() == 0) {
                expandTabView.setTabName(tabIndex, JsonUtil.jsonElementToString(categoriesArr.get(groupPosition).getAsJsonObject().get("name")));

                quickActionCategory.dismiss();

                curPage = 0;
                getChildSelectedArray().clear();
                showProgressView(layoutData);

                // A childless group filters by its own id. A group with children leaves the popup
                // open and waits for a child click to set groupCatId.
                groupCatId = JsonUtil.jsonElementToInteger(categoriesArr.get(groupPosition).getAsJsonObject().get("id"));
                executeGetTaskGroups();

            }
            quickActionCategory.notifyDataSetChanged();
        });

        expandTabItem.setQuickAction(quickActionCategory);
        return expandTabItem;

    }

    //排序
    private ExpandTabItem getSortTabItem(JsonArray sortArr, int tabIndex) {

        // Builds a single-level popup of sort options. The label defaults to the recommend_sort
        // string and is replaced by the first option's name when the array has entries.
        ExpandTabItem expandTabItem = new ExpandTabItem(TaskGroupsActivity.this);
        expandTabItem.setTabIndex(tabIndex);
        expandTabItem.setTabName(getResources().getString(R.string.recommend_sort));

        final QuickAction quickActionSort = new QuickAction(this, expandTabView);

        quickActionSort.setSecondaryMenu(false);
        int sortSize = sortArr.size();
        final ArrayList<JsonObject> mySortData = new ArrayList<JsonObject>();
        for (int sortIndex = 0; sortIndex < sortSize; sortIndex++) {
            if (0 == sortIndex)
                expandTabItem.setTabName(sortArr.get(sortIndex).getAsJsonObject().get("name").getAsString());

            JsonObject sortObject = sortArr.get(sortIndex).getAsJsonObject();
            int typeSortId = JsonUtil.jsonElementToInteger(sortObject.get("type"));
            mySortData.add(sortObject);
        }

        quickActionSort.addGroups(mySortData);

        quickActionSort.setOnGroupItemClickListener((parent, view, groupPosition, id) -> {

            expandTabView.setTabName(tabIndex, JsonUtil.jsonElementToString(mySortData.get(groupPosition).get("name")));
            getGroupSelectedArray().put(expandTabItem.getTabIndex(), groupPosition);
            quickActionSort.groupNotifyDataSetChanged();

            quickActionSort.dismiss();

            JsonObject object = mySortData.get(groupPosition);
            int sortId = JsonUtil.jsonElementToInteger(object.get("id"));
            String name = JsonUtil.jsonElementToString(object.get("name"));

            // The chosen option's id becomes sortType for every later request until another option
            // is picked.
            sortType = JsonUtil.jsonElementToInteger(mySortData.get(groupPosition).get("id"));
            curPage = 0;
            showProgressView(layoutData);
            executeGetTaskGroups();
        });
        // 设置默认选择类项
        quickActionSort.setSelection(getGroupSelectedArray().get(tabIndex));
        expandTabItem.setQuickAction(quickActionSort);
        return expandTabItem;

    }


    @Override
    public int getCurrentTab() {
        // Returns the index of expandTabView's current tab, or -1 when it reports none.
        if (expandTabView.getCurrentTab() != null) {
            return expandTabView.getCurrentTab().getTabIndex();
        }
        return -1;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 7 with RESULT_OK is handled. The isCorrect extra, false when absent,
        // decides between notifying the listener and showing a dialog that quotes the scanned
        // text.
        if (requestCode == 7 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String result = bundle.getString("scanQrCodeResult");
            Log.i("daoge", "scan result is  " + result);
            boolean isCorrect = data.getBooleanExtra("isCorrect", false);
            if (isCorrect) {
                if (scanOverListener != null) {
                    scanOverListener.scanOver();
                }
            } else {
                ButtonDialog dialogBtn = new ButtonDialog(this.getResources().getString(R.string.msg_qr) + result
                        + this.getResources().getString(R.string.msg_qr1));
                new CommonDialog(this, dialogBtn, 1).show();
            }
        }
    }


    public void onEventMainThread(GroupListApplyGroupEvent event) {
        int position = event.position;
        JsonObject obj = event.taskGroup;
        // Updates the row at the event's position in place; events without a task group are
        // ignored.
        if (obj != null) {
            Common.refreshStatusForApplyGroup(taskList, taskAdapter, position, obj);
        }
    }

    public void onEventMainThread(SubmitBackRefresh submitBackRefresh) {
        showProgressView(layoutData);
        // Drops the items from the last clicked page onward and then reloads. Example: clickPage 3
        // keeps indices 0–15. curPage is set to the page before the clicked one, so the
        // pre-increment in executeGetTaskGroups requests the clicked page again.
        int page = clickPage;
        // Page 1 needs no trimming, because the response to page 1 clears taskList.
        if (page == 1) {
            curPage = 0;
        } else {
            for (int i = taskList.size() - 1; i >= (page - 1) * 8; i--) {
                taskList.remove(i);
            }
            curPage = page - 1;
        }
        executeGetTaskGroups();
    }


    /**
     * 获取任务组
     */
    private void executeGetTaskGroups() {
        // Filters are added only when set, so before any choice the request carries no sortType or
        // groupCatId.
        Map<String, Object> params = new HashMap<>();
        params.put("searchType", SEARCH_TYPE_CAT_ALLTASK);
        if (sortType != -1)
            params.put("sortType", sortType);
        params.put("deviceType", 2);
        params.put("cityId", LocationService.getInstance().getSelectedCity().getCityId());
        // Pre-increment: curPage becomes the page being requested, which the response handler and
        // the pull-up check read afterwards. A count of 8 is the page size that the trimming and
        // pull-up arithmetic assume.
        params.put("page", ++curPage);
        params.put("count", 8);
        if (groupCatId != -1)
            params.put("groupCatId", groupCatId);

        TaskService.getInstance().getTaskGroupsv2_2(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                })
                .subscribe(new WcsSubscriber(TaskGroupsActivity.this) {
                    @Override
                    public void success(JsonObject s) {
                        if (StringUtils.isNotEmpty(s.toString())) {
                            totalNum = JsonUtil.jsonElementToInteger(s.get("totalNum"));//总记录数
                            // A first-page response replaces the list and scrolls back to the top
                            // instead of appending.
                            if (curPage == 1) {
                                stickyScrollView.getRefreshableView().scrollTo(0, 0);
                                taskList.clear();
                                layoutWebview.setVisibility(View.GONE);
                            }
                            if (s.get("taskgroups") != null) {
                                JsonArray ja = JsonUtil
                                        .jsonElementToArray(s.get("taskgroups"));
                                int length = ja.size();
                                if (length > 0) {
                                    for (int i = 0; i < length; i++) {
                                        taskList.add(ja.get(i).getAsJsonObject());
                                    }
                                }
                            }
                        }
                        // These run even when the response body is empty, so every success
                        // callback stops the progress view and the pull-to-refresh indicator.
                        hideProgressView(layoutData);
                        stickyScrollView.onRefreshComplete();
                        setEmptyViewVisible(layoutData, taskList, 6);
                        taskAdapter.notifyDataSetChanged();
                    }
                });
    }


    private void initAllDatas() {
        // Registering here lets the onEventMainThread methods receive page, apply and submit
        // events; onDestroy unregisters.
        EventBus.getDefault().register(this);
        setTitle(str_taskGroups);
        // Hidden until executeGetTabs builds at least one tab.
        expandTabView.setVisibility(View.GONE);
        tabs = new ArrayList<>();
        taskList = new ArrayList<JsonObject>();
        // The adapter reads taskList directly, so rows added to or removed from it appear after
        // notifyDataSetChanged.
        taskAdapter = new EasyAdapter<JsonObject>(this, TaskListViewHolder.class, taskList);
        nonScrollableLsv.setAdapter(taskAdapter);
    }


    private void setListener() {
        nonScrollableLsv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onTaskItemClick(parent, view, position, id);
            }
        });
        stickyScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyScrollView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<StickyScrollView> refreshView) {
                // Pull-down restarts at page 1, whose response replaces the list.
                curPage = 0;
                executeGetTaskGroups();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<StickyScrollView> refreshView) {
                // 上拉时更新上拉label
                refreshView
                        .getLoadingLayoutProxy(false, true)
                        .setPullLabel(
                                ResourceReader
                                        .readString(TaskGroupsActivity.this,
                                                R.string.pull_to_refresh_pullup_label));
                // Example with totalNum 20: after page 2, 16 < 20, so page 3 is loaded. After page
                // 3, 24 is not below 20, so the toast shows and onRefreshComplete stops the
                // indicator, since no request will.
                if (curPage * 8 < totalNum) {
                    executeGetTaskGroups();
                } else {
                    Toast.makeText(TaskGroupsActivity.this, strNoMoreData, Toast.LENGTH_SHORT).show();
                    refreshView.onRefreshComplete();
                }
            }
        });
    }

    private void onTaskItemClick(AdapterView<?> parent, View view,
                                 int position, long id) {
        // The clicked position indexes taskList directly, which matches the adapter's row order.
        CommonSwitch.switchToTaskDetail(this, taskList.get(position));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home closes this screen and opens MainActivity with a left-to-right animation;
            // returning false lets normal menu processing continue.
            case android.R.id.home:
                finish();
                ActivityUtility.switchTo(TaskGroupsActivity.this,
                        MainActivity.class);
                overridePendingTransition(R.anim.anim_show_left_to_right,
                        R.anim.anim_hide_left_to_right);
                break;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            ActivityUtility.switchTo(TaskGroupsActivity.this,
                    MainActivity.class);
            overridePendingTransition(R.anim.anim_show_left_to_right,
                    R.anim.anim_hide_left_to_right);
            // Returning true consumes the back key, so the default back handling does not also
            // run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setScanOverListener(ScanOverListener listener) {
        // Replaces any earlier listener; only one is kept.
        this.scanOverListener = listener;
    }
}

/*
 * Shows the signed-in user's task groups as a paged, pull-to-refresh list, filtered by status and
 * by a sort choice. On create it binds the views, registers with EventBus, and then asks for the
 * filter tabs and the first page at the same time. Picking a tab or pulling down resets curPage to
 * 0. executeGetTaskGroups increments curPage before each request, so a reset makes the next
 * response page 1, and page 1 replaces the list. The edit menu shows only for the working status
 * (id 3). In edit mode the rows use the inherited checked-item state. Delete goes out as EventBus
 * command 101, which opens a confirmation dialog, and confirming sends one abandon request per
 * checked group.
 */
package com.brarara.wcs.ui.mine;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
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
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStickyScrollView;
import com.handmark.pulltorefresh.library.StickyScrollView;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.TaskService;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.StatusTaskListViewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.common.dialog.AppDialog;
import com.brarara.wcs.entity.ExpandTabItem;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.MenuCommandEvent;
import com.brarara.wcs.ui.BaseFitlerEditActivity;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.widget.NonScrollableListView;
import com.brarara.wcs.util.view.ExpandTabViewTools;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import uk.co.ribot.easyadapter.EasyAdapter;

@WcsActivityAnnotation(needLogin = true)
public class MyTaskGroupsActivity extends BaseFitlerEditActivity implements MenuItem.OnMenuItemClickListener {

    @BindView(R.id.layout_data)
    public FrameLayout layoutData;
    @BindView(R.id.gV_topCategory)
    public NonScrollableListView nonScrollableLsv;
    @BindView(R.id.expandTabView)
    public ExpandTabView expandTabView;
    @BindView(R.id.stickyLsv)
    public PullToRefreshStickyScrollView stickyScrollView;
    @BindView(R.id.layout_webview)
    public FrameLayout layoutWebview;

    /**
     * These match ids in strStatusSort. 2 is the first entry and the default. 3 is the only status
     * that shows the edit menu.
     */
    private static final int SEARCH_TYPE_MY_ALL = 2;
    private static final int SEARCH_TYPE_WORKING = 3;
    /**
     * A local status list with five entries whose ids, 2 to 6, are sent as searchType. It becomes
     * the first filter tab, and the sort tab comes from the server.
     */
    private final String strStatusSort = "{\"sortings\":[{\"name\":\"全部\",\"id\":2},{\"name\":\"工作中\",\"id\":3},{\"name\":\"待审核\",\"id\":4},{\"name\":\"已完成\",\"id\":5},{\"name\":\"已超时放弃\",\"id\":6}]}";
    @BindString(R.string.no_more_data)
    public String strNoMoreData;
    private ArrayList<ExpandTabItem> tabs;
    /**
     * The page number last requested. 0 means the next request fetches page 1 and clears the
     * current rows.
     */
    private int curPage = 0;
    private ArrayList<JsonObject> taskList;
    private EasyAdapter<JsonObject> taskAdapter;
    /**
     * Sent only when it is not -1, and nothing in this class assigns it.
     */
    private int groupCatId = -1;
    /**
     * -1 leaves sortType out of the request until the user picks a sort entry.
     */
    private int sortType = -1;
    /**
     * The total reported by the last page response. Pull-up compares it with curPage * 8 to decide
     * whether another page exists.
     */
    private int totalNum = 0;
    private int searchType = SEARCH_TYPE_MY_ALL;

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_projects);

        // Binding must come before initAllDatas, which sets the adapter on nonScrollableLsv.
        ButterKnife.bind(this);
        initAllDatas();

        setListener();

        // The progress view stays over layoutData until a task-group response succeeds.
        showProgressView(layoutData);
        // The two requests run without waiting for each other. The first page loads with
        // searchType 2 and no sort, whichever response arrives first.
        executeGetTabs();
        executeGetTaskGroups();
    }

    @Override
    public int getCurrentTab() {
        // Returns -1 while no tab is open.
        return expandTabView.getCurrentTab() != null ? expandTabView.getCurrentTab().getTabIndex() : -1;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        mapItem.setOnMenuItemClickListener(this);
        editItem.setOnMenuItemClickListener(this);
        delItem.setOnMenuItemClickListener(this);
        cancleItem.setOnMenuItemClickListener(this);
        submitItem.setOnMenuItemClickListener(this);

        // Hidden at first. executeGetTaskGroups shows it for the working status and null-checks
        // editItem, because that request can run before the menu exists.
        editItem.setVisible(false);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initAllDatas, so no events reach a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_edit:
                switchMenuItem();
                // Redraws the rows so they reflect the toggled edit mode.
                taskAdapter.notifyDataSetChanged();
                break;
            case R.id.menu_cancle:
                switchMenuItem();
                // Cancel also drops every check before leaving edit mode, so a later delete starts
                // from nothing.
                clearCbCheckedArr();
                taskAdapter.notifyDataSetChanged();
                break;
            case R.id.menu_del:
                // Delete does not act here. It posts command 101, and onEventMainThread turns that
                // into the confirmation dialog.
                EventBus.getDefault().post(new MenuCommandEvent(101));
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * EventBus calls methods named onEventMainThread on the main thread, so the toggle, the
     * adapter refresh and the dialog all run on the UI thread.
     */
    public void onEventMainThread(MenuCommandEvent event) {
        switch (event.getCommand()) {
            case 100:
                // Command 100 toggles edit mode only in the working status, the one list where the
                // edit menu is offered.
                if (searchType == SEARCH_TYPE_WORKING) {
                    switchMenuItem();
                    taskAdapter.notifyDataSetChanged();
                }
                break;
            case 101:
                String[] itemStrs = new String[]{getResources().getString(R.string.ok), getResources().getString(R.string.menu_cancle)};
                // Listeners pair with itemStrs by position: the OK button confirms the abandon,
                // and the cancel button only dismisses.
                DialogInterface.OnClickListener onBtnClickListeners[] = new DialogInterface.OnClickListener[]{
                        (dialog, which) -> confirmAbandon(dialog, which),
                        (dialog, which) -> dialog.dismiss()
                };
                AppDialog.show(MyTaskGroupsActivity.this, getResources().getString(R.string.msg_apply_hint), getResources().getString(R.string.msg_toast_giveup), itemStrs, onBtnClickListeners);
                break;
            default:
                break;
        }
    }

    private void confirmAbandon(DialogInterface dialog, int which) {
        // The dialog closes before the requests are sent, so the result toasts are not hidden
        // behind it.
        dialog.dismiss();
        abandonGroups();
    }

    /**
     * Sends one abandon request per checked group. Each success removes its own group from the
     * list, clears the checks and leaves edit mode if it is still on.
     */
    private void abandonGroups() {
        final ArrayList<JsonObject> tempArray = new ArrayList<>();
        ArrayList<JsonObject> mWantToAbandon = new ArrayList<>();
        ArrayList<Long> groupIds = new ArrayList<>();
        StringBuilder groupIdArryStr = new StringBuilder("[");
        // cbCheckedArr is keyed by list position and can hold false entries. For keys {0:true,
        // 3:false, 5:true}, only the groups at positions 0 and 5 are collected.
        int length = cbCheckedArr.size();
        for (int i = 0; i < length; i++) {
            int key = cbCheckedArr.keyAt(i);
            if (cbCheckedArr.get(key, false)) {
                mWantToAbandon.add(taskList.get(key));
            }
        }
        for (int index = 0; index < mWantToAbandon.size(); index++) {
            groupIds.add(index, JsonUtil.jsonElementToLong(mWantToAbandon.get(index).get("id")));
        }
        // Positions become JsonObject references before any request is sent. So when one success
        // removes a row and shifts positions, the other responses still remove the right group.
        for (int i = 0; i < groupIds.size(); i++) {
            final JsonObject group = mWantToAbandon.get(i);
            Map<String, Object> map = new HashMap<>();
            map.put("groupId", groupIds.get(i));
            TaskService.getInstance().abandonGroupV2_2(map)
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .doOnError(e -> {

                    }).subscribe(new WcsSubscriber(MyTaskGroupsActivity.this) {
                @Override
                public void success(JsonObject resultObj) {
                    // returnStatus 0 and 1 show different toasts, and any other code shows none.
                    // In every case the group is still removed below.
                    if (StringUtils.isNotEmpty(resultObj.toString())) {
                        int returnCode = JsonUtil.jsonElementToInteger(resultObj.get("returnStatus"));
                        if (returnCode == 0) {
                            Toast.makeText(MyTaskGroupsActivity.this, getResources().getString(R.string.del_suc),
                                    Toast.LENGTH_SHORT).show();
                        } else if (1 == returnCode) {
                            Toast.makeText(MyTaskGroupsActivity.this, getResources().getString(R.string.msg_toast_del),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    // remove matches the same JsonObject instance taken from taskList, so only
                    // this request's group leaves the list.
                    taskList.remove(group);
                    clearCbCheckedArr();
                    setEmptyViewVisible(layoutData, taskList, 6);
                    // Only the first success to arrive finds edit mode on. Later successes skip
                    // the toggle, so edit mode is not switched back on.
                    if (isEditMode()) {
                        switchMenuItem();
                    }
                    taskAdapter.notifyDataSetChanged();
                }
            });
        }

    }

    private void initAllDatas() {
        // Registering here, before any request, means command events are received from the start.
        EventBus.getDefault().register(this);
        tabs = new ArrayList<>();
        taskList = new ArrayList<>();
        // The adapter holds taskList itself, so rows change only through that list plus
        // notifyDataSetChanged, and taskList must never be replaced.
        taskAdapter = new EasyAdapter<>(MyTaskGroupsActivity.this, StatusTaskListViewHolder.class, taskList);
        nonScrollableLsv.setAdapter(taskAdapter);
    }

    private void executeGetTabs() {
        Map<String, Object> map = new HashMap<>();
        // Requests the sort entries with searchType 1, separate from the status ids used in the
        // list request.
        map.put("searchType", 1);
        TaskService.getInstance()
                .getGroupCatV2_2(map).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(e -> {

                }).subscribe(new WcsSubscriber(MyTaskGroupsActivity.this) {
            @Override
            public void success(JsonObject resultObj) {
                if (StringUtils.isEmpty(resultObj.toString())) {
                    return;
                }
                List<JsonArray> filters = new ArrayList<>();
                // Filter index 0 is the local status list and index 1 is the server's sortings.
                // Each callback turns a picked index into the id from its own array.
                JsonArray categoryJson = JsonUtil.jsonElementToArray(new JsonParser().parse(strStatusSort).getAsJsonObject().get("sortings"));
                JsonArray sortArr = JsonUtil.jsonElementToArray(resultObj.get("sortings"));
                filters.add(categoryJson);
                filters.add(sortArr);
                ExpandTabViewTools.setExpandTabView(MyTaskGroupsActivity.this, expandTabView, filters,
                        (index) -> selectSearchType(categoryJson, index),
                        (index) -> selectSortType(sortArr, index));
            }

            // For example, picking index 1 of the status list reads id 3. searchType becomes 3,
            // and the reload that follows shows the edit menu.
            private void selectSearchType(JsonArray categoryJson, int index) {
                if (isEditMode()) {
                    switchMenuItem();
                }
                JsonObject checkedJson = categoryJson.get(index).getAsJsonObject();
                searchType = checkedJson.get("id").getAsInt();
                // A reset to 0 makes executeGetTaskGroups request page 1, so the old rows are
                // cleared when the new ones arrive.
                curPage = 0;
                showProgressView(layoutData);
                executeGetTaskGroups();
            }

            private void selectSortType(JsonArray sortArr, int index) {
                // Edit mode is left before reloading, because the checks refer to positions in the
                // list about to be replaced.
                if (isEditMode()) {
                    switchMenuItem();
                }
                JsonObject checkedJson = sortArr.get(index).getAsJsonObject();
                sortType = checkedJson.get("id").getAsInt();
                curPage = 0;
                showProgressView(layoutData);
                executeGetTaskGroups();
            }
        });
    }

    private void executeGetTaskGroups() {
        // Runs on every load, so switching status keeps the edit item in step with searchType.
        if (searchType == SEARCH_TYPE_WORKING) {
            if (editItem != null) editItem.setVisible(true);
        } else {
            if (editItem != null) editItem.setVisible(false);
        }
        Map<String, Object> reqMap = new HashMap<>();
        reqMap.put("searchType", searchType);
        if (sortType != -1) reqMap.put("sortType", sortType);
        reqMap.put("deviceType", 2);
        reqMap.put("cityId", LocationService.getInstance().getSelectedCity().getCityId());
        // Pre-increment: curPage 0 requests page 1, and afterwards curPage holds the page just
        // asked for. Pages are 8 groups each, the same size the pull-up check uses.
        reqMap.put("page", ++curPage);
        reqMap.put("count", 8);
        if (groupCatId != -1) reqMap.put("groupCatId", groupCatId);
        TaskService.getInstance().getTaskGroupsv2_2(reqMap).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(e -> {

                }).subscribe(new WcsSubscriber(MyTaskGroupsActivity.this) {
            @Override
            public void success(JsonObject resultObj) {
                if (StringUtils.isNotEmpty(resultObj.toString())) {
                    totalNum = JsonUtil.jsonElementToInteger(resultObj.get("totalNum"));
                    JsonArray sortArr = JsonUtil.jsonElementToArray(resultObj.get("sortings"));
                    // The clear happens only when the response arrives, so the old rows stay
                    // visible while page 1 loads.
                    if (curPage == 1) {
                        stickyScrollView.getRefreshableView().scrollTo(0, 0);
                        taskList.clear();
                        layoutWebview.setVisibility(View.GONE);
                    }
                    if (resultObj.get("taskgroups") != null) {
                        JsonArray itemArray = JsonUtil.jsonElementToArray(resultObj.get("taskgroups"));
                        int length = itemArray.size();
                        if (length > 0) {
                            for (int in = 0; in < length; in++) {
                                taskList.add(itemArray.get(in).getAsJsonObject());
                            }
                        }
                    }
                }
                // These steps also run when the response is empty or has no taskgroups, so the
                // progress and refresh indicators stop on every success.
                hideProgressView(layoutData);
                stickyScrollView.onRefreshComplete();
                setEmptyViewVisible(layoutData, taskList, 6);
                taskAdapter.notifyDataSetChanged();
            }
        });
    }

    private void setListener() {
        nonScrollableLsv.setOnItemClickListener((parent, view, position, id) -> onTaskItemClick(parent, view, position, id));
        stickyScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<StickyScrollView> refreshView) {
                // Pull-down restarts at page 1, which replaces the list.
                curPage = 0;
                executeGetTaskGroups();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<StickyScrollView> refreshView) {
                refreshView.getLoadingLayoutProxy(false, true)
                        .setPullLabel(ResourceReader.readString(MyTaskGroupsActivity.this,
                                R.string.pull_to_refresh_pullup_label));
                // For example, with totalNum 20 and curPage 2, 16 < 20, so page 3 is fetched. With
                // curPage 3, 24 >= 20, so the toast shows instead.
                if (curPage * 8 < totalNum) {
                    executeGetTaskGroups();
                } else {
                    Toast.makeText(MyTaskGroupsActivity.this, strNoMoreData, Toast.LENGTH_SHORT).show();
                    // No request runs in this branch, so the refresh indicator has to be stopped
                    // here.
                    refreshView.onRefreshComplete();
                }
            }

        });
    }

    private void onTaskItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes taskList directly, because the adapter shows that list in order.
        CommonSwitch.switchToTaskDetail(MyTaskGroupsActivity.this, taskList.get(position));
    }

}

/*
 * Shows the user's assigned tasks either as a pull-to-refresh list or as markers on a Baidu map,
 * and two toolbar menu items switch between the two. Both views load through getTaskList, which
 * sends the page, mode, category, location, page size and sort order to the task service. On
 * success it fills listData or mapData, and it rebuilds the filter and sort tabs whenever
 * listExpandTabs is empty. Tab clicks change tagId, sortType or count and then reload the current
 * mode, so the data lists, page counters and tab list are state shared by all load paths.
 */
package com.brarara.wcs.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.android.location.BaseMapView;
import com.brarara.android.location.entity.OverlayEntity;
import com.brarara.common.JsonUtil;
import com.brarara.core.common.Params;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.TaskService;
import com.brarara.service.utils.JsonUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.TaskListViewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.common.dialog.CommonDialog;
import com.brarara.wcs.entity.ButtonDialog;
import com.brarara.wcs.entity.ExpandTabItem;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.listener.ScanOverListener;
import com.brarara.wcs.listener.SetScanOverListener;
import com.brarara.wcs.ui.BaseFilterActivity;
import com.brarara.wcs.ui.SearchActivity;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.menu.QuickAction;
import com.brarara.wcs.ui.widget.MapPopWindow;
import com.brarara.wcs.ui.widget.WcsMapView;
import com.brarara.wcs.util.system.ActivityUtility;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.ribot.easyadapter.EasyAdapter;

@WcsActivityAnnotation(needLogin = true)
public class AssignedActivity extends BaseFilterActivity implements View.OnClickListener, SetScanOverListener {
    /**
     * Adapter bound to listData itself, so the list shows appends and clears only after
     * notifyDataSetChanged is called.
     */
    private EasyAdapter<JsonObject> taskAdapter;
    /**
     * Rows of the list mode, built up page by page; cleared in the success callback whenever
     * listPage is 1.
     */
    private ArrayList<JsonObject> listData;
    /**
     * Location entries from every map page fetched so far; cleared in the success callback
     * whenever mapPage is 1, and sliced by the previous and next page buttons.
     */
    private ArrayList<JsonObject> mapData;
    /**
     * Set from outside through setScanOverListener and told in onActivityResult when a scan is
     * correct; may stay null.
     */
    private ScanOverListener scanOverListener;
    // toolbar的菜单项
    public MenuItem menuMapItem;
    /**
     * Menu stored by setUpMenu; isMapViewMode reads it, so it must be set before any tab click or
     * load callback asks for the mode.
     */
    private Menu optionsMenu;
    @BindView(R.id.list_view)
    public PullToRefreshListView listView;
    @BindView(R.id.wcs_baidumap_view)
    public WcsMapView wcsBaiduMapView;
    public BaseMapView mapView;
    /**
     * Inflated root of the layout, kept as the anchor that map marker popups are shown against.
     */
    private View parentView;     // 父节点view，用于弹出地图任务窗口

    // 筛选和排序的面板
    @BindView(R.id.expand_tab)
    public ExpandTabView expandTabView;
    /**
     * An empty list tells the success callback to rebuild the tabs from the response, so clearing
     * it forces a rebuild on the next load.
     */
    private ArrayList<ExpandTabItem> listExpandTabs; // 筛选、排序项集合
    private String title; // 面板中选中的标题
    /**
     * Message from the last response, handed to the empty view.
     */
    private String returnMsg;

    /**
     * Page count for the map mode, worked out from totalNum and count in the success callback.
     */
    private int totalPage;
    /**
     * 1-based page of mapData now drawn on the map by the previous and next page buttons.
     */
    private int currentPage = 1;
    /**
     * Page size sent as "count" and used as the slice size when paging through mapData locally;
     * the page tab's "cnt" value replaces it.
     */
    private int count = 20;
    /**
     * Selected category id; -1 means none and is sent as categoryId 0.
     */
    private int tagId = -1;
    /**
     * Sort value sent as "sorting"; the sort tab replaces it with the chosen entry's "type".
     */
    private int sortType = 4;
    /**
     * Next map page to request; getTaskList increments it after each successful map load.
     */
    private int mapPage = 1;
    /**
     * Next list page to request; it is reset to 1 on refresh and incremented after each list load
     * that returns tasks.
     */
    private int listPage = 1;

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        parentView = getLayoutInflater().inflate(R.layout.activity_mine_assign, null);
        setContentView(parentView);
        SDKInitializer.setAgreePrivacy(getApplicationContext(), true);
        SDKInitializer.initialize(this);
        ButterKnife.bind(this);
        listData = new ArrayList<>();
        mapData = new ArrayList<>();
        listExpandTabs = new ArrayList<>();
        taskAdapter = new EasyAdapter<>(this, TaskListViewHolder.class, listData);
        listView.setAdapter(taskAdapter);
        // Pull down restarts from page 1 and clears the tabs so they are rebuilt. Pull up keeps
        // listPage, which already points to the next page after the last successful load.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                listPage = 1;
                listExpandTabs.clear();
                expandTabView.cleanAllTab();
                expandTabView.commit();
                refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMoreData();
            }
        });
        // The first list request is sent before the map view is set up; its response arrives later
        // on the main thread.
        initTask();
        mapView = wcsBaiduMapView.getMapView();
        mapView.init();
        mapView.showMyLocationOnMap();
        mapView.setZoomPadding(0, 0, 0, 0);
        // Hides the map's next page control.
        wcsBaiduMapView.hideNextPage();
        wcsBaiduMapView.setRefreshButtonClickListener((view) -> onRefreshButtonClick(view));
        wcsBaiduMapView.setPreButtonClickListener((view) -> onPreviousPageClick(view));
        wcsBaiduMapView.setNextButtonClickListener((view) -> onNextPageClick(view));

    }

    /**
     * 筛选组
     *
     * @param categories
     * @param tabPosition 下拉按钮顺序
     * @return
     */
    private ExpandTabItem getCategoryTabItem(JsonArray categories, final int tabPosition) {
        final ExpandTabItem tabItem = new ExpandTabItem(this);
        tabItem.setTabIndex(tabPosition);
        QuickAction quickAction = new QuickAction(this, expandTabView);
        quickAction.setSecondaryMenu(true);

        int len = categories.size();
        final SparseArray<ArrayList<JsonObject>> childrenArray = new SparseArray<>();
        ArrayList<JsonObject> list = new ArrayList<>();
        // Placeholder for index 0; the loop below always overwrites it for the first category when
        // the array is not empty.
        childrenArray.put(0, new ArrayList<>());
        for (int i = 0; i < len; i++) {
            boolean selected = false;
            JsonObject object = categories.get(i).getAsJsonObject();
            list.add(object);
            // The tab shows the first category's name unless a later match with tagId replaces it.
            if(i == 0){
                tabItem.setTabName(JsonUtil.jsonElementToString(object.get("name")));
            }
            long id = JsonUtil.jsonElementToLong(object.get("id"));
            if (tagId == id) {
                tabItem.setTabName(JsonUtil.jsonElementToString(object.get("name")));
                getGroupSelectedArray().put(tabItem.getTabIndex(), i);
                selected = true;
            }
            if (object.get("subCategories") != null) {
                ArrayList<JsonObject> subArrays = new ArrayList<>();
                JsonArray subCategories = JsonUtil.jsonElementToArray(object.get("subCategories"));
                int subCount = subCategories.size();
                for (int j = 0; j < subCount; j++) {
                    JsonObject subObject = subCategories.get(j).getAsJsonObject();
                    long subID = JsonUtil.jsonElementToLong(subObject.get("id"));
                    // The selected check stops a child match from overriding a group that already
                    // matched tagId directly.
                    if (subID == tagId && !selected) {
                        tabItem.setTabName(JsonUtil.jsonElementToString(subObject.get("name")));
                        getGroupSelectedArray().put(tabItem.getTabIndex(), i);
                        getCurGroupIndexArray().put(tabItem.getTabIndex(), i);
                        getChildSelectedArray().put(tabItem.getTabIndex(), j);
                        quickAction.setSelection(i, j);
                        selected = true;
                    }
                    subArrays.add(subObject);
                }
                childrenArray.put(i, subArrays);
            } else {
                childrenArray.put(i, new ArrayList<>());
            }

            // When this group holds the current selection, its children are shown in the
            // second-level menu at once.
            if (selected) {
                quickAction.addChildern(childrenArray.get(i));
                quickAction.notifyDataSetChanged();
            }
        }
        quickAction.addGroups(list);
        quickAction.setChildrenSparseArr(childrenArray);
        quickAction.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View View, int position, long id) {
                getGroupSelectedArray().put(tabItem.getTabIndex(), position);
                quickAction.addChildern(childrenArray.get(position));
                quickAction.notifyDataSetChanged();
                // 如果当前选中的一级岗位的二级岗位为空，则点击后隐藏弹出框
                if (childrenArray.get(position).size() == 0) {
                    getChildSelectedArray().clear();
                    JsonObject object = categories.get(position).getAsJsonObject();
                    title = JsonUtil.jsonElementToString(object.get("name"));
                    quickAction.dismiss();
                    expandTabView.setTabName(tabPosition, title);
                    tagId = JsonUtil.jsonElementToInteger(object.get("id"));
                    if (isMapViewMode()) {
                        refreshMapData();
                    } else {
                        refreshData();
                    }
                }
                quickAction.notifyDataSetChanged();
            }
        });

        quickAction.setOnChildItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the group index that the group click stored for this tab, so a group click
                // must come before a child click.
                int groupPosition = getGroupSelectedArray().get(tabItem.getTabIndex());
                getCurGroupIndexArray().put(tabItem.getTabIndex(), groupPosition);
                getChildSelectedArray().put(tabItem.getTabIndex(), position);
                // 当前选中的一级菜单
                JsonObject curGroups = categories.get(groupPosition).getAsJsonObject();
                JsonArray curSubCategories = JsonUtil.jsonElementToArray(curGroups.get("subCategories"));
                if (curSubCategories.size() > 0) {
                    JsonObject obj = curSubCategories.get(position).getAsJsonObject();
                    tagId = (JsonUtil.jsonElementToInteger(obj.get("id")));
                    // Child position 0 labels the tab with the parent group's name, but tagId
                    // still comes from that child. For example, picking the first child of group 2
                    // shows group 2's name while filtering by the child's id.
                    if (position == 0) {
                        title = JsonUtil.jsonElementToString(categories.get(groupPosition).getAsJsonObject().get("name"));
                    } else {
                        title = JsonUtil.jsonElementToString(curSubCategories.get(position).getAsJsonObject().get("name"));
                    }
                    expandTabView.setTabName(tabPosition, title);
                }
                quickAction.groupNotifyDataSetChanged();
                quickAction.dismiss();
                if (isMapViewMode()) {
                    refreshMapData();
                } else {
                    refreshData();
                }
            }
        });
        quickAction.setAnimStyle(R.style.PopupWindowAnimation);
        quickAction.notifyDataSetChanged();

        tabItem.setQuickAction(quickAction);
        return tabItem;
    }

    /**
     * 排序组
     *
     * @param groups
     * @param tabPosition 下拉按钮顺序
     * @return
     */
    private ExpandTabItem getTabItemByJsonArray(JsonArray groups, final int tabPosition) {
        final ExpandTabItem tabItem = new ExpandTabItem(this);
        tabItem.setTabIndex(tabPosition);
        QuickAction quickAction = new QuickAction(this, expandTabView);
        quickAction.setSecondaryMenu(false);

        int len = groups.size();
        final ArrayList<JsonObject> list = new ArrayList<>();

        for (int i = 0; i < len; i++) {
            JsonObject obj = groups.get(i).getAsJsonObject();
            // getAsString is called directly on "name", so an entry without a name makes Gson fail
            // here.
            String title = groups.get(i).getAsJsonObject().get("name").getAsString();
            if (i == 0) {
                tabItem.setTabName(title);
            }
            list.add(obj);
        }
        quickAction.addGroups(list);
        quickAction.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View View, int position, long id) {
                getGroupSelectedArray().put(tabPosition, position);
                // 当前选中的一级菜单
                String title = JsonUtil.jsonElementToString(groups.get(position).getAsJsonObject().get("name"));
                expandTabView.setTabName(tabPosition, title);
                sortType = list.get(position).get("type").getAsInt();
                quickAction.groupNotifyDataSetChanged();
                quickAction.dismiss();
                if (isMapViewMode()) {
                    refreshMapData();
                } else {
                    refreshData();
                }
            }
        });
        tabItem.setQuickAction(quickAction);
        return tabItem;
    }

    /**
     * 分页组
     *
     * @param groups
     * @param tabPosition 下拉按钮顺序
     * @return
     */
    private ExpandTabItem getPageItemByJsonArray(JsonArray groups, final int tabPosition) {
        final ExpandTabItem tabItem = new ExpandTabItem(this);
        tabItem.setTabIndex(tabPosition);
        QuickAction quickAction = new QuickAction(this, expandTabView);
        quickAction.setSecondaryMenu(false);

        int len = groups.size();
        final ArrayList<JsonObject> list = new ArrayList<>();
        // Reads element 0 before the loop, so the array must not be empty.
        tabItem.setTabName(groups.get(0).getAsJsonObject().get("name").getAsString());
        for (int i = 0; i < len; i++) {
            JsonObject obj = groups.get(i).getAsJsonObject();
            list.add(obj);
        }
        quickAction.addGroups(list);
        quickAction.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View View, int position, long id) {
                getGroupSelectedArray().put(tabPosition, position);
                // 当前选中的一级菜单
                String title = JsonUtil.jsonElementToString(groups.get(position).getAsJsonObject().get("name"));
                expandTabView.setTabName(tabPosition, title);
                count = list.get(position).get("cnt").getAsInt();
                quickAction.groupNotifyDataSetChanged();
                quickAction.dismiss();
                if (isMapViewMode()) {
                    refreshMapData();
                } else {
                    refreshData();
                }
            }
        });
        tabItem.setQuickAction(quickAction);
        return tabItem;
    }


    /**
     * 当前选中面板的序号
     *
     * @return
     */
    @Override
    public int getCurrentTab() {
        // Index of the tab whose popup is currently active, as reported by the tab view.
        return expandTabView.getCurrentTab().getTabIndex();
    }

    /**
     * 发送请求后，渲染地图
     *
     * @param startIndex
     * @param endIndex
     */
    private void renderBaiduMap(int startIndex, int endIndex) {
        List<OverlayEntity> overlayes = new ArrayList<>();
        for (JsonObject obj : this.mapData.subList(startIndex, endIndex)) {
            double lat = JsonUtil.jsonElementToDouble(obj.get("lat"));
            double lng = JsonUtil.jsonElementToDouble(obj.get("lng"));
            OverlayEntity overlay = new OverlayEntity();
            overlay.setLatitude(lat);
            overlay.setLongitude(lng);
            // The whole location entry rides along with the overlay so the click handlers can read
            // its tasks.
            overlay.setExtraData(obj);
            overlayes.add(overlay);
        }
        mapView.cleanOverlay();
        mapView.addOverlay(overlayes);
        mapView.render();

        mapView.setMarkerClickListener(new BaseMapView.MarkerClickListener() {
            @Override
            public void onMarkerClick(Marker marker) {
                // Marker extras carry the entry as a JSON string under "taskJson"; it is parsed
                // back, and its "tasks" array fills the popup shown at the bottom of the root
                // view.
                String resultString = marker.getExtraInfo().getString("taskJson");
                if (resultString == null) {
                    return;
                }
                final JsonObject json = new JsonParser().parse(resultString).getAsJsonObject();
                final MapPopWindow popWindow = new MapPopWindow(AssignedActivity.this, JsonUtil.jsonElementToArray(json.get("tasks")));
                popWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
            }
        });

        mapView.setGoogleMarkerClickListener(new BaseMapView.GoogleMarkerClickListener() {
            @Override
            public void onGoogleMarkerClick(JsonObject jsonObject) {
                // The Google-style marker callback passes the entry as a JsonObject already, so no
                // parsing is needed.
                if (jsonObject == null) {
                    return;
                }
                final MapPopWindow popWindow = new MapPopWindow(AssignedActivity.this, JsonUtil.jsonElementToArray(jsonObject.get("tasks")));
                popWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
            }
        });
    }

    /**
     * 请求任务数据 参数：地图：searchType=2，列表：searchType=1
     *
     * @param isMapView
     */
    public void getTaskList(final boolean isMapView) {
        Map params = new HashMap();
        if (isMapView) {
            params.put("page", mapPage);
            params.put("searchType", 2);
        } else {
            params.put("page", listPage);
            params.put("searchType", 1);
        }
        if (this.tagId == -1) {
            params.put("categoryId", 0);
        } else {
            params.put("categoryId", this.tagId);
        }

        // Location is sent only when one is known; index 0 goes out as longitude and index 1 as
        // latitude.
        double[] location = LocationService.getInstance().getLocation();
        if (location != null) {
            params.put("longitude", location[0]);
            params.put("latitude", location[1]);
        }
        params.put("count", this.count);
        params.put("sorting", this.sortType);
        TaskService.getInstance().getMyAssignTasksV2_2(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).doOnError(throwable -> {
        }).subscribe(new WcsSubscriber(AssignedActivity.this) {
            @Override
            public void success(JsonObject resultData) {
                // Tabs are built only when the tab list has been cleared. The category tab takes
                // position 0 when present, so the sort tab lands at 1, or at 0 when there are no
                // categories.
                if (listExpandTabs.size() == 0) {
                    int position = 0;
                    JsonArray categories = JsonUtil.jsonElementToArray(resultData.get("categories"));
                    JsonArray sortings = JsonUtil.jsonElementToArray(resultData.get("sortings"));
                    if (categories != null && categories.size() > 0) {
                        ExpandTabItem tabItem = getCategoryTabItem(categories, position);
                        if (tabItem != null) {
                            listExpandTabs.add(tabItem);
                            position++;
                        }
                    }
                    if (sortings != null && sortings.size() > 0) {
                        ExpandTabItem tabItem = getTabItemByJsonArray(sortings, position);
                        if (tabItem != null) {
                            listExpandTabs.add(tabItem);
                        }
                    }
                    expandTabView.addTabs(listExpandTabs);
                    expandTabView.commit();

                    if (listExpandTabs.size() > 0) {
                        expandTabView.setVisibility(View.VISIBLE);
                    } else {
                        expandTabView.setVisibility(View.GONE);
                    }
                }
                returnMsg = JsonUtil.jsonElementToString(resultData.get("returnMsg"));
                JsonArray taskArray = JsonUtil.jsonElementToArray(resultData.get("locations"));
                JsonArray tasks = JsonUtil.jsonElementToArray(resultData.get("tasks"));
                int totalNum = JsonUtil.jsonElementToInteger(resultData.get("totalNum"));

                // Both counters are checked whatever the mode, so any response while mapPage is 1
                // also empties mapData, and any response while listPage is 1 also empties
                // listData.
                if (AssignedActivity.this.mapPage == 1) {
                    AssignedActivity.this.mapData.clear();
                }
                if (AssignedActivity.this.listPage == 1) {
                    AssignedActivity.this.listData.clear();
                }
                if (isMapView) {
                    // For example, totalNum 45 with count 20 gives 3 pages.
                    AssignedActivity.this.totalPage = getPageCount(totalNum, AssignedActivity.this.count);
                    for (JsonElement taskElement : taskArray) {
                        JsonObject object = JsonUtils.jsonElementToJsonObject(taskElement);
                        AssignedActivity.this.mapData.add(object);
                    }

                    int dataSize = AssignedActivity.this.mapData.size();
                    // Draws every location fetched so far, not only the new page.
                    AssignedActivity.this.renderBaiduMap(0, dataSize);
                    AssignedActivity.this.mapPage++;
                } else {
                    // 列表请求，数据为空时，显示EMpty视图
                    if(tasks.size() == 0){
                        AssignedActivity.this.taskAdapter.notifyDataSetChanged();
                        AssignedActivity.this.hideProgressView();
                        AssignedActivity.this.setEmptyViewVisible(AssignedActivity.this.listData, returnMsg);
                        AssignedActivity.this.listView.onRefreshComplete();
                        if (AssignedActivity.this.listData.isEmpty()) {
                            AssignedActivity.this.menuMapItem.setVisible(false);
                        }
                        return;
                    }
                    for (JsonElement taskEle : tasks) {
                        JsonObject object = JsonUtils.jsonElementToJsonObject(taskEle);
                        AssignedActivity.this.listData.add(object);
                    }
                    AssignedActivity.this.taskAdapter.notifyDataSetChanged();
                    AssignedActivity.this.listView.onRefreshComplete();
                    AssignedActivity.this.setEmptyViewVisible(AssignedActivity.this.listData, returnMsg);
                    AssignedActivity.this.listPage++;
                }
                AssignedActivity.this.dismissDialog();
                AssignedActivity.this.hideProgressView();
            }
        });
    }

    /**
     * List-mode load that keeps the current tabs and page counter.
     */
    private void getListData(){
        getTaskList(false);
    }

    /**
     * Map-mode load; it always clears the tabs, so every map request, including next-page loads,
     * rebuilds them from the reply.
     */
    private void getMapData(){
        listExpandTabs.clear();
        expandTabView.cleanAllTab();
        expandTabView.commit();
        getTaskList(true);
    }

    /**
     * 计算分页的页数
     *
     * @param totalNum
     * @param count
     * @return
     */
    private int getPageCount(int totalNum, int count) {
        return (totalNum + count - 1) / count;
    }

    /**
     * Setting listPage back to 1 makes the success callback clear listData before filling it.
     */
    private void refreshData() {
        showProgressView();
        listPage = 1;
        getListData();
    }

    /**
     * Keeps listPage, so the next page is appended to listData.
     */
    private void loadMoreData() {
        showProgressView();
        getListData();
    }

    /**
     * Restarts map paging: mapPage 1 clears mapData on success, and currentPage goes back to the
     * first slice.
     */
    private void refreshMapData(){
        showProgressView();
        mapPage = 1;
        currentPage = 1;
        getMapData();
    }

    /**
     * Keeps mapPage, so the reply is appended to mapData.
     */
    private void loadMoreMapData(){
        showProgressView();
        getMapData();
    }

    private void onRefreshButtonClick(View view) {
        refreshMapData();
    }

    /**
     * Steps back one slice of mapData without a request. For example, with currentPage 3 and count
     * 20 it draws indexes 20 to 40, clipped to the data size, and sets currentPage to 2. Nothing
     * happens on page 1.
     */
    private void onPreviousPageClick(View view) {
        if (this.currentPage == 1) {
            return;
        }
        int dataSize = this.mapData.size();

        int startIndex = (this.currentPage - 2) * this.count;
        int endIndex = (this.currentPage - 1) * this.count;
        if (endIndex > dataSize) {
            endIndex = dataSize;
        }
        this.currentPage = this.currentPage - 1;
        this.renderBaiduMap(startIndex, endIndex);
    }

    /**
     * 点击下一页时，如果是未获取到数据的页，则重新加载地图数据，否则直接获取本地的数据
     *
     * @param view
     */
    private void onNextPageClick(View view) {
        if ((this.currentPage + 1) >= mapPage) {
            loadMoreMapData();
        } else {
            int dataSize = this.mapData.size();

            int startIndex = this.currentPage * this.count;
            int endIndex = (this.currentPage + 1) * this.count;
            if (endIndex > dataSize) {
                endIndex = dataSize;
            }
            this.currentPage = this.currentPage + 1;
            this.renderBaiduMap(startIndex, endIndex);
        }
    }

    /**
     * 判断是否是地图模式
     *
     * @return
     */
    private boolean isMapViewMode() {
        // The list menu item is visible only in map mode, so its visibility is the mode flag; the
        // switch methods keep the two items opposite.
        return optionsMenu.findItem(R.id.menu_list).isVisible();
    }

    /**
     * 切换到地图模式
     *
     * @param menuListItem
     * @param clickedItem
     * @return
     */
    private boolean switchToMapMode(MenuItem menuListItem, MenuItem clickedItem) {
        listView.setVisibility(View.GONE);
        wcsBaiduMapView.setVisibility(View.VISIBLE);
        this.menuMapItem.setVisible(false);
        menuListItem.setVisible(true);
        hideEmptyView();
        this.initMapTask();
        return true;
    }

    /**
     * 初始化地图
     */
    private void initMapTask() {
        showProgressView();
        getMapData();
    }

    /**
     * 切换到列表模式
     *
     * @param menuListItem
     * @param clickedItem
     * @return
     */
    private boolean switchToListMode(MenuItem menuListItem, MenuItem clickedItem) {
        listView.setVisibility(View.VISIBLE);
        wcsBaiduMapView.setVisibility(View.GONE);
        this.menuMapItem.setVisible(true);
        menuListItem.setVisible(false);
        listExpandTabs.clear();
        expandTabView.cleanAllTab();
        expandTabView.commit();
        listPage = 1;
        getListData();
        return true;
    }

    /**
     * 初始化
     */
    private void initTask() {
        showProgressView();
        listExpandTabs.clear();
        expandTabView.cleanAllTab();
        expandTabView.commit();
        getListData();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 加载菜单项
     *
     * @param menu
     * @return
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_map, menu);
        setUpMenu(menu);
        return true;
    }

    /**
     * 设置扫码完成的listener
     *
     * @param scanOverListener
     */
    @Override
    public void setScanOverListener(ScanOverListener scanOverListener) {
        this.scanOverListener = scanOverListener;
    }

    /**
     * 初始化toobar的菜单项
     *
     * @param idOptionsMenu
     */
    public void setUpMenu(Menu idOptionsMenu) {
        optionsMenu = idOptionsMenu;
        menuMapItem = optionsMenu.findItem(R.id.menu_map);
        final MenuItem menuListItem = optionsMenu.findItem(R.id.menu_list);
        menuMapItem.setOnMenuItemClickListener(menuItem -> switchToMapMode(menuListItem, menuItem));
        menuListItem.setOnMenuItemClickListener(menuItem -> switchToListMode(menuListItem, menuItem));
        optionsMenu.findItem(R.id.menu_item_search).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                final Params params = new Params();
                params.put("tagId", -2);
                params.put("sorting", -1);
                params.put("projectId", -2);
                params.put("globalSearch", "assigned");
                ActivityUtility.switchTo(AssignedActivity.this, SearchActivity.class, params);
                return true;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 7:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String scanResult = bundle.getString("scanQrCodeResult");
                    boolean isCorrect = data.getBooleanExtra("isCorrect", false);
                    if (isCorrect) {
                        if (scanOverListener != null) {
                            scanOverListener.scanOver();
                        }
                    } else {
                        ButtonDialog buttonDialog =
                                new ButtonDialog(getResources().getString(R.string.msg_qr) + scanResult + getResources().getString(R.string.msg_qr1));
                        CommonDialog dialog = new CommonDialog(this, buttonDialog, 1);
                        dialog.show();
                    }
                }
                break;
        }
    }
}

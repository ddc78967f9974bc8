/*
 * Shows nearby tasks either as a pull-to-refresh list or as map markers, loading them one page at
 * a time from the nearby-tasks endpoint. The constructor binds the adapter to taskList and asks
 * for a location, and the first location callback starts the first load. getTaskList is the one
 * fetch path. It advances the page counter of the visible view, sends city, optional project,
 * distance, page, count and coordinates, then draws markers or appends rows. Filter tabs are built
 * from the first list response, and choosing an entry resets both counters and reloads. On
 * failure, the counter of the view visible at that moment is stepped back.
 */
package com.brarara.wcs.presenter;

import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClientOption;
import com.github.johnpersano.supertoasts.SuperToastUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.TaskListViewHolder;
import com.brarara.wcs.common.Common;
import com.brarara.wcs.entity.ExpandTabItem;
import com.brarara.wcs.http.AsyncHttpResponseHandlerNoDialogWrapper;
import com.brarara.wcs.persistence.http.asynchttp.WcsHttpUtil;
import com.brarara.wcs.persistence.service.LocationService;
import com.brarara.wcs.receiver.eventbus.ApplyTaskEvent;
import com.brarara.wcs.receiver.eventbus.AssignmentRefreshEvent;
import com.brarara.wcs.receiver.eventbus.NotificationTaskEvent;
import com.brarara.wcs.receiver.eventbus.TaskListApplyTaskEvent;
import com.brarara.wcs.ui.IView.ITaskListAndMapView;
import com.brarara.wcs.ui.NearbyActivity;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.menu.QuickAction;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

import rx.functions.Action1;
import uk.co.ribot.easyadapter.EasyAdapter;

public class NearbyPresenter extends AboutMapViewPresenter {
    /**
     * Sent as the request's count. Also the threshold for "more pages": a response with fewer than
     * 20 tasks is treated as the last page.
     */
    private static final int PAGE_SIZE = 20;
    private NearbyActivity nearbyActivity;
    /**
     * Sent on every request. Replaced by the "value" of the entry chosen in tab 0.
     */
    private int distance = 5;
    /**
     * -1 means no project filter, and the projectId parameter is then left out of the request.
     */
    private long projectId = -1;
    private ExpandTabView expandTabView;
    private PullToRefreshListView pullToRefreshListView;
    private ArrayList<ExpandTabItem> expandTabItems;
    /**
     * Once true, any distances or projects in later responses are ignored, so the tabs are built
     * only once.
     */
    private boolean tabsInitialized = false;
    /**
     * listPage and mapPage hold the last page requested for each view. getTaskList pre-increments
     * before sending, so 0 means nothing is loaded and the next request asks for page 1.
     */
    private int listPage = 0;
    private int mapPage = 0;
    /**
     * Task count of the latest response, from either view. Pull-up uses it to decide whether
     * another page exists.
     */
    private int loadedCount = 0;
    /**
     * Task count of the latest map page. It is set only in the map branch of the success handler.
     */
    private int mapTaskCount = 0;
    private int totalNum = 0;
    /**
     * Backing list of the adapter, changed in place. notifyDataSetChanged must follow any change
     * for the ListView to show it.
     */
    private ArrayList<JsonObject> taskList;
    private EasyAdapter<JsonObject> adapter;
    /**
     * Tasks from the most recent response, from either view. Read by initAllTaskPoints for
     * markers, and by setupMenuMap to decide whether the list can be shown again without a fetch.
     */
    private JsonArray tasks;
    /**
     * 是否是程序刚启动时的第一次刷新
     */
    private boolean isFirstLoad = true;

    /**
     * The view must really be a NearbyActivity, otherwise this cast throws ClassCastException.
     */
    public NearbyPresenter(ITaskListAndMapView nearbyActivity) {
        super(nearbyActivity);
        this.nearbyActivity = (NearbyActivity) nearbyActivity;
        init();
    }

    /**
     * The adapter, list view and tab view are all assigned before the location request is made. So
     * the callback, which can call getTaskList, finds them set.
     */
    private void init() {
        nearbyActivity.getMapView().showZoomControls(false);
        // 初始化list
        taskList = new ArrayList<>();
        // necessary data list
        expandTabItems = new ArrayList<>();

        adapter = new EasyAdapter<JsonObject>(nearbyActivity, TaskListViewHolder.class,
                taskList);
        // 下拉刷新
        pullToRefreshListView = this.nearbyActivity.getLayoutData();
        pullToRefreshListView.setAdapter(adapter);

        // 下拉排序
        expandTabView = this.nearbyActivity.getExpandView();
        LocationService.getInstance().requestLocation(LocationClientOption.LocationMode.Hight_Accuracy)
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object location) {
                        // The location value itself is not used. getTaskList reads coordinates
                        // from LocationService instead.
                        onLocationReceived((BDLocation) location);
                    }
                });
    }

    final void onLocationReceived(BDLocation result) {

        // Only the first callback loads. Clearing the flag keeps later location updates from
        // triggering more reloads.
        if (isFirstLoad) {
            this.nearbyActivity.showProgressView();

            getTaskList();
            isFirstLoad = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    public void onEventMainThread(TaskListApplyTaskEvent event) {
        // Events without a status are ignored. Otherwise the matching row in taskList is updated
        // in place through Common.
        if (event.status != null) {
            Common.refreshStatusForApply(taskList, adapter, event.taskId, event.status);
        }
    }

    /**
     * 重新加载列表
     */
    public void onEventMainThread(AssignmentRefreshEvent event) {
        // Sets the menu icon to match the current view, then drops tasks and both counters so the
        // next fetch asks for page 1 of whichever view is visible. taskList is not cleared here. A
        // list response for page 1 clears it on arrival.
        if (event.refresh) {
            if (isShowMap()) {
                nearbyActivity.getMapMenuItem().setIcon(
                        ResourceReader.readDrawable(this.nearbyActivity, R.drawable.ic_menu_list));
            } else {
                this.nearbyActivity.getMapMenuItem().setIcon(
                        ResourceReader.readDrawable(this.nearbyActivity, R.drawable.ic_menu_map));
                this.hiddenMap();

            }
            tasks = null;
            listPage = 0;
            mapPage = 0;
            getTaskList();
        }

    }

    public void onEventMainThread(NotificationTaskEvent applyEvent) {
        // With no location-based tasks, the map toggle is hidden, the map is closed and the list
        // restarts at page 1.
        if (!applyEvent.isHasLocationTask()) {

            nearbyActivity.getMapMenuItem().setVisible(false);
            this.hiddenMap();
            listPage = 0;
            getTaskList();
        }
    }

    public void onEventMainThread(ApplyTaskEvent applyEvent) {
        // Updates the row with the event's task id through Common.refreshTaskList, using the
        // status and assignment id.
        Common.refreshTaskList(taskList, adapter, applyEvent.taskId, applyEvent.status, applyEvent.assignmentId);
    }


    @Override
    public void initAllTaskPoints() {
        // Draws markers from the latest response. It is called from the success handler's map
        // branch after baiduMap was cleared.
        addTasksToBaiduMapAsMarker(tasks);
        nearbyActivity.hideProgressView();
        nearbyActivity.hiddenEmptyView();
    }

    @Override
    public void initAllTaskPoints(String strLoadUrl) {

    }

    @Override
    public void getPrePageData() {
        // mapPage holds the page shown. Subtracting 2 and then the pre-increment in getTaskList
        // gives the previous page: showing 3 → 1 → request 2. From page 1 it goes to -1, which
        // shows a toast and sets the counter to 0 without fetching.
        mapPage -= 2;
        if (mapPage < 0) {
            SuperToastUtil.showToast(nearbyActivity,
                    R.string.msg_currentpageIsTheFirst);
            mapPage = 0;

        } else {
            getTaskList();

        }
    }

    @Override
    public void getNextPageData() {
        // A map page shorter than PAGE_SIZE counts as the last one. Otherwise getTaskList requests
        // mapPage + 1.
        if (mapTaskCount < PAGE_SIZE) {
            SuperToastUtil.showToast(activity,
                    R.string.msg_currentpageIsTheLast);
        } else {
            getTaskList();

        }
    }

    @Override
    public void setupMenuMap(MenuItem mapItem) {
        // Going back to the list reuses taskList when a response exists and a list page was
        // loaded. Otherwise it clears the list and fetches page listPage + 1.
        if (isShowMap()) {// 显示列表
            this.hiddenMap();
            mapItem.setIcon(ResourceReader.readDrawable(this.nearbyActivity, R.drawable.ic_menu_map));
            if (tasks != null && listPage > 0) {
                adapter.notifyDataSetChanged();
                nearbyActivity.hideProgressView();
                nearbyActivity.setEmptyViewVisible(taskList);
            } else {
                taskList.clear();
                getTaskList();

            }
        } else {// 显示地图
            mapItem.setIcon(ResourceReader.readDrawable(this.nearbyActivity, R.drawable.ic_menu_list));
            // getTaskList picks mapPage or listPage from isShowMap() at call time, so the fetch
            // below comes after showMap.
            showMap();
            // When a map page has already been loaded, no request is made, so whatever markers are
            // on the map stay.
            if (mapPage <= 0) {
                getTaskList();

            }
        }
    }

    @Override
    public void refreshMap() {
        // Restarts the map at page 1 through the pre-increment in getTaskList.
        mapPage = 0;
        getTaskList();

    }

    /**
     * init does not register these listeners, so pulling does nothing until this is called.
     */
    public void setListener() {

        // 设置手动加载更多
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Restarting at 0 makes the next request page 1, and the success handler then
                // clears taskList before adding rows.
                listPage = 0;
                getTaskList();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                refreshView
                        .getLoadingLayoutProxy(false, true)
                        .setPullLabel(
                                ResourceReader
                                        .readString(nearbyActivity,
                                                R.string.pull_to_refresh_pullup_label));
                // A short last response means no more data. onRefreshComplete is still called so
                // the pull indicator stops. loadedCount is also set by map responses.
                if (loadedCount < PAGE_SIZE) {
                    refreshView.onRefreshComplete();
                    SuperToastUtil.showToast(nearbyActivity,
                            R.string.no_more_data);
                } else {
                    getTaskList();

                }
            }
        });
    }

    /**
     * 获取最新任务
     */
    @SuppressWarnings("deprecation")
    public void getTaskList() {
        if (isShowMap()) {
            // Removes the previous page's markers so only the page being loaded is drawn.
            baiduMap.clear();
        }
        String url = nearbyActivity.getHttpUrl(R.string.url_tasks_get_nearby_tasks);

        RequestParams params = new RequestParams();
        params.put("cityId", LocationService.getInstance().getSelectedCity()
                .getCityId());
        if (-1 != projectId) {
            // Sent only when a project was chosen in tab 1.
            params.put("projectId", projectId);
        }
        params.put("distance", distance);
        if (isShowMap()) {
            // The counter advances before the response arrives. onFailure steps it back, but an
            // empty response body leaves it advanced.
            params.put("page", ++mapPage);
        } else {
            params.put("page", ++listPage);
        }
        params.put("count", PAGE_SIZE);
        // Index 0 is sent as longitude and index 1 as latitude. Both are left out when no location
        // is known.
        double[] gpsinfo = LocationService.getInstance().getLocation();
        if (gpsinfo != null) {
            params.put("longitude", gpsinfo[0]);
            params.put("latitude", gpsinfo[1]);
        }
        // 执行加载任务
        WcsHttpUtil.get(url, params, nearbyActivity,
                new AsyncHttpResponseHandlerNoDialogWrapper(nearbyActivity) {
                    @Override
                    public void onSuccessHandledException(String str) {

                        // An empty body only hides the progress view. Lists, tabs and the map are
                        // left untouched.
                        if (StringUtils.isEmpty(str)) {
                            nearbyActivity.hideProgressView();
                            return;
                        }

                        // Page 1 in list view is a fresh start, so old rows are dropped. Later
                        // pages append.
                        if (listPage == 1 && !isShowMap()) {
                            taskList.clear();
                        }

                        JsonObject obj = new JsonParser().parse(str)
                                .getAsJsonObject();
                        JsonArray distances;
                        JsonArray projects;

                        totalNum = JsonUtil.jsonElementToInteger(obj
                                .get("totalNum"));
                        tasks = JsonUtil.jsonElementToArray(obj.get("tasks"));
                        loadedCount = tasks == null ? 0 : tasks.size();
                        // With no tasks the map toggle is hidden and given the map icon, and the
                        // map is closed if it was open.
                        if (tasks == null || tasks.size() < 1) {
                            if (isShowMap()) {
                                hiddenMap();
                            }
                            nearbyActivity.getMapMenuItem().setIcon(
                                    ResourceReader.readDrawable(nearbyActivity, R.drawable.ic_menu_map));
                            nearbyActivity.getMapMenuItem().setVisible(false);
                        } else {
                            nearbyActivity.getMapMenuItem().setVisible(true);
                        }

                        // isShowMap() is checked again after the possible hiddenMap above, so an
                        // empty map result can fall into the list branch.
                        if (isShowMap()) {
                            // 刷新地图数据
                            initAllTaskPoints();
                            mapTaskCount = tasks.size();
                            // Ceiling of totalNum over PAGE_SIZE: 45 → 45/20 = 2, remainder 5 → 3
                            // pages, so the label reads "1/3" on the first page.
                            int totalPage = totalNum / PAGE_SIZE;
                            if (totalNum % PAGE_SIZE > 0) {
                                totalPage = totalPage + 1;
                            }
                            nearbyActivity.getCurrentPage().setText(mapPage + "/" + totalPage);

                        } else {
                            // 刷新列表数据
                            int size = tasks == null ? 0 : tasks.size();
                            if (size > 0) {
                                for (int i = 0; i < size; i++) {
                                    taskList.add(tasks.get(i).getAsJsonObject());
                                }
                            }
                            // Filter data is read only on the first list response, before the tabs
                            // exist.
                            if (!tabsInitialized) {
                                distances = JsonUtil
                                        .jsonElementToArray(obj
                                                .get("distances"));
                                projects = JsonUtil.jsonElementToArray(obj
                                        .get("projects"));
                            } else {
                                distances = null;
                                projects = null;
                            }
                            // Counts only the tabs actually added. The click handler keys on this
                            // index: 0 sets distance and 1 sets projectId.
                            int tabIndex = 0;
                            ExpandTabItem expandTabItem;
                            if (distances != null && distances.size() > 0) {
                                expandTabItem = createExpandTabItem(distances, tabIndex);
                                if (expandTabItem != null) {
                                    expandTabItems.add(expandTabItem);
                                    tabIndex++;
                                }
                            }
                            if (projects != null && projects.size() > 0) {
                                expandTabItem = createExpandTabItem(projects, tabIndex);
                                if (expandTabItem != null) {
                                    expandTabItems.add(expandTabItem);
                                    tabIndex++;
                                }
                            }
                            if (!tabsInitialized) {
                                // The tabs are added and committed once, together with setting the
                                // flag.
                                expandTabView.addTabs(expandTabItems);
                                tabsInitialized = true;
                                expandTabView.commit();
                            }

                            // The tab bar is hidden when no filter data ever arrived.
                            if (expandTabItems.size() > 0) {
                                expandTabView.setVisibility(View.VISIBLE);
                            } else {
                                expandTabView.setVisibility(View.GONE);
                            }
                            // Stops the pull indicator before refreshing the adapter and the empty
                            // view.
                            pullToRefreshListView.onRefreshComplete();
                            adapter.notifyDataSetChanged();
                            nearbyActivity.hideProgressView();
                            nearbyActivity.setEmptyViewVisible(taskList);
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody,
                                error);
                        pullToRefreshListView.onRefreshComplete();
                        nearbyActivity.hideProgressView();
                        // Steps back the counter of the view visible now, so a retry asks for the
                        // same page again.
                        if (isShowMap()) {
                            mapPage -= 1;
                        } else {
                            listPage -= 1;
                        }
                    }
                }
        );
    }

    /**
     * 创建操作控件
     */
    @SuppressWarnings("ResourceType")
    private ExpandTabItem createExpandTabItem(final JsonArray jsonArray,
                                              final int tabIndex) {

        // Builds one tab whose label starts as the first entry's name, with every entry offered as
        // a group item in a QuickAction popup anchored to the tab view.
        ExpandTabItem expandTabItem = new ExpandTabItem();
        expandTabItem.setTabIndex(tabIndex);
        final QuickAction quickAction = new QuickAction(nearbyActivity, expandTabView);
        quickAction.setSecondaryMenu(false);

        int size = jsonArray.size();
        String tabName;
        JsonObject jsonObject;

        final ArrayList<JsonObject> groupItemList = new ArrayList<>();
        for (int i = 0; i < size; i++) {

            jsonObject = jsonArray.get(i).getAsJsonObject();
            // Every entry must be an object with a "name". get returns null when the key is
            // absent, and the following getAsString then throws NullPointerException.
            tabName = jsonArray.get(i).getAsJsonObject().get("name")
                    .getAsString();
            if (i == 0) {
                expandTabItem.setTabName(tabName);
            }
            groupItemList.add(jsonObject);
        }
        quickAction.addGroups(groupItemList);
        quickAction
                .setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        // Stores the chosen position per tab in the activity's array.
                        nearbyActivity.getGroupSelectedArray().put(tabIndex, position);
                        String strTabName = JsonUtil.jsonElementToString(jsonArray.get(position).getAsJsonObject().get("name"));

                        // Tab 0 sets distance from the entry's "value" and tab 1 sets projectId
                        // from its "id". Other indexes only rename the tab.
                        if (tabIndex == 0) {
                            distance = JsonUtil.jsonElementToInteger(jsonArray.get(position)
                                    .getAsJsonObject().get("value"));
                        } else if (tabIndex == 1) {
                            projectId = JsonUtil.jsonElementToLong(jsonArray
                                    .get(position).getAsJsonObject().get("id"));
                        }
                        expandTabView.setTabName(tabIndex, strTabName);

                        quickAction.groupNotifyDataSetChanged();
                        quickAction.dismiss();
                        // A new filter resets both views to page 1 and drops stale rows before
                        // fetching.
                        mapPage = 0;
                        listPage = 0;
                        taskList.clear();
                        getTaskList();
                    }
                });
        expandTabItem.setQuickAction(quickAction);
        return expandTabItem;
    }
}

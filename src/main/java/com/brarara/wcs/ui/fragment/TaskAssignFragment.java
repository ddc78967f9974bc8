/*
 * Shows the tasks assigned to the user either as a paged pull-to-refresh list or as markers on a
 * map, with filter tabs built from server data. The host activity's lifecycle drives it: setup
 * binds the map, search button and list adapter; each resume rebuilds the filter tabs and reloads
 * list page 1. EventBus commands 103 and 104 switch between map and list mode, and each response
 * posts 105 or 106 depending on whether any tasks came back. Filter choices, the search keyword,
 * curPage and currentStatus are fields shared by getTaskList, the tab popups and the refresh
 * listeners, so a filter change clears both data lists and fetches again in the current mode.
 */
package com.brarara.wcs.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.brarara.service.http.Response;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.TaskService;
import com.brarara.service.utils.JsonUtils;
import com.brarara.service.utils.SpUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.TaskListViewHolder;
import com.brarara.wcs.base.BaseFragment;
import com.brarara.wcs.entity.ExpandTabItem;
import com.brarara.wcs.receiver.eventbus.MenuCommandEvent;
import com.brarara.wcs.ui.BaseFilterActivity;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.menu.QuickAction;
import com.brarara.wcs.ui.widget.MapPopWindow;
import com.brarara.wcs.ui.widget.WcsMapView;
import com.brarara.wcs.util.system.ActivityUtility;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.ribot.easyadapter.EasyAdapter;

public class TaskAssignFragment extends BaseFragment {

    public EasyAdapter<JsonObject> adapter;
    private Context context;
    private boolean isHasLocationTask = false;
    private boolean isHasOfflineTask = false;
    public ICommunication callback;
    private boolean isFirstLoad = true;
    private BaseFilterActivity mBaseFilterFrgActivity;
    /**
     * Server-reported total number of tasks, read from each list response; the pull-up listener
     * compares it with curPage * 20 to decide whether another page exists.
     */
    private int totalNum;
    public int weight;
    public int time;
    public int distance;
    public String keyword;
    private int sorting = 4;
    private int since = 0;
    private int workingCount = 3;
    private int count = 3;
    private int defalutCount = 20;
    /**
     * 1-based page sent as "page"; reset to 1 on mode switches, searches and pull-down, raised on
     * pull-up, and lowered again when a later list page fails.
     */
    private int curPage = 1;
    /**
     * 1 means list mode and 2 means map mode; initData uses it to decide which data to fetch
     * again.
     */
    public int currentStatus = 1;
    public int searchType = 1;
    /**
     * Area id chosen in the area tab; 0 means no area was chosen, and getTaskList then sends the
     * selected or GPS city instead.
     */
    public int area = 0;
    /**
     * Which filter the user changed last (1 area, 2 weight, 3 time, 4 distance), sent with the
     * filter request; a sorting change leaves it as it was.
     */
    public int filterType = 1;
    public boolean isMapAllowUsed = true;
    /**
     * Set to true once a response contains tasks and never set back to false in this class.
     */
    public boolean isShowMapMenuIcon = false;
    public int mapPage = 1;

    @BindView(R.id.layout_extab)
    public RelativeLayout layoutExTab;

    @BindView(R.id.expandTabViewAssign)
    public ExpandTabView expandTabView;
    private ArrayList<ExpandTabItem> tabs;
    /**
     * Maps a tab's position to its filter kind (0 area, 1 weight, 2 time, 3 sorting, 4 distance),
     * because tabs without server data are skipped and positions shift.
     */
    private final int[] tabCategories = new int[5];

    @BindView(R.id.layout_data)
    public FrameLayout layoutData;

    @BindView(R.id.list_view)
    public PullToRefreshListView listView;

    @BindView(R.id.search_edittext)
    public EditText searchEditText;

    @BindView(R.id.imageView_search)
    public ImageView imageViewSearch;

    @BindView(R.id.txt_noResults_task)
    public TextView txtNoResultsTask;

    @BindView(R.id.wcs_baidumap_view)
    public WcsMapView wcsBaiduMapView;

    /**
     * Rows of the list, added to page by page; the adapter is built over this list, so it is
     * cleared and appended to rather than replaced.
     */
    public ArrayList<JsonObject> taskListFrg;
    private String returnMsg;
    private View parentView;
    /**
     * Map locations added to across map responses and redrawn in full on each one.
     */
    private ArrayList<JsonObject> mapData;
    public BaseMapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        parentView = inflater.inflate(R.layout.layout_fragment_assign, null);
        // Fills the @BindView fields from the inflated layout; the lifecycle methods below use
        // them and assume this has run.
        ButterKnife.bind(this, parentView);

        return parentView;
    }

    @Override
    public void onActivityCreatedHandledException(Bundle savedInstanceState) {
        // The host must be a BaseFilterActivity, because the tab code keeps the selected filter
        // ids in its group-selected array; the cast throws otherwise.
        mBaseFilterFrgActivity = (BaseFilterActivity) mBaseActivity;
        // Subscribes onEventMainThread to MenuCommandEvent; onDestroy unsubscribes.
        EventBus.getDefault().register(this);
        taskListFrg = new ArrayList<JsonObject>();
        tabs = new ArrayList<>();

        //百度地图的隐私协议
        SDKInitializer.setAgreePrivacy(getActivity().getApplicationContext(), true);
        // 在使用 SDK 各组件之前初始化 context 信息
        SDKInitializer.initialize(getContext());

        // WcsMapView wraps a BaseMapView; renderBaiduMap draws markers through this reference.
        mapView = wcsBaiduMapView.getMapView();
        // 设置地图缩放的内边距
        mapView.setZoomPadding(0, 0, 0, 0);

        wcsBaiduMapView.hideNextPage();

        // The stored flag defaults to 1, so the map counts as allowed until some other value is
        // saved.
        isMapAllowUsed = SpUtils.decodeInt("baidu_map_flag", 1) == 1;
        mapData = new ArrayList<>();

        // Kept for getSortTabItem, which casts it to BaseFilterActivity to read and write the
        // selected ids.
        context = this.getContext();
        search();
        // Creates the adapter; it must exist before any list response arrives, because
        // handleTaskListResponse calls adapter.notifyDataSetChanged.
        initscrollView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // loadFilterTabs appends to tabs and to the tab view, so both are emptied first; without
        // this each resume would add the tabs again.
        tabs.clear();
        expandTabView.cleanAllTab();
        expandTabView.commit();
        getAssignTaskFilter();
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call made during activity setup.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers this on the main thread. Command 103 opens the map and 104 opens the list;
     * the 105 and 106 commands this class posts itself match neither branch and are ignored here.
     */
    public void onEventMainThread(MenuCommandEvent menuCommandEvent) {
        if (menuCommandEvent.getCommand() == 103) {
            wcsBaiduMapView.setVisibility(View.VISIBLE);
            layoutData.setVisibility(View.GONE);
            currentStatus = 2;
            curPage = 1;
            //打开地图之前，清洗一遍地图数据
            mapData.clear();
            getMapData();
        } else if (menuCommandEvent.getCommand() == 104) {
            currentStatus = 1;
            curPage = 1;
            layoutData.setVisibility(View.VISIBLE);
            wcsBaiduMapView.setVisibility(View.GONE);
            //打开列表之前，清洗一遍列表数据
            taskListFrg.clear();
            getTaskList(false);
        }
    }

    /**
     * Runs on the main thread. Responses whose code is not 200 are ignored here. In map mode the
     * "locations" are added to mapData; in list mode the "tasks" are added to taskListFrg. Either
     * way, whether "tasks" is empty decides whether 105 or 106 is posted.
     */
    private void handleTaskListResponse(boolean isRequestMapData, final Response response) throws Exception {

        if (response.getMeta().getCode() == 200) {
            mBaseActivity.hideProgressView(layoutData);

            JsonObject data = response.getData();
            // Updated on every response, map or list, and later read by the pull-up listener.
            totalNum = JsonUtil.jsonElementToInteger(data.get("totalNum"));
            returnMsg = JsonUtil.jsonElementToString(data.get("returnMsg"));
            JsonArray locations = JsonUtil.jsonElementToArray(data.get("locations"));
            JsonArray tasks = JsonUtil.jsonElementToArray(data.get("tasks"));
            //判断地图icon显示与否，显示地图消息进行通信
            if (tasks.size() > 0) {
                isShowMapMenuIcon = true;
                EventBus.getDefault().post(new MenuCommandEvent(105));
            } else {
                EventBus.getDefault().post(new MenuCommandEvent(106));
            }
            if (isRequestMapData) {

                for (JsonElement l : locations) {
                    JsonObject location = JsonUtils.jsonElementToJsonObject(l);
                    mapData.add(location);
                }

                // Redraws every location gathered so far, not only this response's, because
                // renderBaiduMap clears all overlays first.
                renderBaiduMap(0, mapData.size());
                mapPage++;
            } else {
                // A page without tasks only stops the refresh spinner; rows already loaded stay.
                if (tasks.size() == 0) {
                    listView.onRefreshComplete();
                } else {
                    layoutData.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);
                    txtNoResultsTask.setVisibility(View.GONE);
                    for (JsonElement tk : tasks) {
                        JsonObject taskJo = JsonUtils.jsonElementToJsonObject(tk);
                        taskListFrg.add(taskJo);
                    }
                }
                // Tests the whole accumulated list, so the server's returnMsg shows only when no
                // page has returned tasks; for example, an empty page 2 after a full page 1 leaves
                // the message hidden.
                if (0 == taskListFrg.size()) {
                    txtNoResultsTask.setVisibility(View.VISIBLE);
                    txtNoResultsTask.setText(returnMsg);
                }
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
            }
        }
    }

    /**
     * Hides the keyboard and drops focus before reloading, so the keyword typed in searchEditText
     * is sent by both the filter request and the task request.
     */
    private void onSearchClick(View v) {
        ActivityUtility.closeSoftInput(this.getContext(), searchEditText);
        searchEditText.clearFocus();
        initData();
    }

    /**
     * Used by the search button and by each filter choice: it empties both data lists, goes back
     * to page 1, rebuilds the filter tabs and fetches again in the current mode.
     */
    public void initData() {
        layoutExTab.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        taskListFrg.clear();
        mapData.clear();
        curPage = 1;
        mBaseActivity.showProgressView(layoutData);
        mBaseFilterFrgActivity.showProgressView(layoutData);
        tabs.clear();
        expandTabView.cleanAllTab();
        expandTabView.commit();
        getAssignTaskFilter();
        // currentStatus decides which kind of data comes back: 1 fetches the list, anything else
        // fetches the map.
        if (currentStatus == 1) {
            getTaskList(false);
        } else {
            getMapData();
        }
    }

    //获取筛选条件
    private void getAssignTaskFilter() {
        mBaseActivity.showProgressView();
        keyword = searchEditText.getText().toString();
        // Sends the current filter values and keyword so the server can return the tab choices;
        // the result is handled on the main thread. On failure doOnError shows a toast, then the
        // subscriber's error consumer prints the stack trace.
        TaskService.getInstance().getAssignTaskFilter(weight, time, area, distance, keyword, filterType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Toast.makeText(getContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                })
                .subscribe(new Consumer<Response>() {
                    @Override
                    public void accept(Response response) throws Exception {
                        loadFilterTabs(response);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Tabs are added in the fixed order area, weight, time, sorting, distance, and index advances
     * only when a tab is added. Each tab's category (0 to 4 in that order) is recorded by tab
     * index for the click handler's switch.
     */
    private void loadFilterTabs(Response response) throws Exception {
        if (response.getMeta().getCode() == 200) {
            mBaseActivity.hideProgressView();
            JsonObject data = response.getData();
            layoutExTab.setVisibility(View.VISIBLE);
            JsonArray weight = JsonUtil.jsonElementToArray(data.get("weight"));
            JsonArray time = JsonUtil.jsonElementToArray(data.get("time"));
            JsonArray area = JsonUtil.jsonElementToArray(data.get("area"));
            JsonArray distance = JsonUtil.jsonElementToArray(data.get("distances"));
            JsonArray sorting = JsonUtil.jsonElementToArray(data.get("sortings"));

            int index = 0;
            ExpandTabItem item;
            // Example: if "area" is absent but "weight" is present, the weight tab is created with
            // index 0 and tabCategories[0] becomes 1.
            if ((area != null) && (item = getSortTabItem(area, index)) != null) {
                tabs.add(item);
                tabCategories[index] = 0;
                index++;
            }
            if (weight != null) {
                item = getSortTabItem(weight, index);
                if (item != null) {
                    tabs.add(item);
                    tabCategories[index] = 1;
                    index++;
                }
            }
            if (time != null) {
                item = getSortTabItem(time, index);
                if (item != null) {
                    tabs.add(item);
                    tabCategories[index] = 2;
                    index++;
                }
            }
            if (sorting != null) {
                item = getSortTabItem(sorting, index);
                if (item != null) {
                    tabs.add(item);
                    tabCategories[index] = 3;
                    index++;
                }
            }
            if (distance != null) {
                item = getSortTabItem(distance, index);
                if (item != null) {
                    tabs.add(item);
                    tabCategories[index] = 4;
                    index++;
                }
            }

            // The tab view is hidden when none of the five arrays came back, but addTabs and
            // commit still run.
            if (tabs.size() == 0) {
                expandTabView.setVisibility(View.GONE);
            } else {
                expandTabView.setVisibility(View.VISIBLE);
            }
            expandTabView.addTabs(tabs);
            expandTabView.commit();

        }
    }

    /**
     * Builds one tab and its popup list. The label is the name of the entry whose id matches the
     * id stored for tabIndex in the activity's group-selected array, or the first entry's name
     * when nothing is stored. The click listener writes the chosen id back and reloads everything.
     */
    private ExpandTabItem getSortTabItem(JsonArray array, final int tabIndex) {
        expandTabView.setButtonTextSize(11);
        final ExpandTabItem item = new ExpandTabItem(getContext());
        item.setTabIndex(tabIndex);
        final QuickAction quickAction = new QuickAction(mBaseActivity, expandTabView);
        quickAction.setSecondaryMenu(false);
        String tabName;
        final ArrayList<JsonObject> groups = new ArrayList<>();
        int len = array.size();
        mBaseFilterFrgActivity.isSaveId = true;
        // tabIndex is the tab's position, not its filter kind, so the stored choice follows the
        // position.
        if (((BaseFilterActivity) context).getGroupSelectedArray().get(tabIndex) > 0) {
            int id = ((BaseFilterActivity) context).getGroupSelectedArray().get(tabIndex);
            int index = 0;
            // The last entry whose id matches wins; if none matches, index stays 0. Example: ids
            // [0, 5, 7] with 7 stored select entry 2.
            for (int i = 0; i < array.size(); i++) {
                int accountId = JsonUtil.jsonElementToInteger(array.get(i).getAsJsonObject().get("id"));
                if (accountId == id) {
                    index = i;
                }
            }
            tabName = JsonUtil.jsonElementToString(array.get(index).getAsJsonObject().get("name"));
            ((BaseFilterActivity) context).getGroupSelectedArray().put(tabIndex, ((BaseFilterActivity) context).getGroupSelectedArray().get(tabIndex));
        } else {
            ((BaseFilterActivity) context).getGroupSelectedArray().put(tabIndex, 0);
            // With no choice stored, the first entry's name is shown as the default label.
            tabName = JsonUtil.jsonElementToString(array.get(0).getAsJsonObject().get("name"));
        }

        item.setTabName(tabName);
        ((BaseFilterActivity) context).setCurrentTab(tabIndex);
        for (int i = 0; i < len; i++) {
            groups.add(array.get(i).getAsJsonObject());
        }
        quickAction.addGroups(groups);
        quickAction.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Saves the chosen id under the tab position, so the next rebuild of the tabs
                // shows this label.
                mBaseFilterFrgActivity.getGroupSelectedArray().put(tabIndex, JsonUtil.jsonElementToInteger(groups.get(position).get("id")));
                expandTabView.setTabName(tabIndex, JsonUtil.jsonElementToString(groups.get(position).get("name")));
                quickAction.groupNotifyDataSetChanged();
                quickAction.dismiss();
                // Sends the id to the field for this tab's filter kind and records it in
                // filterType, so the next filter request knows which filter changed.
                switch (tabCategories[tabIndex]) {
                    case 0://area
                        area = JsonUtil.jsonElementToInteger(groups.get(position).get("id"));
                        filterType = 1;
                        break;
                    case 1://weight
                        weight = JsonUtil.jsonElementToInteger(groups.get(position).get("id"));
                        filterType = 2;
                        break;
                    case 2://time
                        time = JsonUtil.jsonElementToInteger(groups.get(position).get("id"));
                        filterType = 3;
                        break;
                    case 3://sorting
                        sorting = JsonUtil.jsonElementToInteger(groups.get(position).get("id"));
                        break;
                    case 4://distance
                        distance = JsonUtil.jsonElementToInteger(groups.get(position).get("id"));
                        filterType = 4;
                        break;
                }
                // Rebuilds the tabs from a fresh filter request and refetches page 1 with the new
                // values.
                initData();
            }
        });

        quickAction.setAnimStyle(R.style.PopupWindowAnimation);
        // Gives the popup the stored id so it can mark the current choice.
        quickAction.setSelection(((BaseFilterActivity) context).getGroupSelectedArray().get(tabIndex));
        item.setQuickAction(quickAction);
        quickAction.notifyDataSetChanged();
        return item;
    }

    /**
     * Clears the accumulated rows and fetches the list from page 1.
     */
    public void loadData() {
        taskListFrg.clear();
        curPage = 1;
        //默认展示列表数据
        getListData();
    }

    private void getListData() {
        getTaskList(false);
    }

    private void getMapData() {
        getTaskList(true);
    }

    /**
     * Does not reset curPage; the pull-down listener sets it to 1 before calling this.
     */
    public void reloadData() {
        taskListFrg.clear();
        getTaskList(false);
    }

    /**
     * Shows the map or the list to match the request, builds the query from the shared filter
     * fields, curPage and location, and passes the response to handleTaskListResponse on the main
     * thread.
     */
    private void getTaskList(boolean isRequestMapData) {
        mBaseActivity.showProgressView(layoutData);
        if (isRequestMapData) {
            wcsBaiduMapView.setVisibility(View.VISIBLE);
            layoutData.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            wcsBaiduMapView.setVisibility(View.GONE);
            layoutData.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
        }

        keyword = searchEditText.getText().toString();
        Map<String, Object> params = new HashMap<>();
        // The location is optional; when present, element 0 is sent as longitude and element 1 as
        // latitude.
        double[] location = LocationService.getInstance().getLocation();
        if (location != null) {
            params.put("longitude", location[0]);
            params.put("latitude", location[1]);
        }

        params.put("page", curPage);
        // The fixed page size of 20 matches the curPage * 20 test in the pull-up listener.
        params.put("count", 20);
        if (isRequestMapData) {
            searchType = 2;
        } else {
            searchType = 1;
        }
        long cityId = LocationService.getInstance().getSelectedCity().getCityId();
        if (cityId == 0) {
            cityId = LocationService.getInstance().getGpsCity().getCityId();
        }
        // An area chosen in the filter overrides the city. Example: area 0, selected city 0 and
        // GPS city 31 send cityId 31; area 12 sends 12.
        long useCityId = area != 0 ? area : cityId;

        params.put("cityId", useCityId);
        params.put("searchType", searchType);
        params.put("weight", weight);
        params.put("time", time);
        params.put("distance", distance);
        params.put("sorting", sorting);
        params.put("keyword", keyword);

        TaskService.getInstance().getMyAssignTasksV2(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Toast.makeText(getContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                })
                .subscribe(new Consumer<Response>() {
                    @Override
                    public void accept(Response response) throws Exception {
                        handleTaskListResponse(isRequestMapData, response);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The error consumer stops the progress view and the refresh spinner so
                        // the list does not stay in a loading state.
                        throwable.printStackTrace();
                        mBaseActivity.hideProgressView(layoutData);
                        listView.onRefreshComplete();
                        // Undoes the page increment of a failed pull-up, so the next pull-up asks
                        // for the same page again; for example, a failure at page 3 returns
                        // curPage to 2. Map requests and page 1 are left as they are.
                        if (!isRequestMapData && curPage > 1) {
                            curPage--;
                        }
                    }
                });
    }

    private void search() {
        // Only the button starts a search; typing in searchEditText alone fetches nothing.
        imageViewSearch.setOnClickListener(v -> onSearchClick(v));
    }


    /**
     * 任务地图展示
     */
    private void renderBaiduMap(int from, int to) {
        //定义Map显示的overlay实体数据
        List<OverlayEntity> overlayEntitys = new ArrayList<>();
        // Takes the half-open range [from, to) of mapData; each location's "lat" and "lng" become
        // the marker position, and the whole object is attached as extra data.
        List<JsonObject> subData = mapData.subList(from, to);
        for (JsonObject obj : subData) {
            double latitude = JsonUtil.jsonElementToDouble(obj.get("lat"));
            double longitude = JsonUtil.jsonElementToDouble(obj.get("lng"));
            OverlayEntity overlayEntity = new OverlayEntity();
            overlayEntity.setLatitude(latitude);
            overlayEntity.setLongitude(longitude);
            overlayEntity.setExtraData(obj);
            overlayEntitys.add(overlayEntity);
        }
        //地图清除覆盖物
        mapView.cleanOverlay();
        //加入覆盖物实体
        mapView.addOverlay(overlayEntitys);
        //地图绘制marker点
        mapView.render();

        // 添加百度Marker点击事件的监听
        mapView.setMarkerClickListener(new BaseMapView.MarkerClickListener() {
            @Override
            public void onMarkerClick(Marker marker) {
                // The marker's bundle carries its task group as a JSON string; markers without one
                // are ignored. Its "tasks" array is shown in a popup anchored to the bottom of the
                // fragment's root view.
                String taskJson = marker.getExtraInfo().getString("taskJson");
                if (taskJson == null) {
                    return;
                }
                JsonObject task = new JsonParser().parse(taskJson).getAsJsonObject();
                JsonArray tasks = JsonUtil.jsonElementToArray(task.get("tasks"));
                MapPopWindow mapPopWindow = new MapPopWindow(getActivity(), tasks);
                mapPopWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
            }
        });

        // 添加谷歌Marker点击事件的监听
        mapView.setGoogleMarkerClickListener(new BaseMapView.GoogleMarkerClickListener() {
            @Override
            public void onGoogleMarkerClick(JsonObject task) {

                // The Google map variant passes the task object directly, and it is read in the
                // same way as the string in the other listener.
                if (task == null) {
                    return;
                }
                JsonArray tasks = JsonUtil.jsonElementToArray(task.get("tasks"));
                MapPopWindow mapPopWindow = new MapPopWindow(getActivity(), tasks);
                mapPopWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
            }
        });
    }

    /**
     * Callback type for the public callback field, taking one string.
     */
    public interface ICommunication {
        void communicate(String s);
    }

    private void initscrollView() {
        // 绑定数据适配器
        adapter = new EasyAdapter<JsonObject>(getContext(), TaskListViewHolder.class, taskListFrg);
        // The adapter builds each row with TaskListViewHolder from the JsonObject rows in
        // taskListFrg.
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down starts again from page 1; reloadData clears the old rows before the
                // request.
                curPage = 1;
                reloadData();// 在这里加载你刷新的数据
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: curPage 2 with totalNum 50 gives 40 < 50, so page 3 is requested. With
                // totalNum 40 the request stops.
                if (curPage * 20 < totalNum) {
                    curPage++;
                    getTaskList(false);// 在这里加载更多的数据
                } else {
                    // With no page left, the spinner is stopped here, since no request will run to
                    // stop it.
                    Toast.makeText(mBaseFilterFrgActivity, getResources().getString(R.string.no_more_data),
                            Toast.LENGTH_SHORT).show();
                    refreshView.onRefreshComplete();
                }
            }
        });
    }

}

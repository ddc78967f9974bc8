/*
 * Shows tasks near a point on a Baidu map or in pull-to-refresh lists, loaded page by page from
 * the task service. The query point comes from the selected or GPS city, the dragged map center,
 * or a place picked in SearchLocationActivity. Each request sends cityId, the filter values
 * (projectId, distance, districtId) and page and count. TaskListSubscriber then fills two shared
 * lists and sets up the drop-down filter on the first response or after a city change. It then
 * redraws the map markers, and onFilterDone, pull-to-refresh and the marker button all reset page
 * and request again.
 */
package com.brarara.wcs.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.android.location.BaseMapView;
import com.brarara.android.location.entity.OverlayEntity;
import com.brarara.common.JsonUtil;
import com.brarara.service.service.ChinaLocationService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.TaskService;
import com.brarara.service.utils.JsonUtils;
import com.brarara.service.utils.SpUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.TaskListViewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.common.Common;
import com.brarara.wcs.entity.ExpandTabItem;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.ApplyTaskEvent;
import com.brarara.wcs.ui.dropdownmenu.DropMenuAdapter;
import com.brarara.wcs.ui.dropdownmenu.common.dropMenu.DropDownMenu;
import com.brarara.wcs.ui.dropdownmenu.common.dropMenu.interfaces.OnFilterDoneListener;
import com.brarara.wcs.ui.dropdownmenu.common.entity.FilterUrl;
import com.brarara.wcs.ui.widget.MapPopWindow;
import com.brarara.wcs.ui.widget.WcsMapView;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

import uk.co.ribot.easyadapter.EasyAdapter;

/**
 * Declared as not needing a login, so the screen can be opened without a signed-in user.
 */
@WcsActivityAnnotation(needLogin = false)
public class NearbyActivity extends BaseWebViewActivity   implements OnFilterDoneListener, EasyPermissions.PermissionCallbacks{

    /**
     * Container whose inner BaseMapView is fetched in init; it is shown in map mode and hidden in
     * list mode.
     */
    @BindView(R.id.wcs_baidumap_view)
    public WcsMapView wcsBaiduMapView;
    @BindView(R.id.linearlayout_position)
    public LinearLayout linearlayout_position;
    /**
     * Root view inflated in onCreateHandledException; popups are anchored to its bottom edge.
     */
    private View parentView;

    /**
     * Filter option arrays taken from a task response; onFilterDone maps the chosen drop-down
     * positions back to values through them, so they must be filled before a filter is applied.
     */
    public JsonArray distanceJsonArray = null;
    public JsonArray projectsJsonArray = null;
    public JsonArray areaJsonArray = null;
    /**
     * One-based page number sent with each request; it is reset to 1 by refreshData and by the
     * center marker, and raised by pull-up loading.
     */
    private int page = 1;

    // 项目的ID，没有就传-1
    private long projectId = -1;

    // 距离
    private int distance = 0;

    // 区 id
    private int districtId = 0;

    // 总个数
    private int totalNum;

    // 分页显示的数量
    private int count = 20;

    // 城市ID
    private long cityId;
    /**
     * City the drop-down filter was last built for; when a response arrives with cityId different
     * from it, the filter arrays are reloaded and it is brought up to date.
     */
    private long preCityId;

    @BindView(R.id.dropDownMenu)
    public DropDownMenu dropDownMenu;

    /**
     * Indicator titles handed to DropMenuAdapter; slot 0 is overwritten with the name of the
     * distance option that matches the server's default distance.
     */
    public String[] titleList = {"区域", "全部"};

    /**
     * One adapter over taskTotalList, shared by the page list and the popup list so both show the
     * same rows.
     */
    private EasyAdapter<JsonObject>  taskAdapter;

    /**
     * taskList holds one object per map location (each with its own "tasks" array) for the
     * markers, while taskTotalList holds those tasks flattened for the lists.
     */
    private ArrayList<JsonObject> taskList;
    private ArrayList<JsonObject> taskTotalList;
    private ArrayList<ExpandTabItem> listExpandTabs;

    private DropMenuAdapter dropMenuAdapter;

    public BaseMapView mapView;
    private Menu optionsMenu;

    private PopupWindow pop = null;
    /**
     * Fixed once in onCreateHandledException from the stored preference; true means the map is
     * shown at start and searchType 2 is sent.
     */
    private boolean isMap;

    private ImageButton showAllTaskList;

    @BindView(R.id.emptyMsg)
    public TextView tvEmptyMsg;

    /**
     * Server message from the last response, shown when it returned no tasks.
     */
    private String returnMsg;

    /**
     * Page count derived from totalNum and count; a response with page above it stops before the
     * center marker is redrawn.
     */
    private int totalPage = 1;

    public double zoom = 17;

    /**
     * Point the search is centered on; when null, getTaskList rebuilds it from the location
     * service.
     */
    private LatLng latLng;

    /**
     * True until the first successful response; while true, getTaskList recomputes latLng and
     * renderMap resets the zoom to 17.
     */
    private boolean isFirst = true;
    private TextView centerMarkerText;
    private ImageView centerMarker;

    private ArrayList<OverlayOptions> circleList;

    @BindView(R.id.list_view_nearBy)
    public PullToRefreshListView listViewNearBy;
    /**
     * Pull-to-refresh list inside the bottom popup, assigned in initPopup rather than by
     * ButterKnife.
     */
    public PullToRefreshListView listView;
    @BindView(R.id.textView_moretask)
    public TextView textViewLoadMoreTask;

    private int currentPage = 1;
    /**
     * Set in onCreateHandledException so the first response builds the drop-down filter; cleared
     * right after it is built.
     */
    private boolean needInitDropdownMenu;

    private void drawCircle(int radius,LatLng point,BaiduMap baiduMap) {
        CircleOptions options = new CircleOptions()
                .fillColor(0x384D73B3)
                .center(point)
                .stroke(new Stroke(3, 0x784D73B3))
                .radius(radius);
        circleList.clear();
        circleList.add(options);
        baiduMap.addOverlays(circleList);
    }

    private String getAddressStr(Address address){
        String addressStr =getResources().getString(R.string.no_more_location);
        if(address != null){
            try{
                String tempAddressStr = address.getAddressLine(0);
                int firstIndex = tempAddressStr.indexOf(",");
                int lastIndex = tempAddressStr.indexOf(",", firstIndex + 1);
                addressStr = tempAddressStr.substring(0, lastIndex);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return addressStr;
    }

    /**
     * With a point, getCurrentLocationCity starts an asynchronous city lookup whose success
     * handler sets cityId and reloads the list; without one, the selected city's id is used and
     * nothing is requested here.
     */
    private void getCityId(LatLng myLatLng) {
        if(myLatLng != null){
            getCurrentLocationCity(myLatLng.latitude,myLatLng.longitude);
            if(cityId == -1){
                cityId = LocationService.getInstance().getSelectedCity().getCityId();
            }
        }else{
            cityId = LocationService.getInstance().getSelectedCity().getCityId();
        }

    }

    /**
     * Runs the lookup on an IO thread and handles the result on the main thread, where the
     * returned "cityId" replaces the field before getTaskList is called, so the request carries
     * the city of the point.
     */
    private void getCurrentLocationCity(double lat,double lng) {
        ChinaLocationService.getInstance().getCityIdFromLat(lat,lng).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).doOnError(e -> {
        }).subscribe(new WcsSubscriber(this) {
            @Override
            public void success(JsonObject jsonObject) {
                cityId =  JsonUtil.jsonElementToInteger(jsonObject.get("cityId"));
                getTaskList();
            }
        });
    }

    /**
     * 获取任务列表
     */
    public void getTaskList() {
        // The location arrays are ordered longitude then latitude, so index 1 is latitude; a
        // selected city other than the GPS city uses that city's stored coordinates instead of the
        // device position.
        if(isFirst||latLng==null){
            double myLocation[] = null;
                if (LocationService.getInstance().getSelectedCity().getCityId() != LocationService.getInstance().getGpsCity().getCityId()) {
                    myLocation = new double[]{
                            Double.valueOf(LocationService.getInstance().getSelectedCity().getLongitude()),
                            Double.valueOf(LocationService.getInstance().getSelectedCity().getLatitude())
                    };
                } else {
                    myLocation = LocationService.getInstance().getLocation();
                }
            // An empty location array leaves latLng null, and then no request is sent below.
            if (myLocation.length > 0) {
                latLng=new LatLng(myLocation[1], myLocation[0]);
            }
        }

        // Requests are sent only in the China edition; the filters are sent as they stand, with
        // projectId left out when it is -1, meaning no project filter.
        if( SystemService.getInstance().isChinaEdition()&&latLng!=null){
            Map<String, Object> params = new HashMap<>();
            params.put("cityId", cityId);
            if (-1 != projectId) {
                params.put("projectId", projectId);
            }
            // Mode is fixed by isMap, not by the menu state: 2 in map mode, 1 in list mode.
            params.put("searchType", isMap?2:1);
            params.put("distance", distance);
            params.put("districtId", districtId);
            params.put("page", page);
            params.put("count", count);

            params.put("longitude", latLng.longitude);
            params.put("latitude", latLng.latitude);

            // Network call runs on an IO thread and results arrive on the main thread; errors only
            // hide the progress view, while TaskListSubscriber handles success.
            TaskService.getInstance().getNearbyTasksV2_2(params).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io()).doOnError(e -> {
                handleLoadError(e);
            }).subscribe(new TaskListSubscriber());
        }
    }

    /**
     * True while the list is showing, since showListMode makes the map item visible and
     * showMapMode hides it; optionsMenu must already be set by onCreateOptionsMenu.
     */
    private boolean isListViewMode() {
        MenuItem mapMenu = optionsMenu.findItem(R.id.menu_map);
        return mapMenu.isVisible();
    }

    /**
     * Rounds up: 45 items at 20 per page give 2 remainder 5, so 3 pages; 40 give exactly 2; 0
     * gives 0.
     */
    private int getPageCount(int allStoreCounts, int pageSize) {
        int totalPage = 0;

        int yushu = allStoreCounts % pageSize;
        int chushu = allStoreCounts / pageSize;

        if (yushu != 0) {
            totalPage = chushu + 1;
        } else {
            totalPage = chushu;
        }

        return totalPage;
    }


    /**
     * Builds one overlay per location in taskList[start, end), each carrying its JSON as extra
     * data, clears the old overlays and draws the new ones around latLng.
     */
    private void renderMap(int start, int end) {
        List<OverlayEntity> overlayEntities = new ArrayList<>();
        List<JsonObject> renderTaskList = taskList.subList(start, end);
        if(renderTaskList.size() == 0){
            hideEmptyView();
        }
        for (JsonObject nearByMapTask : renderTaskList) {
            double lat = JsonUtil.jsonElementToDouble(nearByMapTask.get("lat"));
            double lon = JsonUtil.jsonElementToDouble(nearByMapTask.get("lng"));
            OverlayEntity overlayEntity = new OverlayEntity();
            overlayEntity.setLatitude(lat);
            overlayEntity.setLongitude(lon);
            overlayEntity.setExtraData(nearByMapTask);
            overlayEntities.add(overlayEntity);
        }
        mapView.cleanOverlay();
        if(renderTaskList.size() == 0){
            hideEmptyView();
        }
        if(SystemService.getInstance().isChinaEdition()){
            // 第一次进入地图重置zoom,后期搜索切换的时候不用重置
            if (isFirst) {
                // First render sets zoom 17; later renders keep the user's zoom and only move the
                // center to latLng.
                MapStatus mapStatus = new MapStatus.Builder().target(latLng).zoom((float) 17).build();
                mapView.getBaiduMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
            } else {
                MapStatus mapStatus = new MapStatus.Builder().target(latLng).build();
                mapView.getBaiduMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
            }
            mapView.addOverlay(overlayEntities);
            mapView.render(latLng.latitude, latLng.longitude);
        }
        // 监听地图状态
        mapView.setOnMapStatusChangeListener(new BaseMapView.MapStatusChangeListener() {

            // While the map is dragged, the center pin switches to its raised image and its label
            // is hidden so a stale search button is not offered.
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                // 地图开始滑动
                if(SystemService.getInstance().isChinaEdition()){
                    centerMarker.setImageResource(R.drawable.iv_center_marker_up);
                }
                centerMarkerText.setVisibility(View.INVISIBLE);
            }

            // After a drag the visible center is reverse-geocoded and the district, street and
            // street number are shown in the search text, so it names the point a tap on the
            // center label will search.
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // 地图滑动结束
                // 主动刷新地图中间位置小红点的经纬度
                LatLng center = mapView.getBaiduMap().getMapStatus().target;
                // A new GeoCoder per drag; it is destroyed inside its own callbacks once a result
                // arrives.
                GeoCoder geoCoder = GeoCoder.newInstance();
                geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                    @Override
                    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                        geoCoder.destroy();
                    }

                    @Override
                    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                        try {
                            if(result != null){
                                String addressName = result.getAddressDetail().district + result.getAddressDetail().street + result.getAddressDetail().streetNumber;
                                textViewLoadMoreTask.setText(addressName);
                            }
                            geoCoder.destroy();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                    }
                });
                ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
                reverseGeoCodeOption.location(center);
                geoCoder.reverseGeoCode(reverseGeoCodeOption);
                if(SystemService.getInstance().isChinaEdition()){
                    centerMarker.setImageResource(R.drawable.iv_center_marker_down);
                }

                centerMarkerText.setVisibility(View.VISIBLE);
            }
        });

        // 监听地图的点击事件
        mapView.setMarkerClickListener(new BaseMapView.MarkerClickListener() {
            // Markers carry the location JSON under "taskJson"; markers without it, such as the
            // user's position, are ignored, and the rest open a bottom popup listing that
            // location's "tasks".
            @Override
            public void onMarkerClick(Marker marker) {
                Bundle extraInfo = marker.getExtraInfo();
                String taskJson = extraInfo.getString("taskJson");
                if (null == taskJson) {
                    return;
                }

                JsonParser jsonParser = new JsonParser();
                JsonObject jsonObject = jsonParser.parse(taskJson).getAsJsonObject();
                JsonArray array = JsonUtil.jsonElementToArray(jsonObject.get("tasks"));

                MapPopWindow mapPopWindow = new MapPopWindow(NearbyActivity.this, array);
                mapPopWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_nearby, menu);
        setUpMenu(menu);
        return true;
    }

    /**
     * The menu starts in map mode: the map item is hidden and the list item offered, matching the
     * default preference.
     */
    public void setUpMenu(Menu menu) {
        this.optionsMenu = menu;
        final MenuItem map = optionsMenu.findItem(R.id.menu_map);
        final MenuItem list = optionsMenu.findItem(R.id.menu_list);
        map.setVisible(false);
        map.setOnMenuItemClickListener(menuItem -> showMapMode(map, list, menuItem));
        list.setOnMenuItemClickListener(menuItem -> showListMode(map, list, menuItem));
    }

    /**
     * Shows both lists and hides the map and position bar, then swaps which menu item is visible;
     * returning true marks the click as handled.
     */
    private boolean showListMode(MenuItem map, MenuItem list, MenuItem menuItem) {
        listView.setVisibility(View.VISIBLE);
        listViewNearBy.setVisibility(View.VISIBLE);
        wcsBaiduMapView.setVisibility(View.GONE);
        linearlayout_position.setVisibility(View.GONE);
        map.setVisible(true);
        list.setVisible(false);

        return true;
    }

    private boolean showMapMode(MenuItem map, MenuItem list, MenuItem menuItem) {
        listView.setVisibility(View.GONE);
        listViewNearBy.setVisibility(View.GONE);
        wcsBaiduMapView.setVisibility(View.VISIBLE);
        linearlayout_position.setVisibility(View.VISIBLE);
        map.setVisible(false);
        list.setVisible(true);

        return true;
    }

    /**
     * initPopup must run before init, because init gives the adapter and listeners to listView,
     * which initPopup creates.
     */
    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        parentView = getLayoutInflater().inflate(R.layout.activity_nearby_task,null);
        EventBus.getDefault().register(this);
        // Privacy consent is given to the location and map SDKs before SDKInitializer.initialize.
        LocationClient.setAgreePrivacy(true);
        setContentView(parentView);
        SDKInitializer.setAgreePrivacy(getApplicationContext(), true);
        SDKInitializer.initialize(NearbyActivity.this);
        ButterKnife.bind(this);

        showAllTaskList = (ImageButton) findViewById(R.id.showlist_imagebutton);
        centerMarkerText = (TextView) findViewById(R.id.center_marker_box);
        centerMarker = (ImageView) findViewById(R.id.center_marker);

        needInitDropdownMenu = true;
        initPopup();

        // Preference value 1, the default, starts in map mode; any other value starts with the
        // list shown and the map hidden.
        int mode = SpUtils.decodeInt("baidu_map_flag", 1);

        if(mode == 1){
            isMap  = true;
            listViewNearBy.setVisibility(View.GONE);
            wcsBaiduMapView.setVisibility(View.VISIBLE);
            linearlayout_position.setVisibility(View.VISIBLE);
        }else {
            isMap  = false;
            listViewNearBy.setVisibility(View.VISIBLE);
            wcsBaiduMapView.setVisibility(View.GONE);
            linearlayout_position.setVisibility(View.GONE);
        }

        init();
    }

    /**
     * Both city ids start equal, so the first response does not count as a city change.
     */
    public void init() {

        // 默认获取当前选中的城市ID
        cityId = LocationService.getInstance().getSelectedCity().getCityId();
        // 默认获取当前选中的城市ID供城市切换的时候更新区域
        preCityId = LocationService.getInstance().getSelectedCity().getCityId();

        taskList = new ArrayList<>();
        taskTotalList = new ArrayList<>();
        listExpandTabs = new ArrayList<>();
        circleList = new ArrayList<>();

        taskAdapter = new EasyAdapter<>(this, TaskListViewHolder.class, taskTotalList);
        listViewNearBy.setAdapter(taskAdapter);
        // Pull-down reloads from page 1; pull-up asks for the next page only while fewer tasks are
        // loaded than totalNum, for example 20 loaded of 45 moves page to 2.
        listViewNearBy.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新
                refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 上拉加载更多
                if (taskTotalList.size() >= totalNum) {
                    Toast.makeText(NearbyActivity.this,getResources().getString(R.string.no_more_data),Toast.LENGTH_SHORT).show();
                } else {
                    page += 1;
                    loadMoreData();
                }
                listViewNearBy.onRefreshComplete();

            }
        });

        // Same paging rules for the popup list.
        listView.setAdapter(taskAdapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新
                refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 上拉加载更多
                if (taskTotalList.size() >= totalNum) {
                    Toast.makeText(NearbyActivity.this,getResources().getString(R.string.no_more_data),Toast.LENGTH_SHORT).show();
                } else {
                    page += 1;
                    loadMoreData();
                }
                listView.onRefreshComplete();

            }
        });

        // The map must be initialized before initTask, whose response draws overlays on it.
        mapView = wcsBaiduMapView.getMapView();
        mapView.init();

         // 展示我的位置
         mapView.showMyLocationOnMap();
         mapView.setZoomPadding(0, 0, 0, 0);

        wcsBaiduMapView.hideNextPage();
        // 点击Marker刷新任务列表
        centerMarkerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SystemService.getInstance().isChinaEdition()){
                    circleList.clear();
                    mapView.getBaiduMap().clear();
                    // The visible map center becomes the new query point, and the distance and
                    // project filters are reset.
                    latLng = mapView.getBaiduMap().getMapStatus().target;
                    showProgressView();
                    distance = 0;
                    projectId = -1;
                    page = 1;
                    getCityId(latLng);
                }
            }
        });

        // 首次进来默认抓取一次地图的数据
        initTask();
        // 点击查询新任务
        textViewLoadMoreTask.setOnClickListener(v -> openLocationSearch(v));

        // 显示所有的任务列表
        showAllTaskList.setOnClickListener(new View.OnClickListener() {
            // Opens the full-list popup; with no tasks loaded, the server's last message is also
            // shown.
            @Override
            public void onClick(View view) {
                pop.setAnimationStyle(R.style.mypopwindow_anim_style);
                pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                if (taskTotalList.size() == 0) {
                    Toast.makeText(NearbyActivity.this, returnMsg, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    // 首次进来默认加载一次
    private void initTask() {
        showProgressView();
        getTaskList();
    }

    /**
     * 加载更多任务
     */
    private void loadMoreData() {
        showProgressView();
        getTaskList();
    }

    /**
     * Only hides the progress view; the lists keep their contents.
     */
    private void handleLoadError(Throwable e) throws Exception {
        hideProgressView();
    }


    /**
     * Handles a task response: clears the lists on page 1, builds or rebuilds the filter, appends
     * tasks, updates empty text and paging, and redraws the map.
     */
    public class TaskListSubscriber extends WcsSubscriber {
        public TaskListSubscriber() {
            super(NearbyActivity.this);
        }

        @Override
        public void success(JsonObject jsonObject) {

            // Page 1 replaces the loaded data; later pages are appended to it.
            if (page == 1) {
                // 清空数据
                taskList.clear();
                taskTotalList.clear();
            }
            hideProgressView();
            wcsBaiduMapView.showCenterMarker();

            // totalNum drives the pull-up check and the page count; returnMsg is used as the
            // empty-result message.
            totalNum = JsonUtil.jsonElementToInteger(jsonObject.get("totalNum"));
            returnMsg = JsonUtil.jsonElementToString(jsonObject.get("returnMsg"));


            // 所有的区域数组
            JsonArray locations = JsonUtil.jsonElementToArray(jsonObject.get("locations"));

            // First response only: keeps the filter arrays and finds the distance option whose
            // "value" equals the server's "distance". For example, with options 1000 and 3000 and
            // distance 3000, position 1 and its name become the selection and first title.
            if(needInitDropdownMenu){

                    // 距离筛选(距离)
                    distanceJsonArray = JsonUtil.jsonElementToArray(jsonObject.get("distances"));
                    // 类型下拉(全部)
                    projectsJsonArray = JsonUtil.jsonElementToArray(jsonObject.get("projects"));
                    // 区域下拉
                    areaJsonArray = JsonUtil.jsonElementToArray(jsonObject.get("area"));

                    // This local distance is the server's default and shadows the field, so the
                    // distance sent in requests is not changed here.
                    int distance = JsonUtil.jsonElementToInteger(jsonObject.get("distance"));

                    if(distanceJsonArray != null && distanceJsonArray.size() > 0){
                        for(int i =0;i < distanceJsonArray.size(); i++){
                            JsonObject distanceJson = JsonUtil.jsonElementToJsonObject(distanceJsonArray.get(i));
                            int distanceRange = JsonUtil.jsonElementToInteger(distanceJson.get("value"));
                            if(distanceRange == distance){
                                FilterUrl.instance().setDistancePosition(i);
                                FilterUrl.instance().setDistanceName(JsonUtil.jsonElementToString(distanceJson.get("name")));
                                titleList[0] = JsonUtil.jsonElementToString(distanceJson.get("name"));
                                break;
                            }
                        }
                    }
                    needInitDropdownMenu = false;
                    initFilterDropDownView(distanceJsonArray,areaJsonArray,projectsJsonArray);
            }

            // 如果更换了城市就要重置下筛选键
            if(cityId != preCityId){
                // 距离筛选(距离)
                distanceJsonArray = JsonUtil.jsonElementToArray(jsonObject.get("distances"));
                // 类型下拉(全部)
                projectsJsonArray = JsonUtil.jsonElementToArray(jsonObject.get("projects"));
                // 区域下拉
                areaJsonArray = JsonUtil.jsonElementToArray(jsonObject.get("area"));

                int distance = JsonUtil.jsonElementToInteger(jsonObject.get("distance"));

                if(distanceJsonArray != null && distanceJsonArray.size() > 0){
                    for(int i =0;i < distanceJsonArray.size(); i++){
                        JsonObject distanceJson = JsonUtil.jsonElementToJsonObject(distanceJsonArray.get(i));
                        int distanceRange = JsonUtil.jsonElementToInteger(distanceJson.get("value"));
                        if(distanceRange == distance){
                            FilterUrl.instance().setDistancePosition(i);
                            FilterUrl.instance().setDistanceName(JsonUtil.jsonElementToString(distanceJson.get("name")));
                            titleList[0] = JsonUtil.jsonElementToString(distanceJson.get("name"));
                            break;
                        }
                    }
                }

                if(distanceJsonArray == null || distanceJsonArray.size() == 0){
                    dropDownMenu.setPositionIndicatorText(0, "区域");
                    dropDownMenu.setPositionIndicatorText(1, "全部");
                }else{
                    dropDownMenu.setPositionIndicatorText(0, titleList[0]);
                }
                dropMenuAdapter.setTitles(titleList);
                dropMenuAdapter.setAreaArray(areaJsonArray);
                dropMenuAdapter.setDistanceArray(distanceJsonArray);
                dropMenuAdapter.setProjectArray(projectsJsonArray);
                preCityId = cityId ;
            }

            // Each location goes to taskList for markers; each of its tasks goes to taskTotalList
            // tagged with the query point as tolatitude/tolongitude.
            for (JsonElement jsonElement : locations) {
                JsonObject location = JsonUtil.jsonElementToJsonObject(jsonElement);
                taskList.add(location);
                JsonArray tasks = JsonUtil.jsonElementToArray(location.get("tasks"));
                for (JsonElement taskElement : tasks) {
                    JsonObject task = JsonUtil.jsonElementToJsonObject(taskElement);
                    task.addProperty("selectPositionFlag",1);
                    task.addProperty("tolatitude", latLng.latitude);
                    task.addProperty("tolongitude", latLng.longitude);
                    taskTotalList.add(task);
                }

            }
            // currentPage is the page just loaded and is used for the map's page text.
            currentPage = page;

            taskAdapter.notifyDataSetChanged();
            listView.onRefreshComplete();
            listViewNearBy.onRefreshComplete();
            // In map mode an empty result keeps the map menu item hidden.
            if(!isListViewMode()){
                if(taskList.size() == 0){
                    MenuItem map = optionsMenu.findItem(R.id.menu_map);
                    map.setVisible(false);
                }
            }


            // The empty message is shown only when the screen started in list mode; in map mode it
            // stays hidden.
            if (taskTotalList.size() == 0) {
                if(!isMap){
                    tvEmptyMsg.setVisibility(View.VISIBLE);
                    tvEmptyMsg.setText(returnMsg);
                }
            }else {
                tvEmptyMsg.setVisibility(View.GONE);
            }

            dismissDialog();
            int listStoreCount = taskList.size();
            int currentCount = page;
            int pageSize = count;
            int currentCountShow = page * count;
            // All loaded locations are drawn, so on later pages the markers of earlier pages stay
            // on the map.
            renderMap(0, listStoreCount);

            totalPage = getPageCount(totalNum, count);
            isFirst = false;
            wcsBaiduMapView.setCurrentText(currentPage, getPageCount(totalNum, count));
            // Past the last page only the refresh indicators are stopped; the center pin keeps its
            // current state.
            if (page > totalPage) {
                listView.onRefreshComplete();
                listViewNearBy.onRefreshComplete();
                return;
            }
            if(SystemService.getInstance().isChinaEdition()){
                centerMarker.setImageResource(R.drawable.iv_center_marker_down);
            }

            centerMarkerText.setVisibility(View.VISIBLE);
        }
    }

    private void dismissPopup( View v) {
        pop.dismiss();
    }

    /**
     * Request code 1 is what onActivityResult checks to accept the chosen place.
     */
    private void openLocationSearch(View v) {
        Intent intent = new Intent(NearbyActivity.this, SearchLocationActivity.class);
        intent.putExtra("cityId", cityId);
        startActivityForResult(intent, 1);
    }


    /**
     * Bottom popup 4/5 of the screen tall holding the second task list; the background drawable
     * and outside-touch settings let a tap outside close it, and a tap on the root layout closes
     * it too.
     */
    public void initPopup() {

        pop = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.layout_nearby, null);
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        int displayHeight = getWindowManager().getDefaultDisplay().getHeight();
        pop.setHeight(displayHeight * 4 / 5);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.parent);
        listView = (PullToRefreshListView) view.findViewById(R.id.list_view);

        linearLayout.setOnClickListener(v -> dismissPopup(v));

    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Full reload: page 1, both lists emptied before the request so the response starts from
     * nothing.
     */
    private void refreshData(){
        showProgressView();
        tvEmptyMsg.setVisibility(View.GONE);
        page = 1;
        taskList.clear();
        taskTotalList.clear();
        getTaskList();
    }

    /**
     * Delivered on the main thread by EventBus; updates the applied task's entry in taskTotalList
     * and the shared adapter.
     */
    public void onEventMainThread(ApplyTaskEvent event) {
        Common.refreshTaskList(taskTotalList, taskAdapter, event.taskId, event.status, event.assignmentId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Position 3 keeps the indicator text. Otherwise the filter's chosen title goes on its tab,
     * and the list positions stored in FilterUrl are turned into projectId and distance using the
     * arrays from the last filter setup.
     */
    @Override
    public void onFilterDone(int position, String url, String showText) {
        if (position != 3) {
            dropDownMenu.setPositionIndicatorText(FilterUrl.instance().position, FilterUrl.instance().positionTitle);
        }
        dropDownMenu.close();
        if(projectsJsonArray != null && projectsJsonArray.size()>0){
            projectId = JsonUtils.jsonElementToInteger(JsonUtil.jsonElementToJsonObject(projectsJsonArray.get(FilterUrl.instance().getSingleListPosition())).get("id"));
        }
        if(distanceJsonArray != null && distanceJsonArray.size()>0){
            if(FilterUrl.instance().getDistancePosition() > -1){
                distance = JsonUtils.jsonElementToInteger(JsonUtil.jsonElementToJsonObject(distanceJsonArray.get(FilterUrl.instance().getDistancePosition())).get("value"));
            }
        }
        // districtId changes only when the chosen area has an id above 0; otherwise the previous
        // district stays.
        if(FilterUrl.instance().getCityInfo()!=null&&FilterUrl.instance().getCityInfo().getCityId()>0){
            districtId = FilterUrl.instance().getCityInfo().getCityId();
        }
        refreshData();
    }

    private void initFilterDropDownView(JsonArray distanceArray, JsonArray areaArray,JsonArray projectArray) {
        // 添加菜单项
        dropDownMenu.close();
        dropMenuAdapter = new DropMenuAdapter(this, titleList,distanceArray,areaArray,projectArray,this);
        dropDownMenu.setMenuAdapter(dropMenuAdapter);
    }

    /**
     * Passes the permission result to EasyPermissions, which calls onPermissionsGranted or
     * onPermissionsDenied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        refreshData();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    }

    /**
     * Only result code 1 from the search screen (request 1) is used: the place name, with quotes
     * removed, becomes the search text and its location the new latLng. A null location leaves
     * latLng null, so the next request rebuilds the point from the location service.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 1&&resultCode == 1){
            String cityName= data.getStringExtra("cityName");
            String address = data.getStringExtra("name").replace("\"", "");
             latLng = data.getParcelableExtra("location");
            textViewLoadMoreTask.setText(address);
            if(latLng!=null){
                refreshData();
            }

        }
    }

    private void requirePermissions() {
        String[] perms = {  Manifest.permission.ACCESS_FINE_LOCATION};
        if (EasyPermissions.hasPermissions(this, perms)) {
            refreshData();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.confirmation),
                    123, perms);
        }
    }
}

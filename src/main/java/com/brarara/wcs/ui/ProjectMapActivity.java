/*
 * Shows nearby tasks as markers on a map and as a pull-to-refresh list inside a bottom popup, and
 * lets the user filter, page and re-centre the search. Startup inflates and binds the views, then
 * initPopup creates the list view, and init wires the adapter, map and click handlers before the
 * first request. Each request goes through getTaskList, which picks a centre point and sends the
 * shared filter fields (cityId, projectId, distance, page, count, latLng).
 * TaskListSubscriber.success fills the two task lists, builds the filter tabs once and redraws the
 * markers. Filter tabs, the search-location result, the centre-marker tap and pull-to-refresh all
 * go back through refreshData or getTaskList. The isFirst flag changes how the city, centre and
 * zoom are chosen until the first response arrives.
 */
package com.brarara.wcs.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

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
import com.brarara.service.service.LocationService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.TaskService;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.TaskListViewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.common.Common;
import com.brarara.wcs.entity.ExpandTabItem;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.ApplyTaskEvent;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.menu.QuickAction;
import com.brarara.wcs.ui.widget.MapPopWindow;
import com.brarara.wcs.ui.widget.WcsMapView;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.ribot.easyadapter.EasyAdapter;

@WcsActivityAnnotation(needLogin = false)
public class ProjectMapActivity extends BaseFilterActivity {
    /**
     * Backed by taskTotalList (see init), so any change to that list must be followed by
     * notifyDataSetChanged for the list rows to update.
     */
    private EasyAdapter<JsonObject> taskAdapter;
    /**
     * Filter tabs built from the first successful response; once non-empty, later responses do not
     * rebuild the tabs.
     */
    private ArrayList<ExpandTabItem> listExpandTabs;

    /**
     * Bound by ButterKnife.bind, which runs only after setContentView so these ids can be found.
     */
    @BindView(R.id.wcs_baidumap_view)
    public WcsMapView wcsBaiduMapView;
    @BindView(R.id.expand_tab)
    public ExpandTabView expandTabView;
    @BindView(R.id.textView_moretask)
    public TextView textViewLoadMoreTask;


    /**
     * Not bound by ButterKnife, because it lives in the popup layout; initPopup assigns it, so
     * initPopup must run before init calls setAdapter on it.
     */
    public PullToRefreshListView listView;

    /**
     * The inner map taken from wcsBaiduMapView in init; null until then.
     */
    public BaseMapView mapView;

    /**
     * Number of pages reported for the current filters, computed by getPageCount after each
     * response.
     */
    private int totalPage = 1;
    /**
     * Last page actually received; loadMoreData requests currentPage + 1.
     */
    private int currentPage = 1;
    /**
     * Page being requested: reset to 1 by refreshData and the centre-marker tap, advanced by
     * loadMoreData. A value of 1 makes success replace the lists instead of appending.
     */
    private int page = 1;

    /**
     * Sent as the cityId request parameter; starts as the selected city and may be replaced by the
     * coordinate lookup in getCityId.
     */
    private long cityId;
    /**
     * -1 means no project filter, and then the projectId parameter is left out of the request.
     */
    private long projectId = -1;
    /**
     * Centre of the search; getTaskList sends no request while it is null, and each returned task
     * is stamped with it as tolatitude/tolongitude.
     */
    private LatLng latLng;
    private int distance = 0;
    /**
     * Page size sent with each request and used as the divisor in getPageCount, so it must stay
     * above zero; changed by the page-size tab.
     */
    private int count = 20;
    /**
     * Set in setUpMenu; isListViewMode reads it, so it is null until onCreateOptionsMenu has run.
     */
    private Menu optionsMenu;

    private PopupWindow pop = null;
    /**
     * One JSON object per map location, each carrying a tasks array; taskTotalList holds those
     * tasks flattened for the list adapter.
     */
    private ArrayList<JsonObject> taskList;
    private ArrayList<JsonObject> taskTotalList;

    private ImageButton showAllTaskList;
    private TextView centerMarkerText;
    private ImageView centerMarker;

    /**
     * Message from the latest response, shown when there are no tasks.
     */
    private String returnMsg;
    private View parentView;

    /**
     * Reused holder for the circle overlay passed to the map.
     */
    private ArrayList<OverlayOptions> circleList;


    /**
     * True until the first successful response. While true, getCityId uses the selected city,
     * getTaskList always recomputes latLng, and renderMap zooms to 17.
     */
    private boolean isFirst = true;

    public double  zoom = 17.0;



    /**
     * Reports the index of the filter tab currently open in expandTabView.
     */
    @Override
    public int getCurrentTab() {
        return expandTabView.getCurrentTab().getTabIndex();
    }


    /**
     * The order matters: the inflated view is kept as parentView so popups can anchor to it,
     * privacy consent is set before the map SDK initialises, ButterKnife binds after
     * setContentView, and initPopup must precede init.
     */
    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        parentView = getLayoutInflater().inflate(R.layout.activity_project_map, null);
        EventBus.getDefault().register(this);

        setContentView(parentView);

        SDKInitializer.setAgreePrivacy(getApplicationContext(), true);
        SDKInitializer.initialize(this);

        //注入
        ButterKnife.bind(this);


        showAllTaskList = (ImageButton) this.findViewById(R.id.showlist_imagebutton);
        centerMarkerText = (TextView) this.findViewById(R.id.center_marker_box);
        centerMarker = (ImageView) this.findViewById(R.id.center_marker);

        initPopup();
        init();
    }

    /**
     * 画圆圈
     * @param radius
     * @param center
     * @param baiduMap
     */
    private void drawCircle(int radius,LatLng center,BaiduMap baiduMap) {
        // The colours are ARGB with the same RGB; the fill alpha (0x38) is lower than the stroke
        // alpha (0x78), so the fill is more transparent. Clearing circleList first means only this
        // circle is passed to addOverlays, but overlays already on the map stay there.
        CircleOptions circleOptions = new CircleOptions()
                .fillColor(0x384D73B3).center(center)
                .stroke(new Stroke(3, 0x784D73B3))
                .radius(radius);

        circleList.clear();
        circleList.add(circleOptions);
        baiduMap.addOverlays(circleList);
    }

    /**
     * 获取地址名称字符串
     *
     * @param address
     * @return
     */
    private String getAddressStr(Address address) {
        String addressStr = this.getResources().getString(R.string.no_more_location);
        if (address != null) {
            try {
                addressStr = address.getAddressLine(0).substring(0, address.getAddressLine(0).indexOf(",", address.getAddressLine(0).indexOf(",") + 1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return addressStr;
    }

    /**
     * Resolves cityId and then calls getTaskList exactly once. Before the first response it uses
     * the selected city; after that it looks up the city for latLng asynchronously, or falls back
     * to the selected city when latLng is null.
     */
    private void getCityId(LatLng latLng) {
        if (isFirst) {
            cityId = LocationService.getInstance().getSelectedCity().getCityId();
        } else {
            if (latLng != null) {
                // The lookup runs on the io scheduler; cityId is set on the main thread when it
                // completes, and the task list is requested after that.
                LocationService.getInstance().getCityId(latLng.latitude, latLng.longitude, 1)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError(e -> e.printStackTrace())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long yourCityId) throws Exception {
                                cityId = yourCityId;
                                // A lookup result of -1 falls back to the selected city.
                                if (-1 == cityId) {
                                    cityId = LocationService.getInstance().getSelectedCity().getCityId();
                                }
                                getTaskList();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                                // On lookup failure the request still goes out, with whatever
                                // cityId was set before.
                                getTaskList();
                            }
                        });
                // Returning here keeps getTaskList from running at the end of this method before
                // the lookup finishes, which would send the request twice.
                return;
            } else {
                cityId = LocationService.getInstance().getSelectedCity().getCityId();
            }

        }

        getTaskList();
    }


    /**
     * 计算页数
     *
     * @param totalNum
     * @param count
     * @return
     */
    private int getPageCount(int totalNum, int count) {
        // Rounds up: 45 tasks at 20 per page gives 45 / 20 = 2, plus 1 for the remainder, so 3
        // pages; 40 gives 2; 0 gives 0.
        int pageCount;
        if (totalNum % count != 0) {
            pageCount = totalNum / count + 1;
        } else {
            pageCount = totalNum / count;
        }
        return pageCount;

    }

    /**
     * 每页数量选择
     *
     * @param array
     * @param tabIndex
     * @return
     */
    private ExpandTabItem getPageItemByJsonArray(JsonArray array, final int tabIndex) {
        // Builds the page-size tab. Each entry needs "name" and "cnt", and the array must be
        // non-empty because the first entry's name becomes the tab label.
        final ExpandTabItem item = new ExpandTabItem(this);

        item.setTabIndex(tabIndex);

        final QuickAction quickAction = new QuickAction(this, expandTabView);

        quickAction.setSecondaryMenu(false);

        int size = array.size();

        final ArrayList<JsonObject> groups = new ArrayList<>();

        String text = array.get(0).getAsJsonObject().get("name").getAsString();

        item.setTabName(text);

        for (int i = 0; i < size; i++) {
            groups.add(array.get(i).getAsJsonObject());
        }

        quickAction.addGroups(groups);

        quickAction.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Records the chosen row per tab index in the base class's selection map, so the
                // picked entry can be shown as selected.
                getGroupSelectedArray().put(item.getTabIndex(), position);

                String text = JsonUtil.jsonElementToString(groups.get(position).getAsJsonObject().get("name"));

                expandTabView.setTabName(tabIndex, text);

                // Changing the page size invalidates the page numbers, so refreshData restarts
                // from page 1 with the new count.
                count = groups.get(position).get("cnt").getAsInt();

                quickAction.groupNotifyDataSetChanged();
                quickAction.dismiss();

                refreshData();

            }
        });

        item.setQuickAction(quickAction);

        return item;
    }

    /**
     * 顶部筛选项
     *
     * @param array
     * @param tabIndex
     * @return
     */
    private ExpandTabItem getTabItemByJsonArray(final JsonArray array, final int tabIndex) {
        // Builds a filter tab whose label starts as the first entry's name. What a selection
        // changes depends on tabIndex, which comes from the order of tabs in
        // TaskListSubscriber.success.
        final ExpandTabItem item = new ExpandTabItem(this);

        item.setTabIndex(tabIndex);

        final QuickAction quickAction = new QuickAction(this, expandTabView);

        quickAction.setSecondaryMenu(false);

        int size = array.size();

        ArrayList<JsonObject> groups = new ArrayList<>();

        for (int i = 0; i < size; i++) {

            JsonObject group = array.get(i).getAsJsonObject();

            String text = array.get(i).getAsJsonObject().get("name").getAsString();

            if (i == 0) {
                item.setTabName(text);
            }

            groups.add(group);
        }

        quickAction.addGroups(groups);

        quickAction.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getGroupSelectedArray().put(item.getTabIndex(), position);

                final String text = JsonUtil.jsonElementToString(array.get(position).getAsJsonObject().get("name"));

                // tabIndex is the position given to this tab in TaskListSubscriber.success; only
                // positions 0, 1 and 2 change a filter value here.
                switch (tabIndex) {
                    case 0:
                        // Distances tab: the entry's "value" becomes the distance parameter.
                        distance = JsonUtil.jsonElementToInteger(array.get(position).getAsJsonObject().get("value"));
                        break;
                    case 1:
                    case 2:
                        // Projects tab: it sits at index 1 when there is no pages tab and at 2
                        // when there is one, so both cases read the entry's "id" into projectId.
                        projectId = JsonUtil.jsonElementToLong(array.get(position).getAsJsonObject().get("id"));
                        break;
                    default:
                        break;
                }

                expandTabView.setTabName(tabIndex, text);
                quickAction.dismiss();
                refreshData();
            }
        });

        item.setQuickAction(quickAction);
        return item;
    }




    /**
     * 获取任务单列表,第一次调用
     */
    private void initTask() {
        // First load: page is still 1, so the response replaces the empty lists.
        showProgressView();
        getTaskList();
    }

    private boolean isListViewMode() {

        // The map menu item is visible only while the list is shown (see showListView), so its
        // visibility stands for list mode.
        return optionsMenu.findItem(R.id.menu_map).isVisible();
    }

    /**
     * 加载更多数据
     */
    private void loadMoreData() {
        // Success appends the next page's results, because page is no longer 1.
        showProgressView();
        page = currentPage + 1;
        getTaskList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches openSearchLocation, and result code 1 means a place was picked.
        // The "name" extra has its double quotes removed before it becomes the label. A reload
        // happens only when a location parcel came back.
        if (requestCode == 1 && resultCode == 1) {

            data.getStringExtra("cityName");
            String streetName = data.getStringExtra("name").replace("\"", "");
            latLng = data.getParcelableExtra("location");

            textViewLoadMoreTask.setText(streetName);

            if (latLng != null) {

                refreshData();

            }
        }


    }

    /**
     * 加载失败处理
     *
     * @param e
     */
    private void handleTaskLoadError(Throwable e) throws Exception {

        //发生错误处理
        hideProgressView();
    }

    /**
     * Passes the current cityId to the search screen; the picked place comes back through
     * onActivityResult with request code 1.
     */
    private void openSearchLocation(View view) {
        Intent intent = new Intent(this, SearchLocationActivity.class);
        intent.putExtra("cityId", cityId);
        startActivityForResult(intent, 1);
    }

    /**
     * Attached to the popup's root layout, so tapping that area closes the list.
     */
    private void dismissPopup(View clickedView) {

        pop.dismiss();

    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // Clears both lists and notifies the adapter before the request, so stale rows are not
        // shown while it loads; success also clears them again because page is 1.
        showProgressView();
        page = 1;
        taskList.clear();
        taskTotalList.clear();
        taskAdapter.notifyDataSetChanged();
        getTaskList();
    }


    /**
     * 渲染地图
     *
     * @param start
     * @param end
     */
    private void renderMap(int start, int end) {

        // subList is a view of taskList, so end must not exceed its size; success passes 0 and the
        // full size, so every location loaded so far gets a marker.
        List<OverlayEntity> overlayEntities = new ArrayList<>();
        List<JsonObject> mapTasks = taskList.subList(start, end);

        if (mapTasks.size() == 0) {
            hideEmptyView();

        }

        for (JsonObject task : mapTasks) {
            //添加拓展字段

            double lat = JsonUtil.jsonElementToDouble(task.get("lat"));
            double lng = JsonUtil.jsonElementToDouble(task.get("lng"));

            // One overlay per location, carrying the whole location object (with its tasks array)
            // as extra data; the marker click handler below expects a taskJson string holding that
            // tasks array.
            OverlayEntity entity = new OverlayEntity();
            entity.setLatitude(lat);
            entity.setLongitude(lng);
            entity.setExtraData(task);

            overlayEntities.add(entity);

        }

        // Clears the old markers first, so repeated requests and extra pages do not pile up
        // duplicates.
        mapView.cleanOverlay();


        if (mapTasks.size() == 0) {

            hideEmptyView();

        }

        // Only the China edition moves the camera and draws markers here.
        if (SystemService.getInstance().isChinaEdition()) {
            if(isFirst){
                // The first render zooms to 17; later renders only recentre and keep the user's
                // zoom. latLng is non-null here because getTaskList sends no request without it.
                mapView.getBaiduMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(latLng).zoom((float) 17.0).build()));
            }else{
                mapView.getBaiduMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(latLng).build()));
            }

            mapView.addOverlay(overlayEntities);

            mapView.render(latLng.latitude, latLng.longitude);
        }


        //地图状态改变回调接口
        mapView.setOnMapStatusChangeListener(new BaseMapView.MapStatusChangeListener() {
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // This local latLng shadows the field: panning updates only the label, and the
                // search centre changes only when the centre-marker text is tapped.
                LatLng latLng = mapView.getBaiduMap().getMapStatus().target;

                // A new GeoCoder is made for each camera move and destroyed from inside its result
                // callbacks.
                final GeoCoder geoCoder = GeoCoder.newInstance();

                geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                    @Override
                    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                        geoCoder.destroy();
                    }

                    @Override
                    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                        try {
                            if (reverseGeoCodeResult != null) {

                                // District, street and street number are joined with no separator.
                                String streetName = (reverseGeoCodeResult.getAddressDetail().district+reverseGeoCodeResult.getAddressDetail().street+reverseGeoCodeResult.getAddressDetail().streetNumber);
                                textViewLoadMoreTask.setText(streetName);
                            }
                            geoCoder.destroy();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                });

                ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
                reverseGeoCodeOption.location(latLng);

                //反地理编码查询
                geoCoder.reverseGeoCode(reverseGeoCodeOption);

                if (SystemService.getInstance().isChinaEdition()) {
                    // Marker drops back down once the map settles and the tappable text reappears.
                    centerMarker.setImageResource(R.drawable.iv_center_marker_down);
                }

                centerMarkerText.setVisibility(View.VISIBLE);


            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

                if (SystemService.getInstance().isChinaEdition()) {
                    // While the map moves, the marker is shown raised and the text is hidden, so
                    // it cannot be tapped mid-move.
                    centerMarker.setImageResource(R.drawable.iv_center_marker_up);
                }

                centerMarkerText.setVisibility(View.INVISIBLE);

            }

        });

        mapView.setMarkerClickListener(new BaseMapView.MarkerClickListener() {
            @Override
            public void onMarkerClick(Marker marker) {

                // Markers without taskJson extra data are ignored.
                String taskJson = marker.getExtraInfo().getString("taskJson");

                if (taskJson == null) {
                    return;
                }

                JsonObject taskObject = new JsonParser().parse(taskJson).getAsJsonObject();

                // The popup lists the tasks at the tapped location and is anchored to the bottom
                // of parentView.
                MapPopWindow mapPopWindow = new MapPopWindow(ProjectMapActivity.this, JsonUtil.jsonElementToArray(taskObject.get("tasks")));

                mapPopWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
            }
        });
    }

    /**
     * 显示地图形式
     *
     * @param mapItem
     * @param listItem
     * @return
     */
    private boolean showMapView(MenuItem mapItem, MenuItem listItem, MenuItem menuItem) {
        // Shows the map and hides the list, then swaps the menu items so only the option for the
        // other mode is offered.
        listView.setVisibility(View.GONE);
        wcsBaiduMapView.setVisibility(View.VISIBLE);

        mapItem.setVisible(false);
        listItem.setVisible(true);

        return true;
    }

    /**
     * 显示列表形式
     *
     * @param mapItem
     * @param listItem
     * @param menuItem
     * @return
     */
    private boolean showListView(MenuItem mapItem, MenuItem listItem, MenuItem menuItem) {
        // Reverse of showMapView: the list is shown, and the map item becomes the way back.
        listView.setVisibility(View.VISIBLE);
        wcsBaiduMapView.setVisibility(View.GONE);

        mapItem.setVisible(true);
        listItem.setVisible(false);

        return true;
    }


    /**
     * 获取附近任务单
     */
    public void getTaskList() {
        //选中城市与定位城市不同时以选中城市坐标为中心，否则以当前定位为中心
        if (isFirst) {

            double[] location;

            // When the selected city differs from the GPS city, the selected city's stored
            // coordinates (parsed from strings) are the centre. The array is read as longitude at
            // 0 and latitude at 1, so {116.4, 39.9} becomes LatLng(39.9, 116.4).
            if (LocationService.getInstance().getSelectedCity().getCityId() != LocationService.getInstance().getGpsCity().getCityId()) {
                location = new double[]{
                        Double.valueOf(LocationService.getInstance().getSelectedCity().getLongitude()),
                        Double.valueOf(LocationService.getInstance().getSelectedCity().getLatitude())
                };
            } else {
                location = LocationService.getInstance().getLocation();
            }


            // An empty location array leaves latLng as it was, so with no prior centre no request
            // is sent.
            if (location.length > 0) {
                latLng = new LatLng(location[1], location[0]);
            }
        } else {
            // After the first load, a centre set by the search screen or the centre-marker tap is
            // kept; it is recomputed only when null.
            if (latLng == null) {

                double[] location;

                if (LocationService.getInstance().getSelectedCity().getCityId() != LocationService.getInstance().getGpsCity().getCityId()) {

                    location = new double[]{
                            Double.valueOf(LocationService.getInstance().getSelectedCity().getLongitude()),
                            Double.valueOf(LocationService.getInstance().getSelectedCity().getLatitude())
                    };
                } else {

                    location = LocationService.getInstance().getLocation();
                }

                if (location.length > 0) {
                    latLng = new LatLng(location[1], location[0]);
                }
            }
        }
        // Outside the China edition no request is made; only the progress view is hidden.
        if (SystemService.getInstance().isChinaEdition()) {

            if (latLng != null) {
                Map<String, Object> params = new HashMap<>();
                params.put("cityId", cityId);

                //搜索某一条任务单
                if (-1 != projectId) {
                    params.put("projectId", projectId);
                }

                // distance stays 0 until a distance tab is chosen; searchType and sorting are
                // always sent with fixed values.
                params.put("distance", distance);
                params.put("page", page);
                params.put("count", count);

                params.put("searchType", 2);
                params.put("sorting", 1);

                params.put("longitude", latLng.longitude);
                params.put("latitude", latLng.latitude);

                // The request runs on the io scheduler and the result is handled on the main
                // thread; on error, handleTaskLoadError hides the progress view.
                TaskService.getInstance().getNearbyTasksV2_2(params)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .doOnError(e -> handleTaskLoadError(e))
                        .subscribe(new TaskListSubscriber());
            }
        } else {
            hideProgressView();
        }
    }

    /**
     * 获取任务单列表
     */
    public class TaskListSubscriber extends WcsSubscriber {

        /**
         * Passes this activity to the base subscriber.
         */
        public TaskListSubscriber() {
            super(ProjectMapActivity.this);
        }

        @Override
        public void success(JsonObject result) {

            // Page 1 replaces the lists, and any later page appends to them.
            if (page == 1) {
                taskList.clear();
                taskTotalList.clear();
            }

            hideProgressView();


            if (SystemService.getInstance().isChinaEdition()) {
                centerMarker.setImageResource(R.drawable.iv_center_marker_down);
            }
            centerMarkerText.setVisibility(View.VISIBLE);

            // Ensures the centre marker is visible once results arrive.
            wcsBaiduMapView.showCenterMarker();

            // totalNum drives the page count, and returnMsg is kept for the empty view and the
            // list toast.
            int totalNum = JsonUtil.jsonElementToInteger(result.get("totalNum"));

            returnMsg = JsonUtil.jsonElementToString(result.get("returnMsg"));

            JsonArray locations = JsonUtil.jsonElementToArray(result.get("locations"));

            // Tabs are added in the order distances, pages, projects, and viewIndex grows only
            // when a tab is added. All three give indices 0, 1 and 2; with no pages entry, the
            // projects tab gets index 1.
            if (listExpandTabs.size() == 0) {
                JsonArray areaArray = JsonUtil.jsonElementToArray(result.get("distances"));
                JsonArray expendArray = JsonUtil.jsonElementToArray(result.get("projects"));

                JsonArray statusArray = JsonUtil.jsonElementToArray(result.get("pages"));

                int viewIndex = 0;

                if (areaArray != null && areaArray.size() > 0) {

                    ExpandTabItem areaItem = getTabItemByJsonArray(areaArray, viewIndex);

                    if (areaItem != null) {
                        listExpandTabs.add(areaItem);
                        viewIndex++;
                    }
                }

                if (statusArray != null && statusArray.size() > 0) {

                    ExpandTabItem statusItem = getPageItemByJsonArray(statusArray, viewIndex);

                    if (statusItem != null) {
                        listExpandTabs.add(statusItem);
                        viewIndex++;
                    }
                }


                if (expendArray != null && expendArray.size() > 0) {

                    ExpandTabItem expendItem = getTabItemByJsonArray(expendArray, viewIndex);

                    if (expendItem != null) {
                        listExpandTabs.add(expendItem);
                        viewIndex++;
                    }
                }

                // The tab bar stays hidden when the response carried no filter arrays.
                expandTabView.addTabs(listExpandTabs);
                expandTabView.commit();

                if (listExpandTabs.size() > 0) {

                    expandTabView.setVisibility(View.VISIBLE);

                } else {

                    expandTabView.setVisibility(View.GONE);
                }

            }

            // Each location adds one entry to taskList, and its tasks are added to taskTotalList:
            // 3 locations holding 2, 1 and 4 tasks give 3 markers and 7 list rows.
            for (JsonElement locationElement : locations) {
                JsonObject location = JsonUtil.jsonElementToJsonObject(locationElement);

                taskList.add(location);

                JsonArray tasks = JsonUtil.jsonElementToArray(location.get("tasks"));

                for (JsonElement taskE : tasks) {
                    JsonObject task = JsonUtil.jsonElementToJsonObject(taskE);

                    // Each task is tagged with selectPositionFlag and the current search centre
                    // for the list rows.
                    task.addProperty("selectPositionFlag", 1);
                    task.addProperty("tolatitude", latLng.latitude);
                    task.addProperty("tolongitude", latLng.longitude);

                    taskTotalList.add(task);
                }
            }

            // Example: totalNum 45 with count 20 gives totalPage 3; the pull-up handler stops
            // loading once page reaches it.
            currentPage = page;
            totalPage = getPageCount(totalNum, count);

            taskAdapter.notifyDataSetChanged();

            listView.onRefreshComplete();

            if (!isListViewMode()) {

                //没有更多的数据
                if (taskList.size() == 0) {

                    optionsMenu.findItem(R.id.menu_map).setVisible(false);
                }

            }

            dismissDialog();

            // The empty view follows taskList, which holds the locations, and uses returnMsg as
            // its text.
            setEmptyViewVisible(taskList, returnMsg);

            int size = taskList.size();

            int start = (page - 1);
            int end = page * count;

            // Draws every location loaded so far, not just the latest page.
            renderMap(0, size);

            // From here on, getCityId looks up the city from coordinates and renderMap keeps the
            // user's zoom.
            isFirst = false;

            // Shows a "current of total" page label on the map widget.
            wcsBaiduMapView.setCurrentText(currentPage, getPageCount(totalNum, count));

            //没有更多数据
            if (page > totalPage) {
                listView.onRefreshComplete();
            }
        }
    }

    //预处理界面
    public void init() {

        // The lists are created before the adapter because the adapter wraps taskTotalList;
        // listView already exists because initPopup has run.
        cityId = LocationService.getInstance().getSelectedCity().getCityId();

        taskList = new ArrayList<>();
        taskTotalList = new ArrayList<>();

        listExpandTabs = new ArrayList<>();

        circleList = new ArrayList<>();
        //列表显示

        taskAdapter = new EasyAdapter<>(this, TaskListViewHolder.class, taskTotalList);

        listView.setAdapter(taskAdapter);

        // Pulling down reloads from page 1. Pulling up loads the next page only while page <
        // totalPage, so with page 3 of 3 it just shows the no-more-data toast. onRefreshComplete
        // runs right away to release the pull indicator.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {

                refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {

                if (page >= totalPage) {
                    Toast.makeText(ProjectMapActivity.this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                } else {
                    loadMoreData();
                }

                listView.onRefreshComplete();
            }

        });

        // Prepares the inner map and shows the device location; the next-page control of the
        // wrapper is hidden.
        mapView = wcsBaiduMapView.getMapView();

        mapView.init();

        mapView.showMyLocationOnMap();
        mapView.setZoomPadding(0, 0, 0, 0);

        wcsBaiduMapView.hideNextPage();

        // Tapping the centre text searches around the map centre. The China edition clears the
        // map, takes the camera target as latLng, restarts at page 1 and resolves the city through
        // getCityId, which then calls getTaskList. The other edition clears its map and reloads
        // with the current latLng and page.
        centerMarkerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (SystemService.getInstance().isChinaEdition()) {

                    circleList.clear();

                    mapView.getBaiduMap().clear();

                    latLng = mapView.getBaiduMap().getMapStatus().target;

                    showProgressView();

                    page = 1;
                    getCityId(latLng);

                } else {

                    circleList.clear();

                    if ( mapView!=null&&mapView.getGoogleMap() != null) {
                        mapView.getGoogleMap().clear();
                    }

                    showProgressView();

                    getTaskList();
                }

            }
        });

        // The first request goes out only after the pull-to-refresh and centre-marker handlers are
        // in place.
        initTask();

        //查询其它地址
        textViewLoadMoreTask.setOnClickListener(view -> {
            openSearchLocation(view);

        });

        // Opens the list popup from the bottom; when no tasks are loaded it also shows returnMsg
        // as a toast.
        showAllTaskList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.setAnimationStyle(R.style.mypopwindow_anim_style);
                pop.showAtLocation(ProjectMapActivity.this.parentView, Gravity.BOTTOM, 0, 0);

                if (taskTotalList.size() == 0) {
                    Toast.makeText(ProjectMapActivity.this, returnMsg, Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    //预加载窗口
    public void initPopup() {
        // The popup fills the width and 4/5 of the display height: 1920 gives 1536. The background
        // drawable with outside touch and focus lets a touch outside close it. This method also
        // creates listView, which init needs.
        pop = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.layout_nearby, null);

        pop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);

        int height = getWindowManager().getDefaultDisplay().getHeight();

        pop.setHeight(height * 4 / 5);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);

        pop.setContentView(view);

        LinearLayout parentLayout = (LinearLayout) view.findViewById(R.id.parent);
        listView = (PullToRefreshListView) view.findViewById(R.id.list_view);
        // Taps on the popup's root layout close it.
        parentLayout.setOnClickListener(this::dismissPopup);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_nearby, menu);
        // setUpMenu stores the menu for isListViewMode and wires the mode switch.
        setUpMenu(menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Matches the register call in onCreateHandledException, so events stop arriving after the
        // activity is destroyed.
        super.onDestroy();
        //注销事件
        EventBus.getDefault().unregister(this);
    }

    /**
     * Invoked on the main thread for each ApplyTaskEvent; it updates the matching list row's
     * status through Common.refreshTaskList.
     */
    public void onEventMainThread(ApplyTaskEvent event) {
        Common.refreshTaskList(taskTotalList, taskAdapter, event.taskId, event.status, event.assignmentId);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The map item starts hidden because the map is the first view shown; the click listeners call
     * showMapView or showListView, which swap the two items.
     */
    public void setUpMenu(Menu menu) {
        optionsMenu = menu;
        final MenuItem mapItem = optionsMenu.findItem(R.id.menu_map);
        final MenuItem listItem = optionsMenu.findItem(R.id.menu_list);
        mapItem.setVisible(false);

        mapItem.setOnMenuItemClickListener((menuItem) -> showMapView(mapItem, listItem, menuItem));

        listItem.setOnMenuItemClickListener((menuItem) -> showListView(mapItem, listItem, menuItem));
    }
}

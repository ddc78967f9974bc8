/*
 * Main task screen. It lists tasks for six status tabs as a paged pull-to-refresh list and can
 * switch to a map of task markers from the options menu; showMapMenu offers that switch only for
 * types 0 and 6. Each tab click sets the type field, which the category, list and map requests all
 * send as searchType. The filter bar built from the category response writes locName, distance,
 * applyDay and tagId, and those values feed the same requests. List pages build up in taskList
 * through getTaskList. Map pages build up in mapData and mapRouteData, which the route button
 * turns into start, end and waypoint nodes for a driving-route search. The current mode is stored
 * only in the visibility of the list menu item, and event-bus events and dialog callbacks trigger
 * reloads or batch submit and cancel on the same shared lists.
 */
package com.brarara.wcs.ui.lite;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.android.location.BaseMapView;
import com.brarara.android.location.entity.OverlayEntity;
import com.brarara.common.JsonUtil;
import com.brarara.common.draw.DensityUtils;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.common.Params;
import com.brarara.mundo.service.MundoService;
import com.brarara.service.entity.City;
import com.brarara.service.entity.Company;
import com.brarara.service.service.AdminService;
import com.brarara.service.service.AnswerService;
import com.brarara.service.service.LiteService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.UserService;
import com.brarara.service.utils.JsonUtils;
import com.brarara.service.utils.SpUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.LiteStatusTaskListViewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.common.Common;
import com.brarara.wcs.common.JsonObjToEntityUtils;
import com.brarara.wcs.common.dialog.AppDialog;
import com.brarara.wcs.entity.ExpandTabItem;
import com.brarara.wcs.entity.HotNotice;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.ApplyTaskEvent;
import com.brarara.wcs.receiver.eventbus.AssignmentRefreshEvent;
import com.brarara.wcs.receiver.eventbus.SubmitBackRefresh;
import com.brarara.wcs.ui.BaseAssignmentActivity;
import com.brarara.wcs.ui.SearchActivity;
import com.brarara.wcs.ui.lite.overlay.DrivingRouteOverlay;
import com.brarara.wcs.ui.lite.overlay.OverlayManager;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.menu.QuickAction;
import com.brarara.wcs.ui.widget.MapPopWindow;
import com.brarara.wcs.ui.widget.PublicNoticeView;
import com.brarara.wcs.ui.widget.WcsMapView;
import com.brarara.wcs.upgrade.UpdateDialog;
import com.brarara.wcs.util.system.ActivityUtility;
import com.brarara.wcs.util.view.TabViewBoardUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.ribot.easyadapter.EasyAdapter;

/**
 * Of the route-plan listener callbacks, only onGetDrivingRouteResult does any work; the walking,
 * transit, mass-transit, indoor and biking callbacks have empty bodies.
 */
@WcsActivityAnnotation(needLogin = true)
public class LiteMainActivity extends BaseAssignmentActivity implements View.OnClickListener, MenuItem.OnMenuItemClickListener, OnGetRoutePlanResultListener {

    public static final int SUBMIT_STATUS_PAUSE = 1;
    public static final int SUBMIT_STATUS_SUBMITTING = 2;
    /**
     * 隐藏掉提交按钮
     */
    public static final int HIDE_SUBMIT_BTN = 1;

    /**
     * Row that holds the six tab buttons. Every tab selection passes it to
     * TabViewBoardUtils.setTabSelected together with the chosen button.
     */
    @BindView(R.id.layout_tab)
    public LinearLayout layoutNavTab;

    /**
     * Filter bar holder. The assign and doing tabs make it visible and the other four tabs hide
     * it, so filters can only be changed on types 0 and 6.
     */
    @BindView(R.id.layout_extab)
    public RelativeLayout layoutExTab;

    /**
     * List area. It is visible in list mode and gone in map mode; switchToMapMode,
     * switchToListMode and hideMap toggle it opposite to the map view.
     */
    @BindView(R.id.layout_data)
    public FrameLayout layoutData;

    @BindView(R.id.layout_search)
    public RelativeLayout layoutSearch;

    @BindView(R.id.btn_tasks_assign)
    public Button btnTasksAssign;

    @BindView(R.id.btn_tasks_doing)
    public Button btnTasksDoing;

    @BindView(R.id.btn_tasks_not_submit)
    public Button btnTasksNotSubmit;

    @BindView(R.id.btn_tasks_check_pending)
    public Button btnTasksCheckPending;

    @BindView(R.id.btn_tasks_yitongguo)
    public Button btnTasksYitongguo;

    @BindView(R.id.btn_tasks_yiguoqi)
    public Button btnTasksYiguoqi;

    /**
     * Map wrapper. getMapView supplies the BaseMapView stored in mapView, and the wrapper's
     * refresh button reloads map data through onRefreshButtonClick.
     */
    @BindView(R.id.wcs_baidumap_view)
    public WcsMapView wcsBaiduMapView;

    @BindView(R.id.expandTabView)
    public ExpandTabView expandTab;
    @BindView(R.id.layout_notice)
    public LinearLayout layoutNavNot;
    @BindView(R.id.publicNoticeView)
    public PublicNoticeView publicNoticeView;
    @BindView(R.id.ivNoticeIcon)
    public ImageView ivNoticeIcon;

    /**
     * Batch submit bar. getTaskList makes it visible only for type 2 with at least one task, and
     * its clicks go to the layout_submit case of onClick.
     */
    @BindView(R.id.layout_submit)
    public LinearLayout layoutSubmit;
    @BindView(R.id.btn_submit)
    public TextView txtVSubmit;

    /**
     * Route toggle button. Its image is the back icon while a route is drawn (isRoute true) and
     * the route icon otherwise, and each place that leaves route mode also resets the image.
     */
    @BindView(R.id.imageView_map_route)
    public ImageView imageViewMapRoute;

    @BindView(R.id.layoutPublicHotNoticeView)
    public View layoutPublicHotNoticeView;

    private boolean isHasLocationTask = false;
    /**
     * True while the map shows a planned route over at most 12 route tasks instead of every
     * marker. Only the route button sets it, and resetMapParam clears it.
     */
    private boolean isRoute = false;

    private AlertDialog logoutAlertDialog;

    /**
     * Server total from the last list response. The pull-up handler compares it with curPage * 20
     * to decide whether another page exists.
     */
    private int totalNum;
    /**
     * 1-based list page number. Every reload sets it back to 1 before calling getTaskList, and
     * only pull-up raises it.
     */
    private int curPage;
    /**
     * 当前日期筛选项的索引值
     */
    private int dateIndex;
    /**
     * Message from the last list response, passed to setEmptyViewVisible so the empty view can
     * show it when taskList is empty.
     */
    private String returnMsg;
    /**
     * getTaskList sets these two flags from totalNum after each response of type 6 or type 2
     * respectively.
     */
    private boolean isDeleteWorkingNeedRefresh = false;// 工作中任务总数不少于8条时的标识符
    private boolean isDeleteDelayedNeedRefresh = false;// 待提交任务总数不少于8条时的标识符

    private ProgressDialog loadingDlg;

    /**
     * Filter values sent with every list and map request. They start as empty strings, zero and
     * -1, and are changed by the filter popups; applyDay is also set when the date tab is built.
     */
    private String locName = "";
    private int distance = 0;
    private String keyword = "";
    private String applyDay = "";
    private int tagId = -1;

    private View parentView;
    private Menu optionsMenu;
    private MenuItem settingItem;
    private MenuItem exitItem;
    /**
     * Filter tab items handed to expandTab. getCategoryAndSorting only appends to this list, so
     * tab clicks clear it, and the tab view, before rebuilding.
     */
    private ArrayList<ExpandTabItem> tabs;
    public View listHeadView;
    public Drawable companyDrawable;

    /**
     * Tasks with locationFlag 1 collected from map responses. Each page adds to the earlier ones;
     * only refreshMapData and switchToMapMode empty it.
     */
    private ArrayList<JsonObject> mapData;
    /**
     * Tasks from mapData with a nonzero displayOrder, sorted by that order in ascending sequence.
     * The route button plans its route from the first 12 of them.
     */
    private ArrayList<JsonObject> mapRouteData;
    /**
     * mapPage is the next map page to request and advances after each page is rendered. mapCount
     * is the page size used in the page-count maths, mapTotalPage is the last computed page count,
     * and mapCurrentPage is the page last rendered.
     */
    private int mapCurrentPage = 1, mapTotalPage, mapPage = 1, mapCount = 20;
    private JsonObject taskCountObj;

    @BindView(R.id.lstV_data_lite)
    public PullToRefreshListView pullToRefreshlsV;

    /**
     * Route nodes filled by renderBaiduMap and passed as pass-by points to the driving search.
     * Slots for the start, the end and any index past 11 hold null.
     */
    public List<PlanNode> planNodeList;
    /**
     * Start and end nodes of the driving search. renderBaiduMap sets them from the first rendered
     * task and from the last one, or from index 11 when 12 or more are rendered.
     */
    public PlanNode stNode = null, enNode = null;
    public ListView lv;
    public ImageView imageViewBackgroundIcon;
    public BaseMapView mapView;
    public BaiduMap mBaiduMap;

    /**
     * Current tab code. It is 0 from btn_tasks_assign, 6 from btn_tasks_doing, 2 from
     * btn_tasks_not_submit, 3 from btn_tasks_check_pending, 4 from btn_tasks_yitongguo and 7 from
     * btn_tasks_yiguoqi. Most branches in this class depend on it.
     */
    private int type;

    /**
     * These four overrides give the base assignment activity the current type, the list view, the
     * submit bar and its label.
     */
    @Override
    public int getType() {
        return this.type;
    }

    @Override
    public PullToRefreshListView getPullToRefresh() {
        return pullToRefreshlsV;
    }

    @Override
    public View getSubmitLayout() {
        return layoutSubmit;
    }

    @Override
    public TextView getSubmitTextView() {
        return txtVSubmit;
    }

    /**
     * Builds the screen in a fixed order: inflate and set the content view, start the map SDK,
     * bind views, set up the map and route search, create the lists, start the background
     * requests, then load the first list page for type 0 and wire the route button.
     */
    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        // The root view is kept in parentView because the map marker popups use it as their
        // showAtLocation anchor.
        parentView = this.getLayoutInflater().inflate(R.layout.activity_main_lite, null);
        listHeadView = LayoutInflater.from(this).inflate(R.layout.company_list_head_view, pullToRefreshlsV, false);
        View.inflate(this, R.layout.company_list_head_view, null);
        setContentView(parentView);

        // The map SDK gets its privacy consent and is initialised here, before ButterKnife binds
        // the map view and before the map is first used a few lines below.
        SDKInitializer.setAgreePrivacy(this.getApplicationContext(), true);
        SDKInitializer.initialize(this);

        // Binding must follow setContentView, since the bound views come from parentView. Any
        // @BindView field read before this line is still null.
        ButterKnife.bind(this);
        // The matching unregister is in onDestroy. While registered, the three onEventMainThread
        // methods receive events on the main thread.
        EventBus.getDefault().register(this);
        mapView = wcsBaiduMapView.getMapView();
        mapView.init();
        mapView.showMyLocationOnMap();
        mapView.setZoomPadding(0, 0, 0, 0);
        mapView.setIsLite(false);
        wcsBaiduMapView.hideNextPage();
        mBaiduMap = mapView.getBaiduMap();

        // The search object has to exist before the route button can be pressed. Its results
        // arrive in onGetDrivingRouteResult, and onDestroy destroys it.
        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(this);

        mapData = new ArrayList<JsonObject>();
        mapRouteData = new ArrayList<JsonObject>();
        planNodeList = new ArrayList<PlanNode>();
        tabs = new ArrayList<ExpandTabItem>();
        // Type 0 matches the assign tab, which is marked as selected a few lines below.
        type = 0;
        imageViewBackgroundIcon = (ImageView) listHeadView.findViewById(R.id.company_background_icon);
        lv = pullToRefreshlsV.getRefreshableView();

        initLogoutDialog();
        setActionBar();
        initCompanyInfo();
        //获取头条公告
        getNotices();
        //注册设备
        UserService.getInstance().registerDeviceV2(1);
        //设置腾讯云Token
        UserService.getInstance().updateTencentToken();

        // getCategoryAndSorting runs asynchronously. init must run before loadData, because init
        // creates taskList and loadData hands that list to the new adapter.
        getCategoryAndSorting();
        init();
        setListener();
        loadData(false, locName, applyDay, distance);
        TabViewBoardUtils.setTabSelected(this, this.btnTasksAssign, layoutNavTab, 6);
        layoutSearch.setVisibility(View.VISIBLE);
        search();

        getLatestVersionV2();

        // Toggles between showing all map markers and a driving route through the ordered route
        // tasks. The progress dialog shown first is closed here on the quick paths, or later by
        // the route result.
        imageViewMapRoute.setOnClickListener(new View.OnClickListener() {
              @Override
             public void onClick(View v) {
                showPDialog();
                  // A route needs at least a start and an end, so fewer than two route tasks only
                  // show a toast.
                  if (mapRouteData.size()<2){
                      dismissPDialog();
                      Toast.makeText(LiteMainActivity.this, "路线太少，无法进行规划", Toast.LENGTH_SHORT).show();
                  }else {
                           // When a route is already shown, the route state is cleared and every
                           // collected marker is drawn again from mapData.
                           if (isRoute) {
                            imageViewMapRoute.setImageResource(R.drawable.icon_map_route);
                              resetMapParam();
                              renderBaiduMap(0, mapData.size(), mapData);
                              dismissPDialog();
                          } else  {
                             mapView.setIsLite(true);
                                 isRoute = true;
                                 planNodeList.clear();
                                 mapView.cleanOverlay();
                                 int routePointCount;
                                 // At most 12 route tasks are used. With 15 route tasks, tasks 0
                                 // to 11 are rendered: task 0 becomes the start, task 11 the end,
                                 // and tasks 1 to 10 become waypoints.
                                 if (mapRouteData.size()<12){
                                     routePointCount = mapRouteData.size();
                                 }else {
                                     routePointCount= 12;
                                 }
                                 imageViewMapRoute.setImageResource(R.drawable.icon_map_back);
                               // Rendering also fills stNode, enNode and planNodeList, which the
                               // search below reads, so it must come before drivingSearch.
                               renderBaiduMap(0, routePointCount, mapRouteData);
                                // The answer arrives in onGetDrivingRouteResult, which closes the
                                // progress dialog, and leaves route mode when no route is drawn.
                                mSearch.drivingSearch((new DrivingRoutePlanOption())
                                        .policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST)
                                        .from(stNode) .to(enNode) .passBy(planNodeList));
                          }
                  }
            }
    });

        MundoService.getInstance().init();
    }

    /**
     * Returns from map mode to the list. It drops any route, flips the menu pair so isMapViewMode
     * reports false, and requests the current list page again with the current filters.
     */
    private boolean switchToListMode(MenuItem item) {
        layoutData.setVisibility(View.VISIBLE);
        wcsBaiduMapView.setVisibility(View.GONE);
        imageViewMapRoute.setVisibility(View.GONE);
        imageViewMapRoute.setImageResource(R.drawable.icon_map_route);
        resetMapParam();
        mapItem.setVisible(true);
        listItem.setVisible(false);
        hideEmptyView();
        getTaskList(locName, applyDay, distance);
        return true;
    }

    private boolean showLogoutDialog(MenuItem item) {
        logoutAlertDialog.show();
        return true;
    }

    private boolean openSettings(MenuItem item) {
        Intent intent = new Intent(this, LiteSettingActivity.class);
        startActivity(intent);
        return true;
    }

    /**
     * Opens SearchActivity with searchType 0 in its params.
     */
    private void openSearch(View v) {
        Params params = new Params();
        params.put("searchType", 0);
        ActivityUtility.switchTo(this, SearchActivity.class, params);
    }

    /**
     * 获取大类和排序方式
     */
    private void getCategoryAndSorting() {
        //按照类型搜索
        City selectedCity = LocationService.getInstance().getSelectedCity();

        // Requests the filter options for the selected city and current type. Location, distance
        // and date tabs are created only for the arrays present in the response.
        Map<String, Object> params = new HashMap<>();
        params.put("cityId", selectedCity.getCityId());
        params.put("searchType", type);

        LiteService.getInstance().getTaskCategories(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject result) {
                        expandTab.setVisibility(View.VISIBLE);
                        JsonArray localDates = JsonUtil.jsonElementToArray(result.get("dates"));
                        JsonArray localPOIs = JsonUtil.jsonElementToArray(result.get("locations"));
                        JsonArray distances = JsonUtil.jsonElementToArray(result.get("distances"));
                        // Server-chosen index of the default date. getDateTabItem uses it to set
                        // the initial applyDay.
                        dateIndex = JsonUtil.jsonElementToInteger(result.get("dateIndex"));
                        // i is the index of the next tab, so present tabs get consecutive indexes.
                        // With no locations array, the distance tab gets 0 and the date tab gets
                        // 1.
                        int i = 0;
                        if (null != localPOIs) {    //确定地点
                            ExpandTabItem tabItem = getLocationTabItem(localPOIs, i);
                            if (null != tabItem) {
                                tabs.add(tabItem);
                                i++;
                            }
                        }

                        if (distances != null) {    //距离
                            ExpandTabItem tabItem = getDistanceTabItem(distances, i);
                            if (null != tabItem) {
                                tabs.add(tabItem);
                                i++;
                            }
                        }
                        if (null != localDates) {   //日期
                            ExpandTabItem tabItem = getDateTabItem(localDates, i);
                            if (null != tabItem) {
                                tabs.add(tabItem);
                            }
                        }
                        // The tabs are added and committed only after all three optional tabs have
                        // been built.
                        expandTab.addTabs(tabs);
                        expandTab.commit();
                    }
                });
    }

    /**
     * 获取日期筛选项
     */
    private ExpandTabItem getDateTabItem(JsonArray array, int tabIndex) {
        // Builds the date filter tab. Every entry becomes a popup row, and the entry at dateIndex
        // supplies both the initial applyDay and the tab name.
        ExpandTabItem date = new ExpandTabItem(this);
        date.setTabIndex(tabIndex);
        final QuickAction qAction = new QuickAction(this, expandTab);
        qAction.setSecondaryMenu(false);
        int size = array.size();
        final ArrayList<JsonObject> groups = new ArrayList<JsonObject>();
        // Each entry gets a name property copied from its applyDay, the key that the distance and
        // location entries already carry. This changes the objects in the response array itself.
        for (int index = 0; index < size; index++) {
            String applyDay = array.get(index).getAsJsonObject().get("applyDay").getAsString();
            // If dateIndex lies outside the array, no entry matches, applyDay keeps its previous
            // value and the tab name is not set here.
            if (index == dateIndex) {
                this.applyDay = JsonUtil.jsonElementToString(array.get(dateIndex).getAsJsonObject().get("applyDay"));
                date.setTabName(this.applyDay);
            }
            array.get(index).getAsJsonObject().addProperty("name", applyDay);
            groups.add(array.get(index).getAsJsonObject());
        }
        qAction.addGroups(groups);
        final int finalTabIndex = tabIndex;
        qAction.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The chosen position is stored under this tab's index, so setSelection at the end
                // of this method restores it when the tabs are rebuilt.
                getGroupSelectedArray().put(finalTabIndex, position);
                applyDay = JsonUtil.jsonElementToString(groups.get(position).get("applyDay"));
                String current = JsonUtil.jsonElementToString(array.get(position).getAsJsonObject().get("name"));
                expandTab.setTabName(finalTabIndex, current);
                qAction.groupNotifyDataSetChanged();
                qAction.dismiss();
                // Resetting the page keeps a later list load from continuing at an old page;
                // refreshData also resets it.
                curPage = 1;
                showProgressView();
                // The reload follows the current mode: in map mode all collected map data is
                // replaced, otherwise the list reloads from page 1.
                if (isMapViewMode()){
                    refreshMapData();
                }else {
                    refreshData();
                }
            }
        });
        qAction.setSelection(getGroupSelectedArray().get(tabIndex));
        date.setQuickAction(qAction);
        return date;
    }


    /**
     * 获取距离筛选项
     */
    private ExpandTabItem getDistanceTabItem(JsonArray array, int tabIndex) {
        // Builds the distance filter tab. The tab name comes from the first entry, and clicking an
        // entry stores that entry's value in distance.
        ExpandTabItem distanceTab = new ExpandTabItem(this);
        distanceTab.setTabIndex(tabIndex);
        final QuickAction qAction = new QuickAction(this, expandTab);
        qAction.setSecondaryMenu(false);
        int size = array.size();
        final ArrayList<JsonObject> groups = new ArrayList<JsonObject>();
        // array.get(0) needs a non-empty distances array.
        String name = array.get(0).getAsJsonObject().get("name").getAsString();
        distanceTab.setTabName(name);
        for (int index = 0; index < size; index++) {
            groups.add(array.get(index).getAsJsonObject());
        }
        qAction.addGroups(groups);
        final int finalTabIndex = tabIndex;
        qAction.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getGroupSelectedArray().put(finalTabIndex, position);
                // A nonzero distance makes type 0 requests send searchType 5 instead of 0, in both
                // getTaskList and getMapViewData.
                distance = JsonUtil.jsonElementToInteger(groups.get(position).get("value"));
                String current = JsonUtil.jsonElementToString(array.get(position).getAsJsonObject().get("name"));
                expandTab.setTabName(finalTabIndex, current);
                qAction.groupNotifyDataSetChanged();
                qAction.dismiss();
                curPage = 1;
                showProgressView();
                if (isMapViewMode()){
                    refreshMapData();
                }else {
                    refreshData();
                }
            }
        });
        qAction.setSelection(getGroupSelectedArray().get(tabIndex));
        distanceTab.setQuickAction(qAction);
        return distanceTab;
    }

    private void getLatestVersionV2() {
        // Asks the server for the latest version and shows UpdateDialog unless the response's
        // upgradeFlag is 0.
        int systemType = 1;
        AdminService.getInstance().getLatestVersionV2(systemType)
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject result) {
                        JsonUtil.jsonElementToInteger(result.get("version"));
                        int upgradeFlag = JsonUtil.jsonElementToInteger(result.get("upgradeFlag"));
                        String downloadURL = JsonUtil.jsonElementToString(result.get("downLoadUrl"));
                        String upgradeDescription = JsonUtil.jsonElementToString(result.get("upgradeDesc"));
                        // upgradeFlag 2 makes the dialog a forced upgrade; any other nonzero value
                        // shows it as optional.
                        boolean isForceUpgrade = upgradeFlag == 2;
                        if (upgradeFlag != 0) {
                            UpdateDialog.show(LiteMainActivity.this, upgradeDescription, downloadURL, isForceUpgrade);
                        }
                    }
                });

    }

    /**
     * Builds the two-level location tab. Parents are popup groups and their subLocations are
     * children. tagId and locName pick which parent or child is shown as selected when the tab is
     * built.
     */
    private ExpandTabItem getLocationTabItem(JsonArray array, int tabIndex) {
        final ExpandTabItem localTab = new ExpandTabItem(this);
        localTab.setTabIndex(tabIndex);
        final QuickAction qAction = new QuickAction(this, expandTab);
        qAction.setSecondaryMenu(true);

        int size = array.size();
        final SparseArray<ArrayList<JsonObject>> childrenMap = new SparseArray<>(); // 子地点
        final ArrayList<JsonObject> localParentList = new ArrayList<>();     //地点父地点

        // Slot 0 gets an empty placeholder; the loop replaces it when the array has entries.
        childrenMap.put(0, new ArrayList<JsonObject>());

        for (int index = 0; index < size; index++) {
            JsonObject parentLocation = array.get(index).getAsJsonObject();
            localParentList.add(parentLocation);

            if (index == 0) {
                localTab.setTabName(JsonUtil.jsonElementToString(parentLocation.get("name")));
            }

            long myTagId = JsonUtil.jsonElementToLong(parentLocation.get("id"));
            boolean isSelectTag = false;
            // A parent counts as selected only when its id equals tagId and its name equals
            // locName.
            if (tagId == myTagId && locName.equals(JsonUtil.jsonElementToString(parentLocation.get("name")))) {
                localTab.setTabName(JsonUtil.jsonElementToString(parentLocation.get("name")));
                isSelectTag = true;
                getGroupSelectedArray().put(localTab.getTabIndex(), index);
            }

            if (parentLocation.get("subLocations") != null) {
                final ArrayList<JsonObject> children = new ArrayList<JsonObject>();
                JsonArray subLocations = JsonUtil.jsonElementToArray(parentLocation.get("subLocations"));
                int sz = subLocations.size();

                for (int j = 0; j < sz; ++j) {
                    JsonObject subLoc = subLocations.get(j).getAsJsonObject();
                    // A child matches on id alone, and only while no parent or earlier child has
                    // been matched. The group and child indexes are recorded for the popup.
                    if (JsonUtil.jsonElementToLong(subLoc.get("id")) == tagId && !isSelectTag) {
                        localTab.setTabName(JsonUtil.jsonElementToString(subLoc.get("name")));
                        isSelectTag = true;
                        getGroupSelectedArray().put(localTab.getTabIndex(), index);
                        getCurGroupIndexArray().put(localTab.getTabIndex(), index);
                        getChildSelectedArray().put(localTab.getTabIndex(), j);
                        qAction.setSelection(index, j);
                    }

                    children.add(subLoc);
                }
                childrenMap.put(index, children);
            } else {
                childrenMap.put(index, new ArrayList<JsonObject>());
            }

            // For the matched group, its children are loaded into the popup so the selection shows
            // when the popup opens.
            if (isSelectTag) {
                qAction.addChildern(childrenMap.get(index));
                qAction.notifyDataSetChanged();
            }
        }

        qAction.addGroups(localParentList);
        qAction.setChildrenSparseArr(childrenMap);
        final int finalIndex = tabIndex;

        qAction.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicking a group loads its children. If it has none, the group itself becomes
                // the filter and the popup closes; if it has children, the popup stays open so a
                // child can be chosen.
                getGroupSelectedArray().put(localTab.getTabIndex(), position);

                qAction.addChildern(childrenMap.get(position));
                localTab.setTabName(JsonUtil.jsonElementToString(array.get(position).getAsJsonObject().get("name")));
                qAction.groupNotifyDataSetChanged();
                qAction.notifyDataSetChanged();
                if (childrenMap.get(position).size() == 0) {
                    getChildSelectedArray().clear();
                    locName = JsonUtil.jsonElementToString(array.get(position).getAsJsonObject().get("name"));
                    qAction.dismiss();
                    expandTab.setTabName(finalIndex, locName);
                    // Choosing a parent without children clears any sub-location choice by setting
                    // tagId back to -1.
                    tagId = -1;
                    if (isMapViewMode()){
                        refreshMapData();
                    }else {
                        refreshData();
                    }
                }
                qAction.notifyDataSetChanged();
            }
        });

        qAction.setOnChildItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The group is taken from the last recorded group selection, which the group click
                // has just stored.
                int groupIndex = getGroupSelectedArray().get(localTab.getTabIndex());
                getCurGroupIndexArray().put(localTab.getTabIndex(), groupIndex);
                getChildSelectedArray().put(localTab.getTabIndex(), position);
                JsonArray subLocations = JsonUtil.jsonElementToArray(array.get(groupIndex).getAsJsonObject().get("subLocations"));
                // If the group has no subLocations, tagId and locName stay as they were, but the
                // popup still closes and the data reloads.
                if (subLocations.size() > 0) {
                    tagId = JsonUtil.jsonElementToInteger(subLocations.get(position).getAsJsonObject().get("id"));
                    // Row 0 filters by the parent's name while tagId still comes from child 0. Any
                    // other row uses the child's own name.
                    if (position == 0) {
                        locName = JsonUtil.jsonElementToString(array.get(groupIndex).getAsJsonObject().get("name"));
                    } else {
                        locName = JsonUtil.jsonElementToString(subLocations.get(position).getAsJsonObject().get("name"));
                    }
                    expandTab.setTabName(finalIndex, locName);
                }
                qAction.groupNotifyDataSetChanged();

                qAction.dismiss();
                if (isMapViewMode()){
                    refreshMapData();
                }else {
                    refreshData();
                }
            }
        });
        qAction.setAnimStyle(R.style.PopupWindowAnimation);
        qAction.notifyDataSetChanged();
        localTab.setQuickAction(qAction);
        return localTab;
    }

    /**
     * 获取地图视图数据
     *
     * @param isMapStartUp true: 启动地图界面 false: 刷新地图
     */
    private void getMapViewData(boolean isMapStartUp) {
        // Loads one page of tasks for the map. Progress is shown only on refresh, not when map
        // mode starts.
        if (!isMapStartUp)
            showProgressView();

        // The location array holds longitude at index 0 and latitude at index 1. When no location
        // is known, both are sent as -1.
        double[] location = LocationService.getInstance().getLocation();
        double latitude = -1, longitude = -1;
        if (location != null) {
            longitude = location[0];
            latitude = location[1];
        }

        Map<String, Object> params = new HashMap<>();

        // searchType equals type except that type 0 with a nonzero distance sends 5, the same rule
        // getTaskList applies.
        if (type == 0) {
            if (distance != 0) {
                params.put("searchType", 5);
            }else {
                params.put("searchType",type);}
        } else if (type == 6) {
            params.put("searchType", 6);
        } else {
            params.put("searchType", type);
        }
        params.put("cityId", LocationService.getInstance().getSelectedCity().getCityId());
        params.put("locName", locName);
        params.put("applyDay", applyDay);
        params.put("keyword", keyword);
        params.put("distance", distance);
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put("page", mapPage);
        // Each map request asks for 200 tasks, while the page count below divides totalNum by
        // mapCount.
        params.put("count", 200);
        LiteService.getInstance().getTasksByType(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject result) {
                        if (!isMapStartUp)
                            hideProgressView();

                        // totalNum is read into a local variable here; the list's totalNum field
                        // stays unchanged.
                        JsonArray list = JsonUtil.jsonElementToArray(result.get("tasks"));
                        int totalNum = JsonUtil.jsonElementToInteger(result.get("totalNum"));
                        mapTotalPage = getPageCount(totalNum, mapCount);
                        // Past the last page the response is dropped, and mapPage is not advanced.
                        // An empty first page still takes the old markers off the map.
                        if (mapPage > mapTotalPage) {
                            if (mapPage == 1)
                                mapView.cleanOverlay();
                            return;
                        }
                        // 只添加有地点的任务
                        for (JsonElement taskElement : list) {
                            int localFlag = JsonUtil.jsonElementToInteger(JsonUtil.jsonElementToJsonObject(taskElement).get("locationFlag"));
                            if (localFlag == 1) {
                                mapData.add(JsonUtil.jsonElementToJsonObject(taskElement));
                            }
                        }
                        // filterMapData scans all of mapData, which now includes this page, and
                        // appends the tasks with a display order to mapRouteData.
                        filterMapData();

                        // With no route task, the route button is hidden. This method never shows
                        // it again; switchToMapMode makes it visible.
                        if (mapRouteData.size()<1){
                            imageViewMapRoute.setVisibility(View.GONE);
                        }

                        // Rendering runs from this page's first index to the end of mapData. Page
                        // 1 starts at 0 and page 2 at 20. mapPage then advances so the next call
                        // asks for the following page.
                        int sum = mapData.size();
                        int currentPageIndex = (mapPage - 1) * mapCount;
                        mapCurrentPage = mapPage;
                        renderBaiduMap(currentPageIndex, sum, mapData);
                        mapPage++;
                    }
                });
    }

    /**
     * Loads the headline notices for the selected city and shows the notice bar only when at least
     * one notice came back.
     */
    private void getNotices() {
        City selectedCity = LocationService.getInstance().getSelectedCity();

        Map<String, Object> params = new HashMap<>();
        params.put("cityId", selectedCity.getCityId());
        params.put("locationId", 0);
        params.put("locationType", 1);

        LiteService.getInstance().getNotices(params)
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject result) {
                        List<HotNotice> hotNotices = JsonObjToEntityUtils.getHotNoticesByJsonArray(JsonUtil.jsonElementToArray(result.get("headLineActivities")));
                        publicNoticeView.setNotices(hotNotices);
                        if (hotNotices != null && hotNotices.size() > 0) {
                            layoutNavNot.setVisibility(View.VISIBLE);
                            layoutPublicHotNoticeView.setVisibility(View.VISIBLE);
                            // The first notice's icon is the one shown in the bar.
                            String icon = hotNotices.get(0).getIcon();
                            ImageLoader.getInstance().displayImage(icon, ivNoticeIcon);
                        } else {
                            layoutNavNot.setVisibility(View.GONE);
                            layoutPublicHotNoticeView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Ceiling division: 45 tasks at 20 per page give (45 + 19) / 20 = 3 pages, 40 tasks give 2,
     * and 0 tasks give 0.
     */
    private int getPageCount(int totalRecord, int pageSize) {
        return (totalRecord + pageSize - 1) / pageSize;
    }

    /**
     * Appends each task in mapData with a nonzero displayOrder to mapRouteData and then sorts
     * mapRouteData. mapRouteData is not emptied here, only in refreshMapData and switchToMapMode.
     */
    private void filterMapData() {
        for (JsonElement taskElement : mapData) {
            int displayOrder = JsonUtil.jsonElementToInteger(JsonUtil.jsonElementToJsonObject(taskElement).get("displayOrder"));

            if (displayOrder != 0) {
                mapRouteData.add(JsonUtil.jsonElementToJsonObject(taskElement));
            }
        }
        Collections.sort(mapRouteData, new SortByDisplayOrder());
    }
    /**
     * Orders tasks by their displayOrder, smallest first. Task objects with orders 3, 1 and 2 end
     * up as 1, 2, 3.
     */
    public class SortByDisplayOrder implements Comparator{
        @Override
        public int compare(Object o1,Object o2){
            JsonObject task1 = (JsonObject) o1;
            JsonObject task2 = (JsonObject) o2;
            return Integer.compare(JsonUtil.jsonElementToInteger(task1.get("displayOrder")),
                    JsonUtil.jsonElementToInteger(task2.get("displayOrder")));
        }
    }


    /**
     * 获取任务列表
     */
    private void getTaskList(String localName, String applyDay, int distance) {
        // Loads list page curPage for the current type and filters. Page 1 replaces the lists and
        // later pages are appended. The response also decides the submit bar, the margins and the
        // empty view.
        isHasLocationTask = false;

        double[] location = LocationService.getInstance().getLocation();
        double latitude = -1, longitude = -1;
        if (location != null) {
            longitude = location[0];
            latitude = location[1];
        }

        Map<String, Object> params = new HashMap<>();

        params.put("cityId", LocationService.getInstance().getSelectedCity().getCityId());
        params.put("locName", localName);
        params.put("applyDay", applyDay);
        params.put("distance", distance);
        // searchType 5 replaces type 0 when a distance filter is set. With a distance set and any
        // other type, that type is sent.
        if (distance != 0) {
            if (type == 0){
                params.put("searchType", 5);
            }else {
                params.put("searchType", type);
            }
        }else {
            params.put("searchType", type);
        }

        params.put("keyword", keyword);
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put("page", curPage);
        params.put("count", 20);

        LiteService.getInstance().getTasksByType(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Toast.makeText(LiteMainActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                })
                .subscribe(new WcsSubscriber(LiteMainActivity.this) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void success(JsonObject result) {
                        super.success(result);
                        // Only page 1 clears the three lists; pull-up pages are added after the
                        // existing rows.
                        if (curPage == 1) {
                            taskList.clear();
                            wifiList.clear();
                            immediateList.clear();
                        }
                        // For type 2, only tasks with an offline answer saved on this device are
                        // kept. The filtered array replaces tasks in the response, so the code
                        // below reads only those.
                        if (type == 2) { // 待提交
                            JsonArray array = JsonUtil.jsonElementToArray(result.get("tasks"));
                            JsonArray tempArray = new JsonArray();
                            for (JsonElement taskElement : array) {
                                JsonObject item = JsonUtils.jsonElementToJsonObject(taskElement);
                                long assignmentId = JsonUtil.jsonElementToLong(item.get("assignmentId"));
                                if (AnswerService.getInstance().existOfflineAnswer(assignmentId)) {
                                    tempArray.add(item);
                                }
                            }

                            result.add("tasks", tempArray);
                        }

                        // totalNum comes from the server, so for type 2 it can be larger than the
                        // number of tasks kept by the filter.
                        totalNum = JsonUtil.jsonElementToInteger(result.get("totalNum"));
                        returnMsg = JsonUtil.jsonElementToString(result.get("returnMsg"));

                        JsonArray taskArray = result.getAsJsonArray("tasks");
                        if (taskArray != null) {
                            int sz = taskArray.size();
                            for (int i = 0; i < sz; ++i) {
                                JsonObject jsonObject = taskArray.get(i).getAsJsonObject();
                                long assignmentId = JsonUtil.jsonElementToLong(jsonObject.get("assignmentId"));

                                // Only type 2 splits tasks into immediate and wifi lists; for type
                                // 2 the outer condition is always true. Every task, whatever its
                                // type, is also added to taskList.
                                if (JsonUtil.jsonElementToInteger(jsonObject.get("locationFlag")) != 1 || type != 1) {
                                    if (type == 2) {
                                        // Every remaining task has an offline answer, because the
                                        // type 2 filter above kept only those. Its immediate flag
                                        // is copied into isImmediatelySubmit.
                                        if (AnswerService.getInstance().getOfflineAnswer(assignmentId).isImmediately()) {
                                            jsonObject.addProperty("isImmediatelySubmit", true);
                                            immediateList.add(jsonObject);
                                        } else {
                                            jsonObject.addProperty("isImmediatelySubmit", false);
                                            wifiList.add(jsonObject);
                                        }
                                    }

                                }
                                taskList.add(jsonObject);
                            }
                        }
                        // An empty doing-tab list hides the map menu item.
                        if ((type == 6 && taskList.size() == 0)) {
                            mapItem.setVisible(false);
                        }

                        // For type 2, taskList is rebuilt with the immediate tasks first and the
                        // wifi tasks after them.
                        if (type == 2) {
                            taskList.clear();
                            taskList.addAll(immediateList);
                            taskList.addAll(wifiList);
                        }

                        adapter.notifyDataSetChanged();

                        // Bottom margin: 55dp leaves room for the visible submit bar; otherwise
                        // the default margin is restored.
                        if (type == 2 && taskList.size() > 0) {
                            layoutSubmit.setVisibility(View.VISIBLE);
                            setPullToRefreshLsVMargin(DensityUtils.dipTopx(LiteMainActivity.this, 55.0F));
                        } else {
                            layoutSubmit.setVisibility(View.GONE);
                            setPullToRefreshLsVMargin();
                        }

                        // A total of 8 or more sets the working flag for type 6 or the delayed
                        // flag for type 2; a smaller total clears it. Other types leave both flags
                        // alone.
                        if (totalNum < 8) {
                            if (type == 6) {
                                LiteMainActivity.this.isDeleteWorkingNeedRefresh = false;
                            } else if (type == 2) {
                                LiteMainActivity.this.isDeleteDelayedNeedRefresh = false;
                            }
                        } else {
                            if (type == 6) {
                                LiteMainActivity.this.isDeleteWorkingNeedRefresh = true;
                            } else if (type == 2) {
                                LiteMainActivity.this.isDeleteDelayedNeedRefresh = true;
                            }
                        }
                        pullToRefreshlsV.onRefreshComplete();

                        hideProgressView(layoutData);
                        setEmptyViewVisible(layoutData, taskList, returnMsg);
                    }
                });
    }

    /**
     * Leaves route mode. The route overlay is removed and the node list cleared only when an
     * overlay has been drawn.
     */
    private void resetMapParam() {
        isRoute = false;
        mapView.setIsLite(false);
        if (routeOverlay != null) {
            routeOverlay.removeFromMap();
            routeOverlay = null;
            planNodeList.clear();
        }
    }

    /**
     * Reloads the list from page 1 with a progress indicator.
     */
    private void refreshData() {
        showProgressView();
        curPage = 1;
        getTaskList(locName, applyDay, distance);
    }

    /**
     * 刷新地图数据
     */
    private void refreshMapData() {
        // Map data is rebuilt from page 1. Both lists are emptied first, because getMapViewData
        // only appends to them.
        mapPage = 1;
        mapData.clear();
        mapRouteData.clear();

        getMapViewData(false);
    }

    /**
     * 加载对应type的任务数据
     */
    private void loadData(boolean isRealTime, String locName, String applyDays, int distance) {
        // Starts a list load from page 1. A new adapter is set on the list each time, always bound
        // to the same taskList instance.
        curPage = 1;
        pullToRefreshlsV.setVisibility(View.VISIBLE);
        showProgressView(layoutData);
        // With isRealTime true the old rows are cleared before the adapter is swapped; with false
        // they stay until the response clears them.
        if (isRealTime)
            taskList.clear();
        adapter = new EasyAdapter(this, LiteStatusTaskListViewHolder.class, taskList);
        lv.setAdapter(adapter);
        getTaskList(locName, applyDays, distance);
    }

    /**
     * task item click callback
     */
    private void onTaskItemClick(AdapterView parent, View view, int position, long id) {
        if (type == 2) {
            JsonObject task = taskList.get(position - 1);
        }
    }

    /**
     * Logout form local system and server
     */
    private void logout() {
        // Signs out on the server. Only a successful response removes the local user and company
        // and opens the login screen; on failure the user stays signed in.
        Map<String, Object> params = new HashMap<>();
        UserService.getInstance().logoutV2(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject result) {

                        // Remove data
                        UserService.getInstance().removeUser();
                        LiteService.getInstance().removeCompany();

                        // Back to login activity
                        startActivity(new Intent(LiteMainActivity.this, LiteLoginActivity.class));
                        // finish removes this screen from the back stack, so Back does not return
                        // to it after logout.
                        finish();
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Blocking download of an image over the network, so it has to run off the main thread, as
     * initCompanyInfo does. It returns null when opening or reading the stream throws IOException.
     */
    private Drawable loadImageFromNetwork(String imageUrl) {
        Drawable drawable = null;
        try {
            drawable = Drawable.createFromStream(new URL(imageUrl).openStream(), "image.jpg");
        } catch (IOException e) {
        }
        return drawable;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept so isMapViewMode can read the list item's visibility. Until this method
        // runs, optionsMenu is null.
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_main_lite, menu);
        // The listener set on the map item here is replaced by the one set below on the same item.
        menu.findItem(R.id.menu_item_map_lite).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return true;
            }
        });
        menu.findItem(R.id.action_msg_lite).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return true;
            }
        });
        // mapItem and listItem act as a pair: map mode shows the list item and hides the map item,
        // and list mode does the opposite.
        mapItem = menu.findItem(R.id.menu_item_map_lite);
        listItem = menu.findItem(R.id.menu_item_list_lite);

        mapItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return switchToMapMode(item);
            }
        });
        listItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return switchToListMode(item);
            }
        });

        exitItem = menu.findItem(R.id.menu_exit);

        exitItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return showLogoutDialog(item);
            }
        });

        settingItem = menu.findItem(R.id.menu_settings);
        settingItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return openSettings(item);
            }
        });

        return true;
    }

    @Override
    public void onClick(View v) {
        // Tab buttons change type, reset map route state and reload. The submit bar opens a
        // confirm dialog whose positive button submits or cancels in batch, depending on the bar's
        // current label.
        switch (v.getId()) {
            case R.id.btn_tasks_assign:
                // A click on the tab that is already selected does nothing. The
                // AssignmentRefreshEvent handler clears every selection so any tab can reload
                // again.
                if (btnTasksAssign.isSelected()) {
                    return;
                }
                hideEmptyView();
                imageViewMapRoute.setImageResource(R.drawable.icon_map_route);
                resetMapParam();
                layoutSubmit.setVisibility(View.GONE);
                layoutExTab.setVisibility(View.VISIBLE);
                layoutSearch.setVisibility(View.VISIBLE);
                setPullToRefreshLsVMargin();
                TabViewBoardUtils.setTabSelected(LiteMainActivity.this, btnTasksAssign, layoutNavTab, 6);
                type = 0;
                // The filter tabs are cleared and rebuilt for the new type, because
                // getCategoryAndSorting only adds tabs.
                tabs.clear();
                expandTab.cleanAllTab();
                expandTab.commit();
                getCategoryAndSorting();
                // The screen stays in its current mode. A list reload also resets the map menu
                // through showMapMenu.
                if (isMapViewMode()) {
                    refreshMapData();
                } else {
                    showMapMenu();
                    loadData(false, locName, applyDay, distance);
                }

                break;
            case R.id.btn_tasks_doing:
                if (!btnTasksDoing.isSelected()) {
                    TabViewBoardUtils.setTabSelected(LiteMainActivity.this, btnTasksDoing, layoutNavTab, 6);
                    type = 6;
                    imageViewMapRoute.setImageResource(R.drawable.icon_map_route);
                    resetMapParam();
                    hideEmptyView();
                    layoutSubmit.setVisibility(View.GONE);
                    layoutSearch.setVisibility(View.GONE);
                    layoutExTab.setVisibility(View.VISIBLE);
                    setPullToRefreshLsVMargin();
                    tabs.clear();
                    expandTab.cleanAllTab();
                    expandTab.commit();
                    getCategoryAndSorting();
                    if (isMapViewMode()) {
                        refreshMapData();
                    } else {
                        showMapMenu();
                        loadData(false, locName, applyDay, distance);
                    }
                }
                break;
            case R.id.btn_tasks_not_submit:
                if (!btnTasksNotSubmit.isSelected()) {
                    hideEmptyView();
                    TabViewBoardUtils.setTabSelected(LiteMainActivity.this, btnTasksNotSubmit, layoutNavTab, 6);
                    type = 2;
                    layoutExTab.setVisibility(View.GONE);
                    // These tabs pass empty filters, so their first load ignores any location,
                    // date or distance chosen on the assign or doing tab.
                    loadData(false, "", "", 0);
                }
                break;
            case R.id.btn_tasks_check_pending:
                if (!btnTasksCheckPending.isSelected()) {
                    // The map menu item is hidden before the check-pending list loads.
                    mapItem.setVisible(false);
                    hideEmptyView();
                    layoutSubmit.setVisibility(View.GONE);
                    setPullToRefreshLsVMargin();
                    TabViewBoardUtils.setTabSelected(LiteMainActivity.this, btnTasksCheckPending, layoutNavTab, 6);
                    type = 3;
                    layoutExTab.setVisibility(View.GONE);
                    loadData(false, "", "", 0);
                }
                break;
            case R.id.btn_tasks_yitongguo:
                if (!btnTasksYitongguo.isSelected()) {
                    hideEmptyView();
                    layoutSubmit.setVisibility(View.GONE);
                    setPullToRefreshLsVMargin();
                    TabViewBoardUtils.setTabSelected(LiteMainActivity.this, btnTasksYitongguo, layoutNavTab, 6);
                    type = 4;
                    layoutExTab.setVisibility(View.GONE);
                    loadData(false, "", "", 0);
                }

                break;
            case R.id.btn_tasks_yiguoqi:
                if (!btnTasksYiguoqi.isSelected()) {
                    hideEmptyView();
                    layoutSubmit.setVisibility(View.GONE);
                    setPullToRefreshLsVMargin();
                    TabViewBoardUtils.setTabSelected(LiteMainActivity.this, btnTasksYiguoqi, layoutNavTab, 6);
                    type = 7;
                    layoutExTab.setVisibility(View.GONE);
                    loadData(false, "", "", 0);
                }
                break;
            case R.id.layout_submit:
                final String submitTxt = txtVSubmit.getText().toString();
                String msg = "";
                // The dialog text depends on the label. Both submit labels give all_submit_msg,
                // the cancel label gives all_submit_msg1, and any other label leaves the message
                // empty.
                if (getResources().getString(R.string.all_submit).equals(submitTxt)
                        || getResources().getString(R.string.all_submit_some).equals(submitTxt)) {
                    msg = getResources().getString(R.string.all_submit_msg);
                } else if (getResources().getString(R.string.all_cancel).equals(submitTxt)) {
                    msg = getResources().getString(R.string.all_submit_msg1);
                }
                String[] btnsName = new String[]{getResources().getString(R.string.ok), getResources().getString(R.string.menu_cancle)};

                DialogInterface.OnClickListener[] listeners;
                DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };

                // In edit mode, the positive button goes to handleEditSubmitChoice; otherwise it
                // goes to handleSubmitChoice. The cancel button only dismisses.
                if (isEditMode()) {
                    int size = cbCheckedArr.size();
                    long[] assignments = new long[size];
                    for (int i = 0; i < size; i++) {
                        int key = cbCheckedArr.keyAt(i);
                        boolean isChecked = cbCheckedArr.get(key, false);
                        if (isChecked) {
                            assignments[i] = JsonUtil.jsonElementToLong(taskList.get(key).get("assignmentId"));
                        }
                    }
                    DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handleEditSubmitChoice(submitTxt, dialog, which);
                        }
                    };
                    listeners = new DialogInterface.OnClickListener[]{positiveListener, cancelListener};
                } else {

                    DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handleSubmitChoice(submitTxt, dialog, which);
                        }
                    };
                    listeners = new DialogInterface.OnClickListener[]{positiveListener, cancelListener};
                }

                AppDialog.show(LiteMainActivity.this, getResources().getString(R.string.msg_apply_hint), msg, btnsName, listeners);

                break;
            default:
                break;
        }
    }

    /**
     * Map mode is true exactly when the list menu item is visible. This needs optionsMenu to have
     * been set by onCreateOptionsMenu.
     */
    private boolean isMapViewMode() {
        return optionsMenu.findItem(R.id.menu_item_list_lite).isVisible();
    }

    /**
     * 地图菜单
     */
    private void showMapMenu() {
        // Resets map paging and shows the map menu item only for types 0 and 6. The list item is
        // hidden in both cases, which puts the screen in list mode.
        mapPage = 1;
        mapCurrentPage = 1;
        if (type == 6 || type ==0) {
            mapItem.setVisible(true);
            listItem.setVisible(false);
        } else {
            mapItem.setVisible(false);
            listItem.setVisible(false);
        }
    }

    /**
     * Creates the task lists, the loading dialog and an empty count object, and wires the map
     * refresh button. It must run before loadData, which binds taskList to the adapter.
     */
    private void init() {
        taskList = new ArrayList<>();
        wifiList = new ArrayList<>();
        immediateList = new ArrayList<>();
        loadingDlg = new ProgressDialog(this);
        loadingDlg.setCancelable(false);
        taskCountObj = new JsonObject();

        wcsBaiduMapView.setRefreshButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefreshButtonClick(v);
            }
        });

        // The device ID update is sent only when a push device ID above 0 is stored. The returned
        // devicePushFlag is saved as isPushOn, true only when it equals 1.
        if (UserService.getInstance().getJPushDeviceId() > 0) {
            UserService.getInstance().updateDeviceIDV2()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnError(throwable -> {
                    })
                    .subscribe(new WcsSubscriber(this) {
                        @Override
                        public void success(JsonObject result) {
                            int devicePushFlag = JsonUtil.jsonElementToInteger(result.get("devicePushFlag"));
                            SpUtils.encode("isPushOn", devicePushFlag == 1);
                            Toast.makeText(LiteMainActivity.this, "" + result, Toast.LENGTH_LONG).show();
                        }
                    });
        }
    }

    /**
     * Fills the action bar from the stored company: the title right away, the header background
     * through ImageLoader, and the logo once the icon download finishes. Nothing happens when no
     * company is stored.
     */
    private void initCompanyInfo() {
        final ActionBar actionBar = getSupportActionBar();
        Company company = LiteService.getInstance().getCompany();
        if (company != null) {
            final String companyName = company.getName();
            final String iconUrl = company.getIcon();
            String backgroundIcon = company.getBackgroundIcon();
            if (actionBar != null)
                actionBar.setTitle(companyName);
            ImageLoader.getInstance().displayImage(backgroundIcon, imageViewBackgroundIcon);
            // The icon is fetched on a new thread because Android does not allow network access on
            // the main thread; the logo itself is set back on the UI thread. If the download
            // fails, the drawable is null.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Drawable drawable = loadImageFromNetwork(iconUrl);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            companyDrawable = drawable;
                            if (actionBar != null)
                                actionBar.setLogo(companyDrawable);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Activity-level menu listener. It always returns true, marking the click as handled, and acts
     * on no item.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        item.getItemId();
        return true;
    }

    /**
     * Tears down what onCreateHandledException set up: the EventBus registration, the loading
     * dialog if it is showing, and the route search object.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (loadingDlg != null && loadingDlg.isShowing()) {
            loadingDlg.dismiss();
            loadingDlg = null;
        }
        mSearch.destroy();
    }

    /**
     * After a submit returns, the first list page reloads with the current filters and without a
     * progress indicator.
     */
    @Override
    public void onEventMainThread(SubmitBackRefresh event) {
        curPage = 1;
        getTaskList(locName, applyDay, distance);
    }

    /**
     * Clearing the selected state of every tab button disables the already-selected guard in
     * onClick, so the next tab click reloads even for the current tab.
     */
    public void onEventMainThread(AssignmentRefreshEvent obj) {
        if (obj.refresh) {
            btnTasksAssign.setSelected(false);
            btnTasksCheckPending.setSelected(false);
            btnTasksDoing.setSelected(false);
            btnTasksNotSubmit.setSelected(false);
            btnTasksYitongguo.setSelected(false);
            btnTasksYiguoqi.setSelected(false);
        }
    }

    /**
     * 申请任务事件接收
     */
    public void onEventMainThread(ApplyTaskEvent obj) {
        Common.refreshTaskList(taskList, adapter, obj.taskId, obj.status, obj.assignmentId);
    }

    /**
     * 点击批量提交/取消按钮后处理提交
     */
    private void handleSubmitChoice(String submitTxt, DialogInterface dialog, int which) {
        // Toggles the batch action by label: a submit label runs submitAll and switches the label
        // to cancel. The cancel label runs cancelAllSubmit and switches back to the some label in
        // edit mode or the all label otherwise.
        String strAll = getResources().getString(R.string.all_submit);
        final String strSome = getResources().getString(R.string.all_submit_some);
        String strCancel = getResources().getString(R.string.all_cancel);
        if (strAll.equals(submitTxt) || strSome.equals(submitTxt)) {
            submitAll();
            txtVSubmit.setText(strCancel);
        } else if (strCancel.equals(submitTxt)) {
            cancelAllSubmit();
            if (isEditMode()) {
                txtVSubmit.setText(strSome);
            } else {
                txtVSubmit.setText(strAll);
            }
        }
    }

    /**
     * 点击 批量提交（all） 批量提交（some）按钮处理提交
     */
    private void handleEditSubmitChoice(String submitTxt, DialogInterface dialog, int which) {
        // Same label toggling as handleSubmitChoice, but this path dismisses the dialog itself
        // before acting.
        dialog.dismiss();
        String strAll = getResources().getString(R.string.all_submit);
        final String strSome = getResources().getString(R.string.all_submit_some);
        String strCancel = getResources().getString(R.string.all_cancel);
        if (strAll.equals(submitTxt) || strSome.equals(submitTxt)) {
            submitAll();
            txtVSubmit.setText(strCancel);
        } else if (strCancel.equals(submitTxt)) {
            cancelAllSubmit();
            if (isEditMode()) {
                txtVSubmit.setText(strSome);
            } else {
                txtVSubmit.setText(strAll);
            }
        }
    }

    /**
     * The logout dialog is built once and shown from the exit menu item. It cannot be cancelled by
     * Back or by touching outside, and only its positive button calls logout.
     */
    private void initLogoutDialog() {
        String msg = getResources().getString(R.string.exit_hint);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.msg_apply_hint));
        builder.setMessage(msg).setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                logout();
            }
        }).setNegativeButton(getResources().getString(R.string.menu_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        logoutAlertDialog = builder.create();
    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

    }

    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

    }

    /**
     * A null result or any error shows a toast and restores all markers. A non-null error result
     * then falls through the checks below without drawing. Only NO_ERROR with at least one route
     * line draws the first line and closes the progress dialog.
     */
    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(LiteMainActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
            leaveRouteMode();
            if (result == null) {
                return;
            }
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            //起终点或途经点地址有歧义
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            if (result.getRouteLines().size() >= 1) {
                // The drawn overlay is kept in routeOverlay so resetMapParam and switchToMapMode
                // can remove it later.
                route = result.getRouteLines().get(0);
                DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
                routeOverlay = overlay;
                overlay.removeFromMap();
                overlay.setData(result.getRouteLines().get(0));
                overlay.addToMap();
                overlay.zoomToSpan();
                dismissPDialog();
            } else {
                leaveRouteMode();
                return;
            }
        }
    }

    /**
     * Closes the progress dialog, resets the route button and state, and draws all collected
     * markers again.
     */
    private void leaveRouteMode() {
        dismissPDialog();
        imageViewMapRoute.setImageResource(R.drawable.icon_map_route);
        resetMapParam();
        renderBaiduMap(0, mapData.size(), mapData);
    }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

    }

    /**
     * Driving route overlay that uses icon_start for both the start and the terminal marker.
     */
    public class MyDrivingRouteOverlay extends DrivingRouteOverlay {

        public MyDrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            return BitmapDescriptorFactory.fromResource(R.drawable.icon_start);
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return BitmapDescriptorFactory.fromResource(R.drawable.icon_start);
        }
    }

    /**
     * 渲染地图
     *
     * @param data   任务集合
     * @param start 渲染开始位置
     * @param end    渲染结束位置
     */
    private void renderBaiduMap(int start, int end, ArrayList<JsonObject> data) {
        // Draws markers for data[start, end) and replaces earlier markers and marker listeners. It
        // also fills stNode, enNode and planNodeList from the same tasks for a later route search.
        List<OverlayEntity> overlayEntities = new ArrayList<OverlayEntity>();
        // subList is a view of data from start inclusive to end exclusive. start must not exceed
        // end, and end must not exceed data.size().
        List<JsonObject> list = data.subList(start, end);
        planNodeList.clear();
        for (int i = 0; i < list.size(); i++) {
            JsonObject task = list.get(i);
            double latitude = JsonUtil.jsonElementToDouble(task.get("latitude"));
            double longitude = JsonUtil.jsonElementToDouble(task.get("longitude"));
            String title = JsonUtil.jsonElementToString(task.get("title"));
            String snippet = JsonUtil.jsonElementToString(task.get("subject"));
            OverlayEntity overlayEntity = new OverlayEntity();
            overlayEntity.setLatitude(latitude);
            overlayEntity.setLongitude(longitude);
            overlayEntity.setTitle(title);
            overlayEntity.setSnippet(snippet);
            overlayEntity.setExtraData(task);
            overlayEntities.add(overlayEntity);
            // 起点和终点之外的为途经点, 其余位置加入空节点
            PlanNode node = null;
            // With 5 tasks, task 0 is the start, task 4 the end and planNodeList becomes [null,
            // n1, n2, n3, null]. With 12 or more, task 11 is the end, tasks 1 to 10 are waypoints,
            // and the start, the end and every task past 11 add null.
            if (list.size() >= 12){
                if (i == 0){
                    stNode = PlanNode.withLocation(new LatLng(latitude, longitude));
                }
                else if (i == 11){
                    enNode = PlanNode.withLocation(new LatLng(latitude, longitude));
                }
                else  if (i<12){
                    node = PlanNode.withLocation(new LatLng(latitude, longitude));
                }
                planNodeList.add(node);
            }else{
                if (i == 0){
                    stNode = PlanNode.withLocation(new LatLng(latitude, longitude));
                }
                else if (i == list.size()-1){
                    enNode = PlanNode.withLocation(new LatLng(latitude, longitude));
                }
                else {
                    node = PlanNode.withLocation(new LatLng(latitude, longitude));
                }
                planNodeList.add(node);
            }

        }
        // Old markers are removed before the new set is added and rendered, so only this range
        // stays on the map.
        mapView.cleanOverlay();
        mapView.addOverlay(overlayEntities);
        mapView.render();
        // Both marker listeners are replaced on each render. A marker's extra info carries its
        // task as a JSON string under "taskJson"; markers without it are ignored.
        mapView.setMarkerClickListener(new BaseMapView.MarkerClickListener() {
            @Override
            public void onMarkerClick(Marker marker) {
                // getExtraInfo is called without a null check, so every marker is expected to
                // carry an extra-info bundle.
                String taskJsonStr = marker.getExtraInfo().getString("taskJson");
                if (taskJsonStr == null)
                    return;
                JsonParser parser = new JsonParser();
                JsonObject taskObj = parser.parse(taskJsonStr).getAsJsonObject();
                JsonArray tasks = new JsonArray();
                tasks.add(taskObj);
                // 地图点击POI气泡view数据
                MapPopWindow menuWindow = new MapPopWindow(LiteMainActivity.this, tasks);
                menuWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
            }
        });

        mapView.setGoogleMarkerClickListener(new BaseMapView.GoogleMarkerClickListener() {

            @Override
            public void onGoogleMarkerClick(JsonObject googleLocTasksObj) {
                // The other listener gets tasks already grouped as a JSON object and shows its
                // tasks array in the same bottom popup; a null object is ignored.
                if (googleLocTasksObj == null) {
                    return;
                }

                MapPopWindow menuWindow = new MapPopWindow(
                        LiteMainActivity.this,
                        JsonUtil.jsonElementToArray(googleLocTasksObj.get("tasks")));
                menuWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
            }
        });
    }

    /**
     * 地图模式初始化地图数据
     */
    private void initMapData() {
        // Map start-up load: the same request as a refresh, but without the progress indicator.
        getMapViewData(true);
    }

    /**
     * 转换为地图模式显示
     */
    private boolean switchToMapMode(MenuItem item) {
        // Enters map mode. It shows the map and route button, flips the menu pair so isMapViewMode
        // reports true, empties the map lists, drops any drawn route and loads map page 1.
        layoutData.setVisibility(View.GONE);
        wcsBaiduMapView.setVisibility(View.VISIBLE);
        imageViewMapRoute.setVisibility(View.VISIBLE);
        mapItem.setVisible(false);
        listItem.setVisible(true);
        mapRouteData.clear();
        mapData.clear();
        mapCurrentPage = 1;
        mapPage = 1;
        if (routeOverlay != null) {
            routeOverlay.removeFromMap();
            routeOverlay = null;
            planNodeList.clear();
        }
        initMapData();
        return true;
    }


    /**
     * mpDialog is the route-planning dialog. routeOverlay and route hold the last drawn driving
     * route, and mSearch is created in onCreateHandledException.
     */
    public ProgressDialog mpDialog;
    public OverlayManager routeOverlay = null;
    public RouteLine route = null;
    public RoutePlanSearch mSearch;

    /**
     * Closes the last dialog created by showPDialog; if none has been created, nothing happens.
     */
    public void dismissPDialog() {
        if (mpDialog != null) {
            mpDialog.dismiss();
        }
    }

    /**
     * Creates a new spinner dialog on each call and replaces the previous reference. Back can
     * cancel it, but touches outside cannot.
     */
    public void showPDialog() {
        mpDialog = new ProgressDialog(this);
        mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mpDialog.setMessage("路线规划中，请稍后...");
        mpDialog.setIndeterminate(false);
        mpDialog.setCancelable(true);
        mpDialog.setCanceledOnTouchOutside(false);
        mpDialog.show();
    }

    /**
     * 列表总数
     */
    public int getSize() {
        // Number of rows currently held in taskList.
        return taskList.size();
    }

    @Override
    public int getCurrentTab() {
        // Index of the filter tab that expandTab reports as current.
        return expandTab.getCurrentTab().getTabIndex();
    }

    /**
     * 地图刷新按钮点击: 重新加载地图数据
     */
    private void onRefreshButtonClick(View view) {
        // Reloads map data from page 1 with the current filters.
        refreshMapData();
    }

    /**
     * 隐藏地图
     */
    public void hideMap() {
        // Hides the map and shows the list without changing menu item visibility, so isMapViewMode
        // still returns what it did before.
        mapItem.setIcon(ResourceReader.readDrawable(this, R.drawable.ic_menu_map));
        layoutData.setVisibility(View.VISIBLE);
        wcsBaiduMapView.setVisibility(View.GONE);
        imageViewMapRoute.setVisibility(View.GONE);
    }

    /**
     * Wires the six tab buttons and the submit bar to onClick, plus the item and pull-to-refresh
     * listeners. It runs after init, which created the lists these listeners use.
     */
    private void setListener() {
        btnTasksAssign.setOnClickListener(this);
        btnTasksDoing.setOnClickListener(this);
        btnTasksCheckPending.setOnClickListener(this);
        btnTasksNotSubmit.setOnClickListener(this);
        btnTasksYitongguo.setOnClickListener(this);
        btnTasksYiguoqi.setOnClickListener(this);
        layoutSubmit.setOnClickListener(this);

        pullToRefreshlsV.setOnItemClickListener((parent, view, position, id) -> onTaskItemClick(parent, view, position, id));
        pullToRefreshlsV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // While a type 2 submission is in progress, pull-down only ends the refresh
                // animation and does not reload.
                if (type == 2) {
                    if (submitting) {
                        pullToRefreshlsV.onRefreshComplete();
                        return;
                    }
                }
                loadData(false, locName, applyDay, distance);
                pullToRefreshlsV.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                ILoadingLayout startLabels = refreshView.getLoadingLayoutProxy(false, true);
                startLabels.setPullLabel(ResourceReader.readString(LiteMainActivity.this, R.string.pull_to_refresh_pullup_label));
                // Pages hold 20 rows. With totalNum 45, page 2 gives 40 < 45 and loads page 3;
                // page 3 gives 60, so the no-more-data toast shows instead.
                if (curPage * 20 < totalNum) {
                    curPage++;
                    getTaskList(locName, applyDay, distance);
                    refreshView.onRefreshComplete();
                } else {
                    Toast.makeText(LiteMainActivity.this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                    refreshView.onRefreshComplete();
                }
            }
        });
    }

    /**
     * Tapping the search row opens SearchActivity through openSearch.
     */
    private void search() {
        layoutSearch.setOnClickListener(v -> openSearch(v));
    }

    /**
     * getSupportActionBar is used without a null check here, so the theme must provide an action
     * bar.
     */
    private void setActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setLogo(R.drawable.home_icon_lite);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

}

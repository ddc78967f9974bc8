/*
 * Shows nearby tasks on a HERE map and in a pull-to-refresh list inside a bottom popup, all fed by
 * one paged query. getTaskList picks a query point (a search result, the map center, the selected
 * city or the device location) and sends the page, distance, project and city filters to
 * TaskService. TaskListSubscriber.success then builds the filter tabs once, appends location
 * objects to taskList and their flattened tasks to taskTotalList, and redraws every map marker
 * from taskList. Filter picks, pull-down, the center label and search results reset page to 1 and
 * query again, while pull-up moves to the next page. Shared fields such as geoCoordinate, page,
 * isFirst and isSearch decide which point and branch each later call uses.
 */
package com.brarara.wcs.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.mapapi.map.OverlayOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Image;
import com.here.android.mpa.common.OnEngineInitListener;
import com.here.android.mpa.common.ViewObject;
import com.here.android.mpa.mapping.AndroidXMapFragment;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapGesture;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapObject;
import com.here.android.mpa.search.Address;
import com.here.android.mpa.search.ErrorCode;
import com.here.android.mpa.search.ResultListener;
import com.here.android.mpa.search.ReverseGeocodeRequest;
import com.brarara.common.JsonUtil;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.TaskService;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.TaskListViewHolder;
import com.brarara.wcs.common.Common;
import com.brarara.wcs.entity.ExpandTabItem;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.ApplyTaskEvent;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.menu.QuickAction;
import com.brarara.wcs.ui.widget.MapPopWindow;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import pl.charmas.android.reactivelocation2.ReactiveLocationProvider;

import uk.co.ribot.easyadapter.EasyAdapter;

/**
 * Setup runs in onCreateHandledException in a fixed order: layout, EventBus registration, view
 * binding, then initPopup, which creates listView, and then init, which uses listView and starts
 * the map and the first query.
 */
public class HerenearbyActivity extends BaseFilterActivity {
    // Log tag
    private static final String LOG_TAG = HerenearbyActivity.class.getSimpleName();
    /**
     * Bound by ButterKnife; init wires it to recenterMap.
     */
    @BindView(R.id.my_location_imagebutton_here)
    public ImageView myLocationImageButton;
    //maplist
    public PullToRefreshListView listView;
    /**
     * Filter tabs built from the first response; success builds them only while this list is
     * empty.
     */
    private ArrayList<ExpandTabItem> listExpandTabs;
    @BindView(R.id.expand_tab_here)
    public ExpandTabView expandTabView;
    /**
     * Renders taskTotalList, so the list popup shows individual tasks rather than locations.
     */
    private EasyAdapter<JsonObject> taskAdapter;
    /**
     * Location objects, each with a coordinate and its own "tasks" array; addMapMarkerObject draws
     * one marker per entry.
     */
    private ArrayList<JsonObject> taskList;
    /**
     * Tasks flattened from every location in taskList, each tagged with the query point; the
     * adapter is backed by this list.
     */
    private ArrayList<JsonObject> taskTotalList;
    /**
     * Set by setUpMenu; isListViewMode reads it, so the options menu must exist before a response
     * reaches success.
     */
    private Menu optionsMenu;
    /**
     * Null until the HERE engine reports successful initialization; addMapMarkerObject draws
     * nothing while it is null.
     */
    private Map map = null;
    /**
     * Point the next query is made around; set from the map center, the location service, the
     * center label or a search result.
     */
    public GeoCoordinate geoCoordinate;
    /**
     * Captured only while isFirst is true, from the first map center or the last known location;
     * recenterMap returns to it.
     */
    public GeoCoordinate centerGeoCoordinate = null;
    private AndroidXMapFragment mapFragment = null;
    /**
     * Request code passed to requestPermissions for the two location permissions.
     */
    private final int MY_PERMISSIONS_REQUEST_LOCATION = 3;
    /**
     * Page count for the current filters from getPageCount; pull-up stops once page reaches it.
     */
    private int totalPage = 1;
    /**
     * Page of the last successful response.
     */
    private int currentPage = 1;
    /**
     * 1-based page sent with the query; a page-1 response replaces the lists instead of extending
     * them.
     */
    private int page = 1;
    /**
     * Project filter sent with each query; -1 until an entry is picked in the project tab.
     */
    private long projectId = -1;
    /**
     * Distance filter taken from the "value" of the entry picked in the tab at index 0.
     */
    private int distance = 0;
    /**
     * Page size sent with each query and used for the page count; the pages tab replaces it with
     * the picked entry's "cnt".
     */
    private int count = 20;
    /**
     * Message from the last response; passed to setEmptyViewVisible and toasted when the list
     * popup opens with no tasks.
     */
    private String returnMsg;
    /**
     * Bottom popup holding listView, built by initPopup and opened by the list button.
     */
    private PopupWindow pop = null;
    /**
     * Marker layout inflated last in addMapMarkerObject and rasterized into the marker image.
     */
    public View popMarker;
    public double zoom = 17;
    /**
     * Fixed pin over the map center; shown raised while panning and lowered when a pan or a
     * response ends.
     */
    private ImageView centerMarker;
    /**
     * Label over the pin; tapping it queries around the current map center.
     */
    private TextView centerMarkerText;
    /**
     * Coordinates of all markers since the last page-1 response; their bounding box sets the zoom.
     */
    public List<GeoCoordinate> geoCoordinateList;
    /**
     * Root view of the activity layout, used as the anchor for both bottom popups.
     */
    private View parentView;
    /**
     * True until the first successful response; while true, getCityId uses the selected city and
     * the map callback records centerGeoCoordinate and adds the center marker.
     */
    private boolean isFirst = true;
    private ArrayList<OverlayOptions> circleList;
    /**
     * Markers currently on the map, removed and rebuilt by every addMapMarkerObject call.
     */
    public List<MapObject> listMarker;
    private GeoBoundingBox geoBoundingBox;
    private ImageButton showAllTaskList;
    /**
     * Set by a search result and cleared at the next marker redraw, so the search point drives one
     * query and its framing.
     */
    private boolean isSearch = false;
    private GeoCoordinate searchGeoCoordinate;
    private TextView textViewMarker;
    private TextView textViewReward;
    @BindView(R.id.textView_moretask_here)
    public TextView textViewLoadMoreTask;
    /**
     * City id sent with each query; starts as the selected city and may be replaced by the lookup
     * in getCityId.
     */
    private long cityId;
    /**
     * Index of the project tab, set when the tabs are built; while it is -1 no tab index matches
     * it.
     */
    private int projectTabIndex = -1;

    /**
     * Places a fixed, non-draggable marker at centerGeoCoordinate, so that field must already be
     * set. If the drawable fails to load, the stack trace is printed and the marker is still
     * created with that Image.
     */
    private void addMapMarkerCenter() {
        Image centerMarkerImage = new Image();
        try {
            centerMarkerImage.setImageResource(R.drawable.here_marker);

        } catch (IOException e) {
            e.printStackTrace();
        }
        MapMarker centerMarker = new MapMarker(centerGeoCoordinate, centerMarkerImage);
        centerMarker.setDraggable(false);
        map.addMapObject(centerMarker);
    }

    /**
     * Redraws markers for the taskList entries in [startCount, endCount); success passes 0 and
     * taskList.size(), so every location loaded since the last page-1 response gets a marker. Each
     * marker carries its location's JSON as its description, which onMapObjectsSelected parses to
     * list that location's tasks. The camera then zooms to a box the size of the markers' bounding
     * box, centered on the search point or on geoCoordinate rather than on the markers.
     */
    private void addMapMarkerObject(int startCount, int endCount) {
        List<JsonObject> markList = new ArrayList<>();
        markList = taskList.subList(startCount, endCount);
        // An empty range hides the empty view before any drawing, even when the map is not ready
        // yet.
        if (markList.size() == 0) {
            hideEmptyView();
        }
        // Markers can't be drawn until the map engine has initialized.
        if (map == null) {
            return;
        }
        // Old markers go first, so a page-2 response does not stack duplicates over the page-1
        // markers.
        map.removeMapObjects(listMarker);
        listMarker.clear();
        try {
            Image image = new Image();
            JsonObject marker;
            // One Image object is reused in the loop and given a new bitmap for each marker.
            for (JsonObject anMarkList : markList) {
                marker = anMarkList;
                double latitude = JsonUtil.jsonElementToDouble(marker.get("lat"));
                double longitue = JsonUtil.jsonElementToDouble(marker.get("lng"));
                String reward = JsonUtil.jsonElementToString(marker.get("maxReward"));
                GeoCoordinate coord = new GeoCoordinate(latitude, longitue, 0.0);
                // Locations without "maxReward" use a different marker layout; both layouts get
                // the same reward text.
                if (marker.get("maxReward") == null) {
                    popMarker = View.inflate(this, R.layout.marker_google, null);
                    textViewMarker = (TextView) popMarker.findViewById(R.id.textView_marker);
                    textViewReward = (TextView) popMarker.findViewById(R.id.textView_reward);
                } else {
                    popMarker = View.inflate(this, R.layout.marker_google_new, null);
                    textViewMarker = (TextView) popMarker.findViewById(R.id.textView_marker);
                    textViewReward = (TextView) popMarker.findViewById(R.id.textView_reward);
                }
                // The whole location JSON is kept on the marker so a tap can rebuild its task
                // list.
                String markerName = marker.toString();
                textViewMarker.setText(reward + "");
                // The marker takes an image, not a view, so the inflated layout is rasterized
                // first.
                image.setBitmap(getViewBitmap(popMarker));
                MapMarker mapMarker = new MapMarker(coord, image);
                mapMarker.setDescription(markerName);
                mapMarker.setDraggable(false);
                listMarker.add(mapMarker);
                // geoCoordinateList is cleared only on page-1 responses, so the framing box grows
                // as more pages load.
                geoCoordinateList.add(coord);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.addMapObjects(listMarker);
        if (geoCoordinateList.isEmpty()) { // no place to frame
            return;
        }

        geoBoundingBox = GeoBoundingBox.getBoundingBoxContainingGeoCoordinates(geoCoordinateList);
        GeoCoordinate bottomRight = geoBoundingBox.getBottomRight();
        // The two extra corners let getDistance measure the box's east-west width along the top
        // edge and its north-south height along the left edge, both in meters.
        GeoCoordinate bottomLeft = new GeoCoordinate(geoBoundingBox.getBottomRight().getLatitude(), geoBoundingBox.getTopLeft().getLongitude());
        GeoCoordinate topRight = new GeoCoordinate(geoBoundingBox.getTopLeft().getLatitude(), geoBoundingBox.getBottomRight().getLongitude());
        double widthDistance = getDistance(geoBoundingBox.getTopLeft(), topRight);
        double heightDistance = getDistance(geoBoundingBox.getTopLeft(), bottomLeft);
        // A pending search frames around the search point once and clears isSearch, so later
        // redraws frame around geoCoordinate.
        if (isSearch && searchGeoCoordinate != null) {
            isSearch = false;
            GeoCoordinate bbCenter = searchGeoCoordinate;
            GeoBoundingBox geoBoundingBoxe = new GeoBoundingBox(bbCenter, (float) heightDistance, (float) widthDistance);
            map.zoomTo(geoBoundingBoxe, Map.Animation.LINEAR, -1);
        } else {
            GeoBoundingBox geoBoundingBoxe = new GeoBoundingBox(geoCoordinate, (float) heightDistance, (float) widthDistance);
            map.zoomTo(geoBoundingBoxe, Map.Animation.LINEAR, -1);
        }

    }

    /**
     * Looks up the map fragment declared in the activity layout.
     */
    private AndroidXMapFragment getAndroidXMapFragment() {
        return (AndroidXMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapfragment);
    }

    /**
     * Sets cityId, then runs getTaskList. On the first load the selected city is used directly.
     * Later, with a non-null argument, the city is looked up asynchronously from the geoCoordinate
     * field; a result of -1 falls back to the selected city, and an error still runs the query
     * with the previous cityId. A null argument uses the selected city.
     */
    private void getCityId(GeoCoordinate geoCoordinate) {
        if (isFirst) {
            cityId = LocationService.getInstance().getSelectedCity().getCityId();
        } else {
            if (geoCoordinate != null) {

                LocationService.getInstance().getCityId(this.geoCoordinate.getLatitude(), this.geoCoordinate.getLongitude(), 2).observeOn(AndroidSchedulers.mainThread()).doOnError(throwable -> {
                    throwable.printStackTrace();
                }).subscribeOn(Schedulers.io()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        cityId = aLong;
                        if (cityId == -1) {
                            cityId = LocationService.getInstance().getSelectedCity().getCityId();
                        }
                        getTaskList();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        getTaskList();
                    }
                });
                // The task query runs once the lookup has delivered the city id.
                return;
            } else {
                cityId = LocationService.getInstance().getSelectedCity().getCityId();
            }
        }
        getTaskList();
    }

    /**
     * Ceiling division: 45 tasks at 20 per page give 2 full pages plus a remainder of 5, so 3
     * pages, while 40 give exactly 2. count must not be zero.
     */
    private int getPageCount(int totalCount, int count) {
        return totalCount % count == 0 ? totalCount / count :
                (totalCount / count) + 1;
    }

    /**
     * Builds the page-size tab, named after its first entry, so jsonArray must not be empty;
     * success checks this. Picking an entry records its position in getGroupSelectedArray, copies
     * its "cnt" into count and reloads from page 1 with the new page size.
     */
    private ExpandTabItem getPageItemByJsonArray(JsonArray jsonArray, int flag) {
        final ExpandTabItem tabItem = new ExpandTabItem(this);
        tabItem.setTabIndex(flag);
        final QuickAction quickAction = new QuickAction(this, expandTabView);
        quickAction.setSecondaryMenu(false);
        int size = jsonArray.size();
        final ArrayList<JsonObject> mlist = new ArrayList<>();
        tabItem.setTabName(jsonArray.get(0).getAsJsonObject().get("name").getAsString());
        for (int i = 0; i < size; i++) {
            mlist.add(jsonArray.get(i).getAsJsonObject());
        }
        quickAction.addGroups(mlist);
        quickAction.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getGroupSelectedArray().put(tabItem.getTabIndex(), position);
                String text = JsonUtil.jsonElementToString(mlist.get(position).getAsJsonObject().get("name"));
                expandTabView.setTabName(flag, text);
                count = mlist.get(position).get("cnt").getAsInt();
                quickAction.groupNotifyDataSetChanged();
                quickAction.dismiss();
                refreshData();
            }
        });
        tabItem.setQuickAction(quickAction);
        return tabItem;
    }

    /**
     * Builds a filter tab for the distances or projects array, named after its first entry. Each
     * pick records its position under this tab index, renames the tab and reloads from page 1. The
     * listener reads jsonArray by position, which matches mlist because both keep the array order.
     */
    private ExpandTabItem getTabItemByJsonArray(JsonArray jsonArray, int flag) {
        final ExpandTabItem tabItem = new ExpandTabItem(this);
        tabItem.setTabIndex(flag);
        final QuickAction quickAction = new QuickAction(this, expandTabView);
        quickAction.setSecondaryMenu(false);
        int size = jsonArray.size();
        final ArrayList<JsonObject> mlist = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            JsonObject json = jsonArray.get(i).getAsJsonObject();
            String text = jsonArray.get(i).getAsJsonObject().get("name").getAsString();
            if (i == 0) {
                tabItem.setTabName(text);
            }
            mlist.add(json);
        }
        quickAction.addGroups(mlist);
        quickAction.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getGroupSelectedArray().put(tabItem.getTabIndex(), position);
                String text = JsonUtil.jsonElementToString(jsonArray.get(position).getAsJsonObject().get("name"));
                // The project tab sets the project from "id"; otherwise index 0 sets the distance
                // filter from "value"; other indexes only rename the tab.
                if (flag == projectTabIndex) {
                    projectId = JsonUtil.jsonElementToLong(jsonArray.get(position).getAsJsonObject().get("id"));
                } else if (flag == 0) {
                    distance = JsonUtil.jsonElementToInteger(jsonArray.get(position).getAsJsonObject().get("value"));
                }
                expandTabView.setTabName(flag, text);
                quickAction.dismiss();
                refreshData();
            }
        });
        tabItem.setQuickAction(quickAction);
        return tabItem;
    }

    /**
     * Shows the progress view and sends the first query; init calls it after the lists exist.
     */
    private void initTask() {
        showProgressView();
        getTaskList();
    }

    /**
     * menu_map becomes visible only through switchToListMode, so a visible menu_map means the list
     * mode is on. It needs optionsMenu, so onCreateOptionsMenu must already have run.
     */
    private boolean isListViewMode() {
        return optionsMenu.findItem(R.id.menu_map).isVisible();
    }

    /**
     * Moves to the next page; since page is no longer 1, success appends to the lists instead of
     * clearing them.
     */
    private void loadMoreData() {
        page++;
        showProgressView();
        getTaskList();
    }

    /**
     * Only the progress view is hidden; lists and markers stay as they were.
     */
    private void onSearchTaskError(Throwable throwable) throws Exception {
        hideProgressView();
    }

    /**
     * Same handling as a failed search query: only the progress view is hidden.
     */
    private void onNearbyTaskError(Throwable throwable) throws Exception {
        hideProgressView();
    }

    /**
     * Moves the map back to centerGeoCoordinate without animation and makes it the query point for
     * the next load. Does nothing until that center has been captured during map initialization;
     * the zoom level is set to its current value.
     */
    private void recenterMap(View view) {
        if (centerGeoCoordinate == null) {
            return;
        }
        map.setCenter(new GeoCoordinate(centerGeoCoordinate.getLatitude(), centerGeoCoordinate.getLongitude(), 0), Map.Animation.NONE);
        geoCoordinate = centerGeoCoordinate;
        if (geoCoordinateList.size() > 0) {
            map.setZoomLevel(map.getZoomLevel());
        } else {
            map.setZoomLevel(map.getZoomLevel());
        }
    }

    /**
     * Restarts paging: page 1 and empty data lists before the request, so a failed request leaves
     * no stale entries in them.
     */
    private void refreshData() {
        showProgressView();
        page = 1;
        taskList.clear();
        taskTotalList.clear();
        getTaskList();
    }

    /**
     * Opens the location search with the current city and query point, using the map center when
     * no point is set yet, which needs the map to be ready. Request code 1 is the one
     * onActivityResult handles.
     */
    private void openSearchLocation(View view) {
        Intent intent = new Intent(HerenearbyActivity.this, SearchHereLocationActivity.class);
        intent.putExtra("cityId", this.cityId);
        if (geoCoordinate == null) {
            geoCoordinate = map.getCenter();
        }
        intent.putExtra("latitude", geoCoordinate.getLatitude());
        intent.putExtra("longitude", geoCoordinate.getLongitude());
        startActivityForResult(intent, 1);
    }


    /**
     * Cancels the toast after 1000 ms, so it shows for about a second rather than the full short
     * duration.
     */
    private void showMsg(String text) {
        final Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.show();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, 1000);
    }

    /**
     * Bound to the popup's root layout, so tapping the area around the list closes the popup.
     */
    private void dismissPopup(View view) {
        pop.dismiss();
    }


    /**
     * Hides the list, swaps which menu item is visible and returns true so the click counts as
     * handled.
     */
    private boolean switchToMapMode(MenuItem mapItem, MenuItem listItem, MenuItem menuItem) {
        listView.setVisibility(View.GONE);
        mapItem.setVisible(false);
        listItem.setVisible(true);
        return true;
    }


    /**
     * Shows the list; afterwards menu_map is visible, which isListViewMode reads as list mode.
     */
    private boolean switchToListMode(MenuItem mapItem, MenuItem listItem, MenuItem menuItem) {
        listView.setVisibility(View.VISIBLE);
        mapItem.setVisible(true);
        listItem.setVisible(false);
        return true;
    }

    @Override
    public int getCurrentTab() {
        return expandTabView.getCurrentTab().getTabIndex();

    }

    /**
     * Distance between two points in meters, from the spherical law of cosines on degrees
     * converted to radians. Under 1 km it is rounded to whole meters, so 0.4567 km gives 457. From
     * 1 km on it is first rounded to hundredths of a km, so 2.34567 km becomes 2.35 and about 2350
     * m. Identical points give 0.
     */
    public double getDistance(GeoCoordinate point1, GeoCoordinate point2) {
        // degrees to radians
        double radLat1 = point1.getLongitude() * 0.017453292519943295; // 经度
        double radLat2 = point2.getLongitude() * 0.017453292519943295;
        double radLng1 = point1.getLatitude() * 0.017453292519943295; // 纬度
        double radLng2 = point2.getLatitude() * 0.017453292519943295;
        // great-circle distance in km on a 6371 km earth radius
        double d = Math.acos(Math.sin(radLng1) * Math.sin(radLng2) + Math.cos(radLng1) * Math.cos(radLng2) * Math.cos(radLat2 - radLat1));
        d = d * 6371.0;
        // Short distances keep meter precision; longer ones keep only 10 m steps.
        if (d < 1d) {
            BigDecimal b = new BigDecimal(d * 1000.0);
            d = b.setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
        } else {
            BigDecimal b = new BigDecimal(d);
            d = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() * 1000.0;
        }
        return d;
    }

    /**
     * get the nearby task list
     */

    public void getTaskList() {
        // Picks the query point, then sends the query. geoCoordinate is filled only when null:
        // from the selected city's coordinates when it differs from the GPS city, otherwise from
        // the location service, whose array holds longitude at index 0 and latitude at index 1. An
        // empty array leaves the point null, and then, without a search point, no request is sent.
        double[] location;
        if (isFirst) {

            if (LocationService.getInstance().getSelectedCity().getCityId() != LocationService.getInstance().getGpsCity().getCityId()) {
                double longitudeSel = Double.valueOf(LocationService.getInstance().getSelectedCity().getLongitude());
                double latitudeSel = Double.valueOf(LocationService.getInstance().getSelectedCity().getLatitude());
                location = new double[]{longitudeSel, latitudeSel};
            } else {
                location = LocationService.getInstance().getLocation();
            }
            if (location.length > 0 && geoCoordinate == null) {
                double latitude = location[1];
                double longitude = location[0];
                geoCoordinate = new GeoCoordinate(latitude, longitude);
            }

        } else {
            if (geoCoordinate == null) {
                if (LocationService.getInstance().getSelectedCity().getCityId() != LocationService.getInstance().getGpsCity().getCityId()) {
                    double longitudeSel = Double.valueOf(LocationService.getInstance().getSelectedCity().getLongitude());
                    double latitudeSel = Double.valueOf(LocationService.getInstance().getSelectedCity().getLatitude());
                    location = new double[]{longitudeSel, latitudeSel};
                } else {
                    location = LocationService.getInstance().getLocation();
                }
                if (location.length > 0 && geoCoordinate == null) {
                    double latitude = location[1];
                    double longitude = location[0];
                    geoCoordinate = new GeoCoordinate(latitude, longitude);
                }
            }
        }


        // A pending search overrides geoCoordinate and also centers the map on the search point,
        // so the map must be ready here. Both requests use TaskListSubscriber, which checks page
        // to decide whether to replace or append.
        if (isSearch && searchGeoCoordinate != null) {
            TaskService.getInstance().getNearbyTasksV2_2(projectId, distance, page, count, searchGeoCoordinate.getLatitude(), searchGeoCoordinate.getLongitude(), cityId).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).doOnError(throwable -> {
                onSearchTaskError(throwable);
            }).subscribe(new TaskListSubscriber());
            map.setCenter(searchGeoCoordinate, Map.Animation.NONE);
        } else if (geoCoordinate != null) {
            TaskService.getInstance().getNearbyTasksV2_2(projectId, distance, page, count, geoCoordinate.getLatitude(), geoCoordinate.getLongitude(), cityId).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).doOnError(throwable -> {
                onNearbyTaskError(throwable);
            }).subscribe(new TaskListSubscriber());
        }

    }

    /**
     * Renders a detached view to a bitmap. With no parent to size it, the view is measured with
     * UNSPECIFIED specs to its natural size and laid out at that size before the drawing cache is
     * built; without these steps it would have zero size.
     */
    public Bitmap getViewBitmap(View addViewContent) {
        addViewContent.setDrawingCacheEnabled(true);
        addViewContent.measure(
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
        addViewContent.layout(0, 0,
                addViewContent.getMeasuredWidth(),
                addViewContent.getMeasuredHeight());
        addViewContent.buildDrawingCache();
        Bitmap cacheBitmap = addViewContent.getDrawingCache();
        return Bitmap.createBitmap(cacheBitmap);
    }

    /**
     * Creates all lists before any response can arrive, binds the adapter to taskTotalList, starts
     * the asynchronous map initialization, wires the buttons and sends the first query. listView
     * must already exist, which initPopup ensures. If the first response arrives before the map is
     * ready, its markers are skipped.
     */
    public void init() {
        cityId = LocationService.getInstance().getSelectedCity().getCityId();
        taskList = new ArrayList<>();
        taskTotalList = new ArrayList<>();
        listExpandTabs = new ArrayList<>();
        circleList = new ArrayList<>();
        listMarker = new ArrayList<>();
        geoCoordinateList = new ArrayList<>();
        taskAdapter = new EasyAdapter<JsonObject>(this, TaskListViewHolder.class, taskTotalList);
        listView.setAdapter(taskAdapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up stops at the last known page, so at page 3 of 3 only a toast shows.
                // onRefreshComplete runs in both cases to end the pull gesture.
                if (page >= totalPage) {
                    Toast.makeText(HerenearbyActivity.this, HerenearbyActivity.this.getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                } else {
                    loadMoreData();
                }
                listView.onRefreshComplete();
            }
        });


        mapFragment = getAndroidXMapFragment();
        mapFragment.init(new OnEngineInitListener() {

            @Override
            public void onEngineInitializationCompleted(final OnEngineInitListener.Error error) {
                // All map work waits for this callback; on an error the map stays null and only a
                // log line is written.
                if (error == OnEngineInitListener.Error.NONE) {

                    ReactiveLocationProvider locationProvider = new ReactiveLocationProvider(HerenearbyActivity.this);
                    map = mapFragment.getMap();


                    // The map's initial center becomes the query point, replacing whatever point
                    // the first query used.
                    geoCoordinate = map.getCenter();
                    // On the first load only, the center is kept for recenterMap, marked with a
                    // fixed marker and reverse geocoded, and its address text, minus "Text:", is
                    // shown in textViewLoadMoreTask.
                    if (isFirst) {
                        centerGeoCoordinate = map.getCenter();


                        addMapMarkerCenter();

                        ReverseGeocodeRequest request = new ReverseGeocodeRequest(map.getCenter());

                        request.execute(new ResultListener<Address>() {
                            @Override
                            public void onCompleted(Address data, ErrorCode error) {
                                if (data != null) {
                                    textViewLoadMoreTask.setText(data.toString().replace("Text:", ""));
                                }
                            }
                        });
                    }
                    // From Android 6 on, permissions are requested only if both fine and coarse
                    // location are missing; the last-known-location request below runs right away
                    // either way.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(HerenearbyActivity.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                    MY_PERMISSIONS_REQUEST_LOCATION);
                        }
                    }

                    // Moves the map to the device's last known location when one is delivered.
                    Observable<Location> lastKnownLocation = locationProvider.getLastKnownLocation();
                    lastKnownLocation.subscribe(location -> {
                        moveToLocation(location);
                    });

                    centerMarkerText.setVisibility(View.VISIBLE);

                    // Pan gestures drive the center pin: raised while dragging, lowered at the
                    // end, when the new center is reverse geocoded into the address label. A new
                    // query waits for a tap on centerMarkerText.
                    mapFragment.getMapGesture().addOnGestureListener(
                            new MapGesture.OnGestureListener() {
                                @Override
                                public void onPanStart() {
                                    centerMarkerText.setVisibility(View.INVISIBLE);
                                    centerMarker.setImageResource(R.drawable.ms_iv_center_marker_up);
                                }

                                @Override
                                public void onPanEnd() {
                                    centerMarkerText.setVisibility(View.VISIBLE);
                                    centerMarker.setImageResource(R.drawable.ms_iv_center_marker_down);
                                    ReverseGeocodeRequest request = new ReverseGeocodeRequest(map.getCenter());
                                    request.execute(new ResultListener<Address>() {
                                        @Override
                                        public void onCompleted(Address data, ErrorCode error) {
                                            if (data != null) {
                                                textViewLoadMoreTask.setText(data.toString().replace("Text:", ""));
                                            }
                                        }
                                    });

                                }

                                @Override
                                public void onMultiFingerManipulationStart() {
                                }

                                @Override
                                public void onMultiFingerManipulationEnd() {
                                }

                                @Override
                                public boolean onMapObjectsSelected(List<ViewObject> objects) {
                                    // Only the first selected object is used; anything but a
                                    // marker with a description is ignored. Returning false leaves
                                    // the event to the map's default handling.
                                    if (!(objects.get(0) instanceof MapMarker)) {
                                        return false;
                                    }
                                    MapMarker marker = (MapMarker) objects.get(0);
                                    if (marker.getDescription() == null || marker.getDescription().isEmpty()) {
                                        return false;
                                    }
                                    JsonParser parser = new JsonParser();
                                    // The center marker has no description and is filtered out
                                    // above; other markers hold the location JSON written by
                                    // addMapMarkerObject.
                                    JsonObject feature = parser.parse(marker.getDescription()).getAsJsonObject();
                                    JsonObject res = JsonUtil.jsonElementToJsonObject(feature);
                                    if (res == null) {
                                        return false;
                                    }
                                    // Lists the tapped location's "tasks" in a bottom popup
                                    // anchored on the activity root.
                                    MapPopWindow mapPopWindow = new MapPopWindow(HerenearbyActivity.this, JsonUtil.jsonElementToArray(res.get("tasks")));
                                    mapPopWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                                    return false;
                                }

                                @Override
                                public boolean onTapEvent(PointF pointF) {
                                    return false;
                                }

                                @Override
                                public boolean onDoubleTapEvent(PointF pointF) {
                                    return false;
                                }

                                @Override
                                public void onPinchLocked() {
                                }

                                @Override
                                public boolean onPinchZoomEvent(float v, PointF pointF) {
                                    return false;
                                }

                                @Override
                                public void onRotateLocked() {
                                }

                                @Override
                                public boolean onRotateEvent(float v) {
                                    return false;
                                }

                                @Override
                                public boolean onTiltEvent(float v) {
                                    return false;
                                }

                                @Override
                                public boolean onLongPressEvent(PointF pointF) {
                                    return false;
                                }

                                @Override
                                public void onLongPressRelease() {
                                }

                                @Override
                                public boolean onTwoFingerTapEvent(PointF pointF) {
                                    return false;
                                }
                            });

                } else {
                    Log.e(LOG_TAG,
                            "Cannot initialize AndroidXMapFragment (" + error + ")");
                }
            }

            // Centers on the device location at the midpoint of the zoom range, so limits 0 and 20
            // give 10. While isFirst is still true, this point also replaces the initial map
            // center as the recenter point.
            private void moveToLocation(Location location) throws Exception {
                if (location == null) {
                    return;
                }

                map.setCenter(new GeoCoordinate(location.getLatitude(), location.getLongitude(), 0), Map.Animation.NONE);
                map.setZoomLevel((map.getMaxZoomLevel() + map.getMinZoomLevel()) / 2.0);
                if (isFirst) {
                    centerGeoCoordinate = map.getCenter();
                }
            }
        });


        // The location button returns the map to the recorded center.
        myLocationImageButton.setOnClickListener(this::recenterMap);

        // Tapping the label queries around the current map center from page 1; getCityId resolves
        // the city first, and success drops the old results because page is 1.
        centerMarkerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                circleList.clear();
                if (map != null) {
                    geoCoordinate = map.getCenter();

                }
                showProgressView();
                page = 1;
                getCityId(geoCoordinate);

            }
        });
        // The first query goes out without waiting for the map.
        initTask();

        textViewLoadMoreTask.setOnClickListener(this::openSearchLocation);

        // Opens the task list popup from the bottom; with no tasks loaded it also toasts the last
        // response message.
        showAllTaskList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.setAnimationStyle(R.style.mypopwindow_anim_style);
                pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                if (taskTotalList.size() == 0) {
                    Toast.makeText(HerenearbyActivity.this, returnMsg, Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    /**
     * Builds the list popup at full width and 4/5 of the screen height, so a 2000 px screen gives
     * 1600 px. The background drawable, together with focusable and outside-touchable, lets taps
     * outside the popup dismiss it. It also creates listView, so it must run before init.
     */
    public void initPopup() {

        pop = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.layout_nearby, null);
        pop.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        int screenheight = getWindowManager().getDefaultDisplay().getHeight();
        pop.setHeight(screenheight * 4 / 5);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);
        // This local shadows the parentView field; it is the popup's root, not the activity's.
        LinearLayout parentView = (LinearLayout) view.findViewById(R.id.parent);
        listView = (PullToRefreshListView) view.findViewById(R.id.list_view);
        parentView.setOnClickListener(this::dismissPopup);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case (1): {
                // Only request 1 with result code 1 is handled. A latitude or longitude of exactly
                // 0 counts as no coordinate and keeps the previous search point; a refresh still
                // runs if any search point was set earlier.
                if (resultCode == 1) {
                    String locationAddress = data.getStringExtra("name").replace("\"", "");
                    double latitude = data.getDoubleExtra("latitude", 0);
                    double longitude = data.getDoubleExtra("longitude", 0);

                    if (latitude != 0 && longitude != 0) {
                        searchGeoCoordinate = new GeoCoordinate(latitude, longitude);
                        // The search point also becomes the query point, so new tasks are tagged
                        // with it and later queries stay there after isSearch is cleared.
                        geoCoordinate = searchGeoCoordinate;
                        textViewLoadMoreTask.setText(locationAddress);
                        isSearch = true;
                    }
                    if (searchGeoCoordinate != null) {
                        refreshData();
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {

        // Inflated by hand so parentView can anchor the bottom popups.
        parentView = getLayoutInflater().inflate(R.layout.activity_heremap, null);

        // Registered here and unregistered in onDestroy, so onEventMainThread receives
        // ApplyTaskEvent only while the activity exists.
        EventBus.getDefault().register(this);
        setContentView(parentView);
        // Binding follows setContentView so the annotated views can be found; initPopup then
        // precedes init because init uses listView.
        ButterKnife.bind(this);
        showAllTaskList = (ImageButton) findViewById(R.id.showlist_imagebutton_here);

        centerMarkerText = (TextView) findViewById(R.id.center_marker_box_here);
        centerMarker = (ImageView) findViewById(R.id.center_marker_here);
        centerMarker.setImageResource(R.drawable.ms_iv_center_marker_up);
        initPopup();
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_nearby, menu);
        setUpMenu(menu);
        return true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * EventBus calls this on the main thread; the event's task id, status and assignment id go
     * with taskTotalList and the adapter to Common.refreshTaskList.
     */
    public void onEventMainThread(ApplyTaskEvent event) {
        Common.refreshTaskList(taskTotalList, taskAdapter, event.taskId, event.status, event.assignmentId);
    }

    /**
     * Keeps the menu for isListViewMode and wires menu_map and menu_list to the two mode switches,
     * each of which shows the other item.
     */
    public void setUpMenu(Menu menu) {
        optionsMenu = menu;
        MenuItem mapItem = optionsMenu.findItem(R.id.menu_map);
        MenuItem listItem = optionsMenu.findItem(R.id.menu_list);
        mapItem.setVisible(false);
        // The menu_map item starts hidden.
        mapItem.setOnMenuItemClickListener(menuItem -> switchToMapMode(mapItem, listItem, menuItem));
        listItem.setOnMenuItemClickListener(menuItem -> switchToListMode(mapItem, listItem, menuItem));
    }

    /**
     * Handles each task query response on the main thread, since both requests observe on
     * AndroidSchedulers.mainThread.
     */
    public class TaskListSubscriber extends WcsSubscriber {

        public TaskListSubscriber() {
            super(HerenearbyActivity.this);
        }


        /**
         * A page-1 response drops the old locations, tasks and marker coordinates; later pages
         * append. The filter tabs are built only from the first response.
         */
        @Override
        public void success(JsonObject object) {
            if (page == 1) {
                taskList.clear();
                taskTotalList.clear();
                geoCoordinateList.clear();
            }
            hideProgressView();
            centerMarker.setImageResource(R.drawable.ms_iv_center_marker_down);
            centerMarkerText.setVisibility(View.VISIBLE);
            int total = JsonUtil.jsonElementToInteger(object.get("totalNum"));
            returnMsg = JsonUtil.jsonElementToString(object.get("returnMsg"));
            JsonArray mList = JsonUtil.jsonElementToArray(object.get("locations"));
            // Tabs get consecutive indexes in a fixed order (distances, pages, projects), skipping
            // missing arrays. With all three, they are 0, 1 and 2, and projectTabIndex is 2. With
            // no distances, pages is 0 and projects 1. With only projects, the project tab is 0,
            // and getTabItemByJsonArray checks the project index before the distance index.
            if (listExpandTabs.size() == 0) {
                int index = 0;
                JsonArray distanceList = JsonUtil.jsonElementToArray(object.get("distances"));
                JsonArray projects = JsonUtil.jsonElementToArray(object.get("projects"));
                JsonArray pages = JsonUtil.jsonElementToArray(object.get("pages"));
                ExpandTabItem distanceItem;
                ExpandTabItem pageItem;

                if (distanceList != null && distanceList.size() > 0) {
                    distanceItem = getTabItemByJsonArray(distanceList, index);

                    if (distanceItem != null) {
                        index++;
                        listExpandTabs.add(distanceItem);
                    }
                }

                if (pages != null && pages.size() > 0) {
                    pageItem = getPageItemByJsonArray(pages, index);
                    if (pageItem != null) {
                        index++;
                        listExpandTabs.add(pageItem);
                    }
                }
                if (projects != null && projects.size() > 0) {
                    projectTabIndex = index;
                    ExpandTabItem projectItem = getTabItemByJsonArray(projects, index);

                    if (projectItem != null) {
                        listExpandTabs.add(projectItem);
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

            // Each location goes to taskList for the markers; its tasks are flattened into
            // taskTotalList with selectPositionFlag 1 and the query point as tolatitude and
            // tolongitude.
            for (JsonElement ele : mList) {
                final JsonObject obj = JsonUtil.jsonElementToJsonObject(ele);
                taskList.add(obj);
                JsonArray tasks = JsonUtil.jsonElementToArray(obj.get("tasks"));
                for (JsonElement task : tasks) {
                    JsonObject jsonObject = JsonUtil.jsonElementToJsonObject(task);
                    jsonObject.addProperty("selectPositionFlag", 1);
                    jsonObject.addProperty("tolatitude", geoCoordinate.getLatitude());
                    jsonObject.addProperty("tolongitude", geoCoordinate.getLongitude());
                    taskTotalList.add(jsonObject);
                }
            }
            currentPage = page;
            // The adapter and the pull-to-refresh state are updated only while the menu_map item
            // is hidden.
            if (!isListViewMode()) {
                taskAdapter.notifyDataSetChanged();
                listView.onRefreshComplete();
                if (taskList.size() == 0) {
                    optionsMenu.findItem(R.id.menu_map).setVisible(false);
                }
            }
            dismissDialog();
            setEmptyViewVisible(taskList, returnMsg);
            // Every location loaded so far is redrawn, not only this page.
            int begin = taskList.size();
            int beginNum = page;
            int countNum = count;
            int endNum = page * count;
            addMapMarkerObject(0, begin);
            // From here on getCityId and getTaskList take their later-load paths.
            isFirst = false;
            // With totalNum 45 and count 20 this gives 3 pages, so pull-up after page 3 only shows
            // the no-more-data toast.
            totalPage = getPageCount(total, count);
            if (page > totalPage) {
                listView.onRefreshComplete();
            }
        }

    }
}

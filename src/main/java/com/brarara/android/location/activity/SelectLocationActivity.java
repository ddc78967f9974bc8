/*
 * Lets the user pick a place on a Baidu map. Each time panning stops, the map centre is
 * reverse-geocoded into currentLocationInfo and a nearby POI search runs around it. The search
 * button instead runs a keyword search in the current city. Result pages are appended to
 * poiAddrInfoArrayList, which the inner adapter reads directly. Tapping a row, or the first row of
 * a fresh list, fills selectLocationInfo. Pull-to-refresh restarts the active search mode at page
 * 0, and pull-up requests another page. The save menu item returns both the centre address and the
 * chosen POI as intent extras and finishes.
 */
package com.brarara.android.location.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.brarara.android.location.BaseMapView;
import com.brarara.android.location.SelectLocationMapView;
import com.brarara.android.location.entity.LocationInfo;
import com.brarara.android.location.shswiperefresh.core.SHSwipeRefreshLayout;
import com.brarara.android.location.shswiperefresh.view.SHListView;
import com.brarara.common.resource.ResourceReader;
import com.brarara.library.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地址
 */
public class SelectLocationActivity extends AppCompatActivity {
    /**
     * Looked up from the layout in onCreate. init then takes mapView from it, so init must run
     * after this lookup.
     */
    public SelectLocationMapView selectBaiduMapView;
    public BaseMapView mapView;
    //当前地址及优选地址
    private LocationInfo currentLocationInfo, selectLocationInfo;

    /**
     * Set only when a map pan finishes, from the map's target. It stays null until then, and the
     * nearby search centres on it.
     */
    private LatLng latLng;//当前位置参数
    private SHSwipeRefreshLayout swipeRefreshLayout;
    private SelectLocationAdapter selectLocationAdapter;
    /**
     * Shared by the adapter, which reads it for every row, and by the POI result listener, which
     * appends to it. A new search clears it first so that results from different searches do not
     * mix.
     */
    private List<PoiInfo> poiAddrInfoArrayList;
    /**
     * The marker image is switched to the up drawable when panning starts and to the down drawable
     * when it ends.
     */
    private ImageView centerMarker, searchImageView;
    private EditText searchInput;
    private SHListView locationListview;

    // 百度地图POI 搜索参数
    private String searchKeyWord;
    /**
     * Read from the launching intent and passed as the nearby search tag. It may be null when the
     * extra is absent.
     */
    private String searchCategory;
    /**
     * Radius of the nearby search, taken from the intent. It defaults to 250 when the extra is
     * missing.
     */
    private int    searchRadius;
    /**
     * Created in onCreate after init() has run, given its result listener afterwards, and
     * destroyed in onDestroy.
     */
    public PoiSearch mPoiSearch;
    /**
     * True after a keyword search from the button, and set back to false whenever a map pan
     * finishes. Refresh and load-more check it to repeat the same kind of search.
     */
    private boolean searchFlag = false;
    /**
     * page is the page number sent with each request. currentPage counts load-more steps.
     * totalPage is written only when a page comes back with fewer than 10 items. All three return
     * to 0 through resetParam.
     */
    private int totalPage = 0, currentPage = 0, page = 0;

    /**
     * POI搜索
     */
    private void getSearchLoacation(String searchKey) {
        // Keyword search over the city of currentLocationInfo, 10 results per page, requesting the
        // page held in the field. Results arrive later in the listener set in onCreate. searchFlag
        // becomes true only after the button handler has checked that currentLocationInfo is
        // non-null, and the shown code never sets it back to null.
        PoiCitySearchOption mSearchCityOption = new PoiCitySearchOption()
                .cityLimit(false)
                .city(currentLocationInfo.getCity())
                .keyword(searchKey)
                .pageCapacity(10)
                .pageNum(page);
        mPoiSearch.searchInCity(mSearchCityOption);

    }

    private void getSearchLoacation(){
        // Nearby search around the last pan target, using the radius, keyword and category from
        // the intent. Like the city search, it asks for the page held in the field, 10 per page.
        PoiNearbySearchOption nearbySearchOption = new PoiNearbySearchOption()
                .location(latLng)       // 地图移动中心
                .radius(searchRadius)   // 查找半径
                .keyword(searchKeyWord) // 查找关键字
                .tag(searchCategory)
                .pageCapacity(10)
                .pageNum(page);
        mPoiSearch.searchNearby(nearbySearchOption);
    }

    /**
     * Called before every fresh search so the next request asks for page 0.
     */
    private void resetParam(){
        currentPage = 0;
        page = 0;
        totalPage = 0;
    }

    /**
     * 提交并结束地址编辑
     */
    private void setResultAndFinish(LocationInfo locationInfo) {
        // The menu passes selectLocationInfo, which onCreate has already created. So which branch
        // runs depends on whether a reverse geocode has yet succeeded. Both branches report
        // RESULT_OK. Only the first carries addresses: the map-centre address under plain keys and
        // the chosen POI under the optional-prefixed keys.
        if (locationInfo != null && currentLocationInfo != null) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("address", currentLocationInfo.getAddrStr());
            resultIntent.putExtra("city", currentLocationInfo.getCity());
            resultIntent.putExtra("province", currentLocationInfo.getProvince());
            resultIntent.putExtra("streetNumber", currentLocationInfo.getStreetNumber());
            resultIntent.putExtra("latitude", currentLocationInfo.getLatitude());
            resultIntent.putExtra("longitude", currentLocationInfo.getLongitude());

            resultIntent.putExtra("optionalAddress", selectLocationInfo.getAddrStr());
            resultIntent.putExtra("optionalCity", selectLocationInfo.getCity());
            resultIntent.putExtra("optionalProvince", selectLocationInfo.getProvince());
            resultIntent.putExtra("optionalStreetNumber", selectLocationInfo.getStreetNumber());
            resultIntent.putExtra("optionalLatitude", selectLocationInfo.getLatitude());
            resultIntent.putExtra("optionalLongitude", selectLocationInfo.getLongitude());
            setResult(RESULT_OK, resultIntent);
        } else {
            Intent resultIntent = new Intent();
            // Without a geocoded address, the caller receives only this code extra.
            resultIntent.putExtra("code", 3);
            setResult(RESULT_OK, resultIntent);
        }
        finish();
    }

    /**
     * The status-change listener registered here uses the list and the adapter, so onCreate
     * creates both before calling init. The map starts at zoom 17 over the device location.
     */
    public void init() {
        mapView = selectBaiduMapView.getMapView();
        mapView.init();
        mapView.showMyLocationOnMap();
        mapView.setZoomPadding(0, 0, 0, 0);

        MapStatus mapStatus = new MapStatus.Builder().zoom(17).build();

        mapView.getBaiduMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
        mapView.setOnMapStatusChangeListener(new BaseMapView.MapStatusChangeListener() {
            @Override
            public void onMapStatusChangeFinish(MapStatus status) {
                // Reads the centre from the map's current status rather than from the status
                // argument.
                latLng = mapView.getBaiduMap().getMapStatus().target;
                searchFlag = false;//清空searchFlag

                // Clearing before the search makes the next result page count as the first, so the
                // result listener selects its first row.
                poiAddrInfoArrayList.clear();
                selectLocationAdapter.notifyDataSetChanged();

                resetParam();
                // Exceptions from starting the search are printed and swallowed, so the reverse
                // geocode below still runs.
                try {
                    getSearchLoacation();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A new GeoCoder is made for each finished pan and destroyed in its own callback
                // once the answer arrives.
                GeoCoder geoCoder = GeoCoder.newInstance();
                geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                    @Override
                    public void onGetGeoCodeResult(GeoCodeResult result) {
                        // Only reverse geocoding is requested here. This callback just releases
                        // the coder.
                        geoCoder.destroy();
                    }

                    @Override
                    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                        try {
                            if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                                // Replaced only on a successful result. Otherwise the previous
                                // address is kept.
                                currentLocationInfo = new LocationInfo();
                                currentLocationInfo.setAddrStr(result.getAddress());
                                currentLocationInfo.setCity(result.getAddressDetail().city);
                                currentLocationInfo.setProvince(result.getAddressDetail().province);
                                currentLocationInfo.setStreetNumber(result.getAddressDetail().streetNumber);
                                currentLocationInfo.setStreet(result.getAddressDetail().street);
                                currentLocationInfo.setDistrict(result.getAddressDetail().district);
                                currentLocationInfo.setLatitude(result.getLocation().latitude);
                                currentLocationInfo.setLongitude(result.getLocation().longitude);
                            }
                            geoCoder.destroy();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                });

                ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
                reverseGeoCodeOption.location(latLng);

                geoCoder.reverseGeoCode(reverseGeoCodeOption);

                // The down image marks that the map has settled and lookups have started.
                centerMarker.setImageResource(R.drawable.iv_center_marker_down);
            }

            @Override
            public void onMapStatusChangeStart(MapStatus status) {
                centerMarker.setImageResource(R.drawable.iv_center_marker_up);
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters: views, list and adapter first, then init(), then selectLocationInfo, the
        // POI searcher and the listeners.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_selectlocation);
        settingActionBar();

        //获取搜索词，以及搜索分类
        Intent intent = getIntent();
        searchKeyWord = intent.getStringExtra("searchKeyWord");
        searchCategory = intent.getStringExtra("searchCategory");
        searchRadius = intent.getIntExtra("searchRadius", 250);

        selectBaiduMapView = (SelectLocationMapView) findViewById(R.id.location_map);
        locationListview = (SHListView) findViewById(R.id.location_listview);
        swipeRefreshLayout = (SHSwipeRefreshLayout) findViewById(R.id.location_swiperefreshlayout);
        centerMarker = (ImageView) findViewById(R.id.center_marker);
        searchImageView = (ImageView) findViewById(R.id.image_select_search);
        searchInput = (EditText) findViewById(R.id.search_input);
        poiAddrInfoArrayList = new ArrayList<>();
        selectLocationAdapter = new SelectLocationAdapter(this);
        locationListview.setAdapter(selectLocationAdapter);

        init();
        selectLocationAdapter.notifyDataSetChanged();
        // A single object reused for the whole session. Row taps and first results overwrite its
        // fields in place.
        selectLocationInfo = new LocationInfo();

        locationListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The address string joins the POI's city and address. The street number field
                // receives the POI's street_id.
                selectLocationInfo.setAddrStr(poiAddrInfoArrayList.get(position).city + poiAddrInfoArrayList.get(position).address);
                selectLocationInfo.setCity(poiAddrInfoArrayList.get(position).city);
                selectLocationInfo.setProvince(poiAddrInfoArrayList.get(position).province);
                selectLocationInfo.setStreetNumber(poiAddrInfoArrayList.get(position).street_id);
                selectLocationInfo.setLatitude(poiAddrInfoArrayList.get(position).location.latitude);
                selectLocationInfo.setLongitude(poiAddrInfoArrayList.get(position).location.longitude);
                // Moves the check icon to the tapped row. Without the notify call the old row
                // would stay checked.
                selectLocationAdapter.setCurrentItem(position);
                selectLocationAdapter.notifyDataSetChanged();
            }
        });
        mPoiSearch = PoiSearch.newInstance();

        searchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyword search needs a city, so the button does nothing until a reverse
                // geocode has succeeded.
                if (currentLocationInfo == null) {
                    return;
                }
                // Switches refresh and load-more to keyword mode until the next map pan ends.
                searchFlag = true;
                poiAddrInfoArrayList.clear();
                resetParam();
                // Builds the same request as getSearchLoacation(String), from the current input
                // text. page is 0 here after resetParam.
                PoiCitySearchOption mSearchCityOption = new PoiCitySearchOption()
                        .cityLimit(false)
                        .city(currentLocationInfo.getCity())
                        .keyword(searchInput.getText().toString())
                        .pageCapacity(10)
                        .pageNum(page);
                mPoiSearch.searchInCity(mSearchCityOption);
            }
        });

        mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult result) {
                // Each result page is appended. The first item is selected only when the list was
                // empty before this page.
                if (result.getAllPoi() != null && result.getAllPoi().size() > 0) {
                    boolean firstResults = poiAddrInfoArrayList.isEmpty();
                    poiAddrInfoArrayList.addAll(result.getAllPoi());
                    // A page with fewer than 10 items increments page and copies it into
                    // totalPage. For example, page 0 returning 4 items leaves both at 1.
                    if (result.getAllPoi().size() < 10){
                        totalPage = ++page;
                    }
                    if (firstResults) {
                        selectLocationInfo.setAddrStr(poiAddrInfoArrayList.get(0).city + poiAddrInfoArrayList.get(0).address);
                        selectLocationInfo.setCity(poiAddrInfoArrayList.get(0).city);
                        selectLocationInfo.setProvince(poiAddrInfoArrayList.get(0).province);
                        selectLocationInfo.setStreetNumber(poiAddrInfoArrayList.get(0).street_id);
                        selectLocationInfo.setLatitude(poiAddrInfoArrayList.get(0).location.latitude);
                        selectLocationInfo.setLongitude(poiAddrInfoArrayList.get(0).location.longitude);
                        selectLocationAdapter.setCurrentItem(0);
                    }
                    selectLocationAdapter.notifyDataSetChanged();
                } else {
                    // An empty answer to the first request shows "not found". Any later empty
                    // answer shows "no more data".
                    if (page == 0) {
                        Toast.makeText(SelectLocationActivity.this, "未找到地点", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SelectLocationActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {
            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

            }
        });

        // onLoading and onRefresh only end the spinner animation after 1600 ms and show a toast.
        // The requests themselves are sent from the pull-state callbacks.
        swipeRefreshLayout.setOnRefreshListener(new SHSwipeRefreshLayout.SHSOnRefreshListener() {

            @Override
            public void onLoading() {
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.finishLoadmore();
                        Toast.makeText(SelectLocationActivity.this, "加载完成", Toast.LENGTH_SHORT).show();
                    }
                }, 1600);
            }

            @Override
            public void onLoadmorePullStateChange(float percent, int state) {
                // STATE_WORKING requests the next page. currentPage advances and page follows it, so
                // after pages 0 and 1 the next request is page 2 in the current mode.
                switch (state) {
                    case SHSwipeRefreshLayout.STATE_WORKING:
                        // Starting from 0, 0 and 0, the first pull passes this check. currentPage
                        // becomes 1 and page 1 is requested.
                        if (totalPage <= page) {
                            currentPage++;
                            page = currentPage;
                            if (searchFlag) {
                                getSearchLoacation(searchInput.getText().toString());
                            } else {
                                getSearchLoacation();
                            }
                        } else {
                            Toast.makeText(SelectLocationActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }

            @Override
            public void onRefresh() {
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.finishRefresh();
                        Toast.makeText(SelectLocationActivity.this, "刷新完成", Toast.LENGTH_SHORT).show();
                    }
                }, 1600);

            }

            @Override
            public void onRefreshPulStateChange(float percent, int state) {
                switch (state) {
                    // Pull and release only change the label text. Reaching the working state
                    // triggers the reload.
                    case SHSwipeRefreshLayout.STATE_PULL:
                        swipeRefreshLayout.setLoaderViewText("下拉刷新");
                        break;
                    case SHSwipeRefreshLayout.STATE_RELEASE:
                        swipeRefreshLayout.setLoaderViewText("松开刷新");
                        break;
                    case SHSwipeRefreshLayout.STATE_WORKING:
                        // Refresh discards the loaded pages and restarts the active mode, nearby
                        // or keyword, at page 0.
                        poiAddrInfoArrayList.clear();
                        selectLocationAdapter.notifyDataSetChanged();
                        resetParam();
                        if (searchFlag) {
                            getSearchLoacation(searchInput.getText().toString());
                        } else {
                            getSearchLoacation();
                        }
                        swipeRefreshLayout.setLoaderViewText("正在刷新");
                        break;
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        // Releases the search client before the activity is torn down.
        mPoiSearch.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_locationsave, menu);
        MenuItem menuItem = menu.findItem(R.id.menuItem);
        menuItem.setTitle(ResourceReader.readString(this, R.string.location_save));
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returning false leaves the event unconsumed, so onOptionsItemSelected also
                // receives it and passes this id to super.
                setResultAndFinish(selectLocationInfo);
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in settingActionBar finishes without setResult, so the caller
            // sees Activity's default RESULT_CANCELED.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void settingActionBar() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * 地址搜索列表
     */
    public class SelectLocationAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * Index of the row that shows the check icon. It defaults to 0, and setCurrentItem changes
         * it only when a row is tapped or a first result page arrives.
         */
        private int currentItem = 0;

        public SelectLocationAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            // The row count comes straight from the outer list, so every change to it must be
            // followed by notifyDataSetChanged.
            return poiAddrInfoArrayList.size();
        }

        @Override
        public Object getItem(int arg0) {
            // The click listener reads rows from the outer list by position, not through getItem.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int pos, View view, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row keeps its looked-up views in its tag, so findViewById runs only for
            // newly inflated rows.
            if (view == null) {
                view = inflater.inflate(R.layout.activity_select_location_item, null);
                holder = new ViewHolder();
                holder.nameText = (TextView) view.findViewById(R.id.textview_select_locationName);
                holder.addressText = (TextView) view.findViewById(R.id.textview_select_location_address);
                holder.checkIcon = (ImageView) view.findViewById(R.id.cb_location);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.nameText.setText(poiAddrInfoArrayList.get(pos).name);
            holder.addressText.setText(poiAddrInfoArrayList.get(pos).city + poiAddrInfoArrayList.get(pos).address);
            if (currentItem == pos) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                // Recycled rows must clear a check set for an earlier position. INVISIBLE keeps
                // the row's layout unchanged.
                holder.checkIcon.setVisibility(View.INVISIBLE);
            }
            return view;
        }

        public void setCurrentItem(int position) {
            currentItem = position;
        }

        public final class ViewHolder {
            public TextView nameText;
            public TextView addressText;
            public ImageView checkIcon;
        }
    }
}

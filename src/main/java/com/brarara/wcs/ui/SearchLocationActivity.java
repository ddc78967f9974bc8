/*
 * Lets the user search for a place and hand the chosen one back to the caller. On the China
 * edition, typing requests Baidu suggestions, and the search button or a history tap runs a Baidu
 * POI city search. Both asynchronous listeners turn each result that has a city and coordinates
 * into a JsonObject (distance, name, cityName, address, latitude, longitude) in one list shown
 * through EasyAdapter. The paging fields page, currentPage and totalPage are shared between the
 * pull-up handler and the POI listener, and page 0 means the list is replaced. Search terms go
 * into a history list, saved through SharedPreferencesUtil and shown in a second ListView. Tapping
 * a result returns result code 1 with its name and coordinates.
 */
package com.brarara.wcs.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.SystemService;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.SearchLocationViewHolder;
import com.brarara.wcs.util.SharedPreferencesUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import uk.co.ribot.easyadapter.EasyAdapter;

public class SearchLocationActivity extends AppCompatActivity {
    /**
     * Name passed to SharedPreferencesUtil.getInstance in onCreate; the history list itself is
     * read and written under the separate key "key".
     */
    public static final String SEARCH_HISTORY_LIST = "searchhistory";
    @BindView(R.id.editText_address)
    public EditText address;
    @BindView(R.id.image_back)
    public ImageView imageBack;
    @BindView(R.id.image_search)
    public ImageView imageSearch;
    @BindView(R.id.lsv_search_location)
    public PullToRefreshListView searchLocationListView;
    @BindView(R.id.lsv_search_history)
    public ListView lsvSearchHistoryListView;
    @BindView(R.id.linearlayout_container)
    public LinearLayout linearLayoutContainer;
    /**
     * Filled from the intent extra in onCreate, then overwritten with the tapped result's
     * coordinates just before they are returned.
     */
    private LatLng googleLatlng;
    /**
     * Device position from LocationService; getDistance reads index 0 as longitude and index 1 as
     * latitude, in degrees.
     */
    private double[] gpsInfo;
    /**
     * Single backing list for the result adapter, filled by both the POI and the suggestion
     * listener; a response that arrives while page is 0 clears it first, and later pages append.
     */
    private ArrayList<JsonObject> poiAddrInfoArrayList;
    private EasyAdapter<JsonObject> searchLocationAdapter;
    /**
     * Set to page + 1 when a POI response holds fewer than 20 entries.
     */
    private int totalPage = 0;
    /**
     * currentPage counts pull-up loads, while page is the number sent with pageNum and is also
     * read by both listeners to decide whether to clear the list.
     */
    private int currentPage = 0;
    private int page = 0;
    private long cityId;
    private String cityName;
    /**
     * Both Baidu searchers are created in init only on the China edition and stay null otherwise.
     */
    private PoiSearch poiSearch;
    private SuggestionSearch suggestionSearch;
    private SearchHistoryAdapter searchHistoryAdapter;
    private List<String> searchHistoryList;

    private void refreshSearchLocation() {
        searchLocationAdapter.notifyDataSetChanged();
        searchLocationListView.onRefreshComplete();
    }

    private void getLocationList() {
        if ("".equals(address.getText().toString()) || cityName == null)
            Toast.makeText(this, getResources().getString(R.string.nearby_search_location_address), Toast.LENGTH_SHORT).show();
        else {
            poiSearch.searchInCity(new PoiCitySearchOption()
                    .cityLimit(false)
                    .city(cityName)
                    .keyword(address.getText().toString())
                    .pageCapacity(20)
                    .pageNum(page));

            int flag = 1;
            for (int i = 0; i < searchHistoryList.size(); i++) {
                if (searchHistoryList.get(i).equals(address.getText().toString())) {
                    flag = 0;
                }
            }
            if (flag != 0) {
                searchHistoryList.add(address.getText().toString());
                SharedPreferencesUtil.putListData("key", searchHistoryList);
            }
        }
    }


    /**
     * Requests Baidu suggestions for the current text within cityName. On empty text or an unknown
     * city it only shows a toast, and outside the China edition it does nothing; results arrive
     * later in the suggestion listener set up in init.
     */
    private void getSuggestionList() {
        if ("".equals(address.getText().toString()) || cityName == null)
            Toast.makeText(this, getResources().getString(R.string.nearby_search_location_address), Toast.LENGTH_SHORT).show();
        else if (SystemService.getInstance().isChinaEdition()){
            suggestionSearch.requestSuggestion((new SuggestionSearchOption())
                    .keyword(address.getText().toString() + "")
                    .city(cityName));
        }
    }

    /**
     * Called before a new search or suggestion request so that the next response counts as page 0
     * and replaces the list.
     */
    private void resetParam() {
        currentPage = 0;
        page = 0;
        totalPage = 0;
    }

    private void setOnClickListener() {
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchLocationActivity.this.finish();
            }
        });

        // The click position is one past the index into poiAddrInfoArrayList, hence position - 1.
        // The same coordinates are packed twice, as a Baidu LatLng and a Google Maps LatLng, and
        // returned with result code 1.
        searchLocationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                com.baidu.mapapi.model.LatLng location = new com.baidu.mapapi.model.LatLng(
                        poiAddrInfoArrayList.get(position - 1).get("latitude").getAsDouble(),
                        poiAddrInfoArrayList.get(position - 1).get("longitude").getAsDouble());

                googleLatlng = new LatLng(
                        poiAddrInfoArrayList.get(position - 1).get("latitude").getAsDouble(),
                        poiAddrInfoArrayList.get(position - 1).get("longitude").getAsDouble());
                Intent intent = new Intent();
                intent.putExtra("name", poiAddrInfoArrayList.get(position - 1).get("name").getAsString());
                intent.putExtra("location", location);
                intent.putExtra("googleLatlng", googleLatlng);
                setResult(1, intent);
                finish();
            }
        });

        // Pull-down shows the label toast and ends the refresh without loading anything.
        searchLocationListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Toast.makeText(SearchLocationActivity.this, getResources().getString(R.string.pull_to_refresh_pullup_label), Toast.LENGTH_SHORT).show();
                searchLocationListView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Toast.makeText(SearchLocationActivity.this, getResources().getString(R.string.pull_to_refresh_pullup_label), Toast.LENGTH_SHORT).show();
                // Copying currentPage into page makes the request ask for the following page, and
                // because page is then nonzero the listener appends rather than clears.
                if (totalPage <= page) {
                    currentPage = currentPage + 1;
                    page = currentPage;
                    getLocationList(address.getText().toString());
                } else {
                    Toast.makeText(SearchLocationActivity.this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                }
            }
        });

        imageSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts at page 0 so the response replaces the current results.
                resetParam();
                getLocationList(address.getText().toString());
            }
        });

        address.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            // The history list is made visible on every edit; onTextChanged then decides which
            // list stays shown.
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lsvSearchHistoryListView.setVisibility(View.VISIBLE);

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters just inserted, so typing or pasting requests
                // fresh suggestions, while a pure deletion (count 0) hides the results and shows
                // the history.
                if (count > 0) {
                    resetParam();
                    getSuggestionList();
                    searchLocationListView.setVisibility(View.VISIBLE);
                    lsvSearchHistoryListView.setVisibility(View.INVISIBLE);
                } else {
                    searchLocationListView.setVisibility(View.GONE);
                    lsvSearchHistoryListView.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Great-circle distance on a sphere of radius 6371 km by the spherical law of cosines, with sl
     * holding longitude then latitude in degrees. Math.min caps a at 1 because rounding can push
     * it just above 1 for nearly equal points, where acos would give NaN. Under 1 km the result is
     * whole metres, e.g. 0.4567 km gives "457 m"; otherwise kilometres to two places, e.g. 3.2178
     * gives "3.22 km".
     */
    public String getDistance(double[] sl, com.baidu.mapapi.model.LatLng el) {
        double EARTH_RADIUS = 6371; //km
        double lon1 = sl[0] * (Math.PI / 180);
        double lon2 = el.longitude * (Math.PI / 180);
        double lat1 = sl[1] * (Math.PI / 180);
        double lat2 = el.latitude * (Math.PI / 180);

        double a = Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lon2 - lon1);

        double distance = EARTH_RADIUS * Math.acos(Math.min(1.0, a));

        if (distance < 1) {
            return new BigDecimal(distance * 1000).setScale(0, BigDecimal.ROUND_HALF_UP) + " m";
        } else {
            return new BigDecimal(distance).setScale(2, BigDecimal.ROUND_HALF_UP) + " km";
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_location);
        ButterKnife.bind(this);
        getSupportActionBar().hide();

        //初始化actionbar背景色
        if(SystemService.getInstance().isMalaysiaEdition()){
            linearLayoutContainer.setBackgroundColor(getResources().getColor(R.color.ms_actionbar_color));
        }else if (SystemService.getInstance().isCambodiaEdition()){
            linearLayoutContainer.setBackgroundColor(getResources().getColor(R.color.km_actionbar_color));
        }

        // The list must exist before init, which clears and refills it from storage, and before
        // the history adapter, which reads it directly.
        searchHistoryList = new ArrayList<String>();
        // Called before init reads the stored history through SharedPreferencesUtil.getListData.
        SharedPreferencesUtil.getInstance(this, SEARCH_HISTORY_LIST);

        googleLatlng = getIntent().getParcelableExtra("googleLatlng");
        cityId = getIntent().getLongExtra("cityId", -1);
        init();

        searchHistoryAdapter = new SearchHistoryAdapter(this);

        // The header is added before setAdapter; ListView shifts its own positions by one for it,
        // while the history adapter's getView still receives indices into searchHistoryList.
        View heardView = LayoutInflater.from(this).inflate(R.layout.heard_search_history, null);
        lsvSearchHistoryListView.addHeaderView(heardView);
        lsvSearchHistoryListView.setAdapter(searchHistoryAdapter);
        searchHistoryAdapter.notifyDataSetChanged();

        // poiAddrInfoArrayList was created in init, so the adapter and both search listeners share
        // this one list object; the listeners only mutate it and then call notifyDataSetChanged.
        searchLocationAdapter = new EasyAdapter<JsonObject>(SearchLocationActivity.this, SearchLocationViewHolder.class, poiAddrInfoArrayList);
        searchLocationListView.setAdapter(searchLocationAdapter);
        refreshSearchLocation();

        setOnClickListener();
    }

    /**
     * Shows the history view first, loads the saved history, takes the current position and GPS
     * city name, and on the China edition registers the asynchronous result listeners.
     */
    private void init() {
        searchLocationListView.setVisibility(View.GONE);
        lsvSearchHistoryListView.setVisibility(View.VISIBLE);

        searchHistoryList.clear();
        searchHistoryList.addAll(SharedPreferencesUtil.getListData("key", String.class));
        gpsInfo = LocationService.getInstance().getLocation();
        cityName = LocationService.getInstance().getGpsCity().getName();
        poiAddrInfoArrayList = new ArrayList<>();
        if(SystemService.getInstance().isChinaEdition()) {
            suggestionSearch = SuggestionSearch.newInstance();
            poiSearch = PoiSearch.newInstance();

            poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
                @Override
                public void onGetPoiResult(PoiResult result) {
                    // Page 0 marks a new search, so old results are dropped even when this
                    // response turns out to be an error.
                    if (page == 0) {
                        poiAddrInfoArrayList.clear();
                    }
                    if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                        Toast.makeText(SearchLocationActivity.this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                    } else {
                        List<PoiInfo> pois = result.getAllPoi();
                        // A short page is taken as the last one: e.g. page 0 returning 7 entries
                        // sets totalPage to 1 and page to 1.
                        if (pois.size() < 20) {
                            totalPage = page + 1;
                            page++;
                        }
                        int noLocationCount = 0;
                        for (int i = 0; i < pois.size(); i++) {
                            PoiInfo poiInfo = pois.get(i);
                            // Entries without a city or coordinates are skipped and counted.
                            if (poiInfo.city == null || poiInfo.location == null || poiInfo.city.isEmpty()) {
                                noLocationCount++;
                                continue;
                            }
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("distance", getDistance(gpsInfo, poiInfo.location));
                            jsonObject.addProperty("name", poiInfo.name);
                            jsonObject.addProperty("cityName", poiInfo.city);
                            jsonObject.addProperty("address", poiInfo.address);
                            jsonObject.addProperty("latitude", poiInfo.location.latitude);
                            jsonObject.addProperty("longitude", poiInfo.location.longitude);

                            poiAddrInfoArrayList.add(jsonObject);
                        }
                        // Compares the list size, which includes earlier pages, with this
                        // response's skipped count; e.g. a first page of 3 entries all lacking a
                        // location leaves size 0 against count 3 and shows the no-location toast.
                        if (poiAddrInfoArrayList.size() <= noLocationCount) {
                            Toast.makeText(SearchLocationActivity.this, getResources().getString(R.string.no_more_location), Toast.LENGTH_SHORT).show();
                        }
                    }
                    searchLocationAdapter.notifyDataSetChanged();
                    searchLocationListView.onRefreshComplete();
                }

                @Override
                public void onGetPoiDetailResult(PoiDetailResult result) {
                }

                @Override
                public void onGetPoiDetailResult(PoiDetailSearchResult result) {
                }

                @Override
                public void onGetPoiIndoorResult(PoiIndoorResult result) {
                }
            });

            suggestionSearch.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {
                @Override
                public void onGetSuggestionResult(SuggestionResult result) {
                    // onTextChanged resets page to 0 before requesting suggestions, so each
                    // suggestion response normally replaces the list.
                    if (page == 0)
                        poiAddrInfoArrayList.clear();

                    if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                        Toast.makeText(SearchLocationActivity.this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                    } else {
                        List<SuggestionResult.SuggestionInfo> suggestionInfos = result.getAllSuggestions();
                        for (int i = 0; i < suggestionInfos.size(); i++) {
                            SuggestionResult.SuggestionInfo suggestionInfo = suggestionInfos.get(i);
                            if (suggestionInfo.city == null || suggestionInfo.pt == null || suggestionInfo.city.isEmpty()) {
                                continue;
                            }
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("distance", getDistance(gpsInfo, suggestionInfo.pt));
                            jsonObject.addProperty("name", suggestionInfo.key);
                            jsonObject.addProperty("cityName", suggestionInfo.city);
                            // The shown address is city and district joined with no separator.
                            jsonObject.addProperty("address", suggestionInfo.city + suggestionInfo.district);
                            jsonObject.addProperty("latitude", suggestionInfo.pt.latitude);
                            jsonObject.addProperty("longitude", suggestionInfo.pt.longitude);

                            poiAddrInfoArrayList.add(jsonObject);
                        }
                    }
                    searchLocationAdapter.notifyDataSetChanged();
                    searchLocationListView.onRefreshComplete();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Same formula and formatting as the Baidu overload, taking a Google Maps LatLng instead.
     */
    public String getDistance(double[] sl, LatLng el) {
        double EARTH_RADIUS = 6371;
        double lon1 = sl[0] * (Math.PI / 180);
        double lon2 = el.longitude * (Math.PI / 180);
        double lat1 = sl[1] * (Math.PI / 180);
        double lat2 = el.latitude * (Math.PI / 180);

        double a = Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lon2 - lon1);

        double distance = EARTH_RADIUS * Math.acos(Math.min(1.0, a));

        if (distance < 1) {
            return new BigDecimal(distance * 1000).setScale(0, BigDecimal.ROUND_HALF_UP) + " m";
        } else {
            return new BigDecimal(distance).setScale(2, BigDecimal.ROUND_HALF_UP) + " km";
        }
    }

    /**
     * Runs a Baidu POI search for addr in cityName at the current page, 20 per page, puts addr
     * into the text field, records it in the saved history if new, and switches to the result
     * list. Outside the China edition it does nothing once the input check passes.
     */
    private void getLocationList(String addr) {
        if ("".equals(addr) || cityName == null) {
            Toast.makeText(this, getResources().getString(R.string.nearby_search_location_address), Toast.LENGTH_SHORT).show();
        } else if(SystemService.getInstance().isChinaEdition()){
            poiSearch.searchInCity(new PoiCitySearchOption()
                    .cityLimit(false)
                    .city(cityName)
                    .keyword(addr)
                    .pageCapacity(20)
                    .pageNum(page));

            // setText fires the TextWatcher. A non-empty addr gives count > 0, which calls
            // resetParam and requests suggestions, so it runs only when addr differs from the
            // shown text.
            if (!addr.equals(address.getText().toString()))
                address.setText(addr);
            // flag stays 1 only when no stored entry equals the text; the term is then appended
            // and the whole list saved, so each term is kept once.
            int flag = 1;
            for (int i = 0; i < searchHistoryList.size(); i++) {
                if (searchHistoryList.get(i).equals(address.getText().toString())) {
                    flag = 0;
                }
            }

            if (flag != 0) {
                searchHistoryList.add(address.getText().toString());
                SharedPreferencesUtil.putListData("key", searchHistoryList);
            }
            searchLocationListView.setVisibility(View.VISIBLE);
            lsvSearchHistoryListView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Renders searchHistoryList straight from the activity, so any change to that list needs
     * notifyDataSetChanged here. getItem and getItemId return fixed values and are not used for
     * lookups.
     */
    public class SearchHistoryAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public SearchHistoryAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return searchHistoryList.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Rows are recycled: a new row stores its two child views in a ViewHolder tag, and a
         * reused row takes them back from the tag. Click listeners are set again on every bind so
         * they capture the current position.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_search_history_item, null);
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.textview_searchhistory_name);
                holder.deleteIcon = (ImageView) convertView.findViewById(R.id.imageview_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameText.setText(searchHistoryList.get(position));
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Removes the entry at the bound position, redraws, then saves the shortened
                    // list.
                    searchHistoryList.remove(position);
                    searchHistoryAdapter.notifyDataSetChanged();
                    SharedPreferencesUtil.putListData("key", searchHistoryList);
                }

            });
            holder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reruns the POI search with the stored term; getLocationList also copies it
                    // into the text field.
                    getLocationList(searchHistoryList.get(position));
                }
            });
            return convertView;
        }

    }

    /**
     * Holds the name text and delete icon of one recycled history row.
     */
    public final class ViewHolder {
        public TextView nameText;
        public ImageView deleteIcon;
    }
}

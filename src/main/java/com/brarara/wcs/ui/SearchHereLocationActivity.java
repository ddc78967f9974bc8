/*
 * Place search screen that returns a chosen place to its caller. The intent's latitude and
 * longitude become the center for text auto-suggestion requests that are filtered to places.
 * Typing, tapping the search icon or tapping a history entry all go through doSearch. That request
 * finishes asynchronously: results are copied into m_autoSuggests on the UI thread and shown by
 * searchLocationAdapter, and errors appear as a dialog. The history list and the suggestion list
 * switch visibility depending on the text. Search history is kept in searchHistoryList and written
 * to shared preferences under "key" each time it changes.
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
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.google.android.gms.maps.model.LatLngBounds;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.search.AutoSuggest;
import com.here.android.mpa.search.AutoSuggestPlace;
import com.here.android.mpa.search.ErrorCode;
import com.here.android.mpa.search.ResultListener;
import com.here.android.mpa.search.TextAutoSuggestionRequest;
import com.brarara.service.service.LocationService;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.AutoSuggestAdapter;
import com.brarara.wcs.util.SharedPreferencesUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class SearchHereLocationActivity extends AppCompatActivity {
    /**
     * Passed to SharedPreferencesUtil.getInstance as the preferences name. The history entries
     * themselves are stored under the key "key".
     */
    public final static String SEARCH_HISTORY_LIST = "searchhistory";
    @BindView(R.id.editText_address)
    public EditText address ;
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

    private double[] gpsInfo;
    private long cityId;
    /**
     * Non-empty text runs doSearch and shows the suggestion list over the history list. Empty text
     * brings the history list back. Returning false leaves the default SearchView handling in
     * place.
     */
    public class SearchListener implements SearchView.OnQueryTextListener {
        private SearchListener() {}

        @Override
        public boolean onQueryTextChange(String newText) {

            if (!newText.isEmpty()){
                doSearch(newText);
                searchLocationListView.setVisibility(View.VISIBLE);
                lsvSearchHistoryListView.setVisibility(View.INVISIBLE);
            }
            else {
                searchLocationListView.setVisibility(View.GONE);
                lsvSearchHistoryListView.setVisibility(View.VISIBLE);
            }

            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    }
    private SearchListener m_searchListener;
    private ArrayList<AutoSuggest> m_autoSuggests;
    private GeoCoordinate geoCoordinateLatlng;
    private String cityName;
    private LatLngBounds BOUNDS_GREATER_SYDNEY;
    private SuggestionSearch suggestionSearch;
    private List<String> searchHistoryList;
    private SearchHistoryAdapter searchHistoryAdapter;
    private PoiSearch poiSearch;
    /**
     * totalPage, currentPage and page are set back to 0 by resetParam and advanced by the pull-up
     * handler.
     */
    private int totalPage = 0;  //totalPage
    private int currentPage = 0;  //currentPage
    private int page = 0;
    private AutoSuggestAdapter searchLocationAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_location);
        ButterKnife.bind(this);

        getSupportActionBar().hide();
        linearLayoutContainer.setBackgroundColor(getResources().getColor(R.color.ms_actionbar_color));
        SharedPreferencesUtil.getInstance(this,
                SEARCH_HISTORY_LIST);
        // Missing extras default to latitude 0 and longitude 0, which become the search center,
        // and cityId defaults to -1.
        double latitude =getIntent().getDoubleExtra("latitude",0);
        double longitude= getIntent().getDoubleExtra("longitude",0);
        cityId = getIntent().getLongExtra("cityId",-1);
        geoCoordinateLatlng = new GeoCoordinate(latitude, longitude);
        // init must run before the adapters are built, because it creates searchHistoryList and
        // m_autoSuggests, which they read.
        init();
        searchHistoryAdapter = new SearchHistoryAdapter(this);

        // search history header
        View view = LayoutInflater.from(this).inflate(
                R.layout.heard_search_history, null);
        // The header is added before setAdapter. On older Android versions, adding a header after
        // setAdapter throws.
        lsvSearchHistoryListView.addHeaderView(view);


        lsvSearchHistoryListView.setAdapter(searchHistoryAdapter);
        searchHistoryAdapter.notifyDataSetChanged();


        // processSearchResults refills m_autoSuggests and then notifies this adapter.
        searchLocationAdapter = new AutoSuggestAdapter(
                this, android.R.layout.simple_list_item_1, m_autoSuggests,geoCoordinateLatlng);

        searchLocationListView.setAdapter(searchLocationAdapter);
        searchLocationAdapter.notifyDataSetChanged();
        searchLocationListView.onRefreshComplete();

        setOnClickListener();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Takes currLoc[0] as the longitude and currLoc[1] as the latitude, both in degrees. It
     * applies the spherical law of cosines with a 6371 km radius, then formats the result. Below 1
     * km it gives whole metres, otherwise kilometres to two decimals. For example, 0.4567 km gives
     * 456.7 m, which prints as "457 m", and 12.3456 km prints as "12.35 km".
     */
    public String getDistance(double[] currLoc, com.google.android.gms.maps.model.LatLng destination )
    {
        final int R = 6371; // Radius of the earth
        final double degToRad = Math.PI / 180;

        double currLon = currLoc[0] * degToRad;
        double destLon = destination.longitude * degToRad;
        double currLat = currLoc[1] * degToRad;
        double destLat = destination.latitude * degToRad;
        // spherical law of cosines; clamped so rounding cannot push acos out of its domain
        double cosAngle = Math.sin(currLat) * Math.sin(destLat)
                + Math.cos(currLat) * Math.cos(destLat) * Math.cos(destLon - currLon);
        double distance = Math.acos(Math.max(-1.0, Math.min(1.0, cosAngle))) * R;
        BigDecimal bigDecimal;
        String unit = "";

        if (distance<1){
            // new BigDecimal(double) holds the exact binary value, so setScale does the rounding
            // before the value is printed.
            bigDecimal =  new BigDecimal(distance * 1000);
            bigDecimal = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP);
            unit = "m";
        }
        else {
            bigDecimal =  new BigDecimal(distance);
            bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            unit = "km";
        }
        // BigDecimal's string form uses the scale set above: no decimals for metres, two for
        // kilometres.
        return bigDecimal + " "+unit;
    }
    /**
     * Same calculation and formatting as the overload above, taking the other map library's LatLng
     * type as the destination.
     */
    public String getDistance(double[] currLoc, LatLng destination ) {
        final int R = 6371; // Radius of the earth
        final double degToRad = Math.PI / 180;

        double currLon = currLoc[0] * degToRad;
        double destLon = destination.longitude * degToRad;
        double currLat = currLoc[1] * degToRad;
        double destLat = destination.latitude * degToRad;
        // spherical law of cosines; clamped so rounding cannot push acos out of its domain
        double cosAngle = Math.sin(currLat) * Math.sin(destLat)
                + Math.cos(currLat) * Math.cos(destLat) * Math.cos(destLon - currLon);
        double distance = Math.acos(Math.max(-1.0, Math.min(1.0, cosAngle))) * R;
        BigDecimal bigDecimal;
        String unit = "";
        if (distance < 1) {
            bigDecimal = new BigDecimal(distance * 1000);
            bigDecimal = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP);
            unit = "m";
        } else {
            bigDecimal = new BigDecimal(distance);
            bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            unit = "km";
        }
        return bigDecimal + " " + unit;
    }

    /**
     * Only the exact empty string is rejected with a toast, so whitespace-only text is still sent.
     * The request runs asynchronously. Success goes to processSearchResults and any other
     * ErrorCode goes to handleError, and both switch to the UI thread.
     */
    private void doSearch(String query) {
        if("".equals(query)){
            Toast.makeText(SearchHereLocationActivity.this,
                    getResources().getString(R.string.nearby_search_location_address),Toast.LENGTH_SHORT).show();
            return;
        }
        final TextAutoSuggestionRequest request = new TextAutoSuggestionRequest(query);
        // Set the location context to the given coordinate
        request.setSearchCenter(geoCoordinateLatlng);
        applyResultFiltersToRequest(request);

        request.execute(new ResultListener<List<AutoSuggest>>() {
            @Override
            public void onCompleted(List<AutoSuggest> data, ErrorCode error) {
                if (error == ErrorCode.NONE) {
                    processSearchResults(data);
                } else {
                    handleError(error);
                }
            }
        });
    }
    /**
     * Restricts the request to PLACE suggestions. The setOnItemClickListener handler depends on
     * this, because it casts each clicked row to AutoSuggestPlace.
     */
    private void applyResultFiltersToRequest(TextAutoSuggestionRequest request) {
        // Example of using collection filters by type
        // Step 1. define filter values


        List<TextAutoSuggestionRequest.AutoSuggestFilterType> filters =
                new ArrayList<>(TextAutoSuggestionRequest.AutoSuggestFilterType.values().length);

        // Step 2. Add filters
        filters.add(TextAutoSuggestionRequest.AutoSuggestFilterType.PLACE);

        //apply to request
        if (!filters.isEmpty()) {
            // EnumSet.copyOf throws IllegalArgumentException for an empty plain collection, which
            // is why the isEmpty check comes first.
            request.setFilters(EnumSet.copyOf(filters));
        }

    }

    /**
     * Replaces the previous results instead of appending. The change to the adapter's backing list
     * and the notify both run on the UI thread.
     */
    private void processSearchResults(final List<AutoSuggest> results) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_autoSuggests.clear();
                m_autoSuggests.addAll(results);
                searchLocationAdapter.notifyDataSetChanged();
            }
        });

    }


    private void handleError(final ErrorCode error) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the error enum's name in an alert-style dialog.
                showMessage("Error", "Error description: " + error.name(),
                        true);
            }
        });
    }

    /**
     * Holds a row's views and is attached with setTag, so recycled rows skip the findViewById
     * calls.
     */
    public final class ViewHolder{
        public TextView nameView;
        public ImageView deleteView;
    }
    /**
     * Adapter over searchHistoryList, one row per entry.
     */
    public class SearchHistoryAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        public SearchHistoryAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return searchHistoryList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_search_history_item, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.textview_searchhistory_name);
                holder.deleteView = (ImageView) convertView.findViewById(R.id.imageview_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameView.setText(searchHistoryList.get(position));
            // The listeners are set again on every bind, so each one captures the position the row
            // currently shows. Delete removes that entry, refreshes the list and saves the whole
            // list under "key".
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchHistoryList.remove(position);
                    searchHistoryAdapter.notifyDataSetChanged();
                    SharedPreferencesUtil.putListData("key", searchHistoryList);
                }
            });
            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setText also fires the TextWatcher on address, which switches to the
                    // suggestion list before this search runs.
                    address.setText(searchHistoryList.get(position));
                    doSearch(searchHistoryList.get(position));
                }
            });
            return convertView;
        }
    }

    /**
     * Starts with history visible and the suggestion list hidden, and loads the saved history. The
     * GPS fix and city name come from the LocationService singleton.
     */
    private void init(){
        searchLocationListView.setVisibility(View.GONE);
        lsvSearchHistoryListView.setVisibility(View.VISIBLE);
        m_searchListener = new SearchListener();
        m_autoSuggests = new ArrayList<AutoSuggest>();
        searchHistoryList = new ArrayList<String>();
        searchHistoryList.clear();
        searchHistoryList.addAll(SharedPreferencesUtil.getListData("key", String.class));
        gpsInfo = LocationService.getInstance().getLocation();
        cityName = LocationService.getInstance().getGpsCity().getName();

    }

    /**
     * Called before each new search from the icon or the text field, so the pull-up paging starts
     * from 0 again.
     */
    private void resetParam(){
        // reset paging to default values
        currentPage = 0;
        page = 0;
        totalPage = 0;
    }

    /**
     * set  onclic event
     */
    private void setOnClickListener() {
        // back click event
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchLocationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The cast assumes each row is an AutoSuggestPlace. Name and coordinates are added
                // only for PLACE items, but result code 1 is always set before finishing.
                AutoSuggestPlace item = (AutoSuggestPlace)parent.getItemAtPosition(position);
                Intent intent = new Intent();
                if(item.getType()== AutoSuggest.Type.PLACE){
                    intent.putExtra("name",item.getTitle());
                    intent.putExtra("latitude",item.getPosition().getLatitude());
                    intent.putExtra("longitude",item.getPosition().getLongitude() );

                }
                setResult(1,intent);
                SearchHereLocationActivity.this.finish();

            }
        });

        //refresh listiew
        searchLocationListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            // Pull-down only shows a toast and ends the refresh indicator.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Toast.makeText(SearchHereLocationActivity.this,
                        getResources().getString(R.string.pull_to_refresh_pullup_label),Toast.LENGTH_SHORT).show();
                searchLocationListView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Toast.makeText(SearchHereLocationActivity.this,
                        getResources().getString(R.string.pull_to_refresh_pullup_label),Toast.LENGTH_SHORT).show();

                // With the counters reset to 0, the first pull-up sets currentPage and page to 1
                // and repeats the search with the current text. Otherwise it shows the
                // no-more-data toast.
                if (totalPage <= page) {
                    // get next page
                    currentPage++;
                    page = currentPage;
                    doSearch(address.getText().toString());
                } else {
                    Toast.makeText(SearchHereLocationActivity.this,
                            getResources().getString(R.string.no_more_data),Toast.LENGTH_SHORT).show();

                }
                // The indicator is ended in both branches so the list does not stay in its
                // refreshing state.
                searchLocationListView.onRefreshComplete();

            }
        });


        // Adds the text to history only if it is non-empty and no entry matches it exactly, then
        // saves the history and searches. With history ["cafe"], typing "cafe" adds nothing, but
        // "Cafe" is added because the match is case-sensitive.
        imageSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetParam();
                boolean flag = true;
                for (int i = 0; i < searchHistoryList.size(); i++) {
                    if (searchHistoryList.get(i).equals(address.getText().toString())) {
                        flag = false;
                    }
                }
                if (flag&&!"".equals(address.getText().toString())) {
                    searchHistoryList.add(address.getText().toString());
                    SharedPreferencesUtil.putListData("key", searchHistoryList);//SharedPreferences store History Search Data

                }
                doSearch(address.getText().toString());


            }
        });

        address.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters inserted by this edit, so deletions show
                // history even when some text remains. For example, deleting one letter from
                // "cafe" gives count 0 and shows the history list while "caf" stays in the field.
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

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // History is shown before each change, then onTextChanged decides which list stays
                // visible.
                lsvSearchHistoryListView.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }
    /**
     * Searches with the current text if it is non-empty, otherwise shows a prompt toast.
     */
    private void getSuggestionList(){
        String keyword = "";
        if (!"".equals(address.getText().toString())) {
            keyword += address.getText().toString();
            doSearch(keyword);
        }else{
            Toast.makeText(SearchHereLocationActivity.this,
                    getResources().getString(R.string.nearby_search_location_address),Toast.LENGTH_SHORT).show();


        }
    }

    private void refreshSearchLocation(){
        searchLocationAdapter.notifyDataSetChanged();
        searchLocationListView.onRefreshComplete();
    }

    private void showMessage(String title, String text, boolean failure) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(text);
        if (failure)
            builder.setIcon(android.R.drawable.ic_dialog_alert);
        else
            builder.setIcon(android.R.drawable.ic_dialog_info);
        // A null listener means OK simply dismisses the dialog.
        builder.setNeutralButton("OK", null);
        builder.create().show();
    }
}

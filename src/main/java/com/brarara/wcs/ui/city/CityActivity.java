/*
 * Lets the user pick a city from three sources: a sticky-header list of all cities sorted with
 * PinyinComparator, a header row holding the GPS-located city and a grid of hot cities, and a
 * search box whose results list replaces the full list while it has focus. On creation it shows a
 * progress HUD and calls SystemService.initCities; only when that succeeds are listeners attached
 * and the full list, hot cities and title loaded, while a GPS fix is requested at once if
 * fine-location permission is already held. The lists sortedCities, hotCities and searchCities are
 * created once and shared with their adapters, so they are refilled in place and followed by
 * notifyDataSetChanged. Every pick goes through selectCity, which stores the choice, may show a
 * confirmation dialog, closes with RESULT_OK and reports the choice to UserService.
 */
package com.brarara.wcs.ui.city;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.brarara.android.location.config.LocationAccuracy;
import com.brarara.android.location.config.LocationParams;
import com.brarara.common.resource.ResourceReader;
import com.brarara.service.entity.City;
import com.brarara.service.service.AdminService;
import com.brarara.service.service.BaseLocationService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.UserService;
import com.brarara.service.utils.SpUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.CityGroupAdapter;
import com.brarara.wcs.adapter.holder.HotCityViewHolder;
import com.brarara.wcs.adapter.holder.SearchCityViewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.common.dialog.CheckCityOnStartDialog;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.widget.SideBar;
import com.brarara.wcs.util.PinyinComparator;
import com.brarara.wcs.util.WcsDateFormat;
import com.brarara.wcs.util.system.ActivityUtility;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import uk.co.ribot.easyadapter.EasyAdapter;

@WcsActivityAnnotation(isPrivate = true)
public class CityActivity extends BaseWebViewActivity implements SideBar.OnTouchingLetterChangedListener, EasyPermissions.PermissionCallbacks {
    @BindView(R.id.wrapper_linearlayout)
    public LinearLayout wrapperLinearLayout;
    @BindView(R.id.search_edittext)
    public EditText searchEditText;


    @BindView(R.id.sticky_listview)
    public StickyListHeadersListView stickyListView;

    /**
     * Wraps the same sortedCities instance, so a reload only needs notifyDataSetChanged.
     */
    private CityGroupAdapter cityGroupAdapter;
    /**
     * The text doubles as state for onGpsCityClick: empty means nothing to select, the retry
     * string means a tap requests a new fix. This and the next four views come from the inflated
     * header layout, not the bound content view.
     */
    private TextView gpsCityTextView;

    /**
     * Shown only when location permission is missing; tapping it opens the app settings page.
     */
    private TextView gpsCityTextView1;

    private TextView gpsCityTitleTextView;
    private GridView cityGridView;
    private FrameLayout hotCitiesFrameLayout;


    /**
     * Grid positions index this list directly.
     */
    private List<City> hotCities;

    /**
     * The list header takes position 0 in stickyListView, so list position n maps to index n - 1
     * here.
     */
    private List<City> sortedCities;
    /**
     * Backs searchAdapter; filterCities clears and refills it.
     */
    private List<City> searchCities;
    private EasyAdapter<City> searchAdapter;
    @BindView(R.id.show_textview)
    public TextView showTextView;
    @BindView(R.id.sidebar)
    public SideBar sidebar;


    @BindView(R.id.stickylist_wrapper)
    public FrameLayout stickyListWrapper;
    @BindView(R.id.results_framelayout)
    public FrameLayout resultsFrameLayout;

    @BindView(R.id.result_listview)
    public ListView resultListView;
    @BindView(R.id.empty_textview)
    public TextView emptyTextView;


    /**
     * Posted 1500 ms after each sidebar touch to hide the letter overlay.
     */
    private void hideShowTextView() {
        showTextView.setVisibility(View.GONE);
    }

    private void onHotCityItemClick(AdapterView<?> parent, View convertView, int position, long id) {
        City city = hotCities.get(position);
        selectCity(city);
    }

    private void onSortedCityItemClick(AdapterView<?> parent, View convertView, int position, long id) {
        City city = sortedCities.get(position - 1);
        selectCity(city);
    }

    /**
     * Position 0 is the header with the GPS row and hot grid, so it is ignored; position 3, for
     * example, selects sortedCities index 2.
     */
    private void onStickyItemClick(AdapterView<?> parent, View view, int position, long l) {
        if (position == 0) {
            return;
        }
        City city = sortedCities.get(position - 1);
        selectCity(city);
    }

    private void onSearchResultItemClick(AdapterView<?> parent, View convertView, int position, long id) {
        City city = searchCities.get(position);
        selectCity(city);
    }

    /**
     * The retry text restarts location instead of selecting; otherwise the city stored by
     * LocationService from the last fix is chosen.
     */
    private void onGpsCityClick(View view) {
        String cityName = gpsCityTextView.getText().toString();
        if (StringUtils.isEmpty(cityName)) {
            return;
        }
        if (cityName.equals(getResources().getString(R.string.retry))) {
            getGpsCity();
            return;
        }
        City city = LocationService.getInstance().getGpsCity();
        selectCity(city);
    }

    /**
     * Runs on an empty-text tap and on back while results are shown: hides the keyboard, drops
     * focus and returns to the full list.
     */
    private void onClearSearchClick(View view) {
        ActivityUtility.closeSoftInput(this, searchEditText);
        searchEditText.clearFocus();

        resultsFrameLayout.setVisibility(View.GONE);
        stickyListWrapper.setVisibility(View.VISIBLE);

    }

    /**
     * Gaining focus swaps the results pane in; with a blank keyword it refilters so stale results
     * are cleared and the empty text is blank.
     */
    private void onSearchFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            resultsFrameLayout.setVisibility(View.VISIBLE);
            stickyListWrapper.setVisibility(View.GONE);
            String keyword = searchEditText.getText().toString().trim();
            if (keyword.length() == 0) {
                filterCities(searchEditText.getText().toString());
            }
        } else {
            resultsFrameLayout.setVisibility(View.GONE);
            stickyListWrapper.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the key-down of Enter is consumed; other keys return false so the EditText still
     * handles them.
     */
    private boolean onSearchKey(View view, int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
            filterCities(searchEditText.getText().toString().trim());
            return true;
        }
        return false;
    }

    /**
     * The keyword's content picks the match mode: only ASCII letters gives a case-insensitive
     * English-name prefix match, only characters in the second pattern's range gives a
     * Chinese-name prefix match, and anything else, such as digits, spaces or mixed scripts, gives
     * no results. For example "bei" matches every city whose English name begins with "bei".
     */
    private void filterCities(String keyword) {
        // An empty keyword leaves the empty view blank, so no "not found" message shows before the
        // user types.
        if (keyword.length() > 0)
            emptyTextView.setText(R.string.city_not_found);
        else
            emptyTextView.setText("");
        Pattern p = Pattern.compile("^[A-Za-z]+$");
        Matcher m = p.matcher(keyword);
        searchCities.clear();
        if (m.matches()) {
            searchCities.addAll(getCities(keyword, 1002));
        } else {
            p = Pattern.compile("^[\u4E00-\u9FA5]+$");
            m = p.matcher(keyword);
            if (m.matches()) {
                searchCities.addAll(getCities(keyword, 1001));
            }
        }
        // Required after refilling because the adapter reads searchCities directly.
        searchAdapter.notifyDataSetChanged();
        if (searchCities.size() > 0) {
            emptyTextView.setVisibility(View.GONE);
        } else {
            emptyTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the full list on an IO thread and delivers it on the main thread with a single onNext.
     */
    private void getAllCity() {
        Observable.create((ObservableOnSubscribe<List<City>>) e -> {
            List<City> cities = LocationService.getInstance().getCities();
            e.onNext(cities);
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(this::onAllCityLoadError)
                .subscribe(this::onAllCitiesLoaded);
    }

    // 1002: match by English name, 1001: match by Chinese name
    private List<City> getCities(String name, int type) {
        switch (type) {
            case 1002:
                return getCitiesByEName(name);

            case 1001:
                return getCitiesByName(name);
            default:
                break;
        }
        return null;
    }

    /**
     * Each English name and the keyword are lowercased before the prefix test.
     */
    @SuppressLint("DefaultLocale")
    private List<City> getCitiesByEName(String cityEName) {
        List<City> cities = new ArrayList<City>();
        // Scanning sortedCities keeps the results in pinyin order.
        for (City city : sortedCities) {
            String itemEName = city.getEname().toLowerCase();
            if (itemEName.startsWith(cityEName.toLowerCase())) {
                cities.add(city);
            }
        }
        return cities;
    }

    /**
     * Case-sensitive prefix match on the name, in sorted order; a one-character keyword returns
     * every city whose name starts with that character.
     */
    private List<City> getCitiesByName(String cityName) {

        List<City> cities = new ArrayList<City>();
        for (City city : sortedCities) {
            String itemCityName = city.getName();
            if (itemCityName.startsWith(cityName)) {
                cities.add(city);
            }
        }
        return cities;
    }

    /**
     * Asks for one high-accuracy GPS fix (one update, zero interval) without a city-code lookup.
     */
    private void getGpsCity() {
        LocationParams.Builder builder = new LocationParams.Builder()
                .setAccuracy(LocationAccuracy.HIGH)
                .setGetCityCode(false) // 根据经纬度查询对应城市编码
                .setDistance(100)
                .setLocationType(LocationParams.LocationType.GPS)
                .setInterval(0)
                .setNumUpdate(1);

        LocationService.getInstance().getLocationUpdates(builder.build())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(Throwable::printStackTrace)
                .subscribe(new BaseLocationService.DefaultLocationSubscriber() {
                    @Override
                    public void success(BaseLocationService.LocationInfo location) {
                        // Type -1 marks a failed fix; its message is toasted and the header text
                        // is left as it was.
                        if (location.getType() == -1) {
                            Toast.makeText(CityActivity.this, "" + location.getMsg(), Toast.LENGTH_SHORT).show();
                        } else {
                            String city = location.getCity();
                            // 保存gps定位获得的城市
                            LocationService.getInstance().getGPSCity(city);
                            // An empty city name turns the header into a retry prompt that
                            // onGpsCityClick recognises by its text.
                            if (StringUtils.isEmpty(city)) {
                                gpsCityTitleTextView.setText(R.string.city_not_located);
                                gpsCityTextView.setText(R.string.retry);
                            } else {
                                gpsCityTextView.setText(city);
                                gpsCityTitleTextView.setText(R.string.city_location_gps);
                            }
                        }
                    }
                });
    }

    /**
     * Covers the hot-city area with a progress view; success fills the grid, an error only removes
     * the progress view.
     */
    private void getHotCities() {
        showProgressView(hotCitiesFrameLayout);
        AdminService.getInstance().getHotCitiesV2()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(this::onHotCitiesLoadError)
                .subscribe(this::onHotCitiesLoaded);
    }

    /**
     * Only removes the hot-city progress view; sortedCities stays as it was.
     */
    private void onAllCityLoadError(Throwable error) throws Exception {
        hideProgressView(hotCitiesFrameLayout);
    }

    /**
     * Replaces the contents in place, then sorts so the sticky headers and alphaIndexer see pinyin
     * order; the cast assumes the emitted value is a collection of City.
     */
    private void onAllCitiesLoaded(Object cities) throws Exception {
        sortedCities.clear();
        System.out.println("cities");
        System.out.println(cities);
        sortedCities.addAll((Collection<? extends City>) cities);
        PinyinComparator pinyinComparator = new PinyinComparator();
        Collections.sort(sortedCities, pinyinComparator);
        cityGroupAdapter.notifyDataSetChanged();
    }

    private void onHotCitiesLoadError(Throwable error) throws Exception {
        hideProgressView(hotCitiesFrameLayout);
    }

    /**
     * Sizes the grid to show every hot city without scrolling, three per row: rows = ceil(count /
     * 3) and height = rows × item height + (rows − 1) × spacing; 7 cities give 3 rows, so 3 item
     * heights plus 2 spacings.
     */
    private void renderGridView() {
        int count = hotCities.size();
        int line = count % 3;
        int row = count / 3;
        if (line != 0) {
            row += 1;
        }
        int height = ResourceReader.readDimen(this, R.dimen.city_hot_item_height);
        int vspace = ResourceReader.readDimen(this, R.dimen.city_hot_item__vertical_space);

        height *= row;
        height += (row - 1) * vspace;
        cityGridView.setVerticalSpacing(vspace);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        cityGridView.setLayoutParams(params);
        // This runs after setListener has already run, so the click listener set here replaces the
        // earlier grid listener and grid taps select from hotCities.
        EasyAdapter<City> adapter = new EasyAdapter<>(this, HotCityViewHolder.class, hotCities);
        cityGridView.setAdapter(adapter);
        cityGridView.setOnItemClickListener((parent, convertView, position, id) -> {
            onHotCityItemClick(parent, convertView, position, id);

        });
    }

    /**
     * Request code 123 ties this method to EasyPermissions, which calls it again once the
     * permission is granted; without the permission it asks with the confirmation rationale.
     */
    @AfterPermissionGranted(123)
    private void requirePermissions() {
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION};
        if (EasyPermissions.hasPermissions(this, perms)) {
            getGpsCity();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.confirmation),
                    123, perms);
        }
    }

    /**
     * Appends to the shared list, then removes the progress view and builds the grid from it.
     */
    private void onHotCitiesLoaded(List hotCits) throws Exception {
        hotCities.addAll(hotCits);
        hideProgressView(hotCitiesFrameLayout);
        renderGridView();
    }

    /**
     * When the chosen city's id equals the GPS city's id it is saved and the screen closes; on the
     * first setting ever (firstSetting defaults to true) MainActivity is also opened and the flag
     * cleared. When they differ and WcsDateFormat.isShowDialog() holds, a CheckCityOnStartDialog
     * is shown and the screen stays open; otherwise the city is saved and the screen closes. In
     * every branch updateCityId then reports both ids.
     */
    private void selectCity(City city) {
        City gpsCity = LocationService.getInstance().getGpsCity();
        if (gpsCity.getCityId() == city.getCityId()) {
            // 选择定位城市和GPS定位城市一致,不再提示
            LocationService.getInstance().setSelectedCity(city.getCityId());
            boolean isFirstSetCity = SpUtils.decodeBoolean("firstSetting", true);
            if (isFirstSetCity) {
                ActivityUtility.switchTo(this, MainActivity.class);

                SpUtils.encode("firstSetting", Boolean.FALSE);
            }
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.anim_nothing, R.anim.anim_hide_from_bottom);
        } else if (WcsDateFormat.isShowDialog()) {
            new CheckCityOnStartDialog(this, city, gpsCity, false).show();
        } else {
            LocationService.getInstance().setSelectedCity(city.getCityId());
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.anim_nothing, R.anim.anim_hide_from_bottom);
        }
        updateCityId(city, gpsCity);
    }

    /**
     * Called only from onInitCitiesSuccess, so list taps and search do nothing until initCities
     * succeeds.
     */
    private void setListener() {
        cityGridView.setOnItemClickListener((parent, convertView, position, id) -> {
            onSortedCityItemClick(parent, convertView, position, id);
        });
        stickyListView.setOnItemClickListener((parent, view, i, l) -> {
            onStickyItemClick(parent, view, i, l);
        });
        resultListView.setOnItemClickListener((parent, view, position, id) -> {
            onSearchResultItemClick(parent, view, position, id);
        });


        gpsCityTextView.setOnClickListener(view -> {
            onGpsCityClick(view);
        });
        emptyTextView.setOnClickListener(view -> {
            onClearSearchClick(view);
        });
        // Every edit refilters with the trimmed text; the other two callbacks are left empty.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                filterCities(s.toString().trim());
            }
        });
        searchEditText.setOnFocusChangeListener((v, hasFocus) -> {
            onSearchFocusChange(v, hasFocus);
        });
        searchEditText.setOnKeyListener((v, keyCode, event) -> {
            return onSearchKey(v, keyCode, event);
        });

    }

    /**
     * Falls back to the default city when the selected city's name is empty, then shows the name
     * as the activity title.
     */
    private void setTitle() {
        String cityName;
        City city = LocationService.getInstance().getSelectedCity();
        cityName = city.getName();
        if (StringUtils.isEmpty(cityName)) {
            city = LocationService.getInstance().getDefaultCity();
            cityName = city.getName();
        }
        setTitle(cityName);
    }

    private void onInitCitiesError(Throwable error) throws Exception {
        mKProgressHUD.dismiss();
    }

    /**
     * Latitude and longitude of the GPS city must be numeric strings; Double.parseDouble throws
     * otherwise. The request's error and success are both left unhandled.
     */
    private void updateCityId(City selectedCity, City gpsCity) {
        double latitude = Double.parseDouble(gpsCity.getLatitude());
        double longitude = Double.parseDouble(gpsCity.getLongitude());
        UserService.getInstance().updateCityIdV2(selectedCity.getCityId(), gpsCity.getCityId(), latitude, longitude)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(error -> {

                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject data) {

                    }
                });
    }

    /**
     * Shown while initCities runs and dismissed on its success or error.
     */
    public KProgressHUD mKProgressHUD;

    /**
     * Attaches listeners, starts the full-list and hot-city loads, sets the title, then dismisses
     * the HUD without waiting for those loads.
     */
    private void onInitCitiesSuccess(String result) throws Exception {
        setListener();
        getAllCity();
        getHotCities();
        setTitle();
        mKProgressHUD.dismiss();

    }

    /**
     * Opens this app's system settings page with request code 0, which onActivityResult uses to
     * retry location.
     */
    private void openAppSettings(View view) {
        Intent i = new Intent();
        i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(i, 0);
    }

    /**
     * Shows the touched letter in an overlay for 1500 ms. The locate and hot entries scroll to the
     * top, where the header is; any other letter jumps to the first city whose English name starts
     * with it.
     */
    @Override
    public void onTouchingLetterChanged(String letter) {
        if (StringUtils.isEmpty(letter)) {
            return;
        }
        showTextView.setVisibility(View.VISIBLE);
        showTextView.setText(letter);
        new Handler().postDelayed(() -> hideShowTextView(), 1500);
        if (letter.equals(getResources().getString(R.string.city_locate))) {
            stickyListView.setSelection(0);
        } else if (letter.equals(getResources().getString(R.string.hot))) {
            stickyListView.setSelection(0);
        } else {
            // 该字母首次出现的位置
            int position = alphaIndexer(letter);
            if (position > 0) {
                stickyListView.setSelection(position);
            }

        }
    }

    /**
     * Linear, case-sensitive scan for the first city whose English name starts with s; returns its
     * index in sortedCities, or 0 when none matches or sortedCities is null.
     */
    @SuppressLint("DefaultLocale")
    public int alphaIndexer(String s) {
        int position = 0;
        if (sortedCities != null) {
            for (int i = 0; i < sortedCities.size(); i++) {
                String sortStr = sortedCities.get(i).toString().trim().toLowerCase();
                if (null != sortStr) {
                    if (!"".equals(sortStr)) {
                        if (sortedCities.get(i).getEname().startsWith(s)) {
                            position = i;
                            break;
                        }
                    }
                }
            }
        }
        return position;
    }

    /**
     * Shows the close icon as the up indicator; the home press is handled in
     * onOptionsItemSelected.
     */
    @Override
    public void settingActionBar() {
        super.settingActionBar();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.close);
    }

    /**
     * Request code 0 is the settings page from openAppSettings; on return, location is requested
     * again whether or not permission was granted.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            gpsCityTextView1.setVisibility(View.INVISIBLE);
            getGpsCity();
        }
    }

    /**
     * Back with results showing clicks emptyTextView, which runs onClearSearchClick; otherwise the
     * screen closes with RESULT_OK and the slide-down animation.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (resultsFrameLayout.getVisibility() == View.VISIBLE) {
                emptyTextView.performClick();
            } else {
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.anim_nothing, R.anim.anim_hide_from_bottom);
            }
        }
        return false;
    }

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_city);
        ButterKnife.bind(this);
        LayoutInflater foorInflate = getLayoutInflater();
        // This header, holding the GPS row and hot grid, becomes position 0 of the sticky list
        // once added below.
        View headerView = foorInflate.inflate(R.layout.hot_cities_part_item, null);
        gpsCityTextView = getView(headerView, R.id.gps_city_textview);
        gpsCityTextView1 = getView(headerView, R.id.gps_city_textview1);
        gpsCityTitleTextView = getView(headerView, R.id.gps_city_title_textview);
        cityGridView = getView(headerView, R.id.city_gridview);
        hotCitiesFrameLayout = getView(headerView, R.id.hot_cities_framelayout);
        // The lists are created before the adapters wrap them and must stay the same instances
        // afterwards.
        hotCities = new ArrayList<>();

        sortedCities = new ArrayList<>();
        searchCities = new ArrayList<>();


        searchAdapter = new EasyAdapter<>(this, SearchCityViewHolder.class, searchCities);
        resultListView.setAdapter(searchAdapter);

        sidebar.setOnTouchingLetterChangedListener(this);
        cityGroupAdapter = new CityGroupAdapter(this, sortedCities);

        stickyListView.addHeaderView(headerView);
        stickyListView.setAdapter(cityGroupAdapter);
        stickyListView.setDrawingListUnderStickyHeader(true);
        stickyListView.setAreHeadersSticky(true);
        stickyListView.setFastScrollAlwaysVisible(false);

        // Cancellable, so the user can dismiss it before initCities finishes.
        mKProgressHUD = KProgressHUD.create(this)
                .setSize(150, 150)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getResources().getString(R.string.load_city_list))
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
        // The rest of the setup waits on this result: success runs onInitCitiesSuccess, an error
        // only dismisses the HUD.
        SystemService.getInstance().initCities()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(error -> onInitCitiesError(error))
                .subscribe(result -> onInitCitiesSuccess(result));


        // 检查定位权限
        boolean hasPermission = EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION);
        // With permission, location starts immediately; without it, the prompt view sends the user
        // to settings instead of asking in-app.
        if (hasPermission) {
            gpsCityTextView1.setVisibility(View.INVISIBLE);
            gpsCityTextView.setText(R.string.city_locating);
            getGpsCity();
        } else {
            gpsCityTextView1.setVisibility(View.VISIBLE);
            gpsCityTextView1.setOnClickListener(view -> {
                openAppSettings(view);
            });
        }
    }


    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }

    /**
     * EasyPermissions calls this once the location permission is granted.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        getGpsCity();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Home closes the screen like back, with RESULT_OK and the same animation, and returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.anim_nothing, R.anim.anim_hide_from_bottom);
            return false;
        }
        return super.onOptionsItemSelected(item);
    }
}

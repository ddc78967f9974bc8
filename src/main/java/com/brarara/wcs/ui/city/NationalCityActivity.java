/*
 * Lets the user pick a city from a letter-grouped sticky list, a search box, or a GPS-located
 * entry, then stores the choice and closes. onCreateHandledException binds views and builds the
 * action bar, and init sets up adapters over two lists held in place: sortedCities for the grouped
 * list and searchCities for search results. init also shows a progress HUD while the cities load.
 * Once loading succeeds, listeners are attached and a one-shot location request runs; most of its
 * outcomes end in getAllCity filling the list. Every pick goes through selectCity, which stores
 * the city, may show a confirmation dialog, and reports the chosen and GPS cities to the server.
 */
package com.brarara.wcs.ui.city;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.brarara.android.location.config.LocationAccuracy;
import com.brarara.android.location.config.LocationParams;
import com.brarara.common.JsonUtil;
import com.brarara.service.entity.City;
import com.brarara.service.entity.HereCity;
import com.brarara.service.http.DefaultSubscriber;
import com.brarara.service.service.AdminService;
import com.brarara.service.service.BaseLocationService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.NationalLocationService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.UserService;
import com.brarara.service.utils.SpUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.CityGroupAdapter;
import com.brarara.wcs.adapter.holder.SearchCityViewHolder;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.common.dialog.CheckCityOnStartDialog;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.scanv4.view.SegmentedRadioGroup;
import com.brarara.wcs.ui.widget.SideBar;
import com.brarara.wcs.util.PinyinComparator;
import com.brarara.wcs.util.WcsDateFormat;
import com.brarara.wcs.util.system.ActivityUtility;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import uk.co.ribot.easyadapter.EasyAdapter;

/**
 * Acts as its own listener for the segmented control in the action bar and for the side letter
 * bar.
 */
public class NationalCityActivity extends BaseWebViewActivity implements RadioGroup.OnCheckedChangeListener, SideBar.OnTouchingLetterChangedListener {
    @BindView(R.id.sticky_listview)
    public StickyListHeadersListView stickyListView;
    /**
     * Custom action bar view inflated in initActionBar; which layout is used depends on the
     * edition.
     */
    public View mCustomView;
    @BindView(R.id.search_edittext)
    public EditText searchEditText;
    @BindView(R.id.results_framelayout)
    public FrameLayout resultsFrameLayout;
    @BindView(R.id.stickylist_wrapper)
    public FrameLayout stickyListWrapper;
    @BindView(R.id.show_textview)
    public TextView showTextView;
    @BindView(R.id.result_listview)
    public ListView resultListView;
    @BindView(R.id.empty_textview)
    public TextView emptyTextView;
    @BindView(R.id.sidebar)
    public SideBar sidebar;
    /**
     * Lives inside the action bar's custom view rather than the activity layout, so it is looked
     * up by hand in initActionBar instead of being bound.
     */
    public SegmentedRadioGroup segmentRadioGroup;

    /**
     * Belongs to the header row inflated in init. Its text also serves as state: onGpsCityClick
     * compares it with the retry string to decide whether to locate again or select the GPS city.
     */
    private TextView gpsCityTextView;
    private TextView gpsCityTitleTextView;
    private TextView hotTextView;
    private FrameLayout hotCitiesFrameLayout;
    /**
     * Wraps sortedCities directly, so that list must be changed in place and followed by
     * notifyDataSetChanged, never replaced with a new list.
     */
    private CityGroupAdapter cityGroupAdapter;
    private EasyAdapter<City> searchAdapter;
    /**
     * Shared by the grouped adapter, the name searches and alphaIndexer; its order after the
     * pinyin sort is the order shown on screen.
     */
    private List<City> sortedCities;
    /**
     * Backing list of searchAdapter, cleared and refilled by each filterCities call.
     */
    private List<City> searchCities;

    public LocationService mLocationService;

    /**
     * Shown in init while cities load, and dismissed either on a load error or in
     * onCitiesInitialized.
     */
    public KProgressHUD mKProgressHUD;


    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        // The layout must be set before ButterKnife.bind, and binding must finish before init,
        // because init uses the bound list views.
        setContentView(R.layout.activity_city);
        ButterKnife.bind(this);
        initActionBar();
        mLocationService = LocationService.getInstance();
        init();
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);


        // Both layouts must contain segmentRadioGroup and imageView_clear, since the two lookups
        // below use their results directly.
        if (SystemService.getInstance().isMalaysiaEdition()) {
            mCustomView = getLayoutInflater().inflate(R.layout.city_select, null);
        } else {
            mCustomView = getLayoutInflater().inflate(R.layout.city_select_km, null);
        }
        actionBar.setCustomView(mCustomView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        segmentRadioGroup = (SegmentedRadioGroup) actionBar.getCustomView().findViewById(R.id.segmentRadioGroup);
        segmentRadioGroup.setOnCheckedChangeListener(this);

        // setDisplayOptions replaces the whole option mask, so after this call only the custom
        // view and home flags are set, whatever the earlier individual setters chose.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);

        ImageView imageView_clear = (ImageView) actionBar.getCustomView().findViewById(R.id.imageView_clear);
        // The clear icon closes the screen the same way the back key does.
        imageView_clear.setOnClickListener(this::closeActivity);

    }

    /**
     * Runs a single high-accuracy location request with a 10 s timeout (10 * 1000 ms) and one
     * update. The edition picks the geocoding type and whether a city code is requested. On
     * success it shows a cleaned-up city name and stores a default country code before filling the
     * list.
     */
    private void getGpsCity() {
        int gecodingType;
        boolean getCode;
        if (SystemService.getInstance().isCambodiaEdition()) {
            gecodingType = 2;
            getCode = false;
        } else {
            gecodingType = 1;
            getCode = true;
        }

        LocationParams request = new LocationParams.Builder()
                .setAccuracy(LocationAccuracy.HIGH)
                .setTimeout(10 * 1000)
                .setGecodingType(gecodingType)
                .setGetCityCode(getCode)
                .setDistance(100)
                .setInterval(0)
                .setNumUpdate(1)
                .build();

        // doOnError sends errors to onGpsLocationError, so the city list is still filled when
        // locating fails.
        mLocationService.getLocationUpdates(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(this::onGpsLocationError)
                .subscribe(new BaseLocationService.DefaultLocationSubscriber() {
                    @Override
                    public void success(BaseLocationService.LocationInfo locationInfo) {
                        // A type of -1 marks a failed fix; the else branch fills the full list and
                        // shows the service's message.
                        if (locationInfo.getType() != -1) {

                            String gps = locationInfo.getCity();

                            // In the Cambodia edition, this lookup is replaced by the city
                            // resolved through the HereCity record whenever one is found for the
                            // same name.
                            City gpsCity = mLocationService.getGPSCity(gps);

                            String lang = SystemService.getInstance().getLanguage();


                            String gpsCityName = "";
                            if (SystemService.getInstance().isCambodiaEdition()) {
                                HereCity hereCity = NationalLocationService.getInstance().getCityByCityName(gps);
                                if (null != hereCity) {
                                    gpsCity = NationalLocationService.getInstance().getCity(hereCity.getCityId());
                                }
                                // The name follows the app language. zh uses getName; km uses the
                                // HereCity localized name if it is non-empty, otherwise getEname;
                                // any other language uses getEname.
                                if (lang != null && lang.contains("zh")) {
                                    gpsCityName = gpsCity.getName();
                                } else if (lang != null && lang.contains("km")) {
                                    if (hereCity != null && hereCity.getLocalizedName() != null && !"".equals(hereCity.getLocalizedName())) {
                                        gpsCityName = hereCity.getLocalizedName();
                                    } else {
                                        gpsCityName = gpsCity.getEname();
                                    }
                                } else {
                                    gpsCityName = gpsCity.getEname();
                                }
                            } else {
                                if (lang != null && lang.contains("zh")) {
                                    gpsCityName = gpsCity.getName();
                                } else {
                                    gpsCityName = gpsCity.getEname();
                                }
                            }


                            // An empty name shows the not-located title and the retry text.
                            // onGpsCityClick later uses that retry text to start locating again.
                            if (StringUtils.isEmpty(gpsCityName)) {
                                gpsCityTitleTextView.setText(getResources().getString(R.string.city_not_located));
                                gpsCityTextView.setText(getResources().getString(R.string.retry));
                                getAllCity();
                            } else {
                                // Administrative words are stripped for display. For example,
                                // "Negeri Selangor" becomes "Selangor", "广东省" becomes "广东", and
                                // "Kandal Province" becomes "Kandal " before the trim.
                                if (gpsCityName.contains("Negeri")) {
                                    gpsCityName = gpsCityName.replace("Negeri ", "").replace("Negeri", "");
                                }

                                // Only "联邦" followed by a space is removed; without the space it
                                // stays.
                                if (gpsCityName.contains("联邦")) {
                                    gpsCityName = gpsCityName.replace("联邦 ", "");
                                }

                                if (gpsCityName.contains("州")) {
                                    gpsCityName = gpsCityName.replace("州", "");
                                }


                                gpsCityName = gpsCityName.replace("省", "");
                                gpsCityName = gpsCityName.replace("市", "");
                                gpsCityName = gpsCityName.replace("Province", "");

                                // The trim removes spaces left by the removals, such as the one
                                // before a stripped "Province".
                                gpsCityName = gpsCityName.trim();


                                gpsCityTextView.setText(gpsCityName);
                                gpsCityTitleTextView.setText(getResources().getString(R.string.city_location_gps));

                                // The default country code is stored before the list is filled.
                                // The Cambodia edition uses a fixed constant. Other editions map
                                // the located country name through AdminService and read the
                                // "countryCode" field, and there getAllCity runs only after that
                                // request succeeds.
                                if (SystemService.getInstance().isCambodiaEdition()) {
                                    SpUtils.encode(NationalLocationService.defaultCountryKey, 855);
                                    getAllCity();
                                } else {
                                    AdminService.getInstance()
                                            .getCodeByCountryName(locationInfo.getCountry())
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new DefaultSubscriber() {
                                                @Override
                                                public void success(JsonObject jsonObject) {
                                                    int countryCode = JsonUtil.jsonElementToInteger(jsonObject.get("countryCode"));
                                                    SpUtils.encode(NationalLocationService.defaultCountryKey, countryCode);

                                                    getAllCity();
                                                }
                                            });
                                }


                            }


                        } else {
                            getAllCity();
                            // Concatenating with "" turns the message into a String even when it
                            // is null.
                            Toast.makeText(NationalCityActivity.this, locationInfo.getMsg() + "", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    /**
     * Falls back to the full list. It is hooked in through doOnError, so it runs before the error
     * reaches the subscriber.
     */
    private void onGpsLocationError(Throwable throwable) throws Exception {
        getAllCity();
        throwable.printStackTrace();
    }

    /**
     * Refills the shared list in place with every city, sorts it with PinyinComparator and
     * refreshes the grouped list. It then dismisses the progress dialog opened in
     * onCitiesInitialized.
     */
    private void getAllCity() {
        sortedCities.clear();
        sortedCities.addAll(NationalLocationService.getInstance().getCities());
        PinyinComparator pinyin = new PinyinComparator();
        Collections.sort(sortedCities, pinyin);
        cityGroupAdapter.notifyDataSetChanged();
        dismissDialog();
    }

    /**
     * Same as getAllCity but with only the national cities; the second segment of the action bar
     * control selects it.
     */
    private void getNationalCity() {
        sortedCities.clear();
        sortedCities.addAll(NationalLocationService.getInstance().getNationalCities());
        PinyinComparator pinyin = new PinyinComparator();
        Collections.sort(sortedCities, pinyin);
        cityGroupAdapter.notifyDataSetChanged();
        dismissDialog();
    }

    /**
     * Builds the header row that holds the GPS city and hides its hot-city parts. Wires both
     * adapters to their lists and starts loading cities in the background behind a progress HUD.
     */
    private void init() {
        View hotCitiesPartHeaderView = getLayoutInflater().inflate(R.layout.hot_cities_part_item, null);
        gpsCityTextView = (TextView) getView(hotCitiesPartHeaderView, R.id.gps_city_textview);


        gpsCityTitleTextView = (TextView) getView(hotCitiesPartHeaderView, R.id.gps_city_title_textview);
        getView(hotCitiesPartHeaderView, R.id.text_hot).setVisibility(View.GONE);
        getView(hotCitiesPartHeaderView, R.id.hot_cities_framelayout).setVisibility(View.GONE);


        sortedCities = new ArrayList();
        searchCities = new ArrayList();

        searchAdapter = new EasyAdapter<City>(this, SearchCityViewHolder.class, searchCities);
        resultListView.setAdapter(searchAdapter);
        sidebar.setOnTouchingLetterChangedListener(this);

        cityGroupAdapter = new CityGroupAdapter(this, sortedCities);
        // The header takes list position 0, so every city's list position is one more than its
        // index in sortedCities; onStickyItemClick subtracts that one.
        stickyListView.addHeaderView(hotCitiesPartHeaderView);
        stickyListView.setAdapter(cityGroupAdapter);
        stickyListView.setDrawingListUnderStickyHeader(true);
        stickyListView.setAreHeadersSticky(true);
        stickyListView.setFastScrollAlwaysVisible(false);

        mKProgressHUD = KProgressHUD.create(this)
                .setSize(150, 150)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getResources().getString(R.string.load_city_list))
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show()
        ;

        // initCities runs on the io scheduler and reports on the main thread. Listeners are
        // attached only on success, so taps and typing before that do nothing.
        SystemService.getInstance()

                .initCities()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(this::onLoadCitiesError)

                .subscribe(this::onCitiesInitialized);

    }

    private void onLoadCitiesError(Throwable throwable) throws Exception {
        mKProgressHUD.dismiss();
    }

    /**
     * Opens the progress dialog that getAllCity or getNationalCity later dismisses, attaches the
     * listeners, closes the load HUD, then starts locating. The emitted string is not used.
     */
    private void onCitiesInitialized(String s) throws Exception {
        showProgressDialog();
        setListener();

        mKProgressHUD.dismiss();

        getGpsCity();
    }

    /**
     * Closes with RESULT_OK; the transition is overridden after finish so the screen slides down
     * instead of using the default animation.
     */
    private void closeActivity(View v) {
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.anim_nothing, R.anim.anim_hide_from_bottom);
    }

    /**
     * Only queries made entirely of Latin letters or entirely of common CJK ideographs give
     * results. Mixed text, digits, spaces and an empty query leave the list empty. For example,
     * "kua" is matched by prefix against English names ignoring case, and "吉" is matched by prefix
     * against Chinese names.
     */
    private void filterCities(String search) {
        // The "not found" text is set only for a non-empty query, so an empty query leaves a blank
        // tap area instead.
        if (search.length() > 0) {
            emptyTextView.setText(R.string.city_not_found);
        } else {
            emptyTextView.setText("");
        }
        Matcher characterMatcher = Pattern.compile("^[A-Za-z]+$").matcher(search);
        // searchType stays 0 when neither pattern matches, so getCities is never called in that
        // case.
        int searchType = 0;
        searchCities.clear();
        if (characterMatcher.matches()) {
            searchType = 1002;
            searchCities.addAll(getCities(search, searchType));
        } else {
            Matcher zhMatcher = Pattern.compile("^[\u4e00-\u9fa5]+$").matcher(search);
            if (zhMatcher.matches()) {
                searchType = 1001;
                searchCities.addAll(getCities(search, searchType));
            }
        }

        searchAdapter.notifyDataSetChanged();
        // emptyTextView shows whenever there are no results; setListener also makes it the tap
        // target that closes the results panel.
        if (searchCities.size() > 0) {
            emptyTextView.setVisibility(View.GONE);
        } else {
            emptyTextView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Chooses the matcher by search type: 1001 searches Chinese names and 1002 searches English
     * names.
     */
    private List<City> getCities(String charText, int searchType) {
        switch (searchType) {
            case 1001:
                return getCitiesByName(charText);
            case 1002:
                return getCitiesByEName(charText);
            default:
                return null;
        }
    }

    /**
     * Case-sensitive prefix match on getName. Results keep the pinyin order because it scans
     * sortedCities.
     */
    private List<City> getCitiesByName(String search) {
        List<City> cities = new ArrayList<>();
        for (City city : sortedCities) {
            if (city.getName().startsWith(search))
                cities.add(city);
        }
        return cities;
    }

    /**
     * Lowercases both sides with the default locale, which the lint suppression allows, so "KUA"
     * and "kua" match the same cities.
     */
    @SuppressLint("DefaultLocale")
    private List<City> getCitiesByEName(String search) {
        List<City> cities = new ArrayList<>();
        for (City city : sortedCities) {
            if (city.getEname().toLowerCase().startsWith(search.toLowerCase()))
                cities.add(city);
        }
        return cities;
    }

    /**
     * Wires every user interaction; it is called once, after the city data has loaded.
     */
    private void setListener() {
        stickyListView.setOnItemClickListener((parent, view, position, id) ->
                onStickyItemClick(parent, view, position, id));
        resultListView.setOnItemClickListener((parent, view, position, id) ->
                onSearchResultClick(parent, view, position, id));
        gpsCityTextView.setOnClickListener(this::onGpsCityClick);

        emptyTextView.setOnClickListener(this::hideSearchResults);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters on each edit using the trimmed text, so leading or trailing spaces don't
                // stop a match.
                filterCities(s.toString().trim());
            }
        });

        // Focus swaps the results panel and the grouped list. Focusing with an empty query runs
        // filterCities("") to clear old results and blank the message.
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    resultsFrameLayout.setVisibility(View.VISIBLE);
                    stickyListWrapper.setVisibility(View.GONE);
                    if (searchEditText.getText().toString().trim().length() == 0) {
                        filterCities(searchEditText.getText().toString());
                    }
                } else {
                    resultsFrameLayout.setVisibility(View.GONE);
                    stickyListWrapper.setVisibility(View.VISIBLE);
                }
            }
        });

        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter refilters and is consumed; other keys pass
                // through.
                if (KeyEvent.KEYCODE_ENTER == keyCode
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    filterCities(searchEditText.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Hides the letter overlay; it is posted with a delay from onTouchingLetterChanged.
     */
    private void hideShowTextView() {
        showTextView.setVisibility(View.GONE);
    }

    /**
     * Closes the keyboard and clears focus before swapping panels, so the focus listener does not
     * reopen the results. The back key also reaches this method through
     * emptyTextView.performClick.
     */
    private void hideSearchResults(View view) {
        ActivityUtility.closeSoftInput(this, searchEditText);
        searchEditText.clearFocus();

        resultsFrameLayout.setVisibility(View.GONE);
        stickyListWrapper.setVisibility(View.VISIBLE);
    }

    private void onStickyItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position 0 is the GPS city header view
        if (position == 0) {
            return;
        }
        // Subtracts the header row's offset to turn the list position into a sortedCities index.
        City city = sortedCities.get(position - 1);
        selectCity(city);
    }

    /**
     * If the city's id matches the GPS city, the choice is stored. On the first run, tracked by
     * "firstSetting" which defaults to true, it also opens MainActivity once and clears the flag,
     * then closes. For a different city, when WcsDateFormat.isShowDialog() is true a confirmation
     * dialog opens and the screen stays; otherwise the choice is stored and the screen closes.
     */
    private void selectCity(City city) {
        City gpsCity = mLocationService.getGpsCity();
        if (gpsCity.getCityId() == city.getCityId()) {
            mLocationService.setSelectedCity(city.getCityId());
            if (SpUtils.decodeBoolean("firstSetting", true)) {
                ActivityUtility.switchTo(this, MainActivity.class);
                SpUtils.encode("firstSetting", Boolean.FALSE);
            }
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.anim_nothing, R.anim.anim_hide_from_bottom);
        } else {
            if (WcsDateFormat.isShowDialog()) {
                new CheckCityOnStartDialog(NationalCityActivity.this, city, gpsCity, false).show();
            } else {
                LocationService.getInstance().setSelectedCity(city.getCityId());
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.anim_nothing, R.anim.anim_hide_from_bottom);
            }
        }

        // Runs in every branch, including when the dialog is still open.
        updateCityId(city, gpsCity);
    }

    /**
     * Sends the chosen city id together with the GPS city's id and coordinates. The coordinates
     * are stored as strings and must parse as doubles, since Double.parseDouble throws otherwise.
     * The doOnError hook does nothing and the success result is not used.
     */
    private void updateCityId(City city, City gpsCity) {
        double latitude = Double.parseDouble(gpsCity.getLatitude());
        double longitude = Double.parseDouble(gpsCity.getLongitude());
        UserService.getInstance()
                .updateCityIdV2(city.getCityId(), gpsCity.getCityId(), latitude, longitude)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject jsonObject) {
                    }
                });
    }

    private void onSearchResultClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The results list has no header, so the position indexes searchCities directly.
        City city = searchCities.get(position);
        selectCity(city);
    }

    /**
     * Acts on the GPS row's current text. Empty means no name is shown yet, so the tap does
     * nothing; the retry string means locating is run again; any other text selects the located
     * city.
     */
    private void onGpsCityClick(View view) {
        String gpsCityString = gpsCityTextView.getText().toString();
        if (StringUtils.isEmpty(gpsCityString)) {

        } else if (gpsCityString.equals(getResources().getString(R.string.retry))) {
            getGpsCity();
        } else {
            City gpsCity = mLocationService.getGpsCity();
            selectCity(gpsCity);
        }
    }

    /**
     * Returns the index of the first city whose English name starts with the letter
     * (case-sensitive), or 0 when none does. For example, with [Alor Setar, Bintulu, …] and "B" it
     * returns 1. The lowercased toString value is only checked for being non-empty.
     */
    @SuppressLint("DefaultLocale")
    public int alphaIndexer(String currentLetter) {
        int indexOf = 0;
        if (sortedCities != null) {
            for (int i = 0; i < sortedCities.size(); i++) {
                String sortString = sortedCities.get(i).toString().trim().toLowerCase();
                if (sortString != null && !"".equals(sortString) && sortedCities.get(i).getEname().startsWith(currentLetter)) {
                    indexOf = i;
                    break;
                }
            }
        }
        return indexOf;
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        if (!StringUtils.isEmpty(s)) {
            showTextView.setVisibility(View.VISIBLE);
            showTextView.setText(s);
            // Each touch posts its own hide after 1500 ms, so the overlay disappears 1.5 s after a
            // touch.
            new Handler().postDelayed(
                    () -> hideShowTextView(), 1500);
            // The locate and hot labels both jump to position 0, the header row.
            if (s.equals(getResources().getString(R.string.city_locate))) {
                stickyListView.setSelection(0);
            } else if (s.equals(getResources().getString(R.string.hot))) {
                stickyListView.setSelection(0);
            } else {
                int position = alphaIndexer(s);
                // A result of 0 leaves the selection unchanged; it covers both a match on the
                // first city and no match at all.
                if (position > 0) {
                    stickyListView.setSelection(position);
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Highlights the checked segment's text in the edition's action bar color and turns the
        // other white. Button one shows all cities and button two the national cities. Children 0
        // and 1 of the group must be RadioButtons.
        if (radioGroup == segmentRadioGroup) {
            if (SystemService.getInstance().isMalaysiaEdition()) {
                if (checkedId == R.id.button_one) {
                    ((RadioButton) radioGroup.getChildAt(0)).setTextColor(getResources().getColor(R.color.ms_actionbar_color));
                    ((RadioButton) radioGroup.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
                    getAllCity();
                } else if (checkedId == R.id.button_two) {
                    ((RadioButton) radioGroup.getChildAt(1)).setTextColor(getResources().getColor(R.color.ms_actionbar_color));
                    ((RadioButton) radioGroup.getChildAt(0)).setTextColor(getResources().getColor(R.color.white));
                    getNationalCity();
                }
            } else {
                if (checkedId == R.id.button_one) {
                    ((RadioButton) radioGroup.getChildAt(0)).setTextColor(getResources().getColor(R.color.km_actionbar_color));
                    ((RadioButton) radioGroup.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
                    getAllCity();
                } else if (checkedId == R.id.button_two) {
                    ((RadioButton) radioGroup.getChildAt(1)).setTextColor(getResources().getColor(R.color.km_actionbar_color));
                    ((RadioButton) radioGroup.getChildAt(0)).setTextColor(getResources().getColor(R.color.white));
                    getNationalCity();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home closes the screen like the back key, but returns false after handling it.
        if (id == android.R.id.home) {
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.anim_nothing, R.anim.anim_hide_from_bottom);
            return false;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Acts on key-up. If search results are showing, it closes them through emptyTextView's
        // click listener; otherwise it closes the screen. It returns false for every key.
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

}

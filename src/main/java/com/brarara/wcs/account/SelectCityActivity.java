/*
 * Lets the user pick a city from a list read from the local city database and sorted with
 * pinyinComparator. A side bar of letters jumps the list to the first city of a section, and a
 * search box narrows the list as its text changes. Tapping a city saves it as the selected city in
 * default shared preferences and posts it to the server if the user is logged in. It then returns
 * the name to the caller and closes the screen. The cities field holds the full list that
 * filtering reads, while the adapter shows the list that filterCities last handed it.
 */
package com.brarara.wcs.account;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brarara.wcs.R;
import com.brarara.wcs.actions.CancelAction;
import com.brarara.wcs.base.BaseActivity;
import com.brarara.wcs.common.LabaConstants;
import com.brarara.wcs.customize.SearchCityEditText;
import com.brarara.wcs.ui.widget.SideBar;
import com.brarara.wcs.entity.City;
import com.brarara.wcs.entity.LabawcsApp;
import com.brarara.wcs.http.AsyncHttpResponseHandlerNoDialogWrapper;
import com.brarara.wcs.http.HttpUtil;
import com.brarara.wcs.sqlite.CityDataSource;
import com.brarara.wcs.util.AndroidUtil;
import com.brarara.wcs.util.CharacterParser;
import com.brarara.wcs.util.PinyinComparator;
import com.brarara.wcs.util.adapter.SortAdapter;
import com.loopj.android.http.RequestParams;
import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SelectCityActivity extends BaseActivity {

    private ListView cityListView;
    private SearchCityEditText filterEdit;
	public static String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U","V", "W", "X", "Y", "Z", "#" };
    private PinyinComparator pinyinComparator;
    private SideBar sideBar;
    private TextView dialogText;
    private SortAdapter adapter;
    private CharacterParser characterParser;
    private List<City> cities;
    
    private View loaderWheel;

    private TextView selectedCityText;
    private ImageView selectedCityImage;
    /**
     * Set from the "is_from_home_page" extra; when true, choosing a city also stores
     * NEED_RELOAD_HOME_PAGE.
     */
    private boolean isFromHomePage = false;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_city_select);	
        
        ActionBar actionBar = ( ActionBar ) findViewById(R.id.selectCity_actionbar);
        actionBar.setHomeAction(new CancelAction(this));
        
        loaderWheel = findViewById(R.id.loader_wheel);
        loaderWheel.setVisibility(View.GONE);

        isFromHomePage = getIntent().getBooleanExtra("is_from_home_page", false);
        selectedCityText = (TextView) findViewById(R.id.selectedCity);
        City gpsCity = AndroidUtil.getGpsCity(this);
        // getName is called on the GPS city directly, so a GPS city must already be stored when
        // this screen opens.
        selectedCityText.setText(gpsCity.getName());
        initViews();
    }

    private void initViews() {
        //实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialogText = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialogText);
        selectedCityImage = (ImageView) findViewById(R.id.citySelectedImage);
        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    cityListView.setSelection(position);
                }

            }
        });

        cityListView = (ListView) findViewById(R.id.country_lvcountry);

        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                City city = (City) adapter.getItem(position);
                // Committed before the screen closes, so selectCityId and selectCityName already
                // hold the new city.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SelectCityActivity.this).edit();
                editor.putLong("selectCityId", city.getCityId());
                editor.putString("selectCityName", city.getName());
                editor.putBoolean("isHomePageNeedRefresh", true);
                editor.putBoolean("seitchCityAlert", true);
                if (isFromHomePage) {
                    editor.putBoolean(LabaConstants.NEED_RELOAD_HOME_PAGE, true);
                }
                editor.commit();
                boolean isLogin = AndroidUtil.isLogin(SelectCityActivity.this);
                
                // Only a logged-in user's choice is posted to updateCityId, and the success
                // handler does nothing with the response.
                if(isLogin){
                	String url = ((LabawcsApp) getApplication()).getHttpUrl("1/customers/updateCityId");
                	RequestParams requestParams = new RequestParams();
                	requestParams.put("cityId", city.getCityId());
                	HttpUtil.postWithHeaders(url, requestParams, getApplication(),
                			
                			new AsyncHttpResponseHandlerNoDialogWrapper(SelectCityActivity.this) {
                		@Override
                		public void onSuccessHandledException(String responseBody) {
                			// do nothing
                		}
                	});
                }
                
                
                // The caller receives the chosen name under the "cityName" extra with RESULT_OK.
                Intent intent = new Intent();
                intent.putExtra("cityName", city.getName());
                setResult(RESULT_OK, intent);
                adapter.notifyDataSetChanged();
                SelectCityActivity.this.finish();
                // finish only schedules the close, so this location request still starts after it.
                AndroidUtil.requestLocationByBaiduMap(SelectCityActivity.this);
            }
        });

        // Must run before the sort below, which would otherwise act on a null list.
        loadCities();

        //根据a-z进行排序源数据
        Collections.sort(cities, pinyinComparator);
        adapter = new SortAdapter(this, cities);
        cityListView.setAdapter(adapter);


        filterEdit = (SearchCityEditText) findViewById(R.id.filter_edit);

        //根据输入框输入值的改变来过滤搜索
        filterEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterCities(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text is filtered here as well as in onTextChanged.
                if (!s.toString().equals("")) {
                    filterCities(s.toString());
                }
            }
        });

    }

    private void loadCities(){
        // Opens the city database for one read and closes it. Each call replaces cities with a
        // fresh list that is not yet sorted.
        CityDataSource cityDataSource = new CityDataSource(SelectCityActivity.this);
        cityDataSource.open();
        cities = cityDataSource.getAllCities();
        cityDataSource.close();
    }

    private void filterCities(String filterStr){
        List<City> filterDateList = new ArrayList<City>();
        // Empty input reloads every city from the database rather than reusing the current list.
        if (TextUtils.isEmpty(filterStr)) {
            loadCities();
            filterDateList = cities;
        } else {
            filterDateList.clear();
            for (City sortModel : cities) {
                // matches() tests the whole input, so this branch applies only when the input is a
                // single ASCII letter: "b" qualifies, "bj" does not.
                Pattern letterPattern = Pattern.compile("[a-zA-Z]");
                Matcher letterMatcher = letterPattern.matcher(filterStr);// 如果筛选的是字母则按照名称中全拼音的第一个字母进行匹配
                if (letterMatcher.matches()) {
                    String ename = sortModel.getName();
                    AndroidUtil.debug("ename:", ename);
                    // With input "b", a city is kept if its name contains "b" or its getSelling
                    // form starts with "b"; only the second test lowercases the input.
                    if (ename.indexOf(filterStr.toString()) != -1
                            || characterParser.getSelling(ename).startsWith(
                            filterStr.toLowerCase())) {
                        filterDateList.add(sortModel);
                    }
                }
                // 如果筛选的是中文则按照名称中中文名的进行匹配
                Pattern chinesePattern = Pattern.compile("[\u4e00-\u9fa5]");
                Matcher chineseMatcher = chinesePattern.matcher(filterStr);
                if (chineseMatcher.matches()) {
                    String name = sortModel.getName();
                    // Both tests are true exactly when the name contains the input character.
                    if (name.indexOf(filterStr) >= 0
                            || name.contains(filterStr)) {
                        filterDateList.add(sortModel);
                    }
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList);
    }

}

/*
 * Runs the task list on the home screen. It builds a pull-to-refresh list, two filter bars and a
 * no-network panel, then posts task searches and fills the list from the replies. The nearby bar
 * has distance and sort menus; the anywhere bar has a sort menu. Search state (start position,
 * location type, distance, sort type) lives on the shared application object. Menus, refresh
 * gestures and doNearbySearch/doAnywhereSearch write that state, and doSearchWork reads it through
 * buildSearchParams. Each request carries a flag that MainAsyncHttpResponseHandler uses to choose
 * whether to clear the list, hide the loader wheel or end the refresh gesture.
 */
package com.brarara.wcs.util.home;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.DetailActivity;
import com.brarara.wcs.HomeActivity;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseView;
import com.brarara.wcs.common.LabaConstants;
import com.brarara.wcs.entity.City;
import com.brarara.wcs.entity.LabawcsApp;
import com.brarara.wcs.entity.MenuMode;
import com.brarara.wcs.fragment.HomeFragment;
import com.brarara.wcs.http.AsyncHttpResponseHandlerNoDialogWrapper;
import com.brarara.wcs.http.HttpUtil;
import com.brarara.wcs.menu.ExpandTabView;
import com.brarara.wcs.menu.PopupWindowMenu;
import com.brarara.wcs.util.AndroidUtil;
import com.brarara.wcs.util.NetUtil;
import com.brarara.common.SharedPrefsUtils;
import com.brarara.wcs.util.adapter.TaskAdapter;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;

public class HomeTasksUtil extends BaseHomeUtil {
	private static final String logTag = HomeTasksUtil.class.getSimpleName();

	private HomeActivity activity;
	private HomeFragment fragment;
	/**
	 * Holds the shared task list and all search state (start position, location type, distance,
	 * sort type, totals) that the menus, refresh methods and response handler read and write.
	 */
	private LabawcsApp app;
	private BaseView baseView;
	private View contentView;

	/**
	 * Set once init has run; doNearbySearch and doAnywhereSearch check it to choose between a full
	 * init (views plus first load) and a plain filter search.
	 */
	private boolean initialized;

	// initialized after the view is created
	PullToRefreshListView pullToRefreshListView;
	private TaskAdapter taskAdapter;	
	private ViewStub wifiOffStub;
	private View wifiOffView;
		
	private ExpandTabView nearbyFilterView;
	private ArrayList<View> nearbyTabViews;
	private ArrayList<String> nearbyTabTitles;
	
	private ExpandTabView anywhereFilterView;
	private ArrayList<View> anywhereTabViews;
	private ArrayList<String> anywhereTabTitles;
		
	private PopupWindowMenu distanceMenu;
	private PopupWindowMenu sortMenu;
	private PopupWindowMenu anywhereSortMenu;
	
	public HomeTasksUtil(HomeActivity activity, HomeFragment fragment, BaseView baseView){
		this.activity = activity;
		this.fragment = fragment;
		this.baseView = baseView;
		
		initialized = false;

		app = (LabawcsApp) activity.getApplication();
		// The first load starts from no rows, so nothing from earlier use of the application's
		// list is added to.
		app.getTaskList().clear();
	}
	
	/**
	 * initViews must run first, because the reply to loadInitialData uses taskAdapter and the list
	 * view that initViews creates.
	 */
	public void init(){
		initViews();
		
		loadInitialData();
		
		initialized = true;
	}
	
	private void initViews(){
		
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.tasks_content_view, null);
		
		baseView.addViewToContentLayout(contentView);

		// assign the view
		pullToRefreshListView = (PullToRefreshListView) contentView.findViewById(R.id.tasksRefreshableView);

		// The adapter is given the application's task list, the same list the response handler
		// clears and the item click listener reads by index.
		taskAdapter = new TaskAdapter(activity, app.getTaskList());

		pullToRefreshListView.getRefreshableView().setOnItemClickListener(itemClickListener);
		pullToRefreshListView.getRefreshableView().setAdapter(taskAdapter);
		
		// Set a listener to be invoked when the list should be refreshed.
		pullToRefreshListView.setOnRefreshListener(refreshListener);
		
		//附近横幅菜单
		nearbyFilterView = (ExpandTabView)contentView.findViewById(R.id.nearby_filter_view);
		nearbyTabViews = new ArrayList<View>();
		nearbyTabTitles = new ArrayList<String>();
		
		//随时随地横幅菜单
		anywhereFilterView = (ExpandTabView)contentView.findViewById(R.id.anywhere_filter_view);
		anywhereTabViews = new ArrayList<View>();
		anywhereTabTitles = new ArrayList<String>();
		
		fragment.registerExpandTab(anywhereFilterView);
		fragment.registerExpandTab(nearbyFilterView);

		distanceMenu = new PopupWindowMenu(activity, R.drawable.choosearea_bg_left);
		String budgetArrays[] = { "500米", "1000米", "2000米", "5000米", "全城"};
		String distanceIds[] = {"0", "1", "2", "3", "4"};
		// Each item's id is its array index as a string, which the select listener parses back
		// into an index into LabaConstants.budgetRangeOptions, so the two arrays must stay in
		// step.
		for (int i = 0; i < budgetArrays.length; i++) {
			MenuMode model = new MenuMode();
			model.setId(distanceIds[i]);
			model.setName(budgetArrays[i]);
			distanceMenu.getAdapter().add(model);
		}
		distanceMenu.setOnSelectListener(new PopupWindowMenu.OnSelectListener() {

			@Override
			public void getValue(MenuMode model) {
				// A search is already running while the loader wheel shows, so the choice is
				// refused with a toast instead of starting a second request.
				if(baseView.isShownLoaderWheel()){
					AndroidUtil.displayToast(activity, "正在加载数据...");
				}else{
					LabawcsApp labaPointApp = (LabawcsApp) activity.getApplication();
					// set range
					if("4".equals(model.getId())){
						labaPointApp.setLocationType(4);
						labaPointApp.setDistance("");
					}else{
						labaPointApp.setLocationType(1);
						labaPointApp.setDistance(LabaConstants.budgetRangeOptions[Integer.parseInt(model.getId())]);
					}
					dofilterSearch();
					
					// The tab bar is updated only on the branch that starts a search, so a refused
					// choice leaves the tab title unchanged.
					nearbyFilterView.onRefresh(nearbyTabViews, distanceMenu, model);
				}
			}
		});

		sortMenu = new PopupWindowMenu(activity, R.drawable.choosearea_bg_right);
		String sortArrays[] = { "默认排序", "时间由近到远", "价格由高到低", "分数由高到低", "距离由近到远" };
		String sortIds[] = {"0", "1", "2", "3", "4"};
		for (int i = 0; i < sortArrays.length; i++) {
			MenuMode model = new MenuMode();
			model.setId(sortIds[i]);
			model.setName(sortArrays[i]);
			sortMenu.getAdapter().add(model);
		}
		sortMenu.setOnSelectListener(new PopupWindowMenu.OnSelectListener() {

			@Override
			public void getValue(MenuMode model) {
				if(baseView.isShownLoaderWheel()){
					AndroidUtil.displayToast(activity, "正在加载数据...");
				}else{
					LabawcsApp labaPointApp = (LabawcsApp) activity.getApplication();
					// set sort type
					labaPointApp.setSortType(LabaConstants.budgetRangeCodes[Integer.parseInt(model.getId())]);
					dofilterSearch();
					
					nearbyFilterView.onRefresh(nearbyTabViews, sortMenu, model);
				}
			}
		});

		//设置初始 附近的默认城市/区域/商圈 和默认排序方式
		City selectedCity = AndroidUtil.getSelectedCity(activity);
		
		// Views and titles are added in pairs: index 0 is the distance menu under the selected
		// city's name and index 1 is the sort menu.
		nearbyTabViews.add(distanceMenu);
		nearbyTabTitles.add(selectedCity.getName());
		nearbyTabViews.add(sortMenu);
		nearbyTabTitles.add("默认排序");
		nearbyFilterView.setValue(nearbyTabTitles, nearbyTabViews);

		anywhereSortMenu = new PopupWindowMenu(activity, R.drawable.choosearea_bg_mid);
		String anyWhereSortArrays[] = { "默认排序", "时间由近到远", "价格由高到低", "分数由高到低" };
		String anyWhereSortIds[] = {"0", "1", "2", "3"};
		for (int i = 0; i < anyWhereSortArrays.length; i++) {
			MenuMode model = new MenuMode();
			model.setId(anyWhereSortIds[i]);
			model.setName(anyWhereSortArrays[i]);
			anywhereSortMenu.getAdapter().add(model);
		}

		anywhereSortMenu.setOnSelectListener(new PopupWindowMenu.OnSelectListener() {

			@Override
			public void getValue(MenuMode model) {
				if(baseView.isShownLoaderWheel()){
					AndroidUtil.displayToast(activity, "正在加载数据...");
				}else{
					LabawcsApp labaPointApp = (LabawcsApp) activity.getApplication();
					// set sort type
					labaPointApp.setSortType(LabaConstants.budgetRangeCodes[Integer.parseInt(model.getId())]);
					dofilterSearch();
					
					anywhereFilterView.onRefresh(anywhereTabViews, anywhereSortMenu, model);
				}
			}
		});

		anywhereTabViews.add(anywhereSortMenu);
		anywhereTabTitles.add("默认排序");
		anywhereFilterView.setValue(anywhereTabTitles, anywhereTabViews);
						
		// The stub is inflated at once so that checkNetworkState, which does nothing while
		// wifiOffView is null, can show or hide the panel.
		wifiOffStub = (ViewStub)contentView.findViewById(R.id.viewstub_wifi_off);
		wifiOffView = wifiOffStub.inflate();
		wifiOffView.findViewById(R.id.img_net).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(!NetUtil.isNetAvailable(activity)){
					AndroidUtil.displayToast(activity, "当前网络不可用");
				}else{
					wifiOffStub.setVisibility(View.GONE);
					mainRefreshableViewDropDownRefresh();
				}
			}
		});
		
		// Runs only after wifiOffView exists, so a missing network is shown as soon as the view is
		// built.
		checkNetworkState();
	}
	
	private void loadInitialData(){
		doSearchWork(0);
	}

	/* (non-Javadoc)
	 * return true if network is available
	 */
	private boolean checkNetworkState(){
		// Stays true while wifiOffView is not yet inflated, as there is no panel to toggle. When
		// offline it also clears the shared task list and ends any running refresh gesture.
		boolean result = true;
		
		if(wifiOffView != null){
			if(!NetUtil.isNetAvailable(activity)){
				result = false;
				wifiOffView.setVisibility(View.VISIBLE);
				app.getTaskList().clear();
				
				pullToRefreshListView.onRefreshComplete();
			}else{
				wifiOffView.setVisibility(View.GONE);
			}
		}

		return result;
	}
	
	// Define a listener that responds to refresh events
	private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// The returned network state is not used here; the call only updates the panel and the
			// list.
			checkNetworkState();
			
			// While a wheel-driven load (flag 0 or 3) runs, the gesture is ended at once and no
			// second request is sent.
			if(baseView.isShownLoaderWheel()){
				pullToRefreshListView.onRefreshComplete();
				return;
			}

			final int currentMode = pullToRefreshListView.getCurrentMode();

			// 1: pulled down from the top, 2: pulled up from the bottom
			if (1 == currentMode) {
				mainRefreshableViewDropDownRefresh();
			} else if (2 == currentMode) {
				mainRefreshableViewPullUpRefresh();
			}
		}
	};
	
	public void mainRefreshableViewDropDownRefresh() {
		// Resets to the first position; the reply with flag 2 replaces the whole list.
		app.setStartPost(0);
		doSearchWork(2);
	}

	public void mainRefreshableViewPullUpRefresh() {
		// Advances the position before the request. If it fails, the handler steps it back, so the
		// next pull-up asks again: from 2 it requests 3, and a failure returns it to 2.
		int startPost = app.getStartPost();
		startPost++;
		app.setStartPost(startPost);
		doSearchWork(1);
	}
	
	public void dofilterSearch(){
		// Filter changes restart at position 0 and use flag 3, which shows the loader wheel and
		// replaces the list.
		app.setStartPost(0);
		doSearchWork(3);
	}

	// hide the task content view
	@Override
	public void hide() {
		if(contentView != null)
			contentView.setVisibility(View.GONE);
	}
	
	@Override
	public void show() {
		if(contentView != null)
			contentView.setVisibility(View.VISIBLE);
	}
	
	public void doNearbySearch(){
		checkNetworkState();
		
		// Must come before init or dofilterSearch, since both searches read the state it stores on
		// the application. Sort type 2 here also makes doSearchWork use GPS coordinates.
		applySearchSettings(2);
				
		app.setLocationType(4);
		
		if(initialized){
			dofilterSearch();
		}else{
			init();
		}
		
		baseView.setTitle("附近的差事");
		
		// The filter views exist only after initViews, which the branch above has made sure has
		// run.
		nearbyFilterView.setVisibility(View.VISIBLE);
		anywhereFilterView.setVisibility(View.GONE);
	}

	public void doAnywhereSearch(){
		checkNetworkState();
		
		applySearchSettings(1);
		
		// Replaces the location type 4 set by applySearchSettings with 5, keeping distance "5001M"
		// and sort type 1.
		app.setLocationType(5);
		
		if(initialized){
			dofilterSearch();
		}else{
			init();
		}
		
		baseView.setTitle("随时随地的差事");
		
		nearbyFilterView.setVisibility(View.GONE);
		anywhereFilterView.setVisibility(View.VISIBLE);
	}

	private void applySearchSettings(int sortType){
		// set position
		app.setStartPost(0);
		// set range 
		app.setLocationType(4);
		app.setDistance("5001M");
		app.setSortType(sortType);
	}
	
	// flag: 0 first load, 1 pull-up refresh, 2 drop-down refresh, 3 filter search
	public void doSearchWork(int flag){
		// Only the first load and filter searches use the loader wheel; refresh gestures show
		// their own indicator, which the handler ends.
		if(flag == 3 || flag == 0){
			baseView.setProgressBarTextViewValue("加载中...");
	        baseView.showLoaderWheel();        
		}

		// check the network state
		if(!checkNetworkState()){
			baseView.hideLoaderWheel();
		}
		
		LabawcsApp application = (LabawcsApp)activity.getApplication();
		String url = application.getHttpUrl("1/tasks/searchTasks");
		MainAsyncHttpResponseHandler handler = new MainAsyncHttpResponseHandler(activity);
		handler.setFlag(flag);

		int sortType = app.getSortType();

		City city = AndroidUtil.getSelectedCity(activity);
		
		// With sort type 2 the GPS city's coordinates are written onto the City object
		// getSelectedCity returned, while its city id stays the selected one.
		if(sortType == 2){
			City gpsCity = AndroidUtil.getGpsCity(activity);			
			city.setLatitude(gpsCity.getLatitude());
			city.setLongitude(gpsCity.getLongitude());			
		}
		
		HttpUtil.postWithHeaders(url, buildSearchParams(city), activity.getApplication(), handler, true);		
	}

	
	private RequestParams buildSearchParams(City city){
		RequestParams params = new RequestParams();
		params.put("cityId", "" + city.getCityId());			
		params.put("distance", app.getDistance());		
		params.put("locationType", String.valueOf(app.getLocationType()));
		params.put("taskLatitude", city.getLatitude());
		params.put("taskLongitude", city.getLongitude());			
		
		// The position counter from the refresh methods: 0 after a reset, raised by one for each
		// pull-up.
		params.put("startPos", "" + app.getStartPost());
		
		// only pass the sort type when it is not -1
		int sort = app.getSortType();
		if(sort != -1)
			params.put("sorting", String.valueOf(sort));
	
		AndroidUtil.debug(logTag, "get my assigments params:" + params.toString());

		return params;
	}

	/**
	 * Handles search replies. requestFlag, set from doSearchWork, decides which indicator to end
	 * and whether the reply replaces or extends the list.
	 */
	private class MainAsyncHttpResponseHandler extends AsyncHttpResponseHandlerNoDialogWrapper {		
		private int requestFlag = 0;
		
		public MainAsyncHttpResponseHandler(Activity activity) {
			super(activity);
		}

		public void setFlag(int flag){
			this.requestFlag = flag;
		}

		@Override
		public void onSuccessHandledException(String response) {
			// Flags 0, 2 and 3 replace the list, so it is cleared before new rows are added; flag
			// 1 appends the next page to the rows already shown.
			if(this.requestFlag == 0 || this.requestFlag == 3){
	 			app.getTaskList().clear();        		
				// hide the loader wheel
				baseView.hideLoaderWheel();        			
			}else if(this.requestFlag == 2){
				// clear the task list
				app.getTaskList().clear();        		
				// finish the pull-to-refresh
				pullToRefreshListView.onRefreshComplete();        		
			}else if(this.requestFlag == 1){
				pullToRefreshListView.onRefreshComplete();        		
			}

			JsonParser parser = new JsonParser();
			JsonObject responseJson = parser.parse(response).getAsJsonObject();
			
			int totalNum = AndroidUtil.jsonElementToInteger(responseJson.get("totalNum"));
			
			// Unlike totalNum, totalTodo is read directly with getAsInt, so the reply must contain
			// it.
			int totalTodo = responseJson.get("totalTodo").getAsInt();
			// save the total todos to preferences
			SharedPrefsUtils.setIntegerPreference(activity, "totalTodo", totalTodo);
			
			app.setTotalNum(totalNum);
			
			JsonArray tasks = AndroidUtil.jsonElementToArray(responseJson.get("data"));
			
			if(tasks.size() > 0){
				for(int i = 0; i < tasks.size(); i++){
					JsonObject task = tasks.get(i).getAsJsonObject();
					// add the task to the list
					taskAdapter.add(task);
				}
				
				// Rounds up to whole pages of 20: 41 tasks give (41+19)/20 = 3 pages, and 40 give
				// 59/20 = 2. The page count changes only when the reply has rows.
				int totalPage = (totalNum + 20 -1)/20; //每页最多显示20条记录
				// set totalPage
				app.setTotalPage(totalPage);
				
			}else{
				// An empty reply to a drop-down refresh shows an already-updated toast, and one to
				// a pull-up shows a no-more-tasks toast. Flags 0 and 3 leave the cleared list
				// empty without a message.
				if(requestFlag == 2){
					AndroidUtil.displayToast(activity, "数据已经更新...");
        		}else if(requestFlag == 1){
        			AndroidUtil.displayToast(activity, "后面没任务了...");
        		}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
			super.onFailure(statusCode, headers, errorResponse, error);
			
			// some error happen and we should hide the loader wheel
			if(this.requestFlag == 3 || this.requestFlag == 0){
				baseView.hideLoaderWheel();        			
			}else if(this.requestFlag == 2 || this.requestFlag == 1){
				pullToRefreshListView.onRefreshComplete();        		
			}
			// A failed pull-up undoes the increment from mainRefreshableViewPullUpRefresh, so the
			// next pull-up does not skip a position.
			if(this.requestFlag == 1){
				app.setStartPost(app.getStartPost() - 1);
			}
		}
	}
	// the OnItemClickListener for all tasks
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// list positions are offset by one
			int index = position - 1;
			// Position 3 maps to task index 2; the size check skips clicks beyond the last task.
			if(app.getTaskList().size() > index){
				// get the task item
				JsonObject taskData = app.getTaskList().get(index);
				// create intent
				Intent intent = new Intent(activity, DetailActivity.class);
				// set task id
				intent.putExtra("taskId", taskData.get("taskId").getAsString());

				// start activity to assignment detail activity
				activity.startActivity(intent);
			}
		}
	};
}

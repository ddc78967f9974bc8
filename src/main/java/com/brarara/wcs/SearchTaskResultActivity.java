/*
 * Fetches tasks that match a keyword from the "1/tasks/searchTasksForProject" endpoint and shows
 * them in a pull-to-refresh list with a sort menu. On start it saves the keyword to the user's
 * search history, builds the sort popup and calls initTask. The first load, a pull down, a pull up
 * and a sort choice all go through doSearchWork with a flag from 0 to 3. Each request gets a new
 * SearchResultHandler holding that flag, which decides whether results replace or extend the list
 * and which loading indicator to stop. The loading field blocks new gestures and sort changes
 * while a request is running.
 */
package com.brarara.wcs;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.actions.CancelAction;
import com.brarara.wcs.base.BaseActivity;
import com.brarara.wcs.entity.City;
import com.brarara.wcs.entity.LabawcsApp;
import com.brarara.wcs.entity.MenuMode;
import com.brarara.wcs.http.AsyncHttpResponseHandlerNoDialogWrapper;
import com.brarara.wcs.http.HttpUtil;
import com.brarara.wcs.menu.ExpandTabView;
import com.brarara.wcs.menu.PopupWindowMenu;
import com.brarara.wcs.sqlite.SearchHistorySource;
import com.brarara.wcs.util.AndroidUtil;
import com.brarara.wcs.util.adapter.TaskAdapter;
import com.loopj.android.http.RequestParams;
import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.Header;

public class SearchTaskResultActivity extends BaseActivity  {
    
    private PullToRefreshListView refreshableListView;
	private TaskAdapter taskAdapter;
	private View loaderWheel;
	private ActionBar actionBar;
	private TextView titleView;
	private ExpandTabView expandTabView;
	private ArrayList<View> menuViews;
	private ArrayList<String> menuTitles;
	/**
	 * Set true by doSearchWork; the handler resets it on both success and failure.
	 */
	private boolean loading = false;
	private long projectId;
	private int projectLocationFlag;
	private String keyword;
	
	private TextView emptyPromptView;
	
	/*搜索条件属性*/
	private int startPos = 0;
	/**
	 * startPos is a page counter: every fresh load resets it to 0 and every non-empty reply adds
	 * one. A sortingType of -1 means no "sorting" parameter is sent.
	 */
	private int sortingType = 0;
	/**
	 * distance and locationType are sent unchanged with every request; nothing here changes them.
	 */
	private String distance = "5001M";
	private int locationType = 0;
	private int categoryId = 0;

	/**
	 * Matches sortLabels index by index, and each value is the id sent as "sorting". The last
	 * entry is only offered when projectLocationFlag is 1.
	 */
	private final int[] sortValues = {-1/*默认排序*/,0/*匹配程度*/,1/*时间由近到远*/,3/*价格由高到低*/,4/*分数由高到低*/,5/*按首字母排序*/,2/*距离由近到远*/};
	private final String[] sortLabels = {"默认排序","匹配程度","时间由近到远","价格由高到低","分数由高到低","按首字母排序","距离由近到远"};
	private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// A pull gesture made while a request is running is ended at once, and no new request
			// is sent.
			if(loading){
				refreshableListView.onRefreshComplete();
				return;
			}
			
			// Mode 1 starts again from the first page and replaces the list; mode 2 fetches the
			// next page and appends it. Any other mode does nothing.
			int currentMode =  refreshableListView.getCurrentMode();
			if(1 == currentMode){//下拉刷新
				mainRefreshableViewDropDownRefresh();
			}else if(2 == currentMode){//上拉加载更多
				mainRefreshableViewPullUpRefresh();
			}
		}
	};
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View row, int location, long arg3) {
			// The ListView counts one header row before the adapter's items, so position 1 maps to
			// adapter item 0.
			JsonObject obj = (JsonObject) taskAdapter.getItem(location -1); //headview
			Intent intent = new Intent(SearchTaskResultActivity.this, DetailActivity.class);
			intent.putExtra("taskId", obj.get("taskId").getAsString());
			startActivity(intent);
		}
	};
	
	@Override
	protected void onCreateHandledException(Bundle savedInstanceState) {
		LayoutInflater inflater = LayoutInflater.from(this);
		setContentView(R.layout.search_task_result_layout);

		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setHomeAction(new CancelAction(this));
		titleView = (TextView)findViewById(R.id.titleText);
		titleView.setText("搜索任务结果");
		
		loaderWheel = findViewById(R.id.loader_wheel);

		keyword = getIntent().getStringExtra("search_keyword");
		projectId = getIntent().getLongExtra("project_id", 0);
		categoryId = getIntent().getIntExtra("category_id", 0);
		projectLocationFlag  = getIntent().getIntExtra("project_location_flag", 0);
		
		//保存搜索关键字
		long userId = PreferenceManager.getDefaultSharedPreferences(SearchTaskResultActivity.this).getLong("customerId", 0);
		if(userId != 0){
			SearchHistorySource searchHistorySource = new SearchHistorySource(SearchTaskResultActivity.this);
			searchHistorySource.open();
			searchHistorySource.createSearchHistory(userId,keyword);
			searchHistorySource.close();
		}
		
		refreshableListView = (PullToRefreshListView)findViewById(R.id.taskRefreshableView);
		
		/**初始化搜索条件**/
		expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);  
        menuViews = new ArrayList<View>();
        menuTitles = new ArrayList<String>();
		final PopupWindowMenu sortPopupWindowMenu = new PopupWindowMenu(this,R.drawable.choosearea_bg_right);  
		//添加排序事件
		int menuSize = 0;
		// For example, a flag of 1 gives all 7 entries, 0 gives 6 without the distance sort, and
		// any other value leaves the menu empty.
		if(projectLocationFlag == 1){
			menuSize = sortValues.length; 
		}else if(projectLocationFlag == 0){
			menuSize = sortValues.length - 1;
		}
		
		sortingType = 1;
		for (int i = 0; i < menuSize; i++) {
			MenuMode mode = new MenuMode();
			mode.setId(""+sortValues[i]);
			mode.setName(sortLabels[i]);
			sortPopupWindowMenu.getList().add(mode);
		}
		// The tab starts with the first label as its title; updateMenuTitle replaces it after a
		// choice.
		menuTitles.add(sortLabels[0]);
		menuViews.add(sortPopupWindowMenu);
		sortPopupWindowMenu.getAdapter().notifyDataSetChanged();
		sortPopupWindowMenu.setOnSelectListener(new PopupWindowMenu.OnSelectListener() {
			@Override
			public void getValue(MenuMode menuMode) {
				// While a request is running, a choice is refused with a toast, and both
				// sortingType and the tab title stay unchanged.
				if (loading) {
					AndroidUtil.displayToast(SearchTaskResultActivity.this, "正在加载数据...");
					return;
				}
				
				// The menu id is the matching sortValues entry stored as text, so parsing it gives
				// back the number.
				sortingType = Integer.parseInt(menuMode.getId());
				dofilterSearch();
				updateMenuTitle(sortPopupWindowMenu,menuMode);
			}
		});  
        
		/**
		 * 初始化任务列表
		 */
		taskAdapter = new TaskAdapter( this);
	
		///-----------空视图显示---------///
		View emptyView = inflater.inflate(R.layout.empty_view, null);
		// The empty view is added to the ListView's parent and registered as its empty view, so
		// the ListView swaps it in whenever the adapter has no rows. It starts hidden.
		emptyView.setVisibility(View.GONE);
		emptyPromptView = (TextView) emptyView.findViewById(R.id.promptTextView);
		((ViewGroup) ((ListView)refreshableListView.getRefreshableView()).getParent()).addView(emptyView);
		((ListView)refreshableListView.getRefreshableView()).setEmptyView(emptyView) ;
		
		((ListView)refreshableListView.getRefreshableView()).setOnItemClickListener(itemClickListener);
		((ListView)refreshableListView.getRefreshableView()).setAdapter(taskAdapter);
		refreshableListView.setOnRefreshListener(refreshListener);
		
		hideEmptyView();
		
		expandTabView.setValue(menuTitles, menuViews); 
		
		initTask();
	}
	/**
	 * Goes back to the first page; flag 2 makes the reply replace the list.
	 */
	public void mainRefreshableViewDropDownRefresh() {
		startPos = 0;
		doSearchWork(2);// 表示重新加载数据
	}
	/**
	 * Keeps startPos, which the last non-empty reply has already advanced.
	 */
	public void mainRefreshableViewPullUpRefresh() {
		doSearchWork(1);//表示重新加载下一页数据
	}
	
	public void initTask(){
		startPos = 0;
		doSearchWork(0);//表示初始化加载数据
	}
	
	public void dofilterSearch(){
		startPos = 0;
		doSearchWork(3);//表示筛选
	}
	/**
	 * flag = 0 表示初始化加载数据
	 * flag = 1 表示重新加载下一页数据
	 * flag = 2 表示重新加载数据
	 * flag = 3 表示筛选
	 */
	public void doSearchWork(int flag) {
		// Flags 1 and 2 come from pull gestures, which show their own refresh indicator, so the
		// loader wheel is only shown for 0 and 3.
		loading = true;
		if(flag == 3 || flag == 0){
			loaderWheel.setVisibility(View.VISIBLE);
		}
		
		String url = ((LabawcsApp) getApplication()).getHttpUrl("1/tasks/searchTasksForProject");
		// Each request gets its own handler carrying its flag, so every reply is handled with the
		// flag it was sent with.
		AsyncHttpResponseHandlerNoDialogWrapper responseHandler = new SearchResultHandler(SearchTaskResultActivity.this);
		((SearchResultHandler)responseHandler).setFlag(flag);
		
		HttpUtil.postWithHeaders(url, buildSearchParams(), getApplication(), responseHandler);
	}
	
	/**
	 * 搜索定制查询条件
	 * **/
	private RequestParams buildSearchParams(){
		// The selected city is read on each call, so the city id and coordinates always follow the
		// current selection.
		City city = AndroidUtil.getSelectedCity(SearchTaskResultActivity.this);
		RequestParams requestParams = new RequestParams();
		requestParams.put("cityId", ""+city.getCityId());
		requestParams.put("projectId", ""+projectId);
		requestParams.put("locationType", ""+locationType);
		requestParams.put("categoryId", ""+categoryId);
		requestParams.put("latitude",city.getLatitude());
		requestParams.put("longitude",city.getLongitude());
		requestParams.put("taskPolygon","");
		requestParams.put("distance",distance);
		requestParams.put("startPos",  ""+startPos);
		requestParams.put("lastSearchTime",  "");
		requestParams.put("taskTodoFlag",  "");
		requestParams.put("keyword", keyword);
		
		// For example, the default -1 sends no sorting parameter, while choosing the time sort
		// sends "1".
		if(sortingType != -1){
			requestParams.put("sorting",  ""+sortingType);
		}
		
		AndroidUtil.debug("TAG","search task params:" + requestParams);
		return requestParams;
	}
	
	private void hideEmptyView(){
		View emptyView = ((ListView)refreshableListView.getRefreshableView()).getEmptyView();
		if(emptyView != null){
			emptyView.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() { 
	    super.onResume();
	}

	
	/**
	 * Closes the open popup first, then renames the tab that holds this view, but only if the name
	 * is different.
	 */
	private void updateMenuTitle(View view,MenuMode menuMode){
        expandTabView.onPressBack();  
        
		int position = findMenuIndex(view); 
		if (position >= 0 && !expandTabView.getTitle(position).equals(menuMode.getName())) {
			expandTabView.setTitle(menuMode.getName(), position);
		}
	}
	
	/**
	 * Matches by object identity and returns -1 when the view is not one of the menu tabs.
	 */
	private int findMenuIndex(View tView){
        for (int i = 0; i < menuViews.size(); i++) {
        	if(menuViews.get(i) == tView)
        		return i;
        }
        return -1;
	}
	
	/**
	 * 搜索结果请求回调
	 * **/
	private class SearchResultHandler extends AsyncHttpResponseHandlerNoDialogWrapper {
		private int flag = 0;
		
		public SearchResultHandler(Activity activity) {
			super(activity);
		}
		
		public void setFlag(int flagValue){
			flag = flagValue;
		}
		
		@Override
		public void onSuccessHandledException(String t) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SearchTaskResultActivity.this);
			SharedPreferences.Editor editor = preferences.edit();
			
			//没有数据了加载提示和加载帧动画
			loading = false;
			// Flags 0, 2 and 3 start over, so the list is emptied before the new rows are added;
			// flag 1 appends to the existing rows.
			if(flag == 3){//筛选
				taskAdapter.clear();
				taskAdapter.notifyDataSetChanged();
				loaderWheel.setVisibility(View.GONE);
			}else if(flag == 2){//重新下拉加载数据
				taskAdapter.clear();
				taskAdapter.notifyDataSetChanged();
				refreshableListView.onRefreshComplete();
			}else if(flag == 1){//重新加载下一页数据
				refreshableListView.onRefreshComplete();
			}else if(flag == 0){//初始化加载
				taskAdapter.clear();
				loaderWheel.setVisibility(View.GONE);
			}
			
			JsonObject jsonObject = new JsonParser().parse(t).getAsJsonObject();
			JsonArray jsonArray = AndroidUtil.jsonElementToArray(jsonObject.get("data"));
			int totalNum = AndroidUtil.jsonElementToInteger(jsonObject.get("totalNum"));
			String lastSearchTime = AndroidUtil.jsonElementToString(jsonObject.get("lastSearchTime"));
			int totalTodo = jsonObject.get("totalTodo").getAsInt();
			
			// The reply's totalTodo and lastSearchTime are written to the default preferences
			// under these keys on every successful reply.
			editor.putInt("totalTodo", totalTodo);
			editor.putString("search_task_for_project_last_update_time", lastSearchTime);
			editor.commit();
			
			// Only a reply with totalNum above 0 and at least one item advances startPos. For
			// example, after the first page startPos is 1, and the next pull up sends 1.
			if(totalNum > 0 && jsonArray.size() > 0){
				Iterator<JsonElement> arrayIter = jsonArray.iterator();
				while(arrayIter.hasNext()){
					JsonObject object = arrayIter.next().getAsJsonObject();
					taskAdapter.add(object);
				}
				
				startPos++;
			}else{
				// On an empty reply, the pull gestures show a toast. For fresh loads, the empty
				// view's prompt is set to name the keyword.
				if(flag == 2){ //重新加载数据
					AndroidUtil.displayToast(SearchTaskResultActivity.this, "数据已经更新...");
				}else if(flag == 1){//下一页 
					AndroidUtil.displayToast(SearchTaskResultActivity.this, "后面没任务了...");
				}
				
				//初始化加载||重新下拉加载数据||筛选查询
				if(flag == 0 || flag == 2 || flag == 3){
					emptyPromptView.setText("没有搜索到关于'"+keyword+"'的差事,换个关键字试试吧");
				}
			}
			
			// A single notify after every row is added.
			taskAdapter.notifyDataSetChanged();
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// After the base handling, only loading and the indicator for this flag are reset. The
			// rows and startPos are unchanged, so the next pull up asks for the same page again.
			super.onFailure(statusCode, headers, responseBody, error);
			
			//数据加载失败
			loading = false;
			if(flag == 3){//筛选
				loaderWheel.setVisibility(View.GONE);
			}else if(flag == 2){//重新下拉加载数据
				refreshableListView.onRefreshComplete();
			}else if(flag == 1){//重新加载下一页数据
				refreshableListView.onRefreshComplete();
			}else if(flag == 0){//初始化加载
				loaderWheel.setVisibility(View.GONE);
			}
		}
	}
}

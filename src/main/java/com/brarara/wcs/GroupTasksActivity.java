/*
 * Lists the tasks of one work group in a pull-to-refresh list that has a sort menu.
 * onCreateHandledException parses the project JSON from the intent, sets up the adapter, the
 * listeners and the sort popup, then starts the first load. Every load goes through doSearchWork
 * with a request type (0 initial, 1 pull up, 2 drop down, 3 filter); the response handler uses
 * that type to decide whether to clear the adapter and which progress indicator to stop. The
 * fields pageIndex, sortingFlag and loading are shared by the request builder, the handler and the
 * listeners; while loading is true, new refreshes and sort choices are refused.
 */
package com.brarara.wcs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.base.BaseViewActivity;
import com.brarara.wcs.common.LabaConstants;
import com.brarara.wcs.entity.City;
import com.brarara.wcs.entity.LabawcsApp;
import com.brarara.wcs.entity.MenuMode;
import com.brarara.wcs.http.AsyncHttpResponseHandlerNoDialogWrapper;
import com.brarara.wcs.http.HttpUtil;
import com.brarara.wcs.menu.ExpandTabView;
import com.brarara.wcs.menu.PopupWindowMenu;
import com.brarara.wcs.util.AndroidUtil;
import com.brarara.wcs.util.adapter.TaskAdapter;
import com.loopj.android.http.RequestParams;
import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;
import java.util.Random;

import org.apache.http.Header;

/**
 * 工作组获取和显示任务的UI
 * 
 */
public class GroupTasksActivity extends BaseViewActivity {
	
	private static final String logTag = "GroupTasksActivity";

	/**
	 * 控件排序按钮
	 * */
	@InjectView(R.id.expandTabView)
	ExpandTabView expandTabView;

	/**
	 * 排序UI的popup menu
	 * */
	private ArrayList<View> popupMenus;

	//The Popup Menu Title Text, like the "Default Sorting", etc.
	private ArrayList<String> tabTitles;
	
	/**
	 * 页面实际存放两个view的
	 * */
	@InjectView(R.id.taskRefreshableView)
	PullToRefreshListView taskRefreshableView;

	@InjectView(R.id.taskWrapperView)
	View taskWrapperView;
	
	//排序选项
	private int sortingFlag = -1;
	
	/**
	 * Sent as "startPos". It is reset to 0 for fresh loads and rises by one per non-empty page, so
	 * it counts pages, not rows; e.g. after two non-empty pages the next pull-up sends 2.
	 */
	private int pageIndex;
	
	/**
	 * 控制加载 Asynchronous Message 为true 时不能再加载
	 * */
	private boolean loading;

	/**
	 * Not changed anywhere in this class, so every request sends "0".
	 */
	private int locationType = 0;

	private JsonObject projectJson;
	
	private long groupId;
	
	/**
	 * Read from the project JSON; it decides how many sort options the popup offers.
	 */
	private int locationFlag;
	
	private TaskAdapter taskAdapter;

	/**
	 * One of these is picked at random when a fresh load returns no tasks.
	 */
	private static final String[] promptMessages = { "呀!差事被抢光了，去抢别的差事!",
			"呀!差事被抢光了，去抢别的差事!成为金牌差使可以优先申请差事哦!", "很遗憾，这个差事已被抢光了，过2个小时再来看看吧!",
			"呀!差事被抢光了，过2个小时再来看看吧!" };
	
	/**
	 * 页面初始化
	 * */
	@Override
	protected void onCreateHandledException(Bundle savedInstanceState) {

		super.onCreateHandledException(savedInstanceState);

		setContentView(R.layout.group_task_layout);

		// Must run before any injected view is used below.
		ButterKnife.inject(this);
		
		this.setHomeAction(new CancelAction());

		pageIndex = 0;
	
		String projectJsonStr  = this.getIntent().getStringExtra("projectJson");

		// Expects the "projectJson" extra to hold a JSON object; "groupId" must be present,
		// because getAsLong is called on it directly.
		projectJson = new JsonParser().parse(projectJsonStr).getAsJsonObject();
		
		String groupTitle = AndroidUtil.jsonElementToString(projectJson.get("groupTitle"));
		
		locationFlag = AndroidUtil.jsonElementToInteger(projectJson.get("projectLocationFlag"));
		
		groupId = projectJson.get("groupId").getAsLong();

		setTitle(groupTitle);
		
		loading = false;

		taskAdapter = new TaskAdapter(this);

		((ListView) taskRefreshableView.getRefreshableView()).setOnItemClickListener(itemClickListener);

		((ListView) taskRefreshableView.getRefreshableView()).setAdapter(taskAdapter);

		// The lists must exist before initSortPopupMenu adds its popup to popupMenus.
		taskRefreshableView.setOnRefreshListener(refreshListener);
			// Initialize the Order Menu.
            //Add Order Pop Menu.
            popupMenus = new ArrayList<View>();
            
            tabTitles= new ArrayList<String>();
            
            initSortPopupMenu(false);

            // The single tab starts with the first sort label, which matches sortingFlag being -1
            // (no sort parameter sent).
            tabTitles.add(LabaConstants.sortOptionLabels[0]);
            expandTabView.setValue(tabTitles, popupMenus);

		this.initTask();
	}

	/**
	 *  动作设置Action
	 * 
	 */
	public class CancelAction extends ActionBar.AbstractAction {

		/**
		 * Both constructors use the left-arrow icon; the Activity argument of the public one is
		 * ignored.
		 */
		private CancelAction() {
			super(R.drawable.arrow_left);
		}

		public CancelAction(Activity activity) {
			this();
		}

		@Override
		public void performAction(View view) {
			 onBackPressed();
		}

	}

	/**
	 * Mofify the data, and ask adapter to refresh the UI.
	 * */
	public void mainRefreshableViewDropDownRefresh() {
		// A drop-down reload starts from the first page again; the old rows are cleared only when
		// the response arrives.
		pageIndex = 0;
		doSearchWork(2);
	}

	/**
	 * Append more items to existing data.
	 * */
	public void mainRefreshableViewPullUpRefresh() {
		// pageIndex is not reset, so the next page is appended.
		doSearchWork(1);
	}

	public void initTask() {
		pageIndex = 0;
		doSearchWork(0);
	}

	/**
	 * 过滤search
	 * 
	 */
	public void dofilterSearch() {
		pageIndex = 0;
		doSearchWork(3);
	}

	/**
	 * 开始搜索
	 * 
	 * requestType: 0 初始加载, 1 上拉加载, 2 下拉刷新, 3 过滤搜索
	 */
	public void doSearchWork(int requestType) {

		// Cleared in both onSuccessHandledException and onFailure, so only one request is in
		// flight at a time.
		loading = true;

		// The full-screen loader is shown only for types 0 and 3; pull gestures already show the
		// list's own refresh indicator.
		if (requestType == 3
				|| requestType == 0) {
			showLoaderWheel();
		}

		hideNotificationView();

		String url = ((LabawcsApp) getApplication())
				.getHttpUrl("1/tasks/getGroupTasks");

		AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler(
				this);

		 asyncHttpResponseHandler.setFlag(requestType);

		HttpUtil.getWithHeaders(url, buildRequestParams(), getApplication(),
				asyncHttpResponseHandler);

	}

	private RequestParams buildRequestParams() {

		City currentCity = AndroidUtil.getSelectedCity(this);
		
		RequestParams requestParams = new RequestParams();

		requestParams.put("cityId", currentCity.getCityId()+"");
		
		requestParams.put("groupId", groupId  + "");

		requestParams.put("locationType", locationType + "");

		requestParams.put("latitude", currentCity.getLatitude());

		requestParams.put("longitude", currentCity.getLongitude());

		requestParams.put("startPos", pageIndex + "");
		
		// No "sorting" parameter is sent until the user picks an option.
		if(sortingFlag != -1) {
			requestParams.put("sorting",sortingFlag + "");
		}
		
		AndroidUtil.debug(logTag, requestParams.toString());

		return requestParams;
	}

	/*
	 * 初始化排序弹出菜单
	 */
	private void initSortPopupMenu(boolean isMultiTab) {
		int sortPopupWindowMenuBg = R.drawable.choosearea_bg_mid;

		if (isMultiTab) {
			sortPopupWindowMenuBg = R.drawable.choosearea_bg_right;
		}
		final PopupWindowMenu sortPopupWindowMenu = new PopupWindowMenu(this,sortPopupWindowMenuBg);

		//按照工作组可见范围的不同决定排序选项的数量
		int menuSize = 0;

		// Flag 1 offers every sort code and flag 0 drops the last one; e.g. with 4 codes this
		// gives 4 or 3 entries. Any other flag leaves the menu empty.
		if(locationFlag == 1) {

			menuSize = LabaConstants.sortOrderCodes.length;

		} else if(locationFlag == 0) {

			menuSize = LabaConstants.sortOrderCodes.length - 1;

		}

		// Rebuilding the menu also drops any earlier sort choice.
		sortingFlag = -1;

		for (int i = 0; i < menuSize; i++) {
			MenuMode mode = new MenuMode();
			mode.setId("" + LabaConstants.sortOrderCodes[i]);
			mode.setName(LabaConstants.sortOptionLabels[i]);
			sortPopupWindowMenu.getList().add(mode);
		}

		sortPopupWindowMenu.getAdapter().notifyDataSetChanged();

		sortPopupWindowMenu.setOnSelectListener(new PopupWindowMenu.OnSelectListener() {

			@Override
			public void getValue(MenuMode menuPos) {

				// A choice made during a load is ignored, and the tab title does not change.
				if (loading) {

					showToast("正在加载数据...");

				} else {

					// The menu id holds the sort code as text, so it is parsed back to an int.
					sortingFlag = Integer.parseInt(menuPos.getId()) ;

					dofilterSearch();

					expandTabView.onRefresh(popupMenus,	sortPopupWindowMenu, menuPos);

				}

			}

		});

		popupMenus.add(sortPopupWindowMenu);

	}
	
	
	/**
	 * 异步网络请求回调类
	 */
	private class AsyncHttpResponseHandler extends
			AsyncHttpResponseHandlerNoDialogWrapper {

		private int requestFlag = 0;

		public AsyncHttpResponseHandler(Activity activity) {
			super(activity);
		}

		public void setFlag(int flag) {
			requestFlag = flag;
		}

		/**
		 * 异步网络响应成功后,解析response,加入adapter,并触发adapter的notifyDataSetChanged
		 * */
		@Override
		public void onSuccessHandledException(String response) {
			
			AndroidUtil.debug(logTag, "response", response);

			loading = false;

			// Remove all previous data.
			if (requestFlag == 3) {
				// Filter (3) and drop-down (2) results replace the list, initial (0) clears it
				// too, and pull-up (1) keeps the earlier rows.
				taskAdapter.clear();
				taskAdapter.notifyDataSetChanged();
				hideLoaderWheel();
			} else if (requestFlag == 2) {
				taskAdapter.clear();
				taskAdapter.notifyDataSetChanged();
				taskRefreshableView.onRefreshComplete();
			}else if (requestFlag == 1) {
				taskRefreshableView.onRefreshComplete();
			} else if (requestFlag == 0) {
				taskAdapter.clear();
				hideLoaderWheel();
			}

			JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
			
			JsonArray jsonArray = AndroidUtil.jsonElementToArray(jsonObject.get("data"));
			
			AndroidUtil.jsonElementToInteger(jsonObject.get("totalNum"));

			if (jsonArray.size() > 0) {

				for (int i = 0; i < jsonArray.size(); i++) {
					
					JsonObject object = jsonArray.get(i).getAsJsonObject();

					taskAdapter.add(object);

				}

				// Advances by one page only when rows arrived, so an empty pull-up can be retried
				// with the same startPos.
				pageIndex ++;

			} else {// 如果没数据提示

				if (requestFlag == 2) {
					showToast("数据已经更新...");
				} else if (requestFlag == 1) {
					showToast("后面没任务了...");
				}

				// The empty-state message is shown only for loads that replace the list; after a
				// pull-up the earlier rows stay visible.
				if(requestFlag == 0
						|| requestFlag == 2
						|| requestFlag == 3) {


					Random randomGenerator = new Random();

					String promptStr = promptMessages[randomGenerator
							.nextInt(promptMessages.length)];

					showNotificationView();

					setReminderTextViewValue(promptStr);

				}
			}

			// Called in every case; for type 0 this is the only notify after the clear.
			taskAdapter.notifyDataSetChanged();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {

			// A failure leaves the adapter and pageIndex as they were and only stops the matching
			// progress indicator.
			super.onFailure(statusCode, headers, responseBody, error);

			loading = false;

			if (requestFlag == 3) {
				hideLoaderWheel();
			} else if (requestFlag == 2) {
				taskRefreshableView.onRefreshComplete();
			} else if (requestFlag == 1) {
				taskRefreshableView.onRefreshComplete();
			} else if (requestFlag == 0) {
				hideLoaderWheel();
			}

		}
	}

	/**
	 * 定义一个刷新监听器
	 * */
	private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {

		@Override
		public void onRefresh() {

			if(loading) {// 表示正在加载数据 不能再次加载

				taskRefreshableView.onRefreshComplete();

			} else {

				// Mode 1 is a pull from the top and mode 2 a pull from the bottom; other modes do
				// nothing.
				int current = taskRefreshableView.getCurrentMode();
				
				if(1 == current) {// 下拉刷新

					mainRefreshableViewDropDownRefresh();

				} else if(2 == current) {// 上拉加载

					mainRefreshableViewPullUpRefresh();

				}

			}

		}

	};

	/**
	 * 定义listview点击每一项之后的行为
	 * */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View row, int location,
				long arg3) {

			// The position is shifted by one because the refreshable list puts a header row ahead
			// of the adapter's items.
			JsonObject obj = (JsonObject) taskAdapter.getItem(location - 1);

			Intent intent = new Intent(GroupTasksActivity.this, DetailActivity.class);

			intent.putExtra("taskId", obj.get("taskId").getAsString());

			startActivity(intent);
		}
	};

	
}

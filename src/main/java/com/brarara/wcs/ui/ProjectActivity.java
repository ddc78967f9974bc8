/*
 * Shows one project's tasks as a list with filter tabs for category, location and sort order, plus
 * an optional detail web page and a paged map of task locations. executeGetTabAndTasks builds a
 * request from shared filter fields (projectCategoryId, projectLocId, sortType, tagId, changeType,
 * strKeyWord, curPage). Its success callback passes the response to readJsonToTasks, which fills
 * taskList for the adapter. The same callback builds the tabs once, the first time a response
 * arrives. Tab click handlers change those fields, set curPage to 0 and then call
 * executeGetTabAndTasks and initMapData. Map pins are fetched separately, 20 per page, into
 * mapData, and EventBus events registered in onCreateHandledException keep taskList and the paging
 * in step with other screens.
 */
package com.brarara.wcs.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStickyScrollView;
import com.handmark.pulltorefresh.library.StickyScrollView;
import com.brarara.android.location.BaseMapView;
import com.brarara.android.location.entity.OverlayEntity;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.common.Params;
import com.brarara.mundo.service.MundoService;
import com.brarara.service.entity.StatusDesc;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.ProjectService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.TaskService;
import com.brarara.service.service.UserService;
import com.brarara.service.utils.JsonUtils;
import com.brarara.service.utils.SpUtils;
import com.brarara.share.onekeyshare.ShareSDKUtil;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.TaskListViewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.common.Common;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.common.dialog.CommonDialog;
import com.brarara.wcs.entity.ButtonDialog;
import com.brarara.wcs.entity.ExpandTabItem;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.listener.ScanOverListener;
import com.brarara.wcs.listener.SetScanOverListener;
import com.brarara.wcs.receiver.eventbus.AbortAssignmentEvent;
import com.brarara.wcs.receiver.eventbus.ApplyTaskEvent;
import com.brarara.wcs.receiver.eventbus.FavoriteEvent;
import com.brarara.wcs.receiver.eventbus.PagePositionEvent;
import com.brarara.wcs.receiver.eventbus.SubmitBackRefresh;
import com.brarara.wcs.receiver.eventbus.TaskListApplyTaskEvent;
import com.brarara.wcs.taskinterface.RefreshTaskListInterface;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.menu.QuickAction;
import com.brarara.wcs.ui.tips.GuidePageManager;
import com.brarara.wcs.ui.tips.GuidePageTipsView;
import com.brarara.wcs.ui.widget.MapPopWindow;
import com.brarara.wcs.ui.widget.NonScrollableListView;
import com.brarara.wcs.ui.widget.WcsMapView;
import com.brarara.wcs.util.system.ActivityUtility;

import de.greenrobot.event.EventBus;

import com.brarara.service.http.Response;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import uk.co.ribot.easyadapter.EasyAdapter;

/**
 * 项目详细界面
 *
 */
@WcsActivityAnnotation(needDetectedNetwork = false)
public class ProjectActivity extends BaseFilterActivity implements RefreshTaskListInterface, SetScanOverListener {
	/**
	 * Receives the tabs built by getCategoryTabItem, createLocationTabItem and getSortTabItem; tab
	 * indices passed to those builders must match the order in which tabs are added here.
	 */
	@BindView(R.id.expandTabView)
	public ExpandTabView expandTabView;

	@BindString(R.string.no_more_data)
	public String strNoMoreData;

	/**
	 * Cleared at the start of every list response, but only handed to expandTabView on the first
	 * response, because isHasAddTab blocks rebuilding after that.
	 */
	private ArrayList<ExpandTabItem> tabs;
	@BindView(R.id.gV_topCategory)
	public NonScrollableListView nonScrollableLsv;

	@BindView(R.id.stickyLsv)
	public PullToRefreshStickyScrollView stickyScrollView;

	/**
	 * Backing list of taskAdapter. Each page of results is appended; the list is cleared only when
	 * the response for page 1 arrives, so the adapter must be notified after every change.
	 */
	private ArrayList<JsonObject> taskList;
	private MenuItem favItem;
	private MenuItem shareItem;
	private View parentView;
	private long projectId;
	/**
	 * -1 means no tag filter; the value is sent as "tagId" only when it differs from -1.
	 */
	private int tagId = Integer.valueOf(-1);
	private int sortType = Integer.valueOf(-1);
	private String projectName;
	private JsonObject proJsonObj;
	private boolean isProjectCollected = false;
	private String returnMsg;
	private EasyAdapter<JsonObject> taskAdapter;
	private SparseArray<StatusDesc> sprArr;
	private boolean locationFlag = false;
	/**
	 * -1 means no category filter. It is set from the "categoryId" extra, or from a category group
	 * or child click, and sent as "projectCategoryId".
	 */
	private int projectCategoryId = Integer.valueOf(-1);
	/**
	 * -1 leaves "projectLocId" out of the list request; a location group or child click sets it.
	 */
	private long projectLocId = Long.valueOf(-1);
	/**
	 * URL of the detail page already loaded into the web view. While it is empty, readJsonToTasks
	 * may still add the web view; once set, later responses do not add a second one.
	 */
	private String projectDetailUrl = "";

	/**
	 * Id of the top-level category that contains projectCategoryId, or -1. getCategoryTabItem uses
	 * it to preselect a group; each list response recomputes it.
	 */
	private int parentCategoryId = -1;
	private int parentLocationId = -1;
	private String strCategoryId = "";
	/**
	 * Set after the first list response has built the tabs, so later page loads and filter changes
	 * keep the existing tabs.
	 */
	private boolean isHasAddTab = false;
	/**
	 * Sent as "changeType". It starts at 3, becomes 1 after a location group is picked without
	 * children, and 2 after a category group or a location child is picked. When it is 2 at
	 * tab-building time, the category tab is left out.
	 */
	private int changeType = 3;
	/**
	 * Total number of matching tasks from "totalNum". Pull-up loads another page only while
	 * curPage * 8 is below it.
	 */
	private int taskTotalNum;
	/**
	 * Sent as "keyword" by the list request only when non-empty, but always sent by the map
	 * request.
	 */
	private String strKeyWord = "";
	/**
	 * Page-1 response object with "id" added; initEnvVar exposes it to the web page under the name
	 * "project".
	 */
	private JsonObject projectEnvVar;
	private ScanOverListener scanOverListener;
	/**
	 * Position last reported by a PagePositionEvent.
	 */
	private int position = 0;

	@BindView(R.id.layout_data)
	public FrameLayout layoutData;

	// 地图展示
	@BindView(R.id.wcs_baidumap_view)
	public WcsMapView wcsBaiduMapView;

	// 地图图标
	@BindView(R.id.layout_search)
	public RelativeLayout layoutIconMap;

	/**
	 * Null until onCreateOptionsMenu runs. It stays hidden until a loaded task has locationFlag 1.
	 */
	private MenuItem mapItem;

	public BaseMapView mapView;

	/**
	 * Map pins from every map page loaded so far, in request order. initMapData and refreshMapData
	 * empty it before reloading page 1.
	 */
	private ArrayList<JsonObject> mapData;

	@BindView(R.id.layout_switch_wrapper)
	public RelativeLayout layoutSwitchWrapper;

	@BindView(R.id.layout_map)
	public LinearLayout mapLayout;

	@BindView(R.id.layout_webview)
	public FrameLayout layoutWebview;
	@BindView(R.id.arrow_pick_up)
	public ImageView arrowPickup;

	@BindView(R.id.search_icon_imageview)
	public ImageView searchIconImageview;

	/**
	 * When non-empty, the list comes from getRecruitmentTasks at this URL instead of the project
	 * search, and the list/map switch is hidden.
	 */
	private String clickUrl;
	/**
	 * Last list page requested. Each request increments it before sending, so setting it to 0
	 * makes the next request ask for page 1.
	 */
	private int curPage;
	/**
	 * Page the user last clicked, taken from PagePositionEvent. SubmitBackRefresh uses it to
	 * decide how much of taskList to keep.
	 */
	private int clickPage = 1;
	/**
	 * Map page whose pins are currently drawn; the previous and next buttons move it.
	 */
	private int mapCurrentPage = 1;

	/**
	 * Next map page to request. It starts at 1 and is incremented after each successful map
	 * response that is not past the last page.
	 */
	private int mapPage = 1;
	private int mapTotalPage;
	/**
	 * Number of pins per map page. It is the divisor in getPageCount and the stride used for
	 * slices of mapData.
	 */
	private int mapCount = 20;

	@BindView(R.id.layout_badge_top)
	public RelativeLayout layoutBadgeTop;

	/**
	 * The order matters: the layout must be set before ButterKnife.bind, the view fields must be
	 * bound before anything touches them, and the map SDK must be initialized before initMap uses
	 * the map view.
	 */
	@Override
	public void onCreateHandledException(Bundle savedInstanceState) {
		parentView = getLayoutInflater().inflate(R.layout.activity_projects, null);
		// 生成的XML布局对象显示在界面
		setContentView(parentView);
		// butterknife
		ButterKnife.bind(this);

		// 在使用SDK各组件之前初始化context信息，传入ApplicationContext
		SDKInitializer.setAgreePrivacy(getApplicationContext(), true);
		SDKInitializer.initialize(this);
		EventBus.getDefault().register(this);
		tabs = new ArrayList<ExpandTabItem>();
		// The guide overlay is shown only when SystemService reports a non-China edition.
		if (!SystemService.getInstance().isChinaEdition()) {
			GuidePageManager.showGuideView(this, null, null, 10, GuidePageTipsView.GUIDE_TYPE_PROJECT);
		}
		// The category extra is read as an int and, when present, again as a string. A 5-character
		// id such as "10203" gives parentCategoryId 10 from its first two digits.
		projectCategoryId = this.getIntegerExtra("categoryId", -1);
		if (projectCategoryId != -1) {
			strCategoryId = this.getStringExtra("categoryId", "");
			if (strCategoryId.length() == 5) {
				parentCategoryId = Integer.parseInt(strCategoryId.substring(0, 2));
			}
		}
		sortType = this.getIntegerExtra("sorting", -1);
		projectId = this.getLongExtra("id", 0l);

		tagId = this.getIntegerExtra("tagId", -1);
		projectName = this.getStringExtra("name");
		clickUrl = this.getStringExtra("clickUrl");
		layoutBadgeTop.setVisibility(View.GONE);
		// The title comes from the "name" extra when present. Otherwise getProjectDetail fetches
		// it asynchronously and sets it later.
		if (StringUtils.isNotEmpty(projectName)) {
			this.setTitle(projectName);
		} else {
			this.getProjectDetail();
		}
		sprArr = SystemService.getInstance().getStatusDesc();
		taskList = new ArrayList<JsonObject>();
		// The adapter wraps taskList itself, so the list is filled in place and then
		// notifyDataSetChanged is called.
		this.taskAdapter = new EasyAdapter<JsonObject>(this, TaskListViewHolder.class, taskList);
		nonScrollableLsv.setAdapter(taskAdapter);
		this.setListener();

		// 默认检索
		this.executeGetTabAndTasks();
		// Must run before any tab click, because initMapData and the map callbacks use mapData and
		// mapView, which are created here.
		this.initMap();
		// The recruitment list has no map view, so the switch wrapper is hidden.
		if (StringUtils.isNotEmpty(clickUrl)) {
			layoutSwitchWrapper.setVisibility(View.GONE);
		}
	}

	private void setListener() {
		nonScrollableLsv.setOnItemClickListener((parent, view, position, id) -> onTaskItemClick(parent, view, position, id));

		stickyScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<StickyScrollView> refreshView) {

				// Setting curPage to 0 makes the next request fetch page 1, and readJsonToTasks
				// then clears the list and scrolls to the top.
				curPage = 0;
				ProjectActivity.this.executeGetTabAndTasks();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<StickyScrollView> refreshView) {
				refreshView.getLoadingLayoutProxy(false, true)
						.setPullLabel(ResourceReader.readString(ProjectActivity.this, R.string.pull_to_refresh_pullup_label));

				// 8 is the page size sent as "count". With taskTotalNum 20: at curPage 2, 16 < 20
				// loads page 3; at curPage 3, 24 ≥ 20 shows the no-more-data toast instead.
				if (curPage * 8 < taskTotalNum) {
					ProjectActivity.this.executeGetTabAndTasks();
				} else {
					Toast.makeText(ProjectActivity.this, strNoMoreData, Toast.LENGTH_SHORT).show();
					// No request is made on this branch, so the pull indicator has to be stopped
					// here.
					refreshView.onRefreshComplete();
				}
			}
		});
		searchIconImageview.setOnClickListener(view -> onSearchIconClick(view));
		arrowPickup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The web view is first added with a fixed height of 100 px; this expands it to
				// wrap its content and hides the arrow, so it can happen only once.
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				layoutWebview.updateViewLayout(webView, layoutParams);
				arrowPickup.setVisibility(View.GONE);
			}
		});

	}

	/** 构建地点的ExpandTabItem */
	private ExpandTabItem createLocationTabItem(JsonArray locations, int tabIndex) {
		ExpandTabItem tabItem = new ExpandTabItem(ProjectActivity.this);
		tabItem.setTabIndex(tabIndex);
		final QuickAction quickAction = new QuickAction(ProjectActivity.this, expandTabView);
		quickAction.setSecondaryMenu(true);
		// Each location becomes a group. childrenArr maps each group index to its subLocations, or
		// to an empty list when there are none, so later lookups by group index never return null.
		int groupCount = locations.size();
		final SparseArray<ArrayList<JsonObject>> childrenArr = new SparseArray<ArrayList<JsonObject>>();

		final ArrayList<JsonObject> addList = new ArrayList<JsonObject>();

		for (int i = 0; i < groupCount; i++) {
			if (i == 0) {
				// The tab is labeled with the first location name unless a preselected child below
				// renames it.
				tabItem.setTabName(locations.get(i).getAsJsonObject().get("name").getAsString());
			}

			JsonObject category = locations.get(i).getAsJsonObject();
			int id = JsonUtil.jsonElementToInteger(category.get("id"));
			addList.add(category);

			if (category.get("subLocations") != null) {
				ArrayList<JsonObject> childList = new ArrayList<JsonObject>();
				JsonArray subCategories = JsonUtil.jsonElementToArray(category.get("subLocations"));
				childrenArr.put(i, childList);
				int childCount = subCategories.size();
				for (int j = 0; j < childCount; j++) {
					JsonObject subCategory = subCategories.get(j).getAsJsonObject();
					int subId = JsonUtil.jsonElementToInteger(subCategory.get("id"));
					// A sub-location whose id equals parentLocationId is preselected under the
					// group index already stored in getGroupSelectedArray, and the tab takes its
					// name.
					if ((parentLocationId != -1) && (subId == parentLocationId)) {
						int groupIndex = ProjectActivity.this.getGroupSelectedArray().get(tabItem.getTabIndex());
						ProjectActivity.this.getCurGroupIndexArray().put(tabItem.getTabIndex(), groupIndex);
						ProjectActivity.this.getChildSelectedArray().put(tabItem.getTabIndex(), j);
						tabItem.setTabName(JsonUtil.jsonElementToString(subCategory.get("name")));

					}
					childList.add(subCategory);
				}
			} else {
				childrenArr.put(i, new ArrayList<JsonObject>());
			}
		}
		quickAction.addGroups(addList);
		quickAction.setChildrenSparseArr(childrenArr);

		// A group with children only switches the second column to those children and keeps the
		// popup open. A group without children is the final choice, so it sets projectLocId and
		// changeType 1, then reloads the list and the map from page 1.
		quickAction.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ProjectActivity.this.getGroupSelectedArray().put(tabItem.getTabIndex(), position);
				quickAction.addChildern(childrenArr.get(position));
				if (childrenArr.get(position).size() == 0) {
					expandTabView.setTabName(tabIndex, JsonUtil.jsonElementToString(locations.get(position).getAsJsonObject().get("name")));
					quickAction.dismiss();
					curPage = 0;
					ProjectActivity.this.getChildSelectedArray().clear();
					ProjectActivity.this.showProgressView(layoutData);
					projectLocId = JsonUtil.jsonElementToInteger(locations.get(position).getAsJsonObject().get("id"));
					changeType = 1;
					ProjectActivity.this.executeGetTabAndTasks();
					ProjectActivity.this.initMapData();
				}
				quickAction.notifyDataSetChanged();
			}
		});

		quickAction.setOnChildItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The child list shown belongs to the group chosen last, so the group index comes
				// from getGroupSelectedArray rather than from this click.
				int groupIndex = ProjectActivity.this.getGroupSelectedArray().get(tabItem.getTabIndex());
				ProjectActivity.this.getCurGroupIndexArray().put(tabItem.getTabIndex(), groupIndex);
				ProjectActivity.this.getChildSelectedArray().put(tabItem.getTabIndex(), position);

				if (locations.get(groupIndex) != null) {
					changeType = 2;
					JsonArray subCategories = JsonUtil
							.jsonElementToArray(locations.get(groupIndex).getAsJsonObject().get("subLocations"));
					// A picked child sets projectLocId to the child's id. Index 0 labels the tab
					// with the group name; any other index labels it with the child's own name.
					if (subCategories.size() > 0) {
						projectLocId = JsonUtil.jsonElementToLong(subCategories.get(position).getAsJsonObject().get("id"));
						if (position == 0) {
							expandTabView.setTabName(tabIndex,
									JsonUtil.jsonElementToString(locations.get(groupIndex).getAsJsonObject().get("name")));
						} else {
							expandTabView.setTabName(tabIndex,
									JsonUtil.jsonElementToString(subCategories.get(position).getAsJsonObject().get("name")));
						}
					}
				}
				quickAction.childNotifyDataSetChanged();
				quickAction.dismiss();
				// Resetting curPage makes the reload start at page 1, which clears the old list.
				curPage = 0;
				ProjectActivity.this.showProgressView(layoutData);
				ProjectActivity.this.executeGetTabAndTasks();
				ProjectActivity.this.initMapData();

			}
		});
		tabItem.setQuickAction(quickAction);
		return tabItem;
	}

	/** 构建任务行类别的ExpandTabItem */
	private ExpandTabItem getCategoryTabItem(JsonArray categories, int tabIndex) {
		ExpandTabItem tabItem = new ExpandTabItem(this);
		tabItem.setTabIndex(tabIndex);
		final QuickAction quickAction = new QuickAction(this, expandTabView);
		quickAction.setSecondaryMenu(true);
		// Builds the category tab. Groups and childrenArr are laid out as in
		// createLocationTabItem, but the group is preselected through parentCategoryId and the
		// child through projectCategoryId.
		int groupCount = categories.size();
		final SparseArray<ArrayList<JsonObject>> childrenArr = new SparseArray<ArrayList<JsonObject>>();

		final ArrayList<JsonObject> addList = new ArrayList<JsonObject>();
		JsonObject category;
		for (int i = 0; i < groupCount; i++) {

			category = categories.get(i).getAsJsonObject();
			if (i == 0) {
				tabItem.setTabName(categories.get(i).getAsJsonObject().get("name").getAsString());
			}
			int id = JsonUtil.jsonElementToInteger(category.get("id"));
			addList.add(category);
			boolean flag = false;
			// The group whose id equals parentCategoryId becomes the selected group, and the tab
			// takes its name.
			if (parentCategoryId == id) {
				flag = true;
			}
			if (flag) {
				tabItem.setTabName(JsonUtil.jsonElementToString(category.get("name")));
				ProjectActivity.this.getGroupSelectedArray().put(tabItem.getTabIndex(), i);
			}
			if (category.get("subCategories") != null) {
				ArrayList<JsonObject> childList = new ArrayList<JsonObject>();
				JsonArray subCategories = JsonUtil.jsonElementToArray(category.get("subCategories"));
				childrenArr.put(i, childList);
				int childCount = subCategories.size();
				for (int j = 0; j < childCount; j++) {
					JsonObject subCategory = subCategories.get(j).getAsJsonObject();
					int subId = JsonUtil.jsonElementToInteger(subCategory.get("id"));

					// A child is preselected only when a parent is known and the child's id equals
					// projectCategoryId. It is stored with the group index recorded just above for
					// the same tab.
					if ((parentCategoryId != -1) && (subId == projectCategoryId)) {
						int groupIndex = ProjectActivity.this.getGroupSelectedArray().get(tabItem.getTabIndex());
						ProjectActivity.this.getCurGroupIndexArray().put(tabItem.getTabIndex(), groupIndex);
						ProjectActivity.this.getChildSelectedArray().put(tabItem.getTabIndex(), j);
						tabItem.setTabName(JsonUtil.jsonElementToString(subCategory.get("name")));

					}
					childList.add(subCategory);
				}
			} else {
				childrenArr.put(i, new ArrayList<JsonObject>());
			}
			// For the preselected group, the popup opens with that group and child highlighted and
			// its children already listed.
			if (flag) {
				quickAction.setSelection(ProjectActivity.this.getGroupSelectedArray().get(tabItem.getTabIndex()),
						ProjectActivity.this.getChildSelectedArray().get(tabItem.getTabIndex()));
				quickAction.addChildern(childrenArr.get(i));
				quickAction.notifyDataSetChanged();
			}
		}
		quickAction.addGroups(addList);
		quickAction.setChildrenSparseArr(childrenArr);

		quickAction.setOnGroupItemClickListener((parent, view, position, id) -> onCategoryGroupClick(tabItem, quickAction, childrenArr, tabIndex, categories,
				parent, view, position, id));

		quickAction.setOnChildItemClickListener((parent, view, position, id) -> onCategoryChildClick(tabItem, categories, tabIndex, quickAction, parent, view,
				position, id));
		tabItem.setQuickAction(quickAction);
		return tabItem;
	}

	/**
	 * Handles a child pick in the category tab. It records the group and child selection, sets
	 * projectCategoryId from the child, relabels the tab, then reloads the list and the map from
	 * page 1. changeType is left unchanged here.
	 */
	private void onCategoryChildClick(ExpandTabItem tabItem, JsonArray categories, int tabIndex, QuickAction quickAction, AdapterView<?> parent, View view,
			int position, long id) {
		int groupIndex = ProjectActivity.this.getGroupSelectedArray().get(tabItem.getTabIndex());
		ProjectActivity.this.getCurGroupIndexArray().put(tabItem.getTabIndex(), groupIndex);
		ProjectActivity.this.getChildSelectedArray().put(tabItem.getTabIndex(), position);

		// groupIndex is the group clicked last; position 0 labels the tab with the group's name
		// and any other index with the child's.
		if (categories.get(groupIndex) != null) {
			JsonArray subCategories = JsonUtil.jsonElementToArray(categories.get(groupIndex).getAsJsonObject().get("subCategories"));
			if (subCategories.size() > 0) {
				projectCategoryId = JsonUtil.jsonElementToInteger(subCategories.get(position).getAsJsonObject().get("id"));
				if (position == 0) {
					expandTabView.setTabName(tabIndex,
							JsonUtil.jsonElementToString(categories.get(groupIndex).getAsJsonObject().get("name")));
				} else {
					expandTabView.setTabName(tabIndex,
							JsonUtil.jsonElementToString(subCategories.get(position).getAsJsonObject().get("name")));
				}

			}
		}
		quickAction.childNotifyDataSetChanged();
		quickAction.dismiss();
		curPage = 0;
		ProjectActivity.this.showProgressView(layoutData);
		ProjectActivity.this.executeGetTabAndTasks();
		ProjectActivity.this.initMapData();

	}

	/**
	 * Mirrors the location group click. A group without subcategories becomes the category filter
	 * directly and sets changeType to 2; a group with subcategories only shows them.
	 */
	private void onCategoryGroupClick(ExpandTabItem tabItem, QuickAction quickAction, SparseArray<ArrayList<JsonObject>> childrenArr, int tabIndex,
			JsonArray categories, AdapterView<?> parent, View view, int position, long id) {
		ProjectActivity.this.getGroupSelectedArray().put(tabItem.getTabIndex(), position);
		quickAction.addChildern(childrenArr.get(position));
		if (childrenArr.get(position).size() == 0) {
			expandTabView.setTabName(tabIndex, JsonUtil.jsonElementToString(categories.get(position).getAsJsonObject().get("name")));
			quickAction.dismiss();
			curPage = 0;
			// The child selections are cleared so that no stale subcategory stays highlighted
			// after a plain group is picked.
			ProjectActivity.this.getChildSelectedArray().clear();
			ProjectActivity.this.showProgressView(layoutData);
			projectCategoryId = JsonUtil.jsonElementToInteger(categories.get(position).getAsJsonObject().get("id"));
			changeType = 2;
			ProjectActivity.this.executeGetTabAndTasks();
			ProjectActivity.this.initMapData();
		}
		quickAction.notifyDataSetChanged();
	}

	/** 构造排序的ExpandTabItem */
	private ExpandTabItem getSortTabItem(JsonArray sortings, int tabIndex) {
		ExpandTabItem tabItem = new ExpandTabItem(ProjectActivity.this);
		tabItem.setTabIndex(tabIndex);
		tabItem.setTabName(getResources().getString(R.string.recommend_sort));
		final QuickAction quickAction = new QuickAction(ProjectActivity.this, expandTabView);
		quickAction.setSecondaryMenu(false);

		final ArrayList<JsonObject> sortList = new ArrayList<JsonObject>();
		int groupCount = sortings.size();
		JsonObject sort;
		// Copies each sorting's "type" into an "id" property on the same JSON object, so the click
		// handler can read it back as sortType. For example, {"name":…, "type":3} gains "id":3,
		// and picking it sends sorting=3.
		for (int i = 0; i < groupCount; i++) {
			if (i == 0) {
				tabItem.setTabName(sortings.get(i).getAsJsonObject().get("name").getAsString());
			}

			sort = sortings.get(i).getAsJsonObject();
			int type = JsonUtil.jsonElementToInteger(sort.get("type"));
			sortings.get(i).getAsJsonObject().addProperty("id", type);
			sortList.add(sort);
		}

		quickAction.addGroups(sortList);

		quickAction.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ProjectActivity.this.expandTabView.setTabName(tabIndex,
						JsonUtil.jsonElementToString(sortList.get(position).get("name")));
				ProjectActivity.this.getGroupSelectedArray().put(tabItem.getTabIndex(), position);
				quickAction.groupNotifyDataSetChanged();
				quickAction.dismiss();
				// The new order applies to page 1 onward, so curPage is reset before reloading.
				sortType = sortList.get(position).get("id").getAsInt();
				curPage = 0;
				ProjectActivity.this.showProgressView(layoutData);
				ProjectActivity.this.executeGetTabAndTasks();
				ProjectActivity.this.initMapData();
			}
		});
		// Restores the sort row highlighted before, looked up by this tab's index.
		quickAction.setSelection(ProjectActivity.this.getGroupSelectedArray().get(tabIndex));
		tabItem.setQuickAction(quickAction);
		return tabItem;
	}

	/** 点收藏 */
	private boolean onFavoriteMenuClick(final MenuItem item) {
		this.executeFavorite();
		return true;
	}

	/** 点分享 */
	private boolean onShareMenuClick(final MenuItem item) {
		this.executeShare();
		return true;
	}

	/** 点任务行 */
	private void onTaskItemClick(AdapterView<?> parent, View view, int position, long id) {
		CommonSwitch.switchToTaskDetail(this, this.taskList.get(position));
	}

	/**
	 * Asks the server to toggle the favorite state of this project (favoriteType 2). The
	 * response's favoriteFlag 1 means collected; the menu icon, the checked state and the toast
	 * follow it. favItem is expected to exist once the menu has been created.
	 */
	private void executeFavorite() {
		Map<String, Object> localHashMap = new HashMap<String, Object>();
		localHashMap.put("id", projectId);
		localHashMap.put("favoriteType", 2);
		Observable<Response> observable = UserService.getInstance().toggleFavoriteV2(localHashMap);
		observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).doOnError(throwable -> {
		}).subscribe(new WcsSubscriber(this) {

			@Override
			public void success(JsonObject object) {
				int favoriteFlag = JsonUtil.jsonElementToInteger(object.get("favoriteFlag"));
				ProjectActivity.this.isProjectCollected = (favoriteFlag == 1);

				if (ProjectActivity.this.isProjectCollected) {
					ProjectActivity.this.favItem.setIcon(R.drawable.iv_favorite_focus);
					ProjectActivity.this.favItem.setChecked(true);
					Toast.makeText(ProjectActivity.this, getResources().getString(R.string.task_detail_collectTask_ok), Toast.LENGTH_SHORT).show();
				} else {
					ProjectActivity.this.favItem.setIcon(R.drawable.iv_favorite_normal);
					ProjectActivity.this.favItem.setChecked(false);
					Toast.makeText(ProjectActivity.this, getResources().getString(R.string.task_detail_collectTask_cancle), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Requests the next list page and, through its callback, updates tasks, favorite state and,
	 * the first time only, the filter tabs. Callers set curPage to 0 beforehand to restart at page
	 * 1.
	 */
	private void executeGetTabAndTasks() {
		Observable<Response> observable;
		this.showProgressView();
		double[] location = LocationService.getInstance().getLocation();
		// A recruitment URL sends only city, location and page; the project search below also
		// sends every filter that is set.
		if (StringUtils.isNotEmpty(clickUrl)) {

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("cityId", LocationService.getInstance().getSelectedCity().getCityId());
			if (location != null) {
				// getLocation returns {longitude, latitude} in that index order, going by how the
				// two values are sent.
				params.put("longitude", location[0]);
				params.put("latitude", location[1]);
			}
			// Pre-increment: curPage 0 sends page 1 and leaves curPage at 1, which readJsonToTasks
			// treats as a fresh list.
			params.put("page", ++curPage);
			observable = TaskService.getInstance().getRecruitmentTasks(clickUrl, params);
		} else {

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("cityId", LocationService.getInstance().getSelectedCity().getCityId());
			if (location != null) {
				params.put("longitude", location[0]);
				params.put("latitude", location[1]);
			}
			params.put("projectId", projectId);
			params.put("count", 8);
			params.put("page", ++curPage);
			params.put("changeType", changeType);
			if (strKeyWord.length() > 0) {
				params.put("keyword", strKeyWord);
			}
			if (-1 != projectLocId) {
				params.put("projectLocId", projectLocId);
			}
			if (projectCategoryId != -1) {
				params.put("projectCategoryId", projectCategoryId);
			}
			if (sortType != -1) {
				params.put("sorting", sortType);
			}
			if (tagId != -1) {
				params.put("tagId", tagId);
			}
			if (-1 != projectCategoryId) {
				params.put("projectCategoryId", projectCategoryId);
			}
			params.put("id", projectId);

			observable = TaskService.getInstance().searchTasksForProjectV2_1(params);
		}

		observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).doOnError(throwable -> {
		}).subscribe(new WcsSubscriber(ProjectActivity.this) {

			@Override
			public void success(JsonObject jsonObject) {
				// tabs is rebuilt from each response, but the early return below means only the
				// first build is shown.
				ProjectActivity.this.tabs.clear();
				ProjectActivity.this.hideProgressView();
				JsonArray categories = JsonUtil.jsonElementToArray(jsonObject.get("categories"));
				JsonArray locations = JsonUtil.jsonElementToArray(jsonObject.get("locations"));
				JsonArray sortings = JsonUtil.jsonElementToArray(jsonObject.get("sortings"));
				int favoriteFlag = JsonUtil.jsonElementToInteger(jsonObject.get("favoriteFlag"));
				ProjectActivity.this.isProjectCollected = (favoriteFlag == 1);
				ProjectActivity.this.readJsonToTasks(jsonObject);
				// Recomputed from the latest categories so that getCategoryTabItem can preselect
				// the group that contains projectCategoryId.
				parentCategoryId = getParentCategoryId(categories, projectCategoryId);

				if (isHasAddTab) {
					return;
				}

				int tabIndex = 0;
				ExpandTabItem categoriesItem = null;
				if (categories.size() > 0) {
					categoriesItem = getCategoryTabItem(categories, 0);
					if (categoriesItem != null) {
						// With changeType 2 the category item is built but not added, and tabIndex
						// stays 0, so the location tab takes index 0.
						if (changeType != 2) {
							ProjectActivity.this.tabs.add(categoriesItem);
							tabIndex++;
						}
					}
				}
				// 地点
				if (locations.size() > 0) {

					ExpandTabItem locationItem = createLocationTabItem(locations, tabIndex);
					if (locationItem != null) {
						ProjectActivity.this.tabs.add(locationItem);
						tabIndex++;
					}
				}
				ExpandTabItem sortItem;
				// 排序
				if (sortings.size() > 0) {
					sortItem = getSortTabItem(sortings, tabIndex);
					if (sortItem != null) {
						ProjectActivity.this.tabs.add(sortItem);
					}
				}
				ProjectActivity.this.expandTabView.addTabs(tabs);
				expandTabView.commit();
				// The badge row is visible only when at least one tab was added.
				if (tabs.size() > 0) {
					layoutBadgeTop.setVisibility(View.VISIBLE);
				} else {
					layoutBadgeTop.setVisibility(View.GONE);
				}
				isHasAddTab = true;

			}
		});
	}

	/**
	 * Returns the id of the top-level category whose subCategories contain projectCategoryId. It
	 * returns -1 when projectCategoryId is itself a top-level id or is not found. Example: given
	 * [{id 10, subCategories [{id 10203}]}], 10203 gives 10 and 10 gives -1.
	 */
	private int getParentCategoryId(JsonArray categories, int projectCategoryId) {
		ArrayList<JsonObject> childList = null;
		JsonObject category;

		int groupCount = categories.size();
		for (int i = 0; i < groupCount; i++) {
			category = categories.get(i).getAsJsonObject();
			int id = JsonUtil.jsonElementToInteger(category.get("id"));
			if (projectCategoryId == id) {
				return -1;
			}

			if (category.get("subCategories") != null) {
				childList = new ArrayList<JsonObject>();
				JsonArray subArray = JsonUtil.jsonElementToArray(category.get("subCategories"));
				int subCateCount = subArray.size();
				for (int j = 0; j < subCateCount; j++) {
					if (JsonUtil.jsonElementToInteger(subArray.get(j).getAsJsonObject().get("id")) == projectCategoryId) {
						return id;
					}
				}
			}

		}
		return -1;
	}

	/**
	 * Builds the share parameters and opens the platform picker. Outside the China edition, the
	 * text is the server's projectShareContents or a built message ending in the project link. In
	 * the China edition, both the link and the text use an encrypted project and city token.
	 */
	private void executeShare() {
		String projectShareContent;
		if (proJsonObj != null && proJsonObj.get("projectShareContents") != null) {
			projectShareContent = JsonUtil.jsonElementToString(proJsonObj.get("projectShareContents"));
		} else {
			projectShareContent = this.getResources().getString(R.string.msg_finish) + projectName
					+ this.getResources().getString(R.string.msg_toast);
			if (!SystemService.getInstance().isChinaEdition()) {// 国际版
				projectShareContent += "https://m.share-site.example/project/?projectId=" + projectId;
			} else {

				// In the China edition this fallback text is discarded; the share text comes from
				// localShareUrl below.
				projectShareContent = "";
			}
		}
		ShareSDKUtil.ExtShareParams extShareParams = new ShareSDKUtil.ExtShareParams();
		if (SystemService.getInstance().isChinaEdition()) {
			// 分享地址改为动态“p"+""+\"c\"+"" 对这段字符进行加密
			StringBuilder url = new StringBuilder();
			url.append("p");
			url.append(projectId);
			url.append("c");
			url.append(LocationService.getInstance().getSelectedCity().getCityId());
			try {
				String encryptStr = Common.encrypt(url.toString(), "ENCRYPTION_KEY_PLACEHOLDER").replace("=", "~").replace("+", "*").replace("/", "-");
				extShareParams.setUrl("https://m.share-cn.example/project/?e=" + encryptStr);
				localShareUrl = this.getResources().getString(R.string.msg_finish) + projectName + this.getResources().getString(R.string.msg_toast)
						+ "https://m.share-cn.example/project/?e=" + encryptStr + this.getResources().getString(R.string.msg_open_app)
						+ this.getString(this.getApplicationInfo().labelRes);
				// The full share message is also stored under "localShareUrl" through SpUtils, and
				// isRemoveShareUrl is cleared.
				SpUtils.encode("localShareUrl", localShareUrl);
				isRemoveShareUrl = false;
			} catch (Exception e) {
				e.printStackTrace();
			}

			// If encryption throws, localShareUrl keeps whatever value it held before this call.
			extShareParams.setText(localShareUrl);
		} else {
			extShareParams.setUrl("https://m.share-site.example/project/?projectId=" + projectId);
			extShareParams.setText(projectShareContent);
		}

		extShareParams.setTitle(projectName);
		// An image is attached only when MundoService returns a non-empty default share image
		// path.
		String shareImagePath = MundoService.getInstance().getDefaultShareImagePath();
		if (!StringUtils.isEmpty(shareImagePath)) {
			extShareParams.setImagePath(shareImagePath);
		}

		JsonObject extInfo = new JsonObject();
		extInfo.addProperty("projectId", projectId);
		extInfo.addProperty("name", projectName);
		extInfo.addProperty("type", "shareProject");
		extInfo.addProperty("subTitle", projectName);
		extShareParams.setExtInfo(extInfo.toString());

		ShareSDKUtil.displayPlatforms(this, extShareParams);
		this.overridePendingTransition(R.anim.anim_show_from_bottom, R.anim.anim_nothing);
	}

	/**
	 * Used only when no name extra was given. It sets both the title and projectName, so later
	 * shares use the fetched name.
	 */
	private void getProjectDetail() {
		ProjectService.getInstance();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", projectId);
		Observable<Response> observable = ProjectService.getInstance().getProjectDetailV2(params);
		observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).doOnError(throwable -> {
		}).subscribe(new WcsSubscriber(this) {

			@Override
			public void success(JsonObject jsonObject) {
				String projectName = JsonUtil.jsonElementToString(jsonObject.get("name"));
				String projectDetail = JsonUtil.jsonElementToString(jsonObject.get("detailURL"));
				ProjectActivity.this.setTitle(projectName);
				ProjectActivity.this.projectName = projectName;

			}
		});
	}

	/**
	 * Applies one list response: it stores the response, totalNum, returnMsg and favorite state,
	 * and on page 1 resets the list and sets up the detail web view. It then appends the tasks,
	 * updates map menu visibility and ends the progress and refresh indicators.
	 */
	private void readJsonToTasks(JsonObject jsonObject) {
		proJsonObj = jsonObject;

		taskTotalNum = JsonUtil.jsonElementToInteger(jsonObject.get("totalNum"));
		returnMsg = JsonUtil.jsonElementToString(jsonObject.get("returnMsg"));
		int favoriteFlag = JsonUtil.jsonElementToInteger(jsonObject.get("favoriteFlag"));
		isProjectCollected = (favoriteFlag == 1);
		// favItem is null until the options menu is created, so the first response may arrive
		// before it can be updated.
		if (favItem != null) {
			if (isProjectCollected) {
				favItem.setChecked(true);
				this.favItem.setIcon(R.drawable.iv_favorite_focus);
			} else {
				favItem.setIcon(R.drawable.iv_favorite_normal);
				favItem.setChecked(false);
			}
		}

		// curPage 1 means this response is a fresh first page, so the old rows are dropped and the
		// scroll view returns to the top.
		if (ProjectActivity.this.curPage == 1) {// 刷新
			this.stickyScrollView.getRefreshableView().scrollTo(0, 0);
			this.taskList.clear();
			String projectDetail = JsonUtil.jsonElementToString(jsonObject.get("projectDetail"));
			// The web view is added only the first time a non-empty detail URL arrives. A later,
			// different URL leaves the page already loaded in place, and an empty URL hides the
			// web view container.
			if (StringUtils.isNotEmpty(projectDetail) && !projectDetail.equals(projectDetailUrl)) {
				if (StringUtils.isEmpty(projectDetailUrl)) {
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 100);
					// "id" is added before the object is kept as projectEnvVar, so the page
					// receives the project id through initEnvVar. super.initWebView is called
					// directly because this class overrides initWebView to do nothing.
					jsonObject.addProperty("id", projectId);
					projectEnvVar = jsonObject;
					super.initWebView();
					layoutWebview.addView(webView, layoutParams);
					arrowPickup.setVisibility(View.VISIBLE);
					webView.loadUrl(projectDetail);
					projectDetailUrl = projectDetail;
				}
			} else if (StringUtils.isEmpty(projectDetail)) {
				ProjectActivity.this.layoutWebview.setVisibility(View.GONE);
			}
		}

		if (jsonObject.get("tasks") != null) {
			JsonArray array = JsonUtil.jsonElementToArray(jsonObject.get("tasks"));

			int count = array.size();
			if (count > 0) {
				JsonObject taskObject;
				for (int i = 0; i < count; i++) {
					taskObject = array.get(i).getAsJsonObject();
					// locationFlag only ever becomes true, so once any loaded task has
					// locationFlag 1, the map menu stays visible for the life of the activity.
					int loFlag = JsonUtil.jsonElementToInteger(taskObject.get("locationFlag"));
					if (loFlag == 1) {
						locationFlag = true;
					}
					this.taskList.add(taskObject);
				}
			}
		}
		// mapItem is null before the menu exists; the resulting exception is caught and printed,
		// and visibility is set on a later response.
		try {
			if (locationFlag) {
				mapItem.setVisible(true);
			} else {
				mapItem.setVisible(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		ProjectActivity.this.hideProgressView(layoutWebview);
		ProjectActivity.this.hideProgressView(layoutData);
		stickyScrollView.onRefreshComplete();
		// Shows the empty view with returnMsg when taskList has no rows after this response.
		ProjectActivity.this.setEmptyViewVisible(layoutData, taskList, returnMsg);
		ProjectActivity.this.taskAdapter.notifyDataSetChanged();
	}

	/** 点搜索框 */
	private void onSearchIconClick(View view) {
		Params params = new Params();
		params.put("tagId", tagId);
		params.put("sorting", sortType);
		params.put("projectId", projectId);
		params.put("globalSearch", "project");
		ActivityUtility.switchTo(this, SearchActivity.class, params);
	}

	/**
	 * The message item consumes its click without doing anything else. The map item starts hidden
	 * until readJsonToTasks sees a task with locationFlag 1, and share is hidden outside the China
	 * edition.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_taskdetail, menu);
		menu.findItem(R.id.action_msg).setOnMenuItemClickListener(item -> true);
		this.favItem = menu.findItem(R.id.menu_item_fav);
		this.favItem.setOnMenuItemClickListener(item -> onFavoriteMenuClick(item));
		this.shareItem = menu.findItem(R.id.menu_item_share);
		this.shareItem.setOnMenuItemClickListener(item -> onShareMenuClick(item));

		this.mapItem = menu.findItem(R.id.menu_map);
		wcsBaiduMapView.setVisibility(View.INVISIBLE);
		mapItem.setVisible(false);
		mapItem.setOnMenuItemClickListener(item -> onMapMenuClick(item));
		if (!SystemService.getInstance().isChinaEdition()) {
			shareItem.setVisible(false);
		}
		return true;
	}

	private boolean onMapMenuClick(MenuItem item) {
		showMap();
		return true;
	}

	/**
	 * Restores the list icon state and shows layoutData again, hiding the map view.
	 */
	public void hideMap() {
		mapItem.setIcon(ResourceReader.readDrawable(this, R.drawable.ic_menu_map));
		layoutData.setVisibility(View.VISIBLE);
		wcsBaiduMapView.setVisibility(View.GONE);
	}

	/**
	 * Toggles between the list and the map. Switching to the map reloads map page 1 through
	 * initMapData; switching back leaves mapData as it is.
	 */
	public void showMap() {
		if (wcsBaiduMapView.isShown()) {
			stickyScrollView.setVisibility(View.VISIBLE);
			mapLayout.setVisibility(View.GONE);
			wcsBaiduMapView.setVisibility(View.GONE);
			mapItem.setIcon(ResourceReader.readDrawable(this, R.drawable.ic_menu_map));
		} else {
			stickyScrollView.setVisibility(View.GONE);
			mapLayout.setVisibility(View.VISIBLE);
			wcsBaiduMapView.setVisibility(View.VISIBLE);
			mapItem.setIcon(ResourceReader.readDrawable(this, R.drawable.ic_menu_list));
			this.initMapData();
		}
	}

	/**
	 * Restarts map loading at page 1. Passing true makes getMapViewData skip the progress view.
	 */
	private void initMapData() {
		mapPage = 1;
		mapData.clear();
		this.getMapViewData(true);
	}

	/**
	 * Creates mapView and mapData, which initMapData and the map callbacks need, so this must run
	 * before any map reload. Both refresh handlers reach refreshMapData.
	 */
	private void initMap() {
		mapView = wcsBaiduMapView.getMapView();
		mapView.init();
		mapView.showMyLocationOnMap();
		mapView.setZoomPadding(0, 0, 0, 0);
		wcsBaiduMapView.hideNextPage();
		mapData = new ArrayList<JsonObject>();
		wcsBaiduMapView.setRefreshButtonClickListener(view -> onMapRefreshClick(view));
		wcsBaiduMapView.setPreButtonClickListener(view -> onMapPreviousClick(view));
		wcsBaiduMapView.setNextButtonClickListener(view -> onMapNextClick(view));
		wcsBaiduMapView.setRefreshButtonClickListener(view -> onMapReloadClick(view));
		layoutIconMap.setOnClickListener(view -> onLayoutSearchClick(view));
	}

	/**
	 * When the next page has not been fetched yet (mapCurrentPage + 1 ≥ mapPage), it is requested.
	 * Otherwise a slice of mapData is drawn. Example: mapPage 4 and mapCurrentPage 1 with 60 pins
	 * draw indices 20 to 40 and move to page 2.
	 */
	private void onMapNextClick(View view) {
		if (mapCurrentPage + 1 >= this.mapPage) {
			this.loadMoreMapData();
		} else {
			int total = this.mapData.size();

			int from = mapCurrentPage * mapCount;
			int end = (mapCurrentPage + 1) * mapCount > total ? total : (mapCurrentPage + 1) * mapCount;
			mapCurrentPage++;
			this.renderBaiduMap(from, end);
		}
	}

	/**
	 * Page 1 has no previous page. Example: mapCurrentPage 3 with 60 pins draws indices 20 to 40
	 * and moves to page 2.
	 */
	private void onMapPreviousClick(View view) {
		if (mapCurrentPage == 1) {
			return;
		}
		int total = this.mapData.size();
		int from = (mapCurrentPage - 2) * mapCount;
		int end = (mapCurrentPage - 1) * mapCount > total ? total : (mapCurrentPage - 1) * mapCount;

		mapCurrentPage--;
		this.renderBaiduMap(from, end);
	}

	private void loadMoreMapData() {
		this.getMapViewData(false);
	}

	private void onMapRefreshClick(View view) {
		this.refreshMapData();
	}

	private void onMapReloadClick(View view) {
		this.refreshMapData();
	}

	/**
	 * Same reset as initMapData but with a progress view, for the user-triggered refresh buttons.
	 */
	private void refreshMapData() {
		mapPage = 1;
		mapData.clear();
		this.getMapViewData(false);
	}

	/**
	 * Ceiling division: 41 pins at 20 per page gives 3 pages, and 0 pins gives 0 pages.
	 */
	private int getPageCount(int totalCount, int pageCount) {
		return (totalCount + pageCount - 1) / pageCount;
	}

	private void onLayoutSearchClick(View v) {
		Params params = new Params();
		params.put("tagId", tagId);
		params.put("sorting", sortType);
		params.put("projectId", projectId);
		params.put("globalSearch", "project");
		ActivityUtility.switchTo(this, SearchActivity.class, params);
	}

	/**
	 * Requests map page mapPage with project, city, keyword, category and location. isDefultCenter
	 * true suppresses the progress view for the automatic reloads.
	 */
	private void getMapViewData(boolean isDefultCenter) {
		if (!isDefultCenter) {
			this.showProgressView();
		}
		Map<String, Object> params = new HashMap<String, Object>();
		if (-1 != projectId) {
			params.put("projectId", projectId);
		}

		params.put("page", mapPage);
		params.put("cityId", LocationService.getInstance().getSelectedCity().getCityId());
		params.put("keyword", strKeyWord);
		if (projectCategoryId != -1) {
			params.put("projectCategoryId", projectCategoryId);
		}
		double[] location = LocationService.getInstance().getLocation();

		if (location != null) {
			params.put("longitude", location[0]);
			params.put("latitude", location[1]);

		}
		Observable<Response> observable = TaskService.getInstance().searchTasksForProjectMap(params);
		observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).doOnError(throwable -> {
		}).subscribe(new WcsSubscriber(this) {

			@Override
			public void success(JsonObject jsonObject) {
				if (!isDefultCenter) {
					ProjectActivity.this.hideProgressView();
				}
				JsonArray entries = JsonUtil.jsonElementToArray(jsonObject.get("taskLocations"));

				int mTotalCount = JsonUtil.jsonElementToInteger(jsonObject.get("totalNum"));
				// A page past the last one returns without adding pins or incrementing mapPage.
				// With totalNum 0 there are 0 pages, so page 1 returns at once and the existing
				// overlays stay on the map.
				mapTotalPage = getPageCount(mTotalCount, mapCount);
				if (mapPage > mapTotalPage) {
					return;
				}

				for (JsonElement entry : entries) {
					JsonObject json = JsonUtils.jsonElementToJsonObject(entry);
					mapData.add(json);
				}

				int total = mapData.size();

				int startIndex = mapPage;

				int from = 0;
				int end = mapPage * mapCount;
				// mapCurrentPage becomes the page just loaded, but all pins loaded so far are
				// drawn, from index 0 to mapData.size().
				mapCurrentPage = mapPage;

				renderBaiduMap(from, total);

				// Incremented only after a successful, in-range load, so onMapNextClick fetches
				// again until mapPage passes the current page.
				mapPage++;
			}
		});

	}

	/**
	 * Draws mapData entries from "from" up to, but not including, "end" as overlays, replacing the
	 * previous ones. Both bounds must lie within 0..mapData.size() for subList. The marker
	 * listeners are attached again on every render.
	 */
	private void renderBaiduMap(int from, int end) {

		List<OverlayEntity> overlayData = new ArrayList<OverlayEntity>();

		for (JsonObject datum : mapData.subList(from, end)) {
			double lat = JsonUtil.jsonElementToDouble(datum.get("lat"));
			double lng = JsonUtil.jsonElementToDouble(datum.get("lng"));
			OverlayEntity marker = new OverlayEntity();
			marker.setLatitude(lat);
			marker.setLongitude(lng);
			marker.setExtraData(datum);
			overlayData.add(marker);
		}

		mapView.cleanOverlay();
		mapView.addOverlay(overlayData);
		mapView.render();

		mapView.setMarkerClickListener(new BaseMapView.MarkerClickListener() {
			@Override
			public void onMarkerClick(Marker marker) {
				// Each marker's extra bundle carries the task group as a JSON string under
				// "taskJson". Its "tasks" array is shown in a MapPopWindow at the bottom of
				// parentView, and markers without that string are ignored.
				String taskJson = marker.getExtraInfo().getString("taskJson");
				if (taskJson == null) {
					return;
				}

				// 拿到taskjson
				JsonObject jsonObject = new JsonParser().parse(taskJson).getAsJsonObject();
				new MapPopWindow(ProjectActivity.this, JsonUtil.jsonElementToArray(jsonObject.get("tasks"))).showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			}
		});

		mapView.setGoogleMarkerClickListener(new BaseMapView.GoogleMarkerClickListener() {
			@Override
			public void onGoogleMarkerClick(JsonObject object) {
				if (object == null) {
					return;
				}
				new MapPopWindow(ProjectActivity.this, JsonUtil.jsonElementToArray(object.get("tasks"))).showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (!isProjectCollected) {
			EventBus.getDefault().post(new FavoriteEvent(1, projectId, false));
		}
		EventBus.getDefault().unregister(this);

	}

	/**
	 * With justSetValue the event only records the position and the clicked page. Otherwise page 1
	 * reloads from scratch. For a later page the list is trimmed to indices below (clickPage - 1)
	 * * 8, and curPage is stepped back one so the next request asks for the last fetched page
	 * number again.
	 */
	public void onEventMainThread(PagePositionEvent event) {
		position = event.getPosition();
		clickPage = event.getClickPage();
		boolean justSetValue = event.isJustSetValue();
		if (justSetValue) {
			return;
		}

		this.showProgressView(layoutData);
		int clickPage = event.getClickPage();
		if (clickPage == 1) {
			curPage = 0;
		} else {
			// Example: clickPage 3 with 24 rows removes indices 23 down to 16, keeping 16. curPage
			// 3 becomes 2, so the request asks for page 3 again and refills rows 17 to 24.
			for (int i = taskList.size() - 1; i >= (clickPage - 1) * 8; i--) {
				taskList.remove(i);
			}

			curPage--;
		}
		executeGetTabAndTasks();
	}

	/**
	 * Reloads after a task submit. With clickPage 1 everything restarts; otherwise rows from
	 * (clickPage - 1) * 8 onward are dropped, and the map reloads as well.
	 */
	public void onEventMainThread(SubmitBackRefresh event) {
		this.showProgressView(layoutData);
		if (clickPage == 1) {
			curPage = 0;
		} else {
			for (int i = taskList.size() - 1; i >= (clickPage - 1) * 8; i--) {
				taskList.remove(i);
			}
			// curPage is recomputed from the rows kept, rounded up to whole pages: 16 rows gives
			// 2, so the next request fetches page 3.
			curPage = (taskList.size() + 8 - 1) / 8;
		}
		executeGetTabAndTasks();
		initMapData();
	}

	@Override
	public void initEnvVar() {
		// The project object is added before the base class builds its variables; it is null until
		// page 1 has set projectEnvVar.
		this.addEnvVar("project", this.projectEnvVar);
		super.initEnvVar();
	}

	/**
	 * 申请任务
	 */
	public void onEventMainThread(ApplyTaskEvent event) {
		// Updates the matching task row in taskList and its adapter with the new status and
		// assignment id.
		Common.refreshTaskList(taskList, taskAdapter, event.taskId, event.status, event.assignmentId);
	}

	public void onEventMainThread(TaskListApplyTaskEvent event) {
		// Events without a response leave the list unchanged.
		if (null != event.response) {
			Common.refreshStatusForApply(taskList, taskAdapter, event.taskId, event.response);
		}
	}

	/**
	 * 放弃任务
	 */
	public void onEventMainThread(AbortAssignmentEvent event) {
		// Updates the matching task row after an assignment is abandoned.
		Common.refreshStatusForAbort(taskList, taskAdapter, event.getTaskId());
	}

	@Override
	public void refreshTaskList(long taskId, int status, long assignmentId) {

	}

	@Override
	public int getCurrentTab() {

		// Returns the index of the tab that is open, or -1 when none is.
		if (null != expandTabView.getCurrentTab()) {
			return expandTabView.getCurrentTab().getTabIndex();
		}
		return -1;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 7 with RESULT_OK is handled, and data is expected to be non-null then.
		// A correct scan notifies the listener set through setScanOverListener; any other scan
		// shows a dialog containing the scanned text.
		if (requestCode == 7) {
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();

				String scanResult = bundle.getString("scanQrCodeResult");

				boolean isCorrect = data.getBooleanExtra("isCorrect", false);
				if (isCorrect) {

					if (scanOverListener != null) {
						scanOverListener.scanOver();
					}

				} else {

					ButtonDialog buttonDialog = new ButtonDialog(getResources().getString(R.string.msg_qr) + scanResult
							+ getResources().getString(R.string.msg_qr1));
					CommonDialog dialog = new CommonDialog(ProjectActivity.this, buttonDialog, 1);
					dialog.show();

				}
			}

		}

	}

	@Override
	public void setScanOverListener(ScanOverListener listener) {

		// Only one listener is kept; a later call replaces the earlier one.
		this.scanOverListener = listener;
	}

	@Override
	public void initWebView() {
		// No-op
	}
}

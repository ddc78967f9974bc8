/*
 * Drives the "my assignments" screen, which has two pull-to-refresh lists: current assignments and
 * history assignments. Each list has a drop-down filter bar with a type menu and a sort menu. A
 * menu choice or a pull gesture updates per-tab filter, sort and page fields, then calls
 * requestAssignments. That method sends them to the getMyAssignments endpoint and passes the JSON
 * reply to a per-tab handler, which fills the adapter and advances the page counter. init must run
 * before any tab or reset call because it creates every view and item list; doMyAssignmentSearch
 * enforces that order. The four static labels are shared by all instances.
 */
package com.brarara.wcs.util.home;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.DetailActivity;
import com.brarara.wcs.HomeActivity;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseView;
import com.brarara.wcs.common.LabaConstants;
import com.brarara.wcs.entity.LabawcsApp;
import com.brarara.wcs.entity.MenuMode;
import com.brarara.wcs.fragment.HomeFragment;
import com.brarara.wcs.http.AsyncHttpResponseHandlerNoDialogWrapper;
import com.brarara.wcs.http.HttpUtil;
import com.brarara.wcs.menu.ExpandTabView;
import com.brarara.wcs.menu.PopupWindowMenu;
import com.brarara.wcs.util.AndroidUtil;
import com.brarara.wcs.util.adapter.MyAssignmentAdapter;
import com.brarara.wcs.util.adapter.MyHistoryAssignmentAdapter;
import com.brarara.wcs.util.animation.FlipAnimator;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

/**
 * Keeps the state of both tabs side by side. selectedTab is 1 while the current-assignments tab
 * shows and 0 while history shows, and toggle reads it to decide which tab to switch to.
 */
public class HomeMyAssignmentsUtil extends BaseHomeUtil {
	/**
	 * Static, so a chosen label outlives this instance; initLayout reads the four labels as the
	 * starting drop-down titles, and reset restores them.
	 */
	public static String assignmentTypeLabel = "全部(默认)";
	public static String historyTypeLabel = "全部(默认)";
	public static String assignmentSortLabel = "默认排序";
	public static String historySortLabel = "默认排序";
	private HomeActivity activity;
	private HomeFragment fragment;
	private BaseView baseView;
	private View contentView;

	private PullToRefreshListView assignmentListView;
	private PullToRefreshListView historyListView;

	private ExpandTabView assignmentFilterView;
	private ArrayList<View> assignmentFilterViews; // Drop down holder view
	private ArrayList<String> assignmentFilterTitles; // Drop down titles
	private PopupWindowMenu assignmentTypeMenu;
	private PopupWindowMenu assignmentSortMenu;

	private ExpandTabView historyFilterView;
	private ArrayList<View> historyFilterViews; // Drop down holder view
	private ArrayList<String> historyFilterTitles; // Drop down titles
	private PopupWindowMenu historyTypeMenu;
	private PopupWindowMenu historySortMenu;

	private MyAssignmentAdapter assignmentAdapter;
	private List<JsonObject> assignmentItems;

	private MyHistoryAssignmentAdapter historyAdapter;
	private List<JsonObject> historyItems;

	/**
	 * A value of -2 means no type filter: requestAssignments leaves out the assignmentType
	 * parameter in that case.
	 */
	private int assignmentTypeFilter = -2;
	private int historyTypeFilter = -2;
	/**
	 * A value of -1 means default sorting, and the sorting parameter is then left out of the
	 * request.
	 */
	private int assignmentSorting = -1;
	private int historySorting = -1;
	/**
	 * Page counters sent as startPos. They go back to 0 on an initial load, reload or refresh, and
	 * each non-empty reply adds 1.
	 */
	private int historyStartPos = 0;
	private int assignmentStartPos = 0;

	/**
	 * Set only at the end of init. doMyAssignmentSearch checks it to choose between building the
	 * layout and just resetting it.
	 */
	private boolean initialized;
	private boolean historyLoaded = false;
	private boolean assignmentLoaded = false;

	/**
	 * Starts at 1 because init opens the current-assignments tab first.
	 */
	private int selectedTab = 1;

	/**
	 * Request flags. The values 2 (pull-down refresh) and 3 (pull-up load more) appear as literals
	 * throughout the class.
	 */
	public static final int LOAD_INITIAL = 0;
	public static final int LOAD_RELOAD = 1;

	public HomeMyAssignmentsUtil(HomeActivity activity, HomeFragment fragment,
			BaseView baseView) {
		this.activity = activity;
		this.fragment = fragment;
		this.baseView = baseView;

		initialized = false;
	}

	/**
	 * The layout must exist before selectMyAssignmentTab, which changes view visibility and sends
	 * the first request.
	 */
	public void init() {
		initLayout();

		// set default view
		selectMyAssignmentTab();

		initialized = true;
	}

	public void initLayout() {
		// initialize contentView
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; baseView then adds it to the content area, so each call to
		// initLayout adds another copy.
		contentView = inflater.inflate(R.layout.my_assignment_content_view,
				null);
		baseView.addViewToContentLayout(contentView);

		// my assignment tab
		assignmentListView = (PullToRefreshListView) contentView
				.findViewById(R.id.myAssignmentListView);
		// Only the current-assignments list gets an item-click listener. Tapping a history row
		// opens nothing.
		assignmentListView.getRefreshableView().setOnItemClickListener(
				assignmentItemClickListener);

		assignmentItems = new ArrayList<JsonObject>();
		assignmentAdapter = new MyAssignmentAdapter(activity, assignmentItems);
		assignmentListView.getRefreshableView().setAdapter(assignmentAdapter);
		assignmentListView.setOnRefreshListener(assignmentRefreshListener);

		assignmentFilterView = (ExpandTabView) contentView
				.findViewById(R.id.my_assignment_filter_view);

		// my history assignment
		historyListView = (PullToRefreshListView) contentView
				.findViewById(R.id.myHistoryListView);

		historyListView.setOnRefreshListener(historyRefreshListener);
		historyItems = new ArrayList<JsonObject>();
		historyAdapter = new MyHistoryAssignmentAdapter(activity, historyItems);
		historyListView.getRefreshableView().setAdapter(historyAdapter);

		// for filters only
		assignmentFilterViews = new ArrayList<View>();
		assignmentFilterTitles = new ArrayList<String>();

		assignmentTypeMenu = new PopupWindowMenu(activity,
				R.drawable.choosearea_bg_left);
		assignmentSortMenu = new PopupWindowMenu(activity,
				R.drawable.choosearea_bg_right);

		// load my assignment type
		String[] constellations = { "已申请(申)", "已收藏(藏)", "进行中(进)", "已提交(交)",
				"待开始(始)", "全部" };
		// Each id is an index into LabaConstants.sortCodesExtended in the listener below, so that
		// array needs at least six entries.
		String[] constellationsId = { "0", "1", "2", "3", "4",
				"5"};

		for (int i = 0; i < constellations.length; i++) {
			MenuMode temp = new MenuMode();
			temp.setId(constellationsId[i]);
			temp.setName(constellations[i]);

			assignmentTypeMenu.getAdapter().add(temp);
		}

		assignmentTypeMenu
				.setOnSelectListener(new PopupWindowMenu.OnSelectListener() {
					@Override
					public void getValue(MenuMode mode) {
						// While the loader wheel shows, a request is already running. The choice
						// is refused with a toast so the filter field does not change under it.
						if (baseView.isShownLoaderWheel()) {
							AndroidUtil
									.displayToast(activity, "正在加载数据...");
						} else {
							assignmentTypeLabel = mode.getName();
							// Translates the menu position into a server code. For example,
							// picking the last entry (id "5") sends sortCodesExtended[5], unless
							// that entry is -2.
							assignmentTypeFilter = LabaConstants.sortCodesExtended[Integer
									.parseInt(mode.getId())];
							// A reload sets the page back to 0 and shows the wheel, so the list is
							// replaced rather than appended to.
							reloadAssignments();

							assignmentFilterView.onRefresh(
									assignmentFilterViews, assignmentTypeMenu,
									mode);
						}
					}
				});

		assignmentSortMenu = new PopupWindowMenu(activity,
				R.drawable.choosearea_bg_right);

		String[] sorting = { "默认排序", "时间排序", "类别排序" };
		String[] sortingId = { "0", "1", "2" };

		for (int i = 0; i < sorting.length; i++) {
			MenuMode temp = new MenuMode();
			temp.setId(sortingId[i]);
			temp.setName(sorting[i]);

			assignmentSortMenu.getAdapter().add(temp);
		}

		assignmentSortMenu
				.setOnSelectListener(new PopupWindowMenu.OnSelectListener() {
					@Override
					public void getValue(MenuMode mode) {
						if (baseView.isShownLoaderWheel()) {
							AndroidUtil
									.displayToast(activity, "正在加载数据...");
						} else {
							// Sort ids 0 to 2 index LabaConstants.sortCodesWithDefaults. An entry
							// of -1 there would leave out the sorting parameter.
							assignmentSorting = LabaConstants.sortCodesWithDefaults[Integer
									.parseInt(mode.getId())];
							assignmentSortLabel = mode.getName();
							reloadAssignments();

							assignmentFilterView.onRefresh(
									assignmentFilterViews, assignmentSortMenu,
									mode);
						}
					}
				});

		// Views and titles are added in pairs, so title i labels drop-down i in the filter bar.
		assignmentFilterViews.add(assignmentTypeMenu);
		assignmentFilterTitles.add(assignmentTypeLabel);

		assignmentFilterViews.add(assignmentSortMenu);
		assignmentFilterTitles.add(assignmentSortLabel);

		assignmentFilterView.setValue(assignmentFilterTitles,
				assignmentFilterViews);
		assignmentFilterView.setVisibility(View.VISIBLE);

		// filter views for history assignments
		historyFilterView = (ExpandTabView) contentView
				.findViewById(R.id.my_history_assignment_filter_view);
		historyFilterViews = new ArrayList<View>();
		historyFilterTitles = new ArrayList<String>();

		historyTypeMenu = new PopupWindowMenu(activity,
				R.drawable.choosearea_bg_left);
		historySortMenu = new PopupWindowMenu(activity,
				R.drawable.choosearea_bg_right);

		// load my history type
		String[] historyTypes = { "已放弃(弃)", "已失败(败)\t", "已完成(完)", "全部" };
		String[] historyTypeIds = { "0", "1", "2", "3" };

		for (int i = 0; i < historyTypes.length; i++) {
			MenuMode temp = new MenuMode();
			temp.setId(historyTypeIds[i]);
			temp.setName(historyTypes[i]);

			historyTypeMenu.getAdapter().add(temp);
		}

		historyTypeMenu
				.setOnSelectListener(new PopupWindowMenu.OnSelectListener() {
					@Override
					public void getValue(MenuMode mode) {
						if (baseView.isShownLoaderWheel()) {
							AndroidUtil
									.displayToast(activity, "正在加载数据...");
						} else {
							historyTypeLabel = mode.getName();
							// History type ids 0 to 3 index LabaConstants.sortCodesAlternate,
							// which is a different table from the one the current tab uses.
							historyTypeFilter = LabaConstants.sortCodesAlternate[Integer
									.parseInt(mode.getId())];
							reloadHistory();

							historyFilterView.onRefresh(historyFilterViews,
									historyTypeMenu, mode);
						}
					}
				});

		// history sort
		historySortMenu = new PopupWindowMenu(activity,
				R.drawable.choosearea_bg_right);

		String[] historySorting = { "默认排序", "时间排序", "类型排序" };
		String[] historySortingId = { "0", "1", "2" };

		for (int i = 0; i < historySorting.length; i++) {
			MenuMode temp = new MenuMode();
			temp.setId(historySortingId[i]);
			temp.setName(historySorting[i]);

			historySortMenu.getAdapter().add(temp);
		}

		historySortMenu
				.setOnSelectListener(new PopupWindowMenu.OnSelectListener() {
					@Override
					public void getValue(MenuMode mode) {
						if (baseView.isShownLoaderWheel()) {
							AndroidUtil
									.displayToast(activity, "正在加载数据...");
						} else {
							// Qualified with the outer instance because the local array
							// historySorting declared above hides the field of the same name.
							HomeMyAssignmentsUtil.this.historySorting = LabaConstants.sortCodesWithDefaults[Integer
									.parseInt(mode.getId())];
							historySortLabel = mode.getName();
							reloadHistory();

							historyFilterView.onRefresh(historyFilterViews,
									historySortMenu, mode);
						}
					}
				});

		historyFilterViews.add(historyTypeMenu);
		historyFilterTitles.add(historyTypeLabel);

		historyFilterViews.add(historySortMenu);
		historyFilterTitles.add(historySortLabel);

		historyFilterView.setValue(historyFilterTitles, historyFilterViews);

		// Both filter bars are registered with the fragment.
		this.fragment.registerExpandTab(assignmentFilterView);
		this.fragment.registerExpandTab(historyFilterView);
	}

	private AdapterView.OnItemClickListener assignmentItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The list position is one higher than the adapter index. For example, tapping the
			// first item gives position 1 and reads item 0.
			JsonObject obj = assignmentAdapter.getItem(position - 1);

			Intent intent = new Intent(activity, DetailActivity.class);
			// Each item must carry a taskId member; DetailActivity receives it as a string extra.
			intent.putExtra("taskId", obj.get("taskId").getAsString());
			activity.startActivity(intent);
		}
	};

	// current mode 1: pull down to refresh, 2: pull up to load more
	private PullToRefreshBase.OnRefreshListener historyRefreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// If another load is running, the pull indicator is closed at once and no second
			// request is sent.
			if (baseView.isShownLoaderWheel()) {
				historyListView.onRefreshComplete();
			} else {
				int mode = historyListView.getCurrentMode();
				if (1 == mode) {
					refreshHistory();
				} else if (2 == mode) {
					loadMoreHistory();
				}
			}
		}
	};

	private PullToRefreshBase.OnRefreshListener assignmentRefreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Same guard as the history listener. An ignored pull still has to call
			// onRefreshComplete, or the indicator keeps spinning.
			if (baseView.isShownLoaderWheel()) {
				assignmentListView.onRefreshComplete();
			} else {
				int mode = assignmentListView.getCurrentMode();
				if (1 == mode) {
					refreshAssignments();
				} else if (2 == mode) {
					loadMoreAssignments();
				}
			}
		}
	};

	/**
	 * Requests data every time this tab is selected, unlike the history tab, which loads only once
	 * until reset.
	 */
	public void selectMyAssignmentTab() {
		// set tab visibility for my assignment
		historyListView.setVisibility(View.GONE);
		historyFilterView.setVisibility(View.GONE);

		assignmentListView.setVisibility(View.VISIBLE);
		assignmentFilterView.setVisibility(View.VISIBLE);

		loadAssignmentTab();
		assignmentLoaded = true;

		selectedTab = 1;
	}

	public void selectMyHistoryAssignmentTab() {
		// set tab visibility for history assignment
		historyListView.setVisibility(View.VISIBLE);
		historyFilterView.setVisibility(View.VISIBLE);

		assignmentListView.setVisibility(View.GONE);
		assignmentFilterView.setVisibility(View.GONE);

		// historyLoaded stops later tab switches from fetching again; the history list keeps what
		// it already holds until reset clears the flag.
		if (!historyLoaded) {
			loadHistoryTab();
			historyLoaded = true;
		}

		selectedTab = 0;
	}

	/**
	 * Only restores fields and empties the item lists. It neither refreshes the views nor sends a
	 * request, so a caller must select a tab afterwards.
	 */
	public void reset() {
		selectedTab = 1;

		// reset labels
		assignmentTypeLabel = "全部(默认)";
		historyTypeLabel = "全部(默认)";
		assignmentSortLabel = "默认排序";
		historySortLabel = "默认排序";

		assignmentTypeFilter = -2;
		historyTypeFilter = -2;

		assignmentSorting = -1;
		historySorting = -1;

		assignmentLoaded = false;
		historyLoaded = false;

		assignmentItems.clear();
		historyItems.clear();

		historyStartPos = 0;
		assignmentStartPos = 0;
	}

	public void clearAnimation() {
		if (contentView != null) {
			if (contentView.getAnimation() != null) {
				contentView.clearAnimation();
			}
		}
	}

	/**
	 * The flip pivots on the centre of the list at its current size. If the assignment list is
	 * hidden, history is showing, and the flip runs in reverse.
	 */
	public void toggle() {
		FlipAnimator rotation = new FlipAnimator(assignmentListView,
				historyListView, assignmentListView.getWidth() / 2,
				assignmentListView.getHeight() / 2);

		if (assignmentListView.getVisibility() == View.GONE) {
			rotation.reverse();
		}

		contentView.startAnimation(rotation);

		// Switches to the other tab: 0 (history showing) selects assignments, and 1 selects
		// history.
		if (selectedTab == 0) {
			selectMyAssignmentTab();
		} else {
			selectMyHistoryAssignmentTab();
		}
	}

	private void loadAssignmentTab() {
		requestAssignments(false, LOAD_INITIAL);
	}

	/**
	 * Reload and refresh both start from page 0. Reload shows the full loader wheel; refresh
	 * closes the pull indicator when the reply arrives.
	 */
	private void reloadAssignments() {
		assignmentStartPos = 0;
		requestAssignments(false, LOAD_RELOAD);
	}

	private void refreshAssignments() {
		assignmentStartPos = 0;
		requestAssignments(false, 2);
	}

	/**
	 * Keeps the current page, which is the count of non-empty replies so far, so the next page is
	 * requested.
	 */
	private void loadMoreAssignments() {
		requestAssignments(false, 3);
	}

	private void loadHistoryTab() {
		requestAssignments(true, LOAD_INITIAL);
	}

	private void reloadHistory() {
		historyStartPos = 0;
		requestAssignments(true, LOAD_RELOAD);
	}

	private void refreshHistory() {
		historyStartPos = 0;
		requestAssignments(true, 2);
	}

	private void loadMoreHistory() {
		requestAssignments(true, 3);
	}

	// flag: 0 initial load, 1 reload, 2 refresh, 3 load more
	private void requestAssignments(final boolean isHistory, final int flag) {
		// The loader wheel is shown only for the flags that the success handlers later clear it
		// for (0 and 1). Pull gestures use the list's own indicator.
		if (flag == LOAD_INITIAL || flag == LOAD_RELOAD) {
			baseView.showLoaderWheel();

			if (isHistory) {
				historyStartPos = 0;
			} else {
				assignmentStartPos = 0;
			}
		}

		if (flag == 2) {
			if (isHistory) {
				historyStartPos = 0;
			} else {
				assignmentStartPos = 0;
			}
		}

		int assignmentType;
		int sorting;
		int startPos;

		// Picks the filter, sort and page of the tab being loaded, after the resets above have
		// run.
		if (isHistory) {
			assignmentType = historyTypeFilter;
			sorting = historySorting;
			startPos = historyStartPos;
		} else {
			assignmentType = assignmentTypeFilter;
			sorting = assignmentSorting;
			startPos = assignmentStartPos;
		}

		RequestParams params = new RequestParams();

		if (assignmentType != -2) {
			params.put("assignmentType", assignmentType + "");
		}

		params.put("isHistory", isHistory + "");

		if (sorting != -1) {
			params.put("sorting", sorting + "");
		}

		params.put("startPos", startPos + "");

		AndroidUtil.debug("TAG", "get my assigments params:"
				+ params.toString());

		LabawcsApp app = (LabawcsApp) activity.getApplication();
		String url = app.getHttpUrl("1/tasks/getMyAssignments");

		// Both callbacks capture isHistory and flag, so the reply goes to the handler for the tab
		// and mode that made the request.
		HttpUtil.getWithHeaders(url, params, activity.getApplication(),
				new AsyncHttpResponseHandlerNoDialogWrapper(activity) {
					@Override
					public void onSuccessHandledException(String response) {
						if (isHistory) {
							handleHistoryResponse(flag, response);
						} else {
							handleAssignmentResponse(flag, response);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody,
								error);
						// The wheel is hidden on any failure. The pull indicator is closed only
						// for the pull flags 2 and 3.
						baseView.hideLoaderWheel();
						if (flag == 2 || flag == 3) {
							if (isHistory) {
								historyListView.onRefreshComplete();
							} else {
								assignmentListView.onRefreshComplete();
							}
						}
					}
				});
	}

	private void handleAssignmentResponse(int flag, String response) {
		// Flags 0 and 1 replace the list and hide the wheel, flag 2 replaces it and closes the
		// pull indicator, and flag 3 keeps the old rows and appends to them.
		if (flag == LOAD_INITIAL || flag == LOAD_RELOAD) {
			assignmentAdapter.clear();
			baseView.hideLoaderWheel();
		} else if (flag == 2) {
			assignmentAdapter.clear();
			assignmentListView.onRefreshComplete();
		} else if (flag == 3) {
			assignmentListView.onRefreshComplete();
		} else {
			baseView.hideLoaderWheel();
		}

		// response result
		JsonElement result = new JsonParser().parse(response);
		JsonObject dataMap = result.getAsJsonObject();

		JsonElement data = dataMap.get("data");
		JsonArray jArrays = AndroidUtil.jsonElementToArray(data);

		if (jArrays.size() > 0) {
			Iterator<JsonElement> arrayIter = jArrays.iterator();

			while (arrayIter.hasNext()) {
				JsonObject object = arrayIter.next().getAsJsonObject();
				assignmentAdapter.add(object);
			}

			// The page moves on only when rows came back. Example: two non-empty load-more replies
			// after a refresh leave startPos at 2, and an empty reply leaves it there, so the next
			// pull-up asks for the same page again.
			assignmentStartPos++;
		}
	}

	private void handleHistoryResponse(int flag, String response) {
		// Unlike the current tab, flag 0 here falls to the final branch, which also clears the
		// list and hides the wheel, so 0 and 1 act the same.
		if (flag == LOAD_RELOAD) {
			historyAdapter.clear();
			baseView.hideLoaderWheel();
		} else if (flag == 2) {
			historyAdapter.clear();
			historyListView.onRefreshComplete();
		} else if (flag == 3) {
			historyListView.onRefreshComplete();
		} else {
			historyAdapter.clear();
			baseView.hideLoaderWheel();
		}

		// response result
		JsonElement result = new JsonParser().parse(response);
		JsonObject dataMap = result.getAsJsonObject();

		JsonElement data = dataMap.get("data");
		JsonArray jArrays = AndroidUtil.jsonElementToArray(data);

		if (jArrays.size() > 0) {
			Iterator<JsonElement> arrayIter = jArrays.iterator();

			while (arrayIter.hasNext()) {
				JsonObject object = arrayIter.next().getAsJsonObject();
				historyAdapter.add(object);
			}

			historyStartPos++;
		}
	}

	/**
	 * Sets up the layout on first use, otherwise resets the filters to their defaults before
	 * showing the assignment tab.
	 */
	public void doMyAssignmentSearch() {
		// On the first call, init builds the layout and sends the first request, and reset then
		// sets the fields back to their defaults. Later calls reset the fields first and then
		// select the current-assignments tab, which loads with the defaults.
		if (initialized) {
			// reset to defaults
			reset();
			selectMyAssignmentTab();
		} else {
			init();
			reset();
		}

		baseView.setTitle("我的差事");

		// clear animations if present
		clearAnimation();
	}

	public int getSelectedTab() {
		return selectedTab;
	}

	@Override
	public void hide() {
		// Any running flip is cleared before hiding, so a pending animation cannot show the view
		// again.
		if (contentView != null) {
			clearAnimation();

			contentView.setVisibility(View.GONE);
		}
	}

	@Override
	public void show() {
		if (contentView != null) {
			contentView.setVisibility(View.VISIBLE);
		}
	}

	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Setting this to false makes the next doMyAssignmentSearch call init again, which inflates
	 * and adds a fresh content view.
	 */
	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}
}

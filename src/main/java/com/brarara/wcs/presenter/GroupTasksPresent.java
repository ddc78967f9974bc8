/*
 * Loads the tasks of one group, chosen by the "id" intent extra, and shows them as a
 * pull-to-refresh list or as paged map markers. One getTaskList serves both modes. It reads
 * isShowMap() to pick the page counter and searchType, and it sends the group, an optional sort,
 * the selected city and, when known, the device position. Every response replaces mapTasks. In map
 * mode mapTasks is drawn as markers and the page label is updated, while in list mode its entries
 * are added to tasks behind the adapter. The first list response builds the sort tab, and picking
 * a sort resets both counters and fetches again. Clicks on the refresh, previous and next buttons
 * are routed to the paging methods.
 */
package com.brarara.wcs.presenter;

import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.brarara.wcs.util.SuperToastUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshStickyScrollView;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.TaskListViewHolder;
import com.brarara.wcs.common.Common;
import com.brarara.wcs.common.CommonJsonCheckTools;
import com.brarara.wcs.entity.ExpandTabItem;
import com.brarara.wcs.http.AsyncHttpResponseHandlerNoDialogWrapper;
import com.brarara.service.http.asynchttp.WcsHttpUtil;
import com.brarara.service.service.LocationService;
import com.brarara.wcs.receiver.eventbus.ApplyTaskEvent;
import com.brarara.wcs.receiver.eventbus.AssignmentRefreshEvent;
import com.brarara.wcs.receiver.eventbus.TaskListApplyTaskEvent;
import com.brarara.wcs.ui.IView.ITaskListAndMapView;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.mine.GroupTasksActivity;
import com.brarara.wcs.ui.widget.NonScrollableListView;
import com.brarara.wcs.util.view.ExpandTabViewTools;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

import roboguice.inject.InjectView;

import uk.co.ribot.easyadapter.EasyAdapter;

public class GroupTasksPresent extends AboutMapViewPresenter implements
		View.OnClickListener {

	@InjectView(R.id.layout_data)
	FrameLayout layoutData;
	PullToRefreshListView listView;
	/**
	 * Holds the "tasks" array of the latest response from either mode; initAllTaskPoints draws
	 * from it.
	 */
	JsonArray mapTasks;

	@InjectView(R.id.gV_topCategory)
	NonScrollableListView topCategoryList;
	@InjectView(R.id.stickyLsv)
	PullToRefreshStickyScrollView stickyScrollView;
	@InjectView(R.id.layout_webview)
	FrameLayout webViewLayout;
	/**
	 * Map page count worked out from totalNum in the latest map response; getNextPageData uses it.
	 */
	int totalPages;

	ArrayList<JsonObject> tasks;
	EasyAdapter<JsonObject> adapter;

	private ArrayList<ExpandTabItem> expandTabItems;
    private final static int PAGE_SIZE = 20;
    private final static int SEARCH_TYPE_MAP = 2;
    private final static int SEARCH_TYPE_LIST = 1;

	/**
	 * A value of -1 means no sortType parameter is sent; applySorting sets it from the chosen sort
	 * entry's "id".
	 */
	int sortType = -1;
    /**
     * A value of -1, the default when the extra is missing, leaves groupId out of the request.
     */
    private int groupId = -1;
	int listPage = 0;
	int mapPage = 0;
	int totalCount = 0;
    int mapTotalCount = 0;
	/**
	 * Only list responses set this, so moving through map pages never changes the pull-up check.
	 */
	int lastFetchCount = 0;
	/**
	 * Number of tasks in the latest map page; getNextPageData needs it to reach PAGE_SIZE.
	 */
	int mapTaskCount = 0;
	
	boolean sortingLoaded = false;
	private boolean hasLocation = false;

	GroupTasksActivity groupTasksActivity;
	private GroupTasksPresent self;
	
	ExpandTabView expandTabView;

    public GroupTasksPresent(ITaskListAndMapView iMapView) {
        super(iMapView);
        // The view must be a GroupTasksActivity, because this cast throws a ClassCastException
        // otherwise.
        groupTasksActivity = (GroupTasksActivity) iMapView;
        addMapListeners();
        bindClickListeners(iMapView);
    }

    @Override
    public void initAllTaskPoints() {
        // Draws whatever getTaskList last stored. getTaskList has already cleared the map before
        // its request, so only the current page shows.
        super.addTasksToBaiduMapAsMarker(mapTasks);
        groupTasksActivity.hideProgressView();
        groupTasksActivity.hiddenEmptyView();
    }

    @Override
    public void initAllTaskPoints(String strUrl) {}

    @Override
    public void onResume() {
        super.onResume();
    }

    private void addMapListeners() {
        // Must run before any getTaskList call, because the request reads groupId.
        groupId = groupTasksActivity.getIntegerExtra("id", -1);
        tasks = new ArrayList<JsonObject>();
        expandTabItems = new ArrayList<ExpandTabItem>();
        adapter = new EasyAdapter<JsonObject>(groupTasksActivity, TaskListViewHolder.class, tasks);
        listView = groupTasksActivity.getLayoutData();
        listView.setAdapter(adapter);
        expandTabView = groupTasksActivity.getExpandView();
    }

    private void bindClickListeners(ITaskListAndMapView iMapView) {
        iMapView.getMyRefreshMapView().setOnClickListener(this);
        iMapView.getPrePage().setOnClickListener(this);
        iMapView.getNextPage().setOnClickListener(this);
    }

	@Override
	public void setupMenuMap(MenuItem mapItem) {
		if (isShowMap()) {
			expandTabView.setVisibility(View.VISIBLE);
			hiddenMap();
			mapItem.setIcon(ResourceReader.readDrawable(groupTasksActivity, R.drawable.ic_menu_map));
			// mapTasks is set by any earlier response, and tasks keeps its list rows while the map
			// shows, so returning to the list only needs a redraw. Without any response yet, the
			// list is fetched.
			if (mapTasks!=null) {
                adapter.notifyDataSetChanged();
                groupTasksActivity.hideProgressView();
                groupTasksActivity.setEmptyViewVisible(tasks);
            } else {
                tasks.clear();
                getTaskList();
            }
		} else {
			mapItem.setIcon(ResourceReader.readDrawable(groupTasksActivity, R.drawable.ic_menu_list));
			expandTabView.setVisibility(View.GONE);
			showMap();
			// Loads the first map page only on the first switch to the map.
			if(mapPage <= 0) {
				getTaskList();
			}
		}
	}

	@Override
	public void refreshMap() {
		// Reset so the pre-increment in getTaskList requests page 1 while the map is shown.
		mapPage = 0;
		getTaskList();
	}

	@Override
	public void getPrePageData() {
        // Step back two, because getTaskList adds one again. From page 3 this sets 1 and requests
        // page 2. Going below 0 restores the counter and shows a toast.
        mapPage = mapPage - 2;
        if (mapPage < 0) {
            SuperToastUtil.showToast(groupTasksActivity, groupTasksActivity.getString(R.string.msg_currentpageIsTheFirst));
            mapPage = mapPage + 2;
            return;
        } else {
            getTaskList();
        }
	}

	@Override
	public void getNextPageData() {
        // Needs a full last page and a current page below totalPages: totalNum 40 gives 2 pages,
        // so page 1 allows it and page 2 blocks it.
        if (mapTaskCount >= PAGE_SIZE && mapPage < totalPages) {
            getTaskList();
        } else {
            SuperToastUtil.showToast(activity, activity.getString(R.string.msg_currentpageIsTheLast));
        }
	}

	public void onEventMainThread(ApplyTaskEvent applyEvent) {
		Common.refreshTaskList(tasks, adapter, applyEvent.taskId,
				applyEvent.status, applyEvent.assignmentId);
	}

    public void onEventMainThread(AssignmentRefreshEvent event) {
        if (event.refresh) {
            // While the map shows tasks with locations, a refresh does nothing. Otherwise it
            // returns to the list and reloads from page 1.
            if(isShowMap()&&hasLocation){
            }else {
                hiddenMap();
                listPage = 0;
                totalCount = 0;
                tasks.clear();
                groupTasksActivity.showProgressView();
                getTaskList();
            }
        }
    }

	public void onEventMainThread(TaskListApplyTaskEvent event) {
		if (event.response != null) {
            Common.refreshStatusForApply(tasks, adapter, event.taskId, event.response);

		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ib_refreshMap:
			refreshMap();
			break;
		case R.id.btn_prePage:
			getPrePageData();
			break;
		case R.id.btn_nextPage:
			getNextPageData();
			break;
		default:
			break;
		}
	}

	public void getTaskList() {
        groupTasksActivity.showProgressView();
        // Clears the markers before the request, so the map is empty until the new page arrives.
        if (isShowMap()) {
            baiduMap.clear();
        }

		String url = this.groupTasksActivity.getHttpUrl(R.string.tasks_get_group_tasks);
		RequestParams params = new RequestParams();
        // The current mode picks which counter is raised and which searchType is sent, so
        // switching modes changes which page is requested.
        if (isShowMap()) {
            params.put("page", ++mapPage);
            params.put("searchType", SEARCH_TYPE_MAP);
        } else {
            params.put("page", ++listPage);
            params.put("searchType", SEARCH_TYPE_LIST);
        }
        if(sortType!=-1) {
            params.put("sortType", sortType);
        }
        if(groupId!=-1) {
            params.put("groupId", groupId);
        }
		params.put("cityId", LocationService.getInstance().getSelectedCity().getCityId());
		params.put("deviceType", 2);
		params.put("count", PAGE_SIZE);
         // Index 0 is sent as longitude and index 1 as latitude, and both are left out when no
         // position is available.
         double[] gpsinfo = LocationService.getInstance().getLocation();
        if (gpsinfo != null) {
            params.put("longitude", gpsinfo[0]);
            params.put("latitude", gpsinfo[1]);
        }
        WcsHttpUtil.get(url, params, this.groupTasksActivity, new AsyncHttpResponseHandlerNoDialogWrapper(this.groupTasksActivity) {
            @Override
            public void onSuccessHandledException(String response) {
                Log.i("response", response);
                if (StringUtils.isNotEmpty(response)) {
                    // Only the first list page replaces rows; map responses and later list pages
                    // never clear tasks here.
                    if (!isShowMap() && listPage == 1) {
                        tasks.clear();
                    }
                    JsonObject obj = new JsonParser().parse(response).getAsJsonObject();
                    totalCount = JsonUtil.jsonElementToInteger(obj.get("totalNum"));
                    mapTasks = JsonUtil.jsonElementToArray(obj.get("tasks"));
                    if (!isShowMap()) {
                        lastFetchCount = mapTasks.size();
                    }
                    // In map mode the icon shows the list, and in list mode it shows the map,
                    // matching what setupMenuMap switches to next.
                    if (CommonJsonCheckTools.isHasLocation(response)) {
                        groupTasksActivity.getMapMenuItem().setVisible(true);
                        if (isShowMap()) {
                            groupTasksActivity.getMapMenuItem().setIcon(ResourceReader.readDrawable(groupTasksActivity, R.drawable.ic_menu_list));
                        } else {
                            groupTasksActivity.getMapMenuItem().setIcon(ResourceReader.readDrawable(groupTasksActivity, R.drawable.ic_menu_map));
                        }
                    } else {
                        groupTasksActivity.getMapMenuItem().setVisible(false);
                    }

                    // The map branch returns early. initAllTaskPoints hides the progress view, so
                    // the list redraw below is skipped.
                    if(isShowMap()) {
                        mapTotalCount = JsonUtil.jsonElementToInteger(obj.get("totalNum"));
                        initAllTaskPoints();
                        mapTaskCount = mapTasks.size();
                        // Rounds up, so totalNum 45 gives 2 + 1 = 3 pages and the label reads, for
                        // example, "1/3".
                        totalPages = totalCount/20;
                        if (totalCount % 20 > 0) {
                            totalPages++;
                        }
                        groupTasksActivity.getCurrentPage().setText(mapPage+"/"+totalPages);
                        return;
                    }else {
                        int size = mapTasks.size();
                        if (size > 0) {
                            for (int idx = 0; idx < size; idx++) {
                                tasks.add(mapTasks.get(idx).getAsJsonObject());
                            }
                        }
                        // The sort tab is built once per presenter, from the "sortings" of the
                        // first list response. The callback's position picks the entry whose "id"
                        // becomes sortType.
                        if (!sortingLoaded) {
                            sortingLoaded = true;
                            final JsonArray sortingJsonArray = JsonUtil.jsonElementToArray(obj.get("sortings"));
                            List<JsonArray> listJsonArray = new ArrayList<JsonArray>();
                            listJsonArray.add(sortingJsonArray);
                            ExpandTabViewTools.setExpandTabView(groupTasksActivity, expandTabView, listJsonArray, position -> applySorting(sortingJsonArray, position));
                        }
                    }
                }
                listView.onRefreshComplete();
                adapter.notifyDataSetChanged();
                groupTasksActivity.hideProgressView();
                groupTasksActivity.setEmptyViewVisible(tasks);
            }

            // Resets both counters and the rows, so the next request is page 1 with the new
            // sortType in whichever mode is showing.
            private void applySorting(JsonArray sortingJsonArray, int position) {
                sortType = sortingJsonArray.get(position).getAsJsonObject().get("id").getAsInt();
                mapPage = 0;
                listPage = 0;
                tasks.clear();
                getTaskList();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                listView.onRefreshComplete();
                groupTasksActivity.hideProgressView();
                // Rolls back whichever counter matches the mode at the time the failure arrives,
                // so a retry asks for the same page.
                if(isShowMap()){
                    mapPage--;
                }else {
                    listPage--;
                }
            }
        });
	}

	public void setListener() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Setting 0 makes the next list request page 1, which clears the old rows when it
				// succeeds.
				listPage = 0;
				getTaskList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy(false, true).setPullLabel(ResourceReader.readString(groupTasksActivity, R.string.pull_to_refresh_pullup_label));
				// A list page shorter than PAGE_SIZE ends paging: 7 rows shows the no-more-data
				// toast, while 20 rows fetches the next page.
				if (lastFetchCount < PAGE_SIZE) {
					refreshView.onRefreshComplete();
					SuperToastUtil.showToast(groupTasksActivity, groupTasksActivity.getString(R.string.no_more_data));
				} else {
					getTaskList();
				}
			}
		});
	}
}

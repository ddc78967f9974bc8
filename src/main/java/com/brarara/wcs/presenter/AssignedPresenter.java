/*
 * Loads the tasks assigned to the current user from one endpoint and shows them either as a
 * pull-to-refresh list or as markers on a map with previous and next page buttons. List requests
 * send searchType 1 and map requests send searchType 2, and each mode keeps its own page counter.
 * Each counter is raised before its request is sent and lowered again when the request fails, so a
 * retry asks for the same page. List pages go into the shared tasks list behind the adapter.
 * Event-bus handlers update single rows, or reload the list from page 1.
 */
package com.brarara.wcs.presenter;

import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;

import com.github.johnpersano.supertoasts.SuperToastUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.TaskListViewHolder;
import com.brarara.wcs.common.Common;
import com.brarara.wcs.http.AsyncHttpResponseHandlerNoDialogWrapper;
import com.brarara.wcs.persistence.http.asynchttp.WcsHttpUtil;
import com.brarara.wcs.receiver.eventbus.ApplyTaskEvent;
import com.brarara.wcs.receiver.eventbus.AssignmentRefreshEvent;
import com.brarara.wcs.receiver.eventbus.TaskListApplyTaskEvent;
import com.brarara.wcs.ui.IView.ITaskListAndMapView;
import com.brarara.wcs.ui.mine.AssignedActivity;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;

import uk.co.ribot.easyadapter.EasyAdapter;

public class AssignedPresenter extends AboutMapViewPresenter {

    /**
     * Draws its rows from tasks, so any change to tasks needs notifyDataSetChanged before it
     * shows.
     */
    private EasyAdapter<JsonObject> adapter;
    private ArrayList<JsonObject> tasks;

    private PullToRefreshListView pullListView;
    private AssignedActivity assignedActivity;
    private static final int PAGE_SIZE = 20;
    /**
     * These counters are 1-based once a page has loaded, and 0 means that mode has not loaded yet;
     * setupMenuMap relies on that to decide whether to fetch.
     */
    private int listPage = 0;
    private int mapPage = 0;

    /**
     * Becomes true as soon as any fetched task has locationFlag 1, and stays true across later
     * pages until the list is empty; it controls whether the map menu item is shown.
     */
    private boolean hasLocation = false;

    /**
     * After a map response this holds the number of tasks on that page, or 0, and not the server
     * total; getNextPageData compares it with PAGE_SIZE.
     */
    private int totalCount = 0;
    /**
     * Size of the last list page. Below PAGE_SIZE means there are no more pages to pull up.
     */
    private int lastFetchCount = 0;
    private int listOffset;
    private JsonArray cachedTasks;

    public AssignedPresenter(ITaskListAndMapView iMapView) {
        super(iMapView);
        // The view must be an AssignedActivity, because this cast throws a ClassCastException
        // otherwise.
        this.assignedActivity = (AssignedActivity) iMapView;
        addMapListeners();
    }

    /**
     * Creates tasks and the adapter once; later code only changes tasks in place, so the adapter
     * keeps pointing at the same list.
     */
    private void addMapListeners() {
        this.assignedActivity.getMapView().showZoomControls(false);

        tasks = new ArrayList<JsonObject>();
        adapter = new EasyAdapter<JsonObject>(this.assignedActivity, TaskListViewHolder.class, tasks);
        pullListView = this.assignedActivity.getLayoutData();
        pullListView.setAdapter(adapter);
    }

    @Override
    public void initAllTaskPoints() {
        super.initDatas();
        String strLoadUrl = this.assignedActivity.getHttpUrl(R.string.url_tasks_get_map_my_assign_tasks);
        // Clears the previous page's markers before the new page is drawn.
        this.baiduMap.clear();
        RequestParams params = new RequestParams();
        params.put("page", ++mapPage);
        params.put("count", 20);
        params.put("searchType", 2);
        WcsHttpUtil.get(strLoadUrl, params, activity, new AsyncHttpResponseHandlerNoDialogWrapper(activity) {
            @Override
            public void onSuccessHandledException(String response) {
                new JsonParser().parse(response).getAsJsonObject();
                JsonObject jsonObj = new JsonParser().parse(response).getAsJsonObject();
                totalCount = JsonUtil.jsonElementToInteger(jsonObj.get("totalNum"));
                // Rounds the page count up, so totalNum 45 gives 45 / 20 = 2, plus 1 for the
                // remainder of 5, which makes 3.
                int totalPage = totalCount / 20;
                if(totalCount % 20 > 0) {
                    totalPage++;
                }
                JsonArray arr = jsonObj.getAsJsonArray("tasks");
                if (arr != null && arr.size() > 0) {
                    // From here on totalCount means this page's task count, so a full page of 20
                    // lets getNextPageData go on.
                    totalCount = arr.size();
                }
                int taskSize = arr == null ? 0 : arr.size();
                // An empty page undoes the increment, so the label keeps the last real page:
                // asking for page 4 from page 3 and getting nothing shows "3/total".
                if (arr == null || taskSize<1) {
                    mapPage--;
                    totalCount = 0;
                }


                assignedActivity.getCurrentPage().setText(mapPage + "/" + totalPage);
                addTasksToBaiduMapAsMarker(arr);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                // Undoes the pre-increment so the counter still names the page on screen.
                mapPage--;
            }
        });
    }

    @Override
    public void initAllTaskPoints(String strLoadUrl) {
    }

    @Override
    public void getPrePageData() {
        // Below 2 means page 1 or nothing loaded. Otherwise it subtracts 2 because
        // initAllTaskPoints adds 1 again, so from page 3 it requests page 2.
        if (mapPage < 2) {
            SuperToastUtil.showToast(activity, R.string.msg_currentpageIsTheFirst);
            return;
        } else {
            mapPage = mapPage - 2;
            initAllTaskPoints();
        }
    }

    @Override
    public void getNextPageData() {
            // Only a full current page allows paging on: 20 tasks requests the next page, while 13
            // shows the last-page toast.
            if (totalCount>=PAGE_SIZE) {
            initAllTaskPoints();
        } else {
            SuperToastUtil.showToast(activity, R.string.msg_currentpageIsTheLast);
        }
    }

    @Override
    public void setupMenuMap(MenuItem mapItem) {
        if (isShowMap()) {
            hiddenMap();
            mapItem.setIcon(ResourceReader.readDrawable(this.assignedActivity, R.drawable.ic_menu_map));
            this.assignedActivity.getSearchMenuItem().setVisible(true);
            // A listPage of 0 means the list was never fetched, so it is filled from cachedTasks
            // when present, or fetched from page 1.
            if (listPage <= 0) {
                if(cachedTasks!=null) {
                    int size = cachedTasks.size();
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            tasks.add(cachedTasks.get(i).getAsJsonObject());
                        }
                        adapter.notifyDataSetChanged();
                        this.assignedActivity.hideProgressView();
                        this.assignedActivity.setEmptyViewVisible(tasks);
                    }
                this.assignedActivity.setEmptyViewVisible(tasks);
                }
                else {
                    tasks.clear();
                    getTaskList();
                }
            }
        } else {
            this.assignedActivity.getSearchMenuItem().setVisible(false);
            mapItem.setIcon(ResourceReader.readDrawable(this.assignedActivity, R.drawable.ic_menu_list));
            showMap();

            // Fetches only the first time the map is opened; after that the markers already drawn
            // stay.
            if (mapPage <= 0) {
                initAllTaskPoints();
            }
        }
    }

    @Override
    public void refreshMap() {
        // Reset to 0 so the pre-increment in initAllTaskPoints requests page 1.
        mapPage = 0;
        initAllTaskPoints();
    }

    public void getTaskList() {
        String url = this.assignedActivity.getHttpUrl(R.string.url_tasks_get_map_my_assign_tasks);
        RequestParams params = new RequestParams();
        params.put("page", ++listPage);
        params.put("count", PAGE_SIZE);
        params.put("searchType", 1);
        WcsHttpUtil.get(url, params, this.assignedActivity, new AsyncHttpResponseHandlerNoDialogWrapper(this.assignedActivity) {

            @Override
            public void onSuccessHandledException(String response) {
                Log.i("response", response);
                // Page 1 replaces the old rows and later pages append, so a pull-down keeps the
                // old rows on screen until the new ones arrive.
                if (listPage == 1) {
                    tasks.clear();
                }
                JsonObject responseObj = new JsonParser().parse(response).getAsJsonObject();
                JsonArray tasksArr = JsonUtil.jsonElementToArray(responseObj.get("tasks"));

                // A missing array counts as 0, which stops further pull-up loads.
                lastFetchCount = tasksArr == null ? 0 : tasksArr.size();
                if (tasksArr != null) {
                    int size = tasksArr.size();
                    if (size > 0) {
                        for (int p = 0; p < size; p++) {
                            JsonObject taskJson = tasksArr.get(p).getAsJsonObject();
                            int assignmentStatus = JsonUtil.jsonElementToInteger(taskJson.get("assignmentStatus"));
                            if (JsonUtil.jsonElementToInteger(taskJson.get("locationFlag")) == 1) {
                                hasLocation = true;
                            }

                            tasks.add(tasksArr.get(p).getAsJsonObject());
                        }
                    }
                } else {
                    SuperToastUtil.showToast(assignedActivity, R.string.no_more_data);
                }

                // An empty list clears the location flag, so the map item is hidden.
                if (tasks.size() < 1) {
                    hasLocation = false;
                }

                if (hasLocation&&assignedActivity.getMapItem()!=null) {
                        assignedActivity.getMapItem().setVisible(true);
                } else {
                    if(assignedActivity.getMapItem()!=null) {
                        assignedActivity.getMapItem().setVisible(false);
                    }
                }
                adapter.notifyDataSetChanged();
                assignedActivity.getLayoutData().onRefreshComplete();
                assignedActivity.hideProgressView();
                assignedActivity.setEmptyViewVisible(tasks);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                // Undoes the pre-increment so the next pull asks for the same page again.
                listPage--;
                assignedActivity.getLayoutData().onRefreshComplete();
                assignedActivity.hideProgressView();
            }
        });
    }

    public void onEventMainThread(ApplyTaskEvent applyEvent) {
        Common.refreshTaskList(tasks, adapter, applyEvent.isSuccess, applyEvent.taskId, applyEvent.msg);
    }

    public void onEventMainThread(AssignmentRefreshEvent event) {
        if(event.refresh){
            // While the map shows tasks with locations, a refresh does nothing. Otherwise it goes
            // back to the list and reloads from page 1.
            if(isShowMap()&&hasLocation){
            }else {
                hiddenMap();
                listPage = 0;
                listOffset = 0;
                tasks.clear();
                assignedActivity.showProgressView();
                getTaskList();
            }
        }
    }

    public void onEventMainThread(TaskListApplyTaskEvent event) {
        if (event.response != null) {
            Common.refreshStatusForApply(tasks, adapter, event.taskId, event.response);
        }
    }

    public void setListener() {
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Setting 0 makes the next request page 1, which clears the old rows when it
                // succeeds.
                listPage = 0;
                getTaskList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy(false, true).setPullLabel(ResourceReader.readString(assignedActivity, R.string.pull_to_refresh_pullup_label));
                // A last page shorter than PAGE_SIZE means no more data: 13 rows stops here, while
                // 20 rows fetches the next page.
                if (lastFetchCount < PAGE_SIZE) {
                    refreshView.onRefreshComplete();
                    SuperToastUtil.showToast(assignedActivity, R.string.no_more_data);
                } else {
                    getTaskList();
                }
            }
        });
    }


}

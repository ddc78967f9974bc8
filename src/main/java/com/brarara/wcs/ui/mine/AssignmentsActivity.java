/*
 * Shows the signed-in user's tasks under seven status tabs, where the int field type picks both
 * the visible container and the TaskService query that fills the shared taskList. A tab tap in
 * onClick leaves edit mode, sets type and calls loadData, which routes to getMyAllTasks for the
 * grouped sticky list, getRejectedTasks for rejected tasks, or getTaskList for the rest. Results
 * arrive on the main thread and update taskList, the paging counters curPage and totalNum, and the
 * adapter. The working and assigned tabs show their lists through two fragments, while a map view
 * is drawn from the accumulated mapData by getMapViewData and renderBaiduMap. Deletion, bulk
 * submit and refresh requests arrive through menu items, a Handler and EventBus events, and
 * deletions are also removed from an offline assignment file on disk. onCreateHandledException
 * must create the lists and adapters in init and fillData before loadData runs, and the Handler is
 * only created in onCreateOptionsMenu.
 */
package com.brarara.wcs.ui.mine;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindArray;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshStickyListView;
import com.brarara.android.location.BaseMapView;
import com.brarara.android.location.entity.OverlayEntity;
import com.brarara.common.JsonUtil;
import com.brarara.common.draw.DensityUtils;
import com.brarara.common.resource.ResourceReader;
import com.brarara.service.http.Response;
import com.brarara.service.service.AnswerService;
import com.brarara.service.service.FileService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.TaskService;
import com.brarara.service.utils.AnswerUtils;
import com.brarara.service.utils.JsonUtils;
import com.brarara.service.utils.SpUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.AllTasksGroupAdapter;
import com.brarara.wcs.adapter.holder.StatusTaskListViewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.common.Common;
import com.brarara.wcs.common.dialog.AppDialog;
import com.brarara.wcs.entity.ExpandTabItem;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.ApplyTaskEvent;
import com.brarara.wcs.receiver.eventbus.AssignmentComplainEvent;
import com.brarara.wcs.receiver.eventbus.AssignmentRefreshEvent;
import com.brarara.wcs.receiver.eventbus.MenuCommandEvent;
import com.brarara.wcs.receiver.eventbus.SubmitBackRefresh;
import com.brarara.wcs.receiver.eventbus.TaskListApplyTaskEvent;
import com.brarara.wcs.receiver.eventbus.UpdateAssignLink;
import com.brarara.wcs.ui.BaseAssignmentActivity;
import com.brarara.wcs.ui.WebActivity;
import com.brarara.wcs.ui.fragment.TaskAssignFragment;
import com.brarara.wcs.ui.fragment.TaskWorkingFragment;
import com.brarara.wcs.ui.widget.MapPopWindow;
import com.brarara.wcs.ui.widget.WcsMapView;
import com.brarara.wcs.upgrade.UpdateOfflineData;
import com.brarara.wcs.util.view.TabViewBoardUtils;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import uk.co.ribot.easyadapter.EasyAdapter;

/**
 * Implements the click listener shared by all tab buttons and the submit and download layouts, the
 * menu item listener for every toolbar item, and the fragment callback interface, whose
 * communicate method is left empty here.
 */
@WcsActivityAnnotation(needLogin = true)
public class AssignmentsActivity extends BaseAssignmentActivity
        implements View.OnClickListener, MenuItem.OnMenuItemClickListener, TaskWorkingFragment.ICommunication {

    public static final int SUBMIT_STATUS_PAUSE = 1; // 一篮子-暂停
    public static final int SUBMIT_STATUS_SUBMITTING = 2; // 一篮子-提交中
    public static final int HIDE_SUBMIT_BTN = 1;

    /**
     * The seven tab buttons. onClick ignores a tap on a button that is already selected, and
     * AssignmentRefreshEvent clears every button's selection so that a simulated click reloads the
     * current tab.
     */
    @BindView(R.id.btn_tasks_all)
    public Button btnTasksAll; // 我的申请
    @BindView(R.id.btn_tasks_doing)
    public Button btnTasksDoing; // 正在进行
    @BindView(R.id.btn_tasks_assign)
    public Button btnTasksAssign; // 已报名
    @BindView(R.id.btn_tasks_check_pending)
    public Button btnTasksCheckPending; // 待审批
    @BindView(R.id.btn_tasks_not_submit)
    public Button btnTasksNotSubmit; // 待提交
    @BindView(R.id.btn_tasks_yitongguo)
    public Button btnTasksYitongguo; // 已通过
    @BindView(R.id.btn_tasks_weitongguo)
    public Button btnTasksWeitongguo; // 未通过
    /**
     * Grouped list with sticky headers, shown only when type is 0. getMyAllTasks fills it through
     * groupAdapter.
     */
    @BindView(R.id.listview_stickyHeaders_assign)
    public PullToRefreshStickyListView pullToRefreshStickyLsv; // 我的申请列表
    @BindView(R.id.layout_download)
    public LinearLayout layoutDownload; // 更新离线数据
    @BindView(R.id.btn_submit)
    public TextView txtVSubmit; // 全部提交
    /**
     * Flat list used for every type above 0. loadData gives it a new EasyAdapter over taskList
     * each time it runs.
     */
    @BindView(R.id.lstV_data)
    public PullToRefreshListView pullToRefreshlsV; // 正在进行 / 待审批 / 待提交 / 已通过 / 未通过
    @BindView(R.id.layout_data)
    public FrameLayout layoutData; // 除“正在进行”之外任务列表
    @BindView(R.id.layout_tab)
    public LinearLayout layoutNavTab;
    @BindView(R.id.layout_submit)
    public LinearLayout layoutSubmit; // 全部提交布局
    /**
     * Container that hosts TaskWorkingFragment. It is visible instead of layoutData when type is
     * 1.
     */
    @BindView(R.id.layout_data_working)
    public FrameLayout layoutDataWorking; // 正在进行任务列表-支持编辑、百度地图
    /**
     * Container that hosts TaskAssignFragment. It is visible instead of layoutData when type is 6.
     */
    @BindView(R.id.layout_data_assign)
    public FrameLayout layoutDataAssign; // 已报名任务列表-支持编辑、百度地图

    @BindView(R.id.wcs_baidumap_view)
    public WcsMapView wcsBaiduMapView;

    @BindString(R.string.allmytasks_thisweek)
    public String strThisWeek;
    @BindString(R.string.allmytasks_weekMonth)
    public String strWeekMonth;
    @BindString(R.string.allmytasks_greaterMonth)
    public String strGreaterMonth;
    private StickyListHeadersListView stickyLstV;
    private AllTasksGroupAdapter groupAdapter;
    /**
     * Current tab, mapped by btnPerformClick: 0 my applications, 1 in progress, 2 waiting to
     * submit, 3 waiting for approval, 4 passed, 5 rejected, 6 signed up. It is read by nearly
     * every method to choose layouts, queries and menu items.
     */
    private int type;
    @BindArray(R.array.task_status_by_type)
    public String[] statusArr;
    private ArrayList<ExpandTabItem> tabs;
    /**
     * Last page requested for the flat list. Loaders pre-increment it before each request, and it
     * is reset to 0 for a fresh load, so the first request asks for page 1.
     */
    private int curPage;
    /**
     * Server-reported total for the current tab. It is compared with curPage * 8 to decide whether
     * a pull-up may fetch another page.
     */
    private int totalNum;
    /**
     * Counts for the three time groups. The same object is handed to AllTasksGroupAdapter in init,
     * so getMyAllTasks only has to add properties to it and notify the adapter.
     */
    private JsonObject taskCountObj;
    /**
     * Set when an in-progress load reports a totalNum of 8 or more, and cleared when it reports
     * fewer. The delayed flag below plays the same role for type 2 and decides whether
     * abandonAssignment reloads the list after a delete.
     */
    private boolean isDeleteWorkingNeedRefresh = false;
    private boolean isDeleteDelayedNeedRefresh = false;
    private ProgressDialog loadingDlg;
    public TaskWorkingFragment frgWorking; // 正在进行
    public TaskAssignFragment frgAssign; // 已报名
    /**
     * Sort key sent with the working-task and assigned-task queries. Both the list and the map
     * requests use the same value.
     */
    private int sorting = 4;
    /**
     * Web link received through UpdateAssignLink. switchToActivityPage opens it in WebActivity.
     */
    private String assignH5Link;

    private int mapCurrentPage = 1;
    private int mapTotalPage;
    /**
     * Next page to request for map data. Each successful map load increments it, and
     * refreshMapData resets it to 1.
     */
    private int mapPage = 1;
    private int mapCount = 20;
    /**
     * Map locations accumulated across map loads. Each load appends to it and renders the whole
     * list, so only refreshMapData starts it over.
     */
    private ArrayList<JsonObject> mapData;

    public BaseMapView mapView;
    private View parentView;
    /**
     * True when the last map load produced at least one location and the map is allowed. The
     * cancel menu action uses it to decide whether to show the map icon again.
     */
    private boolean isHasLocationTask = false;
    /**
     * Set when a task in the in-progress tab has offlineFlag 1 or 2. It drives whether the
     * download bar for offline data is shown.
     */
    private boolean isHasOfflineTask = false;
    /**
     * Read from the stored flag baidu_map_flag (default 1) in onCreateHandledException. When
     * false, every code path that could show the map icon hides it instead.
     */
    public boolean isMapAllowUsed = true; // 判断是否支持使用地图模式
    private String returnMsg;

    /**
     * 全部提交
     */
    private void handleSubmitAllChoice(String submitName, long[] ids, DialogInterface dialog, int which) {
        // The dialog is closed first, so it is gone before submit or cancelAllSubmit run.
        dialog.dismiss();
        if (getResources().getString(R.string.all_submit).equals(submitName)
                || getResources().getString(R.string.all_submit_some).equals(submitName)) {
            // ids comes from a sparse array that may hold unchecked positions, and those entries
            // keep the default 0, so zeros are skipped instead of being submitted. For example,
            // checks {3:true, 5:false} give ids {id3, 0}, and only id3 is sent.
            for (long id : ids) {
                if (id != 0) {
                    submit(id);
                }
            }
            txtVSubmit.setText(getResources().getString(R.string.all_cancel)); // 取消全部提交
        } else if (getResources().getString(R.string.all_cancel).equals(submitName)) {
            // After cancelling, the label returns to partial submit while edit mode is still on,
            // or to submit all otherwise, matching what the next tap would do.
            cancelAllSubmit();
            txtVSubmit.setText(getResources().getString(R.string.all_submit));
            if (isEditMode()) {
                txtVSubmit.setText(getResources().getString(R.string.all_submit_some)); // 部分提交
            } else {
                txtVSubmit.setText(getResources().getString(R.string.all_submit));
            }
        }
    }

    /**
     * Non-edit counterpart of handleSubmitAllChoice. A submit label sends every task through
     * submitAll instead of individual ids, and a cancel label stops submitting and restores the
     * label that fits the current edit mode.
     */
    private void handleSubmitChoice(String submitName, DialogInterface dialog, int which) {
        if (getResources().getString(R.string.all_submit).equals(submitName)
                || getResources().getString(R.string.all_submit_some).equals(submitName)) {
            // 一键提交-部分提交
            submitAll();
            txtVSubmit.setText(getResources().getString(R.string.all_cancel)); // 取消提交
        } else if (getResources().getString(R.string.all_cancel).equals(submitName)) {
            cancelAllSubmit();
            if (isEditMode()) {
                txtVSubmit.setText(getResources().getString(R.string.all_submit_some));
            } else {
                txtVSubmit.setText(getResources().getString(R.string.all_submit));
            }
        }
    }

    /**
     * Item clicks only do anything on the waiting-to-submit tab, where the task is looked up at
     * position - 1.
     */
    private void onTaskItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (type == 2) { // 待提交
            JsonObject task = taskList.get(position - 1);
        }
    }

    /**
     * 按钮点击事件
     */
    private void btnPerformClick() {
        // Turns type back into a tap on the matching tab button, so that onClick's layout, menu
        // and loading logic runs as if the user had tapped it. Unknown values do nothing.
        switch (type) {
            case 0:
                btnTasksAll.performClick();
                break;
            case 1:
                btnTasksDoing.performClick();
                break;
            case 2:
                btnTasksNotSubmit.performClick();
                break;
            case 3:
                btnTasksCheckPending.performClick();
                break;
            case 4:
                btnTasksYitongguo.performClick();
                break;
            case 5:
                btnTasksWeitongguo.performClick();
                break;
            case 6:
                btnTasksAssign.performClick();
                break;
            default:
                break;
        }
    }

    /**
     * delete offline assignment
     */
    private void deleteOfflineAssignment(String ids) {
        // ids is the bracketed list built for the abandon request. An empty or null string means
        // nothing was deleted, so the file is left alone.
        if (StringUtils.isEmpty(ids)) {
            return;
        }
        String[] idArr = null;
        // The outer brackets are stripped before splitting. For example, "[12,34]" becomes "12,34"
        // and then {"12","34"}, while "[12]" becomes the single entry "12". Each entry must parse
        // as a long or Long.parseLong throws.
        if (ids.contains(",")) {
            ids = ids.substring(1, ids.length() - 1);
            idArr = ids.split(",");
        } else {
            ids = ids.substring(1, ids.length() - 1);
            idArr = new String[]{ids};
        }

        try {
            File folder = FileService.getInstance().getOfflineFilesDir();
            String fileName = FileService.getInstance().offlineAssignmentName();
            File offlineFile = new File(folder, fileName);
            // Without an offline file there is nothing to remove from, so the method returns
            // before reading.
            if (!offlineFile.exists()) {
                return;
            }

            JsonArray jsonArr = UpdateOfflineData.readJsonList();
            // The loop walks a clone while removing from the original array, so removals do not
            // shift the indexes being scanned. Only the first entry whose assignmentId matches is
            // removed for each id.
            JsonArray tempArray = AnswerUtils.cloneThroughJson(jsonArr);
            for (String idStr : idArr) {
                long id = Long.parseLong(idStr);
                for (int i = 0; i < tempArray.size(); i++) {
                    JsonElement element = tempArray.get(i);
                    JsonObject jsonObject = JsonUtils.jsonElementToJsonObject(element);
                    long assignmentId = JsonUtil.jsonElementToLong(jsonObject.get("assignmentId"));
                    if (id == assignmentId) {
                        jsonArr.remove(element);
                        break;
                    }
                }
            }

            // The whole remaining array overwrites the file, replacing its previous content. An
            // IOException anywhere in the block is caught and ignored, so the caller gets no
            // signal.
            FileUtils.writeStringToFile(offlineFile, jsonArr.toString(), false);
        } catch (IOException e) {

        }
    }

    /**
     * Fetches the offline package on an IO thread and handles it on the main thread.
     * onOfflinePkgDownloaded only acts on meta code 200, and errors are only printed.
     */
    private void downloadOfflinePkg() {
        TaskService.getInstance()
                .downloadOfflinePkg()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                })
                .subscribe((response) -> onOfflinePkgDownloaded(response), new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Binds the flat list to taskList using the status-task row holder. It must run after init has
     * created taskList.
     */
    private void fillData() {
        adapter = new EasyAdapter<>(this, StatusTaskListViewHolder.class, taskList);
        pullToRefreshlsV.setAdapter(adapter);
    }

    /**
     * 为任务添加分组时间并加入任务列表
     */
    private void filterData(final JsonArray jsonArray, String strTime) {
        if (null != jsonArray) {
            int size = jsonArray.size();
            for (int i = 0; i < size; i++) {
                JsonElement jsonElement = jsonArray.get(i);
                JsonObject jsonObj = jsonElement.getAsJsonObject();
                jsonObj.addProperty("time", strTime);
                taskList.add(jsonObj); // 个人任务列表
            }
        }
    }

    /**
     * Loads locations for the assigned-task search (searchType 2) in one request of up to 1000
     * items. It appends them to mapData and renders the map the same way getMapViewData does.
     */
    private void getAssignMapData() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", mapPage);
        params.put("searchType", 2);
        // The location array is read as longitude at index 0 and latitude at index 1. The
        // parameters are left out when no location is available.
        double[] location = LocationService.getInstance().getLocation();
        if (null != location) {
            params.put("longitude", location[0]);
            params.put("latitude", location[1]);
        }
        params.put("count", 1000);
        params.put("sorting", sorting);

        TaskService.getInstance()
                .getMyAssignTasksV2_2(params) // 被分配任务列表
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError((e) -> {
                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject jsonObject) {
                        returnMsg = JsonUtil.jsonElementToString(jsonObject.get("returnMsg"));
                        JsonArray locationsArrays = JsonUtil.jsonElementToArray(jsonObject.get("locations"));
                        for (JsonElement jsonElement : locationsArrays) {
                            JsonObject locationObj = JsonUtils.jsonElementToJsonObject(jsonElement);
                            mapData.add(locationObj);
                        }

                        // Shows the map menu icon only when there is at least one location and the
                        // map is allowed. The same check also records isHasLocationTask for the
                        // cancel action.
                        if (mapData.size() > 0 && isMapAllowUsed) {
                            isHasLocationTask = true;
                            mapItem.setVisible(true);
                        } else {
                            isHasLocationTask = false;
                            mapItem.setVisible(false);
                        }

                        int mapTaskSize = mapData.size();

                        // Renders from index 0 to the current size, which redraws all accumulated
                        // locations, not only the page just received.
                        renderBaiduMap(0, mapTaskSize);
                        mapPage++;

                        dismissDialog();
                        hideProgressView();
                    }
                });

    }

    /**
     * 地图列表
     */
    private void getMapViewData(boolean isHideProgres) {
        // Loads working-task locations on an IO thread, up to 1000 per request at page mapPage.
        // isHideProgres skips the progress view for the silent load at start-up. Results are
        // appended to mapData, so callers that want a fresh map must clear it first, as
        // refreshMapData does.
        if (!isHideProgres) {
            showProgressView();
        }
        String myAssignmentSorting = "";
        TaskService.getInstance()
                .getMyWorkingTasksV2_2(1000, mapPage, sorting, myAssignmentSorting)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError((e) -> {
                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject jsonObject) {
                        if (!isHideProgres) {
                            hideProgressView();
                        }
                        JsonArray locationsArray = JsonUtil.jsonElementToArray(jsonObject.get("locations"));
                        JsonUtil.jsonElementToInteger(jsonObject.get("totalNum"));
                        for (JsonElement jsonElement : locationsArray) {
                            JsonObject locationObj = JsonUtils.jsonElementToJsonObject(jsonElement);
                            mapData.add(locationObj);
                        }

                        if (mapData.size() > 0 && isMapAllowUsed) {
                            isHasLocationTask = true;
                            mapItem.setVisible(true);
                        } else {
                            isHasLocationTask = false;
                            mapItem.setVisible(false);
                        }

                        int mapTaskSize = mapData.size();

                        renderBaiduMap(0, mapTaskSize);
                        mapPage++;

                        dismissDialog();
                        hideProgressView();
                    }
                });
    }

    /**
     * Loads the grouped my-applications view. It clears taskList and refills it in the order this
     * week, week to month, beyond a month, with each task tagged by filterData, then copies the
     * three group counts into taskCountObj before notifying groupAdapter.
     */
    private void getMyAllTasks() {
        TaskService.getInstance()
                .getMyAllTasks()
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject jsonObject) {
                        taskList.clear();
                        JsonArray weekArr = jsonObject.getAsJsonArray("weekTasks");
                        JsonArray weekMonthArr = jsonObject.getAsJsonArray("weekMonthTasks");
                        JsonArray greaterMonthArr = jsonObject.getAsJsonArray("greaterMonthTasks");

                        filterData(weekArr, strThisWeek);
                        filterData(weekMonthArr, strWeekMonth);
                        filterData(greaterMonthArr, strGreaterMonth);

                        taskCountObj.add("weekNum", jsonObject.get("weekNum"));
                        taskCountObj.add("weekMonthNum", jsonObject.get("weekMonthNum"));
                        taskCountObj.add("greaterMonthNum", jsonObject.get("greaterMonthNum"));

                        groupAdapter.notifyDataSetChanged();
                        pullToRefreshStickyLsv.onRefreshComplete();
                        hideProgressView(layoutData);
                        setEmptyViewVisible(taskList);

                    }
                });
    }

    /**
     * Ceiling division. For example, totalNum 17 with pageSize 8 gives (17 + 7) / 8 = 3 pages, and
     * totalNum 0 gives 0.
     */
    private int getPageCount(int totalNum, int pageSize) {
        return (totalNum + pageSize - 1) / pageSize;
    }

    /**
     * 获取未通过任务列表
     */
    private void getRejectedTasks() {
        // Requests the next page of rejected tasks, 8 per page with sorting 1. Page 1 replaces
        // taskList and later pages append to it.
        Map<String, Object> params = new HashMap<>();
        params.put("sorting", 1);
        // Pre-incrementing means curPage already holds the page in flight. onRejectedTasksError
        // decrements it, so a retry asks for the same page again.
        params.put("page", ++curPage);
        params.put("count", 8);
        TaskService.getInstance()
                .getRejectedTasksv2_2(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(e -> onRejectedTasksError(e))
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject jsonObject) {
                        // A response whose string form is empty leaves the list untouched, but the
                        // refresh spinner and progress view are still cleared below.
                        if (StringUtils.isNotEmpty(jsonObject.toString())) {
                            if (curPage == 1) {
                                taskList.clear();
                            }

                            totalNum = JsonUtil.jsonElementToInteger(jsonObject.get("totalNum"));
                            returnMsg = JsonUtil.jsonElementToString(jsonObject.get("returnMsg"));

                            // The reject query time is stored only from the first page and only
                            // when it is non-empty, so paging further never overwrites it.
                            if (curPage == 1) {
                                String rejectedQueryTime = JsonUtil.jsonElementToString(jsonObject.get("rejectQueryTime"));
                                if (rejectedQueryTime.length() > 0) {
                                    SpUtils.encode("rejectQueryTime", rejectedQueryTime);
                                }
                            }

                            JsonArray taskArray = jsonObject.getAsJsonArray("tasks");

                            if (null != taskArray) {
                                int size = taskArray.size();
                                for (int i = 0; i < size; i++) {
                                    JsonElement e = taskArray.get(i);
                                    JsonObject taskObj = e.getAsJsonObject();
                                    taskList.add(taskObj);
                                }
                            }

                            adapter.notifyDataSetChanged();
                        }

                        pullToRefreshlsV.onRefreshComplete();
                        hideProgressView(layoutData);

                        // Shows the empty view, with the server's returnMsg, when taskList ends up
                        // empty.
                        setEmptyViewVisible(layoutData, taskList, returnMsg);
                    }
                });
    }

    /**
     * 根据状态获取任务列表
     */
    private void getTaskList() {
        // Coordinates default to -1 when no location is known. Here index 0 is read as latitude
        // and index 1 as longitude.
        double lat = -1;
        double lon = -1;
        double[] location = LocationService.getInstance().getLocation();
        if (null != location) {
            lat = location[0];
            lon = location[1];
        }
        Observable<Response> observable;
        // The in-progress tab uses the working-task query, and every other flat tab uses the query
        // by type. Both use the pre-incremented curPage, and both results go through
        // onTaskListLoaded.
        if (type == 1) {
            observable = TaskService.getInstance()
                    .getMyWorkingTasksV2_2(1, ++curPage, sorting, "");
            System.out.println("ASSIGNMENTS_WORKING");
        } else {
            observable = TaskService.getInstance().getMyTasksByType(type, ++curPage, lat, lon);
        }

        observable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Toast.makeText(AssignmentsActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                })
                .subscribe((response) -> onTaskListLoaded(response), new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // Undoes the pre-increment from the request, so the next pull asks for the
                        // same page. For example, curPage 2 becomes 3 for the request and returns
                        // to 2 on failure.
                        curPage--;
                        pullToRefreshlsV.onRefreshComplete();
                        hideProgressView(layoutData);
                    }
                });
    }

    /**
     * Creates taskList and the two lists for type 2 that onTaskListLoaded fills, along with the
     * non-cancelable loading dialog and taskCountObj. It also sets up the sticky list with its
     * dividers and groupAdapter. Everything that reads taskList depends on this running first.
     */
    private void init() {
        taskList = new ArrayList<>();
        wifiList = new ArrayList<>();
        immediateList = new ArrayList<>();
        loadingDlg = new ProgressDialog(this);
        loadingDlg.setCancelable(false);

        taskCountObj = new JsonObject();
        stickyLstV = pullToRefreshStickyLsv.getRefreshableView();
        ColorDrawable mDivider = new ColorDrawable(ResourceReader.readColor(this, R.color.background_color));
        stickyLstV.getWrappedList().setDivider(mDivider);
        stickyLstV.getWrappedList().setDividerHeight(ResourceReader.readDimen(this, R.dimen.listview_divider_height));
        // The outer sticky list gets no divider, so only the wrapped list's colored divider shows
        // between rows.
        stickyLstV.setDividerHeight(0);
        stickyLstV.setFastScrollEnabled(false);
        groupAdapter = new AllTasksGroupAdapter(this, taskList, taskCountObj);
        stickyLstV.setAdapter(groupAdapter);

        // Both listeners call refreshMapData, so whichever one the view keeps, a tap reloads the
        // map from page 1.
        wcsBaiduMapView.setRefreshButtonClickListener((v) -> onMapRefreshClick(v));
        wcsBaiduMapView.setRefreshButtonClickListener((v) -> onMapRefreshButtonClick(v));

        // On the waiting-to-submit tab, scanned upload answers are generated before the first
        // load.
        if (type == 2) {
            SystemService.getInstance().generateScanUploadAnswer();
        }
    }

    /**
     * The Handler handles message 101, which leaves edit mode and redraws, and message 100, which
     * collects the checked tasks and abandons them. It is created in onCreateOptionsMenu, so
     * messages sent before the menu exists have no handler.
     */
    private void initHandler() {
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 101: // 取消全选
                        switchMenuItem();
                        adapter.notifyDataSetChanged();
                        break;
                    case 100: // 删除
                        final ArrayList<JsonObject> selectedTasks = new ArrayList<>();
                        final ArrayList<Long> offlineIds = new ArrayList<>();
                        final StringBuilder deleteAssignmentIds = new StringBuilder();
                        final StringBuilder multiDeleteIds = new StringBuilder();
                        // cbCheckedArr is keyed by list position and may hold false entries. Only
                        // positions whose value is true are collected.
                        int size = cbCheckedArr.size();
                        deleteAssignmentIds.append("[");
                        multiDeleteIds.append("[");
                        for (int i = 0; i < size; i++) {
                            int curPos = cbCheckedArr.keyAt(i);// 获取选中的项
                            if (cbCheckedArr.get(curPos, false)) { // 如果为true
                                selectedTasks.add(taskList.get(curPos));
                                // the round multiple assignment , pass id
                                if (JsonUtil.jsonElementToInteger(taskList.get(curPos).get("multipleAssignmentAllow")) == 2) {
                                    // Tasks with multipleAssignmentAllow 2 are sent by their task
                                    // id in a separate list. All others are sent by assignmentId.
                                    multiDeleteIds.append(JsonUtil.jsonElementToLong(taskList.get(curPos).get("id"))).append(",");
                                } else {
                                    deleteAssignmentIds.append(JsonUtil.jsonElementToLong(taskList.get(curPos).get("assignmentId"))).append(",");
                                }
                                // Only the waiting-to-submit tab holds locally saved answers, so
                                // only there are the assignment ids gathered for
                                // AnswerService.deleteOfflineAnswer.
                                if (type == 2) {
                                    offlineIds.add(JsonUtil.jsonElementToLong(taskList.get(curPos).get("assignmentId")));
                                }
                            }
                        }
                        // The trailing comma becomes the closing bracket. For example, "[5,9,"
                        // becomes "[5,9]".
                        if (deleteAssignmentIds.length() > 1) {
                            deleteAssignmentIds.replace(deleteAssignmentIds.length() - 1, deleteAssignmentIds.length(), "]");
                        } else {
                            deleteAssignmentIds.replace(0, multiDeleteIds.length(), "");
                        }
                        // An empty multi list, which is just "[", is cleared to an empty string.
                        if (multiDeleteIds.length() > 1) {
                            multiDeleteIds.replace(multiDeleteIds.length() - 1, multiDeleteIds.length(), "]");
                        } else {
                            multiDeleteIds.replace(0, multiDeleteIds.length(), "");
                        }

                        // With nothing checked, the user only gets a toast and no request is made.
                        if (selectedTasks.size() > 0) {
                            if (!loadingDlg.isShowing())
                                loadingDlg.show();

                            abandonAssignment(multiDeleteIds.toString(), deleteAssignmentIds.toString(), selectedTasks, offlineIds);
                        } else {
                            Toast.makeText(AssignmentsActivity.this, getResources().getString(R.string.not_selected), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        break;

                }
            }
        };
    }

    /**
     * 布局初始化
     */
    private void initLayout() {
        // Shows exactly one of the three containers: the working fragment for type 1, the assigned
        // fragment for type 6, and the flat or grouped list for every other type.
        if (type == 1) {
            layoutData.setVisibility(View.GONE);
            layoutDataAssign.setVisibility(View.GONE);
            layoutDataWorking.setVisibility(View.VISIBLE);
        } else {
            if (type == 6) {
                layoutData.setVisibility(View.GONE);
                layoutDataWorking.setVisibility(View.GONE);
                layoutDataAssign.setVisibility(View.VISIBLE);
            } else {
                layoutDataWorking.setVisibility(View.GONE);
                layoutDataAssign.setVisibility(View.GONE);
                layoutData.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 初始化地图数据
     */
    private void initMapData() {
        // Silent first map load that runs at start-up without a progress view.
        getMapViewData(true);
    }

    /**
     * Closes the loading dialog opened before the abandon request and shows a failure toast. The
     * list is left as it was.
     */
    private void onAbandonError(Throwable e) throws Exception {
        if (loadingDlg.isShowing())
            loadingDlg.dismiss();
        Toast.makeText(AssignmentsActivity.this, getResources().getString(R.string.msg_toast_del), Toast.LENGTH_SHORT).show();
    }

    /**
     * 加载数据，默认加载所有负责任务
     *
     * @param isKeepStatus 是否保留已有任务列表
     */
    private void loadData(boolean isKeepStatus) {
        // Types above 0 use the flat list: curPage is reset to 0, a new adapter is bound over
        // taskList, and the page is fetched. isKeepStatus true keeps the old rows visible until
        // page 1 arrives and clears them.
        if (type > 0) {
            curPage = 0;
            pullToRefreshlsV.setVisibility(View.VISIBLE);
            pullToRefreshStickyLsv.setVisibility(View.GONE);
            showProgressView(layoutData);
            if (!isKeepStatus) { // 如果不维持状态
                taskList.clear();
            }

            adapter = new EasyAdapter<>(this, StatusTaskListViewHolder.class, taskList);
            pullToRefreshlsV.setAdapter(adapter);

            if (type == 1) { // 正在进行
                layoutDataWorking.setVisibility(View.VISIBLE);
                layoutDataAssign.setVisibility(View.GONE);
                layoutData.setVisibility(View.GONE);
            } else {
                if (type == 6) { // 已报名
                    layoutDataAssign.setVisibility(View.VISIBLE);
                    layoutDataWorking.setVisibility(View.GONE);
                    layoutData.setVisibility(View.GONE);
                } else {
                    layoutData.setVisibility(View.VISIBLE); // 全部 / 待审批 / 待提交 / 已通过 / 未通过
                    layoutDataWorking.setVisibility(View.GONE);
                    layoutDataAssign.setVisibility(View.GONE);
                }
            }

            // Rejected tasks have their own endpoint and paging parameters, and every other flat
            // type goes through getTaskList.
            if (type == 5) { // 未通过
                getRejectedTasks();
            } else {
                getTaskList();
            }
        } else {
            // Type 0 shows the sticky grouped list instead of the flat one and reloads all groups
            // in one call.
            layoutData.setVisibility(View.VISIBLE); // 我的申请以及全部
            layoutDataWorking.setVisibility(View.GONE);
            layoutDataAssign.setVisibility(View.GONE);
            curPage = 0;
            pullToRefreshlsV.setVisibility(View.GONE);
            pullToRefreshStickyLsv.setVisibility(View.VISIBLE);
            showProgressView(layoutData);
            getMyAllTasks();
        }
    }

    private void loadMoreMapData() {
        getMapViewData(false);
    }

    /**
     * Anything other than meta code 200 is ignored. A success passes the payload to
     * UpdateOfflineData.downloadAllOfflineData.
     */
    private void onOfflinePkgDownloaded(Response response) throws Exception {
        if (response.getMeta().getCode() == 200) {
            UpdateOfflineData.downloadAllOfflineData(AssignmentsActivity.this, response.getData());
        }
    }

    /**
     * 刷新地图数据
     */
    private void refreshMapData() {
        // Resets paging and drops the accumulated locations before reloading, so the map shows
        // only fresh data.
        mapPage = 1;
        mapData.clear();
        getMapViewData(false);
    }

    /**
     * 渲染地图
     */
    private void renderBaiduMap(int startIndex, int size) {
        // Wraps each location's lat and lng in an overlay entity and keeps the whole JSON object
        // as extra data, so a marker tap can reach its tasks. startIndex and size are subList
        // bounds, and callers pass 0 and mapData.size().
        List<OverlayEntity> entityList = new ArrayList<>();
        List<JsonObject> firstPageEntityList = mapData.subList(startIndex, size);
        for (JsonObject obj : firstPageEntityList) {
            double lat = JsonUtil.jsonElementToDouble(obj.get("lat"));
            double lng = JsonUtil.jsonElementToDouble(obj.get("lng"));
            OverlayEntity entity = new OverlayEntity();
            entity.setLatitude(lat);
            entity.setLongitude(lng);
            entity.setExtraData(obj);
            entityList.add(entity);
        }

        // Existing overlays are removed before the new ones are added, so repeated renders do not
        // stack duplicate markers.
        mapView.cleanOverlay();
        mapView.addOverlay(entityList);
        mapView.render();
        mapView.setMarkerClickListener(new BaseMapView.MarkerClickListener() {
            @Override
            public void onMarkerClick(Marker marker) {
                // The marker's extra bundle carries the location JSON under taskJson. Without it
                // the tap is ignored, and with it the location's tasks array is shown in a popup
                // at the bottom of parentView.
                String taskJsonStr = marker.getExtraInfo().getString("taskJson");
                if (null == taskJsonStr)
                    return;

                JsonObject markerObj = new JsonParser().parse(taskJsonStr).getAsJsonObject();
                JsonArray tasksArr = JsonUtil.jsonElementToArray(markerObj.get("tasks"));
                MapPopWindow popWindow = new MapPopWindow(AssignmentsActivity.this, tasksArr);
                popWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
            }
        });
        // The second map implementation hands back the marker JSON directly, so no parsing is
        // needed before the same popup is shown.
        mapView.setGoogleMarkerClickListener(new BaseMapView.GoogleMarkerClickListener() {
            @Override
            public void onGoogleMarkerClick(JsonObject markerObj) {
                if (null == markerObj)
                    return;
                JsonArray tasksArr = JsonUtil.jsonElementToArray(markerObj.get("tasks"));
                MapPopWindow popWindow = new MapPopWindow(AssignmentsActivity.this, tasksArr);
                popWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
            }
        });
    }

    /**
     * 监听器
     */
    private void setListener() {
        // Every tab button and both bottom bars route to this activity's onClick, which tells them
        // apart by view id.
        btnTasksAll.setOnClickListener(this); // 全部
        btnTasksDoing.setOnClickListener(this); // 正在进行
        btnTasksAssign.setOnClickListener(this); // 已报名
        btnTasksCheckPending.setOnClickListener(this); // 待审批
        btnTasksNotSubmit.setOnClickListener(this); // 待提交
        btnTasksWeitongguo.setOnClickListener(this); // 未通过
        btnTasksYitongguo.setOnClickListener(this); // 已通过
        layoutSubmit.setOnClickListener(this);
        layoutDownload.setOnClickListener(this);

        pullToRefreshlsV.setOnItemClickListener(
                (parent, view, position, id) -> onTaskItemClick(parent, view, position, id)
        );

        pullToRefreshlsV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // While the waiting-to-submit tab is submitting, a pull-down is ended right away
                // so that the list is not reloaded mid-submit.
                if (type == 2 && submitting) {
                    pullToRefreshlsV.onRefreshComplete();
                    return;
                }
                curPage = 0;
                if (type == 5) {
                    getRejectedTasks();
                } else {
                    getTaskList();
                }
                // Pulling down the in-progress tab also checks the offline file against the
                // server.
                if (type == 1) {
                    checkOfflineAssignment();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                ILoadingLayout loadingLayout = refreshView.getLoadingLayoutProxy(false, true);
                loadingLayout.setPullLabel(ResourceReader.readString(AssignmentsActivity.this, R.string.pull_to_refresh_pullup_label));
                // Another page is fetched only while the loaded count, assuming 8 per page, is
                // below the total. For example, curPage 2 with totalNum 20 gives 16 < 20 and loads
                // page 3, after which 24 >= 20 shows the no-more-data toast.
                if (curPage * 8 < totalNum) {
                    if (type == 5) {
                        getRejectedTasks();
                    } else {
                        getTaskList();
                    }
                } else {
                    Toast.makeText(
                            AssignmentsActivity.this,
                            getResources().getString(R.string.no_more_data),
                            Toast.LENGTH_SHORT).show();
                    refreshView.onRefreshComplete();
                    if (curPage == 1) {
                        if (type == 1) {
                            isDeleteWorkingNeedRefresh = false;
                        }
                    }
                }
            }

        });

        // The grouped list only supports pull-down, which reloads all groups. Pull-up does
        // nothing.
        pullToRefreshStickyLsv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyListHeadersListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
                if (type == 2 && submitting) {
                    pullToRefreshStickyLsv.onRefreshComplete();
                    return;
                }
                curPage = 0;
                getMyAllTasks();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {

            }
        });

    }

    private void showMapMenu() {
        // The map icon shows for the in-progress tab when locations are loaded, and for the
        // signed-up tab when the fragment asks for it. Both cases also need the map to be allowed,
        // and every other case hides the icon.
        if (type == 1 && mapData.size() > 0 && isMapAllowUsed) {
            mapItem.setVisible(true);
        } else if (type == 6 && frgAssign.isShowMapMenuIcon && isMapAllowUsed) {
            mapItem.setVisible(true);
        } else {
            mapItem.setVisible(false);
        }
    }

    /**
     * H5 链接跳转
     */
    private void switchToActivityPage() {
        // Opens the stored link in WebActivity with a right-to-left slide animation.
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", assignH5Link);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_show_right_to_left, R.anim.scale_nothing);
    }

    private void onRejectedTasksError(Throwable e) throws Exception {
        // Undoes the pre-increment so the failed page is requested again, and clears the spinner
        // and progress view.
        curPage--;
        pullToRefreshlsV.onRefreshComplete();
        hideProgressView(layoutData);
    }

    private void onCheckOfflineError(Throwable e) throws Exception {
        // Closes the loading dialog shown during the offline check so the screen does not stay
        // blocked after a failure.
        if (loadingDlg.isShowing())
            loadingDlg.dismiss();
    }

    /**
     * Handles a page from getTaskList. On meta code 200 it appends the tasks, records totalNum and
     * returnMsg, and adjusts the type-specific bars and refresh flags. The final layout, spinner
     * and empty-view updates run even when the code is not 200.
     */
    private void onTaskListLoaded(Response response) throws Exception {
        if (response.getMeta().getCode() == 200) {
            // Page 1 replaces the list, including the two partition lists used for the
            // waiting-to-submit tab.
            if (curPage == 1) {
                taskList.clear();
                wifiList.clear();
                immediateList.clear();
            }

            JsonObject jsonObj = response.getData();
            totalNum = JsonUtil.jsonElementToInteger(jsonObj.get("totalNum"));
            returnMsg = JsonUtil.jsonElementToString(jsonObj.get("returnMsg"));
            JsonArray taskArray = jsonObj.getAsJsonArray("tasks");
            System.out.println("jsonObj");
            System.out.println(jsonObj);
            if (tabs.size() == 0) {
                JsonArray sortingsArr = jsonObj.getAsJsonArray("sortings");
            }

            if (null != taskArray) {
                int size = taskArray.size();
                for (int i = 0; i < size; i++) {
                    JsonElement e = taskArray.get(i); // assignment
                    JsonObject assignmentObj = e.getAsJsonObject();
                    long assignmentId = JsonUtil.jsonElementToLong(assignmentObj.get("assignmentId"));
                    // Any in-progress task with offlineFlag 1 or 2 turns on the offline download
                    // bar below.
                    if ((JsonUtil.jsonElementToInteger(assignmentObj.get("offlineFlag")) == 1 ||
                            JsonUtil.jsonElementToInteger(assignmentObj.get("offlineFlag")) == 2)
                            && type == 1) {
                        isHasOfflineTask = true;
                    }
                    // With type 2 the first clause holds whatever locationFlag is, so every task
                    // on this tab is sorted. Tasks whose saved offline answer is marked immediate
                    // go to immediateList, and all others, including tasks with no saved answer,
                    // go to wifiList, each with isImmediatelySubmit set to match.
                    if ((JsonUtil.jsonElementToInteger(assignmentObj.get("locationFlag")) != 1 || type != 1) && type == 2) {
                        if (AnswerService.getInstance().getOfflineAnswer(assignmentId) != null) {
                            if (AnswerService.getInstance().getOfflineAnswer(assignmentId).isImmediately()) {
                                assignmentObj.addProperty("isImmediatelySubmit", true);
                                immediateList.add(assignmentObj);
                            } else {
                                assignmentObj.addProperty("isImmediatelySubmit", false);
                                wifiList.add(assignmentObj);
                            }
                        } else {
                            assignmentObj.addProperty("isImmediatelySubmit", false);
                            wifiList.add(assignmentObj);
                        }
                    }
                    taskList.add(assignmentObj);
                }
            }
            if (type == 1) {
                int taskTotal = taskList.size();
                if (isHasOfflineTask == true) {
                    layoutDownload.setVisibility(View.VISIBLE);
                    // The 55dp margin makes room for the download bar so it does not cover the
                    // list.
                    setPullToRefreshLsVMargin(DensityUtils.dipTopx(this, 55));
                } else {
                    layoutDownload.setVisibility(View.GONE);
                    setPullToRefreshLsVMargin();
                }
            }

            // Rebuilds taskList so that immediate tasks come before wifi tasks. Because both lists
            // keep earlier pages until page 1 clears them, the order holds across pagination.
            if (type == 2) {
                taskList.clear();
                taskList.addAll(immediateList);
                taskList.addAll(wifiList);
            }
            adapter.notifyDataSetChanged();
        }
        // On the waiting-to-submit tab, the map and edit items and the submit bar only make sense
        // with at least one task, so they are shown or hidden together with the matching list
        // margin.
        if (type == 2) {
            if (taskList.size() > 0) {
                mapItem.setVisible(true);
                editItem.setVisible(true);
                layoutSubmit.setVisibility(View.VISIBLE);
                setPullToRefreshLsVMargin(DensityUtils.dipTopx(this, 55));
            } else {
                layoutSubmit.setVisibility(View.GONE); // 数据加载完毕之后隐藏提交按钮布局
                mapItem.setVisible(false);
                editItem.setVisible(false);
                setPullToRefreshLsVMargin();
            }
        }

        // Fewer than 8 tasks fits in one page, so a delete does not need a reload to fill the gap.
        // With 8 or more, the refresh flag is set, and abandonAssignment reloads after deleting.
        if (totalNum < 8) {
            if (type == 1) {
                isDeleteWorkingNeedRefresh = false;
                layoutDataWorking.setVisibility(View.VISIBLE);
                layoutDataAssign.setVisibility(View.GONE);
                layoutData.setVisibility(View.GONE);
            } else {
                if (type == 6) { // 已报名
                    layoutDataWorking.setVisibility(View.GONE);
                    layoutDataAssign.setVisibility(View.VISIBLE);
                    layoutData.setVisibility(View.GONE);
                } else {
                    if (type == 2) { // 待提交
                        isDeleteDelayedNeedRefresh = false;
                    }
                }
            }
        } else {
            if (type == 1) { // 正在进行
                isDeleteWorkingNeedRefresh = true;
            } else {
                if (type == 2) { // 待提交
                    isDeleteDelayedNeedRefresh = true;
                }
            }
        }


        // Visibility is settled again from type, whichever branch above ran.
        initLayout();

        pullToRefreshlsV.onRefreshComplete();
        hideProgressView(layoutData);
        dismissDialog();

        setEmptyViewVisible(layoutData, taskList, returnMsg);
    }

    /**
     * 地图刷新
     */
    private void onMapRefreshClick(View view) {
        refreshMapData();
    }

    /**
     * 地图刷新
     */
    private void onMapRefreshButtonClick(View view) {
        refreshMapData();
    }

    /**
     * abandonAssignment
     */
    public void abandonAssignment(String multiIds, String ids, ArrayList<JsonObject> selectedTasks,
                                  ArrayList<Long> offlineIds) {
        // Sends the abandon request with both id lists. On success it removes the selected rows
        // locally, clears the checks, deletes saved offline answers, reloads where the refresh
        // flags require it, and prunes the offline file. Errors go to onAbandonError.
        TaskService.getInstance()
                .abandonAssignmentV2(this, ids, multiIds)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(e -> onAbandonError(e))
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject jsonObject) {
                        if (StringUtils.isNotEmpty(jsonObject.toString())) {
                            // removeAll relies on selectedTasks holding the same JsonObject
                            // instances taken from taskList by the caller.
                            taskList.removeAll(selectedTasks);
                            clearCbCheckedArr();

                            if (null != offlineIds && offlineIds.size() > 0) {
                                AnswerService.getInstance().deleteOfflineAnswer(offlineIds);
                            }
                            // The in-progress tab always reloads both the activity list and the
                            // working fragment. The waiting-to-submit tab reloads only when more
                            // than one page exists.
                            if (type == 1) {
                                loadData(true);
                                frgWorking.loadData();
                            } else {
                                if (type == 2 && isDeleteDelayedNeedRefresh) {
                                    loadData(true);
                                }
                            }
                            setEmptyViewVisible(layoutData, taskList);
                            adapter.notifyDataSetChanged();
                            switchMenuItem();
                            if (loadingDlg.isShowing()) loadingDlg.dismiss();
                            // Only the assignment id list is passed on, so tasks sent by task id
                            // in the multi list are not removed from the offline file here.
                            deleteOfflineAssignment(ids);
                        }
                    }

                });
    }

    /**
     * Reads the offline assignment file, sends all its assignment ids as a bracketed list, and
     * removes every entry the server returns from the file. Without the file it does nothing.
     */
    public void checkOfflineAssignment() {
        File folder = FileService.getInstance().getOfflineFilesDir();
        String fileName = FileService.getInstance().offlineAssignmentName();
        File offlineFile = new File(folder, fileName);
        if (!offlineFile.exists()) {
            return;
        }
        final JsonArray jsonArr = UpdateOfflineData.readJsonList();
        final JsonArray tempArray = AnswerUtils.cloneThroughJson(jsonArr);
        StringBuilder ids = new StringBuilder();
        ids.append("[");
        for (JsonElement element : jsonArr) {
            JsonObject jsonObject = JsonUtils.jsonElementToJsonObject(element);
            long assignmentId = JsonUtil.jsonElementToLong(jsonObject.get("assignmentId"));
            ids.append(assignmentId).append(",");
        }
        // The trailing comma becomes the closing bracket. For example, ids 7 and 8 give "[7,8]".
        ids.replace(ids.length() - 1, ids.length(), "]");

        TaskService.getInstance()
                .checkWorkingTasks(ids.toString()) // 查看离线报名
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError((e) -> onCheckOfflineError(e))
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject data) {
                        try {
                            if (StringUtils.isNotEmpty(data.toString())) {
                                JsonArray assignmentArr = JsonUtil.jsonElementToArray(data.get("assignments"));
                                for (JsonElement element : assignmentArr) {
                                    JsonObject assignmentObj = JsonUtils.jsonElementToJsonObject(element);
                                    long id = JsonUtil.jsonElementToLong(assignmentObj.get("id"));
                                    // Matching runs over a clone so that removing from jsonArr
                                    // does not disturb the iteration. The file is rewritten after
                                    // each removal.
                                    Iterator<JsonElement> it = tempArray.iterator();
                                    while (it.hasNext()) {
                                        JsonElement nextElement = it.next();
                                        JsonObject nextObject = JsonUtils.jsonElementToJsonObject(nextElement);
                                        long nextId = JsonUtil.jsonElementToLong(nextObject.get("assignmentId"));
                                        if (id == nextId) {
                                            jsonArr.remove(nextObject);
                                            FileUtils.writeStringToFile(offlineFile, jsonArr.toString(), false);
                                            break;
                                        }
                                    }
                                }
                                // The loading dialog is closed only when the response body is
                                // non-empty.
                                if (loadingDlg.isShowing()) loadingDlg.dismiss();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    /**
     * 返回“编辑”菜单项
     */
    public MenuItem getEditMenuItem() {
        // Lets the fragments and adapters toggle the edit item that this activity owns.
        return editItem;
    }

    /**
     * 返回任务列表下拉刷新控件
     */
    @Override
    public PullToRefreshListView getPullToRefresh() {
        // Supplies the base class with the flat list for its refresh handling.
        return pullToRefreshlsV;
    }

    /**
     * 返回任务列表长度
     */
    public int getSize() {
        // Row count of taskList, whichever tab filled it.
        return taskList.size();
    }

    /**
     * Submit bar, exposed to the base class for its submit flow.
     */
    @Override
    public View getSubmitLayout() {
        return layoutSubmit;
    }

    @Override
    public TextView getSubmitTextView() {
        return txtVSubmit;
    }

    /**
     * Exposes the current tab value so other components can branch on it.
     */
    @Override
    public int getType() {
        return type;
    }

    /**
     * 隐藏地图图标
     */
    public void hideMap() {
        // Puts the screen back into list mode after a tab change. On the signed-up tab it only
        // syncs the icon with the fragment. On other tabs it resets the icon to map, shows
        // layoutData and hides the map view, or hides the icon when the map is not allowed.
        if (type == 6) { // 已报名
            if (frgAssign.isShowMapMenuIcon && isMapAllowUsed) {
                mapItem.setVisible(true);
            } else {
                mapItem.setVisible(false);
            }
        } else {
            if (isMapAllowUsed) {
                mapItem.setIcon(ResourceReader.readDrawable(this, R.drawable.ic_menu_map));
                layoutData.setVisibility(View.VISIBLE);
                wcsBaiduMapView.setVisibility(View.GONE);
            } else {
                mapItem.setVisible(false);
            }
        }
    }

    /**
     * 是否可以选择
     */
    @Override
    public boolean isCanCheck() {
        // Row check boxes are only offered on the in-progress and waiting-to-submit tabs.
        return (type == 1 || type == 2);
    }

    @Override
    public void onClick(View v) {
        // Each tab branch does nothing when its button is already selected. Otherwise it leaves
        // edit mode and clears checks, sets the visibility of bars and containers, marks the tab,
        // shows the menu items that tab uses, sets type and calls loadData.
        switch (v.getId()) {
            case R.id.btn_tasks_all: // 我的申请
                mapItem.setVisible(false);
                // Checking the selection before anything else means repeated taps on the active
                // tab do not trigger reloads.
                if (!btnTasksAll.isSelected()) {
                    hideEmptyView();
                    if (isEditMode()) {
                        switchMenuItem();
                        clearCbCheckedArr();
                        handler.sendEmptyMessage(1);
                    }
                    layoutSubmit.setVisibility(View.GONE);
                    layoutDownload.setVisibility(View.GONE);
                    layoutData.setVisibility(View.VISIBLE);
                    layoutDataWorking.setVisibility(View.GONE);
                    layoutDataAssign.setVisibility(View.GONE);
                    setPullToRefreshLsVMargin();
                    TabViewBoardUtils.setTabSelected(AssignmentsActivity.this, btnTasksAll, layoutNavTab, 7);
                    editItem.setVisible(false);
                    submitItem.setVisible(false);
                    assignItem.setVisible(false);
                    type = 0;
                    loadData(false);
                }
                break;
            case R.id.btn_tasks_doing: // 正在进行
                if (!btnTasksDoing.isSelected()) {
                    TabViewBoardUtils.setTabSelected(AssignmentsActivity.this, btnTasksDoing, layoutNavTab, 7);
                    // type is set before the checks below, so switchMenuItem and loadData already
                    // see the in-progress tab.
                    type = 1;
                    hideEmptyView();
                    if (isEditMode()) {
                        switchMenuItem();
                        clearCbCheckedArr();
                        handler.sendEmptyMessage(1);
                    }
                    layoutSubmit.setVisibility(View.GONE);
                    layoutDataWorking.setVisibility(View.VISIBLE);
                    layoutDataAssign.setVisibility(View.GONE);
                    layoutData.setVisibility(View.GONE);
                    // The offline file is checked against the server each time this tab is opened.
                    checkOfflineAssignment();
                    setPullToRefreshLsVMargin();
                    editItem.setVisible(true);
                    submitItem.setVisible(false);

                    loadData(false);
                }
                break;
            case R.id.btn_tasks_assign: // 已报名
                if (!btnTasksAssign.isSelected()) {
                    TabViewBoardUtils.setTabSelected(AssignmentsActivity.this, btnTasksAssign, layoutNavTab, 7);
                    type = 6;
                    hideEmptyView();
                    if (isEditMode()) {
                        switchMenuItem();
                        clearCbCheckedArr();
                        handler.sendEmptyMessage(1);
                    }
                    layoutSubmit.setVisibility(View.GONE);
                    layoutDataWorking.setVisibility(View.GONE);
                    layoutData.setVisibility(View.GONE);
                    layoutDataAssign.setVisibility(View.VISIBLE);
                    initLayout();
                    submitItem.setVisible(false);
                    assignItem.setVisible(false);
                    editItem.setVisible(false);
                    loadData(false);

                    // 当已报名列表为“集中模式”的时候, 则显示“地图”标识
                    if (frgAssign.isShowMapMenuIcon && isMapAllowUsed) {
                        // Shown only when the fragment asks for the map icon and the map is
                        // allowed.
                        mapItem.setVisible(true);
                    } else {
                        mapItem.setVisible(false);
                    }
                }
                break;
            case R.id.btn_tasks_not_submit: // 待提交
                if (!btnTasksNotSubmit.isSelected()) {
                    hideEmptyView();
                    if (isEditMode()) {
                        switchMenuItem();
                        clearCbCheckedArr();
                        handler.sendEmptyMessage(1);
                    }
                    layoutDownload.setVisibility(View.GONE);
                    layoutData.setVisibility(View.VISIBLE);
                    layoutDataWorking.setVisibility(View.GONE);
                    layoutDataAssign.setVisibility(View.GONE);
                    TabViewBoardUtils.setTabSelected(AssignmentsActivity.this, btnTasksNotSubmit, layoutNavTab, 7);
                    editItem.setVisible(true);
                    submitItem.setVisible(false);
                    assignItem.setVisible(false);
                    mapItem.setVisible(false);
                    type = 2;
                    loadData(false);
                }
                break;
            case R.id.btn_tasks_check_pending: // 待审批
                mapItem.setVisible(false);
                if (!btnTasksCheckPending.isSelected()) {
                    hideEmptyView();
                    if (isEditMode()) {
                        switchMenuItem();
                        clearCbCheckedArr();
                        handler.sendEmptyMessage(1);
                    }
                    layoutSubmit.setVisibility(View.GONE);
                    layoutDownload.setVisibility(View.GONE);
                    layoutDataWorking.setVisibility(View.GONE);
                    layoutDataAssign.setVisibility(View.GONE);
                    setPullToRefreshLsVMargin();
                    TabViewBoardUtils.setTabSelected(AssignmentsActivity.this, btnTasksCheckPending, layoutNavTab, 7);
                    editItem.setVisible(false);
                    submitItem.setVisible(false);
                    assignItem.setVisible(false);
                    type = 3;
                    loadData(false);
                }
                break;
            case R.id.btn_tasks_yitongguo: // 已通过
                mapItem.setVisible(false);
                if (!btnTasksYitongguo.isSelected()) {
                    hideEmptyView();
                    if (isEditMode()) {
                        switchMenuItem();
                        clearCbCheckedArr();
                        handler.sendEmptyMessage(1);
                    }
                    layoutSubmit.setVisibility(View.GONE);
                    layoutDownload.setVisibility(View.GONE);
                    layoutData.setVisibility(View.VISIBLE);
                    layoutDataWorking.setVisibility(View.GONE);
                    layoutDataAssign.setVisibility(View.GONE);
                    setPullToRefreshLsVMargin();
                    TabViewBoardUtils.setTabSelected(AssignmentsActivity.this, btnTasksYitongguo, layoutNavTab, 7);
                    editItem.setVisible(false);
                    submitItem.setVisible(false);
                    assignItem.setVisible(false);
                    type = 4;
                    loadData(false);
                }
                break;
            case R.id.btn_tasks_weitongguo: // 未通过
                mapItem.setVisible(false);
                if (!btnTasksWeitongguo.isSelected()) {
                    hideEmptyView();
                    if (isEditMode()) {
                        switchMenuItem();
                        clearCbCheckedArr();
                        handler.sendEmptyMessage(1);
                    }
                    layoutSubmit.setVisibility(View.GONE);
                    layoutDownload.setVisibility(View.GONE);
                    layoutData.setVisibility(View.VISIBLE);
                    layoutDataWorking.setVisibility(View.GONE);
                    layoutDataAssign.setVisibility(View.GONE);
                    setPullToRefreshLsVMargin();
                    TabViewBoardUtils.setTabSelected(AssignmentsActivity.this, btnTasksWeitongguo, layoutNavTab, 7);
                    editItem.setVisible(false);
                    assignItem.setVisible(false);
                    submitItem.setVisible(false);
                    type = 5;
                    loadData(false);
                }
                break;
            case R.id.layout_download: // 更新离线数据
                downloadOfflinePkg();
                break;
            case R.id.layout_submit: // 一键提交
                mapItem.setVisible(false);
                // The current button text decides both the dialog message and the action that the
                // confirm listener takes later.
                String name = txtVSubmit.getText().toString();
                String messageJudgment = "";
                if (getResources().getString(R.string.all_submit).equals(name) || getResources().getString(R.string.all_submit_some).equals(name)) {
                    messageJudgment = getResources().getString(R.string.all_submit_msg);
                } else if (getResources().getString(R.string.all_cancel).equals(name)) {
                    messageJudgment = getResources().getString(R.string.all_submit_msg1);
                }
                String[] buttons = new String[]{getResources().getString(R.string.ok),
                        getResources().getString(R.string.menu_cancle)};
                DialogInterface.OnClickListener[] listeners = new DialogInterface.OnClickListener[2];
                DialogInterface.OnClickListener confirmListener;
                if (isEditMode()) {
                    int size = cbCheckedArr.size();
                    // One slot per entry in cbCheckedArr. Unchecked entries keep the default 0,
                    // which handleSubmitAllChoice skips.
                    long[] ids = new long[size];
                    for (int i = 0; i < size; i++) {
                        int curPos = cbCheckedArr.keyAt(i);// 获取选中的项
                        if (cbCheckedArr.get(curPos, false)) {// 如果为true
                            // 待提交
                            ids[i] = JsonUtil.jsonElementToLong(taskList.get(curPos).get("assignmentId"));
                        }
                    }
                    // name and ids are captured when the dialog opens, so the confirm action uses
                    // the label and selection shown at that moment.
                    confirmListener = (dialog, which) -> handleSubmitAllChoice(name, ids, dialog, which);

                } else {
                    confirmListener = (dialog, which) -> handleSubmitChoice(name, dialog, which);
                }
                listeners[0] = confirmListener;
                listeners[1] = (dialog, which) -> dialog.dismiss();

                AppDialog.show(AssignmentsActivity.this, getResources().getString(R.string.msg_apply_hint), messageJudgment, buttons, listeners);
                break;
            default:
                break;
        }
        // Runs after every branch, so the map icon and list-or-map mode are synced with the new
        // type.
        showMapMenu();
        hideMap();
    }

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        // parentView is kept because the map popups use it as their anchor.
        parentView = getLayoutInflater().inflate(R.layout.activity_tasks_with_status, null);
        setContentView(parentView);

        // 地图初始化
        SDKInitializer.setAgreePrivacy(getApplicationContext(), true);
        // The map SDK is given privacy consent and initialised before the map view is set up
        // below.
        SDKInitializer.initialize(this);

        ButterKnife.bind(this);
        String name = getResources().getString(R.string.my_task);
        setTitle(name);

        // Registers for the onEventMainThread handlers. onDestroy unregisters.
        EventBus.getDefault().register(this);

        mapView = wcsBaiduMapView.getMapView();
        mapView.init();
        mapView.setZoomPadding(0, 0, 0, 0);
        wcsBaiduMapView.hideNextPage();

        // Any stored value other than 1 turns the map off for this screen.
        isMapAllowUsed = (SpUtils.decodeInt("baidu_map_flag", 1) == 1);

        mapData = new ArrayList<>();
        tabs = new ArrayList<>();
        // searchType sets the starting tab, and a known anchor string overrides it. Unknown
        // anchors leave the searchType value in place.
        type = getIntegerExtra("searchType", 0);
        String anchor = getStringExtra("anchor", "");
        if ("all".equals(anchor)) {
            type = 0;
        } else if ("working".equals(anchor)) {
            type = 1;
        } else if ("delayed".equals(anchor)) {
            type = 2;
            mapItem.setVisible(false);
        } else if ("assign".equals(anchor)) {
            type = 6;
        } else if ("approval".equals(anchor)) {
            type = 3;
        } else if ("passed".equals(anchor)) {
            type = 4;
        } else if ("rejected".equals(anchor)) {
            type = 5; // 未通过
        }

        // Both fragments are added before initLayout chooses which container is visible. The
        // commits allow state loss, so they are not rejected after state has been saved.
        frgAssign = new TaskAssignFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.layout_data_assign, frgAssign).commitAllowingStateLoss();

        frgWorking = new TaskWorkingFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.layout_data_working, frgWorking).commitAllowingStateLoss();
        // Order matters: the layout comes from type, init creates the lists, initMapData starts
        // the silent map load, and fillData binds the adapter that loadData then replaces and
        // fills.
        initLayout();
        init();
        initMapData(); // 初始化地图数据
        setListener();
        fillData();
        loadData(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The base class creates the menu items used here. The Handler is created at this point,
        // and then btnPerformClick replays the current tab's click so its menu items and layout
        // are applied now that the menu exists.
        super.onCreateOptionsMenu(menu);
        assignItem.setVisible(false);
        assignItem.setOnMenuItemClickListener(this);
        mapItem.setOnMenuItemClickListener(this);
        editItem.setOnMenuItemClickListener(this);
        delItem.setOnMenuItemClickListener(this);
        cancleItem.setOnMenuItemClickListener(this);
        submitItem.setOnMenuItemClickListener(this);
        initHandler();
        btnPerformClick();
        hideMap();
        return true;
    }

    @Override
    public void onDestroy() {
        // Clears the checked positions and then drops the array, stops event delivery, and closes
        // a loading dialog that is still showing.
        super.onDestroy();
        clearCbCheckedArr();
        EventBus.getDefault().unregister(this);
        cbCheckedArr = null;
        if (loadingDlg != null && loadingDlg.isShowing()) {
            loadingDlg.dismiss();
            loadingDlg = null;
        }
    }

    /**
     * Commands arrive over EventBus from this activity and its fragments. 100 leaves edit mode and
     * redraws, 101 deletes the checked tasks after confirmation, and 105 shows the map icon.
     */
    public void onEventMainThread(MenuCommandEvent event) {
        switch (event.getCommand()) {
            case 100:
                switchMenuItem();
                adapter.notifyDataSetChanged();
                break;
            // Builds the same two id lists as the Handler's delete branch. Unlike that branch, it
            // asks for confirmation first, and only the confirm button starts abandonAssignment.
            case 101: { // 删除
                final ArrayList<JsonObject> selectedTasks = new ArrayList<>();
                final ArrayList<Long> offlineIds = new ArrayList<>();
                final StringBuilder assignmentIds = new StringBuilder();
                final StringBuilder multiIds = new StringBuilder();
                int size = cbCheckedArr.size();
                multiIds.append("[");
                assignmentIds.append("[");
                for (int i = 0; i < size; i++) {
                    int curPos = cbCheckedArr.keyAt(i);// 获取选中的项
                    if (cbCheckedArr.get(curPos, false)) {
                        selectedTasks.add(taskList.get(curPos));
                        if (JsonUtil.jsonElementToInteger(taskList.get(curPos).get("multipleAssignmentAllow")) == 2) {
                            multiIds.append(JsonUtil.jsonElementToLong(taskList.get(curPos).get("id")));
                            multiIds.append(",");
                        } else {
                            assignmentIds.append(JsonUtil.jsonElementToLong(taskList.get(curPos).get("assignmentId")));
                            assignmentIds.append(",");
                        }
                        if (type == 2) {
                            offlineIds.add(JsonUtil.jsonElementToLong(taskList.get(curPos).get("assignmentId")));
                        }
                    }
                }
                if (assignmentIds.length() > 1) {
                    assignmentIds.replace(assignmentIds.length() - 1, assignmentIds.length(), "]");
                } else {
                    assignmentIds.replace(0, multiIds.length(), "");
                }
                if (multiIds.length() > 1) {
                    multiIds.replace(multiIds.length() - 1, multiIds.length(), "]");
                } else {
                    multiIds.replace(0, multiIds.length(), "");
                }
                // With nothing checked, a toast is shown and no dialog opens.
                if (selectedTasks.size() == 0) {
                    Toast.makeText(this, getResources().getString(R.string.not_selected), Toast.LENGTH_SHORT).show();
                } else {
                    String[] buttons = new String[]{getResources().getString(R.string.ok),
                            getResources().getString(R.string.menu_cancle)};
                    DialogInterface.OnClickListener[] listeners = new DialogInterface.OnClickListener[]{
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (!loadingDlg.isShowing()) {
                                        loadingDlg.show();
                                    }
                                    abandonAssignment(multiIds.toString(), assignmentIds.toString(), selectedTasks, offlineIds);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }};
                    AppDialog.show(this, getResources().getString(R.string.msg_apply_hint),
                            getResources().getString(R.string.msg_apply_giveup), buttons, listeners);
                }
                break;
            }
            case 105:
                mapItem.setVisible(true);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_assign:
                switchToActivityPage();
                break;
            case R.id.menu_del: // 删除
                // Delete is posted as an event so that it goes through the confirmation path in
                // onEventMainThread.
                EventBus.getDefault().post(new MenuCommandEvent(101));
                break;
            case R.id.menu_edit: // 编辑
                // Toggles edit mode and redraws both the flat adapter and the working fragment's
                // adapter so that check boxes appear or disappear. On the waiting-to-submit tab in
                // edit mode, the bar then reads partial submit.
                switchMenuItem();

                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }

                if (null != frgWorking.recycleAdapter) {
                    frgWorking.recycleAdapter.notifyDataSetChanged();
                }

                if (type == 2 && isEditMode()) {
                    txtVSubmit.setText(R.string.assignment_submit_part);
                } else {
                    txtVSubmit.setText(R.string.assignment_submit_all);
                }
                break;
            case R.id.menu_cancle: // 取消
                // Leaves edit mode, clears the checks and restores the map icon according to the
                // last map load.
                switchMenuItem();

                clearCbCheckedArr();
                if (isHasLocationTask && isMapAllowUsed) {
                    mapItem.setVisible(true);
                } else {
                    mapItem.setVisible(false);
                }
                if (type == 2 && isEditMode()) {
                    txtVSubmit.setText(R.string.assignment_submit_part);
                } else {
                    txtVSubmit.setText(R.string.assignment_submit_all);
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.menu_map: // 地图模式

                // Toggles between list and map for the current tab.
                showMap(); // 显示或隐藏地图
                break;
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 显示地图
     */
    public void showMap() {
        // The signed-up tab's map lives in its fragment. Status 1 sends command 103 to switch to
        // map mode, status 2 sends 104 to return to the list, and the icon is flipped to match.
        if (type == 6) { // 已报名
            int curMapStatus = frgAssign.currentStatus;
            if (curMapStatus == 1) {
                System.out.println("frgAssign.map    MENU_COMMAND_MAP_MODE");
                EventBus.getDefault().post(new MenuCommandEvent(103));
                mapItem.setIcon(ResourceReader.readDrawable(this, R.drawable.ic_menu_list));
            } else if (curMapStatus == 2) {
                System.out.println("frgAssign.map MENU_COMMAND_LIST_MODE");
                EventBus.getDefault().post(new MenuCommandEvent(104));
                mapItem.setIcon(ResourceReader.readDrawable(this, R.drawable.ic_menu_map));
            }
        } else {
            // When the map view is showing, it is hidden, the tab's own container comes back and
            // the edit item returns. Otherwise the containers are hidden, the map view is shown
            // and editing is hidden, since rows cannot be checked on the map.
            if (wcsBaiduMapView.isShown()) {
                layoutData.setVisibility(View.GONE);
                if (type == 1) {
                    layoutDataWorking.setVisibility(View.VISIBLE);
                    layoutDataAssign.setVisibility(View.GONE);
                } else {
                    if (type == 6) {
                        layoutDataWorking.setVisibility(View.GONE);
                        layoutDataAssign.setVisibility(View.VISIBLE);
                    }
                }
                wcsBaiduMapView.setVisibility(View.GONE);
                editItem.setVisible(true);
                mapItem.setIcon(ResourceReader.readDrawable(this, R.drawable.ic_menu_map));
            } else {
                editItem.setVisible(false);
                layoutDataWorking.setVisibility(View.GONE);
                layoutDataAssign.setVisibility(View.GONE);
                wcsBaiduMapView.setVisibility(View.VISIBLE);
                mapItem.setIcon(ResourceReader.readDrawable(this, R.drawable.ic_menu_list));
            }
        }
    }

    @Override
    public void switchMenuItem() {
        // Edit mode cannot be toggled on the waiting-to-submit tab while a submit is running, and
        // the user is told so instead. Otherwise the working fragment is redrawn before the base
        // class flips the mode.
        if (type == 2 && submitting) { // 待提交
            Toast.makeText(AssignmentsActivity.this, getResources().getString(R.string.msg_toast2), Toast.LENGTH_SHORT).show();
        } else {
            RecyclerView.Adapter recycleAdapter = frgWorking.recycleAdapter;
            if (null != recycleAdapter) {
                recycleAdapter.notifyDataSetChanged();
            }
            super.switchMenuItem();
        }
    }

    @Override
    public void communicate(String message) {

    }

    @Override
    public void onEventMainThread(SubmitBackRefresh event) {
        curPage = 0;
        if (type == 5) {
            getRejectedTasks();
        } else {
            if (type == 1) {
                loadData(true);
                frgWorking.loadData();
            } else {
                getTaskList();
            }
        }
    }

    public void onEventMainThread(AssignmentRefreshEvent event) {
        // Clearing every button's selection defeats onClick's already-selected check, so the
        // replayed click reloads the current tab.
        if (event.refresh) {
            btnTasksAll.setSelected(false);
            btnTasksCheckPending.setSelected(false);
            btnTasksDoing.setSelected(false);
            btnTasksAssign.setSelected(false);
            btnTasksNotSubmit.setSelected(false);
            btnTasksWeitongguo.setSelected(false);
            btnTasksYitongguo.setSelected(false);
            btnPerformClick();
        }
    }

    /**
     * 接收方被点名投诉
     */
    public void onEventMainThread(AssignmentComplainEvent event) {
        Toast.makeText(AssignmentsActivity.this, event.reason + "", Toast.LENGTH_LONG).show();
    }

    public void onEventMainThread(ApplyTaskEvent event) {
        // Common.refreshTaskList applies the new status to the matching task in taskList, and the
        // adapter is then redrawn.
        Common.refreshTaskList(taskList, adapter, event.taskId, event.status, event.assignmentId);
        adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(TaskListApplyTaskEvent event) {
        // An apply from the task list only affects the in-progress tab, where both the activity
        // list and the working fragment are reloaded.
        if (type == 1) { // 正在进行
            loadData(true);
            frgWorking.loadData();
        }
    }

    public void onEventMainThread(UpdateAssignLink event) {
        // A non-empty link is stored only while the in-progress tab is active. The assign menu
        // item is hidden on every path, so the stored link is opened only through its menu
        // handler.
        if (type == 1) {
            if (StringUtils.isNotEmpty(event.getIsh5link())) {
                assignH5Link = event.getIsh5link();
                if (StringUtils.isNotEmpty(assignH5Link)) {
                    assignItem.setVisible(false);
                } else {
                    assignItem.setVisible(false);
                }
            }
        } else {
            assignItem.setVisible(false);
        }
    }
}

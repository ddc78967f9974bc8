/*
 * Shows a paged, pull-to-refresh list of the user's tasks for one bucket chosen by the title
 * extra. getStatus maps the title to status 1 to 4. Status 4 loads working tasks by taskId and
 * since with the tab row holder; the others load pages of eight by searchType through
 * getMyAllTasksV2. onResume and pull-down reload from page 1, pull-up fetches the next page while
 * more remain, and filterTask appends each page to taskList. Menu clicks drive edit mode and a
 * local delete of checked rows through handler messages, and EventBus task events update the list.
 */
package com.brarara.wcs.ui.mine;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.service.service.TaskService;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.SimpleTaskListViewHolder;
import com.brarara.wcs.adapter.holder.TabTaskListViewHolder;
import com.brarara.wcs.common.Common;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.ApplyTaskEvent;
import com.brarara.wcs.receiver.eventbus.AssignmentRefreshEvent;
import com.brarara.wcs.ui.BaseEditActivity;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import uk.co.ribot.easyadapter.EasyAdapter;

public class AllMyTasksActivity extends BaseEditActivity
        implements MenuItem.OnMenuItemClickListener {
    @BindView(R.id.lVi_tasklist)
    public PullToRefreshListView lsV;
    private EasyAdapter<JsonObject> adapter;
    /**
     * Last page requested; getTaskList pre-increments it, so 0 means the next request asks for
     * page 1.
     */
    private int curPage = 0;
    /**
     * Total count the server reported for the current status; pull-up compares it with curPage
     * times 8.
     */
    private int totalNum;
    /**
     * 1, 2 or 3 when the title equals strThisWeek, strWeekMonth or strGreaterMonth, otherwise 4;
     * set before fillData runs.
     */
    private int taskTimeStatus;
    private ArrayList<JsonObject> taskList;
    private boolean isDelSuc;
    //仅appointment和assignment才有的入口的taskList
    private long taskId = -1L;
    /**
     * Sent only with the status 4 request; read from the intent with a default of 1.
     */
    public int since = 0;


    @BindString(R.string.allmytasks_thisweek)
    public String strThisWeek;
    @BindString(R.string.allmytasks_weekMonth)
    public String strWeekMonth;
    @BindString(R.string.allmytasks_greaterMonth)
    public String strGreaterMonth;

    private void fillData() {
        // Status 4 rows use TabTaskListViewHolder and the others SimpleTaskListViewHolder;
        // afterwards taskList is changed in place, never replaced.
        if (taskTimeStatus == 4) {
            adapter = new EasyAdapter<>(this, TabTaskListViewHolder.class, taskList);
        } else {
            adapter = new EasyAdapter<>(this, SimpleTaskListViewHolder.class, taskList);
        }
        lsV.setAdapter(adapter);
    }

    // Picks the count and task array keys that match taskTimeStatus
    private void filterTask(JsonObject result) {
        // For an unknown status, taskArray stays null and totalNum keeps its old value, but the adapter
        // is still notified.
        JsonArray taskArray = null;
        switch (taskTimeStatus) {
            case 1:
                totalNum = JsonUtil.jsonElementToInteger(result.get("weekNum"));
                taskArray = result.getAsJsonArray("weekTasks");
                break;
            case 2:
                totalNum = JsonUtil.jsonElementToInteger(result.get("weekMonthNum"));
                taskArray = result.getAsJsonArray("weekMonthTasks");
                break;
            case 3:
                totalNum = JsonUtil.jsonElementToInteger(result.get("greaterMonthNum"));
                taskArray = result.getAsJsonArray("greaterMonthTasks");
                break;
            case 4:
                totalNum = JsonUtil.jsonElementToInteger(result.get("totalNum"));
                taskArray = result.getAsJsonArray("tasks");
                break;
        }
        // Each page is appended; clearing for page 1 is done by the caller.
        if (taskArray != null) {
            int len = taskArray.size();
            for (int i = 0; i < len; i ++) {
                taskList.add(taskArray.get(i).getAsJsonObject());
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void getStatus(String strTitle) {
        // Exact string match against the bound resource strings, so a title must come from those
        // same resources to select 1 to 3.
        if (strThisWeek.equals(strTitle)) {
            taskTimeStatus = 1;
        } else if (strWeekMonth.equals(strTitle)) {
            taskTimeStatus = 2;
        } else if (strGreaterMonth.equals(strTitle)) {
            taskTimeStatus = 3;
        } else {
            taskTimeStatus = 4;
        }
    }

    private void getTaskList() {
        Observable ob;
        if (taskTimeStatus == 4) {
            // Pre-increment: curPage advances before the request, so after a reset the first call
            // asks for page 1.
            ob = TaskService.getInstance().getMoreWorkingTasksV2_2(taskId, ++curPage, since);
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("searchType", taskTimeStatus);
            params.put("page", ++curPage);
            // This page size of 8 is the one the curPage * 8 check in onPullUpToRefresh assumes.
            params.put("count", 8);
            ob = TaskService.getInstance().getMyAllTasksV2(params);
        }
        // The request runs on the io scheduler and success runs on the main thread, where taskList
        // and the views are touched.
        ob
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {})
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject result) {
                        // A first page always starts from an empty list, even if rows were added
                        // after the reset.
                        if (curPage == 1)
                            taskList.clear();
                        if (StringUtils.isNotEmpty(result.toString())) {
                            filterTask(result);
                        }
                        // The progress view and the refresh indicator are ended here, in success.
                        hideProgressView();
                        lsV.onRefreshComplete();
                    }
                });
    }

    private void initHandler() {
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // delete
                    case 100: {
                        // Message 100 deletes: checked positions are collected first, then removed
                        // together with removeAll, so no removal shifts an index still being read.
                        ArrayList<JsonObject> selectedTask = new ArrayList<>();
                        int count = cbCheckedArr.size();
                        for (int i = 0; i < count; i++) {
                            int position = cbCheckedArr.keyAt(i);
                            // Only keys whose value is true count; unchecked keys may still be in
                            // the array.
                            if (cbCheckedArr.get(position, false))
                                selectedTask.add(taskList.get(position));
                        }
                        //删除勾选上的项
                        if (selectedTask.size() > 0) {
                            taskList.removeAll(selectedTask);
                            Toast.makeText(AllMyTasksActivity.this, getResources().getString(R.string.task_delete) + selectedTask.size() + getResources().getString(R.string.task_item), Toast.LENGTH_SHORT).show();
                            clearCbCheckedArr();
                            adapter.notifyDataSetChanged();
                            isDelSuc = true;
                        }else{
                            Toast.makeText(AllMyTasksActivity.this, getResources().getString(R.string.not_selected), Toast.LENGTH_SHORT).show();
                            isDelSuc = false;
                        }
                        // Edit mode is switched only after something was deleted; with nothing
                        // selected the menu stays as it was.
                        if (isDelSuc) {
                            switchMenuItem();
                            isDelSuc = false;
                        }
                        break;
                    }
                    // Message 101 toggles edit mode and redraws the rows.
                    case 101: {
                        switchMenuItem();
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        };
    }

    private void setListener() {
        lsV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down resets paging and the list, then requests page 1.
                curPage = 0;
                taskList.clear();
                getTaskList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy(false, true).setPullLabel(ResourceReader.readString(AllMyTasksActivity.this, R.string.pull_to_refresh_pullup_label));
                // For example, totalNum 20 with curPage 2 gives 16, so page 3 is fetched; at
                // curPage 3, 24 is not below 20, so a no-more-data toast is shown instead.
                if ((curPage * 8) < totalNum) {
                    getTaskList();
                } else {
                    refreshView.onRefreshComplete();
                    Toast.makeText(AllMyTasksActivity.this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 是否可以勾选
     */
    @Override
    public boolean isCanCheck() {
        // Always false for this screen.
        return false;
    }

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        // Views are bound before lsV is used, and the title is mapped to a status before fillData,
        // which picks the row holder from it.
        setContentView(R.layout.activity_tasklist_loadmore);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        taskList = new ArrayList<>();
        String strTitle = getStringExtra("title");
        // since defaults to 1 and taskId to -1 when the intent lacks them; no data is loaded here,
        // as onResume does that.
        since = getIntegerExtra("since", 1);
        taskId = getLongExtra("taskId", -1L);

        setTitle(strTitle);
        getStatus(strTitle);

        ColorDrawable divider = new ColorDrawable(ResourceReader.readColor(this, R.color.background_color));
        lsV.getRefreshableView().setDivider(divider);
        lsV.getRefreshableView().setDividerHeight(ResourceReader.readDimen(this, R.dimen.listview_divider_height));

        setListener();
        fillData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        editItem.setOnMenuItemClickListener(this);
        delItem.setOnMenuItemClickListener(this);
        cancleItem.setOnMenuItemClickListener(this);
        submitItem.setOnMenuItemClickListener(this);
        editItem.setVisible(false);
        delItem.setVisible(false);
        cancleItem.setVisible(false);
        submitItem.setVisible(false);

        // The handler is built here, so menu delete messages can reach it only once the menu
        // exists.
        initHandler();
        return true;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // A refresh event is posted before unregistering; cbCheckedArr is cleared and then set to
        // null, so nothing may use it after destroy.
        EventBus.getDefault().post(new AssignmentRefreshEvent(true));
        EventBus.getDefault().unregister(this);
        clearCbCheckedArr();
        cbCheckedArr = null;
    }

    public void onEventMainThread(ApplyTaskEvent event) {
        // Hands the list, the adapter and the event's task id, status and assignment id to
        // Common.refreshTaskList; EventBus runs this method on the main thread.
        Common.refreshTaskList(taskList, adapter, event.taskId, event.status, event.assignmentId);
    }

    //toolbar图标 menu_edit menu_del去执行item出发的方法
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_edit:
                switchMenuItem();
                adapter.notifyDataSetChanged();
                break;
            case R.id.menu_del:
                // Delete goes through the handler as message 100 instead of running inline.
                handler.sendEmptyMessage(100);
                break;
            case R.id.menu_cancle:
                switchMenuItem();
                clearCbCheckedArr();
                adapter.notifyDataSetChanged();
                break;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume resets paging and the total, clears the list and reloads page 1 behind a
        // progress view.
        curPage = 0;
        totalNum = 0;
        taskList.clear();
        showProgressView();
        getTaskList();
    }
}

/*
 * Shows the tasks that a code-scan request returned, using a JSON string the activity receives in
 * the "scanQrCodeRequestResult" intent extra. On creation it binds its views, registers with
 * EventBus, and copies each entry of the JSON "tasks" array into taskList, which backs the task
 * list adapter. While the activity is alive, apply-task events change matching entries in place
 * through the Common helpers. On resume, the list's emptiness and the "returnMsg" text decide
 * whether the empty view is shown.
 */
package com.brarara.wcs.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshStickyScrollView;
import com.brarara.common.JsonUtil;
import com.brarara.service.utils.JsonUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.TaskListViewHolder;
import com.brarara.wcs.common.Common;
import com.brarara.wcs.receiver.eventbus.ApplyTaskEvent;
import com.brarara.wcs.receiver.eventbus.TaskListApplyTaskEvent;
import com.brarara.wcs.ui.widget.NonScrollableListView;
import com.brarara.wcs.util.system.ActivityUtility;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import uk.co.ribot.easyadapter.EasyAdapter;

public class SearchCodeResultActivity extends BaseFilterActivity {
    @BindView(R.id.stickyLsv)
    public PullToRefreshStickyScrollView stickyLsv;
    @BindView(R.id.lsv_tasks)
    public NonScrollableListView lsvTasks;
    @BindView(R.id.layout_data)
    public FrameLayout layoutData;
    /**
     * Inflated with a null parent, so layout params come from the root of activity_search_result
     * itself.
     */
    private View parentView;
    private String returnMsg;
    private ArrayList<JsonObject> taskList;
    private EasyAdapter<JsonObject> taskAdapter;
    private String requestResult;

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        settingActionBar();
        parentView = getLayoutInflater().inflate(R.layout.activity_search_result, null);
        setContentView(parentView);
        // Binding must come before setAdapter below, because lsvTasks stays null until ButterKnife
        // fills it.
        ButterKnife.bind(this);
        // Paired with the unregister in onDestroy, so events reach this instance only while it is
        // alive.
        EventBus.getDefault().register(this);

        requestResult = getStringExtra("scanQrCodeRequestResult");
        Log.wtf("EXTRA_SCAN_QR_CODE_REQUEST_RESULT onCreateHandledException", requestResult);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The list and adapter must exist before initData, which adds to taskList and then
        // notifies taskAdapter.
        taskList = new ArrayList<>();
        taskAdapter = new EasyAdapter<JsonObject>(SearchCodeResultActivity.this, TaskListViewHolder.class, taskList);
        lsvTasks.setAdapter(taskAdapter);
        initData();

    }

    /**
     * Reads "returnMsg" for the empty view and appends every element of "tasks" to taskList. With
     * Gson, getAsJsonObject throws IllegalStateException if an element is not an object. For
     * example, a "tasks" array with three objects gives taskList three rows.
     */
    private void initData() {
        JsonObject jsonObject = JsonUtils.parseToJsonObject(requestResult);
        returnMsg = JsonUtil.jsonElementToString(jsonObject.get("returnMsg"));
        JsonArray tasks = JsonUtil.jsonElementToArray(jsonObject.get("tasks"));
        if (tasks.size() > 0) {
            JsonObject task;
            int count = tasks.size();
            for (int i = 0; i < count; i++) {
                task = tasks.get(i).getAsJsonObject();
                taskList.add(task);
            }
        }
        // The adapter was built on taskList, so notifying it makes the rows that were just added
        // appear.
        taskAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Updates the matching task's status and assignment in taskList and refreshes the adapter.
     */
    public void onEventMainThread(ApplyTaskEvent event) {
        Common.refreshTaskList(taskList, taskAdapter, event.taskId, event.status, event.assignmentId);
    }

    public void onEventMainThread(TaskListApplyTaskEvent event) {
        JsonObject task = event.response;
        // A null response leaves the list unchanged.
        if (task != null) {
            Common.refreshStatusForApply(taskList, taskAdapter, event.taskId, task);
        }
    }

    @Override
    public int getCurrentTab() {
        return -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are inflated, so this only allows the options menu to be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button enabled in settingActionBar arrives as android.R.id.home. Every item is
        // reported as handled.
        if (item.getItemId() == android.R.id.home) {
            ActivityUtility.finish(this);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first one, so the empty view is re-evaluated each
        // time the screen comes back.
        setEmptyViewVisible(layoutData, taskList, returnMsg);
    }

    @Override
    public void settingActionBar() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // Enable the Up button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Do not display the activity icon in actionbar
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.base_action_bar_back);
    }
}

/*
 * Shows, in a pull-to-refresh list, the assignments of one task that the server reports as
 * recoverable. On create, the task id and a task string are read from the launch extras, the
 * adapter is built over the same ArrayList the loader fills, and one request is made. Its success
 * callback tags each returned assignment with those two values, then notifies the adapter, hides
 * the progress overlay and ends the refresh indicator.
 */
package com.brarara.wcs.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.common.JsonUtil;
import com.brarara.service.service.TaskService;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.ReStartTaskListViewHolder;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.http.WcsSubscriber;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import uk.co.ribot.easyadapter.EasyAdapter;

public class ReStartTaskActivity extends BaseWebViewActivity {
    @BindView(R.id.lsv_tasks)
    public PullToRefreshListView lsvTask;
    @BindView(R.id.layout_data)
    public FrameLayout layoutData;
    /**
     * The adapter wraps dataList itself, so rows change only when this list is mutated and
     * notifyDataSetChanged is called.
     */
    private EasyAdapter<JsonObject> dataAdapter;
    private ArrayList<JsonObject> dataList;
    private long taskId;
    private String taskObj;

    private void getRecoverableAssignmentsList(final long taskId) {
        // The list is cleared before the request is sent, but the adapter is not told until the
        // success callback.
        dataList.clear();
        // Subscribing on the io scheduler and observing on the main thread lets the success
        // callback touch views directly.
        TaskService.getInstance().getRecoverableAssignments(taskId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {

                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject jsonObject) {
                        super.success(jsonObject);
                        // If this yields null, no rows are added, but the adapter is still
                        // notified and the overlay hidden.
                        JsonArray jsonArray = JsonUtil.jsonElementToArray(jsonObject.get("assignments"));
                        if (jsonArray != null) {
                            int length = jsonArray.size();
                            for (int i = 0; i < length; i++) {
                                JsonObject obj = jsonArray.get(i).getAsJsonObject();
                                // Each row object is mutated to carry its parent task's id and
                                // string, so every row gets the same two values.
                                obj.addProperty("taskId", taskId);
                                obj.addProperty("taskObj", taskObj);
                                dataList.add(obj);
                            }
                        }
                        dataAdapter.notifyDataSetChanged();
                        hideProgressView(layoutData);
                        lsvTask.onRefreshComplete();
                    }
                });
    }

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_restart_tasks);
        ButterKnife.bind(this);
        // Read once here; the value is passed to the request and copied into each row.
        taskId = getLongExtra("taskId", 0);
        taskObj = getStringExtra("taskObj");
        dataList = new ArrayList<JsonObject>();
        dataAdapter = new EasyAdapter<>(this, ReStartTaskListViewHolder.class, dataList);
        lsvTask.setAdapter(dataAdapter);
        // The overlay shown here is hidden only in the success callback.
        showProgressView(layoutData);
        getRecoverableAssignmentsList(taskId);
        lsvTask.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ReStartTaskActivity.this.finish();
            }
        });
    }
}

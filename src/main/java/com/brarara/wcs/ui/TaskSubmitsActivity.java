/*
 * Shows a paged list of the user's submissions for one task and lets the user reopen a submission
 * to look back at it. onCreate reads the task from intent extras, builds an EasyAdapter over
 * dataList, attaches it and the pull listeners, then requests the first page. getData sends taskId
 * and the page counter startPos to TaskService. Each successful response appends its rows,
 * advances startPos, and replaces totalNum and taskReviewFlag, which later decide whether more
 * pages load and whether a tapped row opens.
 */
package com.brarara.wcs.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.brarara.service.service.TaskService;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.SubmitHistoryViewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.qr.SuperTaskWorkingActivity;
import com.brarara.wcs.ui.qr.TaskWorkingActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import uk.co.ribot.easyadapter.EasyAdapter;

@WcsActivityAnnotation(needLogin = true)
public class TaskSubmitsActivity extends BaseWebViewActivity {
    private long taskId;// 任务ID
    private String taskTitle;// 任务标题
    private int taskReviewDuration;// 任务回顾时长
    /**
     * Starts at 1, so taps are let through before the first response arrives; each response
     * overwrites it, and any value other than 1 stops rows from opening.
     */
    private int taskReviewFlag = 1;//是否可回顾
    private String dataSource;//任务数据来源
    private String detailJson;//任务详情

    @BindView(R.id.submitListView)
    public PullToRefreshListView pullToRefreshLsv;
    private ArrayList<JsonObject> dataList;
    private EasyAdapter<JsonObject> historyAdapter;
    /**
     * Page index, not a row offset: 0 requests the first page and makes the arriving rows replace
     * the old ones; it rises by one on each successful response.
     */
    private int startPos = 0;//分页控制
    private int totalNum;

    @BindString(R.string.no_more_data)
    public String strNoMoreData;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_submit_list);
        ButterKnife.bind(this);
        // Missing extras fall back to -1 for the id and the review duration; the id is sent to the
        // server as is.
        taskId = this.getLongExtra("id", -1L);
        taskTitle = this.getStringExtra("taskTitle");
        taskReviewDuration = this.getIntegerExtra("taskReviewDuration",-1);
        dataSource = this.getStringExtra("taskDataSource");
        detailJson = this.getStringExtra("taskDetail");

        dataList = new ArrayList<>();
        historyAdapter = new EasyAdapter<JsonObject>(this,
                SubmitHistoryViewHolder.class, dataList);
        this.setTitle(taskTitle);
        // setListener attaches historyAdapter to the list, so the adapter has to be built first.
        setListener();

        getData();
        pullToRefreshLsv.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the list's refresh header takes position 0
                JsonObject obj = historyAdapter.getItem(position-1);
                // Rows open only when the latest response set taskReviewFlag to 1.
                if(taskReviewFlag!=1 ) return;

                long assignmentId = JsonUtil.jsonElementToLong(obj.get("assignmentId"));
                int taskStatus = JsonUtil.jsonElementToInteger(obj.get("assignmentStatus"));
                // Status 8 shows a toast instead of opening. Any other status opens the row only
                // when the intent carried a non-empty taskDataSource; otherwise the tap does
                // nothing.
                if (taskStatus == 8)
                    Toast.makeText(TaskSubmitsActivity.this, getResources().getString(R.string.msg_toast_status), Toast.LENGTH_SHORT).show();
                else if (!StringUtils.isEmpty(dataSource)) {
                    Intent intent = new Intent(TaskSubmitsActivity.this, TaskWorkingActivity.class);
                    intent.putExtra("assignmentId", assignmentId);
                    intent.putExtra("taskDetail",detailJson);
                    // Passes the ordinal of LOOK_BACK, so the receiving screen has to read it back
                    // as that enum's index.
                    intent.putExtra("QAType", SuperTaskWorkingActivity.AQType.LOOK_BACK.ordinal());
                    startActivity(intent);
                }
            }
        });
    }

    private void setListener() {
        pullToRefreshLsv.setAdapter(historyAdapter);
        pullToRefreshLsv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to page 0 makes the next success clear dataList before adding rows, so
                // a pull-down replaces the list.
                startPos = 0;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With 8 rows per page, startPos pages cover startPos*8 rows. With totalNum 20:
                // after 2 pages, 16 < 20, so a third page loads; after 3 pages, 24 >= 20, so the
                // no-more-data toast shows.
                final int pageSize = 8;
                if (startPos * pageSize < totalNum) {
                    getData();
                } else {
                    Toast.makeText(TaskSubmitsActivity.this, strNoMoreData, Toast.LENGTH_SHORT).show();
                    // No request is made in this branch, so the pull-up indicator has to be closed
                    // here.
                    refreshView.onRefreshComplete();
                }
            }
        });
    }

    public int getReview() {
        // Returns the review duration from the launch intent, or -1 when the extra was absent.
        return taskReviewDuration;
    }

    private void getData() {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("taskId", taskId);
        paramsMap.put("startPos", startPos);

        // The request runs on the io scheduler and success is delivered on the main thread, so
        // dataList and the adapter are touched only there.
        TaskService.getInstance().getMyTaskSubmitsV2(paramsMap)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(t -> {
                })
                .subscribe(new WcsSubscriber(TaskSubmitsActivity.this) {

                    @Override
                    public void success(JsonObject wcsResponse) {
                        if (StringUtils.isNotEmpty(wcsResponse.toString())) {
                            if (startPos == 0)
                                dataList.clear();
                            // Advanced on every successful response, even one with no rows, so the
                            // pull-up check counts the page just received.
                            startPos++;

                            totalNum = JsonUtil.jsonElementToInteger(wcsResponse.get("totalNum"));
                            taskReviewFlag = JsonUtil.jsonElementToInteger(wcsResponse.get("taskReviewFlag"));
                            JsonArray taskList = JsonUtil.jsonElementToArray(wcsResponse.get("data"));
                            int size = taskList.size();
                            if (size > 0) {
                                for (int i = 0; i < size; i++) {
                                    dataList.add(taskList.get(i).getAsJsonObject());
                                }
                            }
                            historyAdapter.notifyDataSetChanged();
                            // Closes the refresh indicator after the adapter update, for both pull
                            // directions.
                            pullToRefreshLsv.onRefreshComplete();
                        }
                    }
                });
    }
}

/*
 * Shows the submissions made for one task as a pull-to-refresh list, fetched from the
 * getMyTaskSubmits endpoint 20 rows at a time, and opens a chosen submission's answers. The task
 * id, title and review duration arrive as intent extras in onCreateHandledException, which then
 * loads the first page. Pulls from the top reload from position 0 and pulls from the bottom append
 * the next page, both through fetchSubmits. The isLoading, pageIndex and reviewFlag fields are
 * shared between the pull listener, the row click handler and the response callbacks. Tapping a
 * row fetches that submission's stored response and passes it to AnswerQuestionActivity.
 */
package com.brarara.wcs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.base.BaseViewActivity;
import com.brarara.wcs.entity.LabawcsApp;
import com.brarara.wcs.http.AsyncHttpResponseHandlerNoDialogWrapper;
import com.brarara.wcs.http.HttpUtil;
import com.brarara.wcs.util.AndroidUtil;
import com.brarara.wcs.util.adapter.EventSubmitListAdapter;
import com.loopj.android.http.RequestParams;

import java.util.Iterator;

import org.apache.http.Header;

public class SubmittedTaskListActivity extends BaseViewActivity {
    private EventSubmitListAdapter adapter;
    /**
     * Count of pages already appended, sent as startPos. It is not a row offset, since it grows by
     * one per non-empty page.
     */
    private int pageIndex;
    /**
     * Starts at 1 so rows are clickable before any response, then is replaced by taskReviewFlag on
     * every successful fetch.
     */
    private int reviewFlag = 1;
    /**
     * Parsed from a string extra, so a missing or non-numeric taskId makes Long.parseLong throw in
     * onCreate.
     */
    private long taskId;
    private String taskTitle;
    private PullToRefreshListView taskListView;
    private int reviewDuration;
    private boolean isLoading = false;
    /**
     * Server-reported total, used to number rows counting down from the newest.
     */
    private int totalCount;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        super.onCreateHandledException(savedInstanceState);

        // Setup the view
        setContentView(R.layout.activity_submit_list);

        taskListView = (PullToRefreshListView) findViewById(R.id.submitListView);
        String id = this.getIntent().getStringExtra("taskId");
        // The extra is read as a String, not a long, and converted here.
        this.taskId = Long.parseLong(id);
        this.taskTitle = this.getIntent().getStringExtra("taskTitle");
        this.reviewDuration = this.getIntent().getIntExtra("taskReviewDuration", 0);

        this.setTitle(taskTitle);
        this.setTitleColor(getResources()
                .getColor(android.R.color.black));
        this.setActionBarBackground(R.drawable.actionbar_task_detail_background);
        this.changeHomeActionStyle(R.drawable.actionbar_task_detail_btn, R.drawable.ic_detail_task_arrow_left);

        taskListView.setOnRefreshListener(refreshListener);
        adapter = new EventSubmitListAdapter(this, reviewDuration);
        ((ListView) taskListView.getRefreshableView()).setAdapter(adapter);
        ((ListView) taskListView.getRefreshableView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one ahead of adapter indexes here, so position 1 maps to
                // adapter item 0.
                JsonObject jsonObject = (JsonObject) adapter.getItem(position - 1);
                // When the last response carried a taskReviewFlag other than 1, taps on rows do
                // nothing.
                if (reviewFlag == 1) {
                    long assignmentId = AndroidUtil.jsonElementToLong(jsonObject.get("assignmentId"));

                    // 8: offline, waiting to be submitted
                    if (AndroidUtil.jsonElementToInteger(jsonObject.get("assignmentStatus")) == 8) {
                        AndroidUtil.displayToast(SubmittedTaskListActivity.this, "该差事处于离线待提交状态,不能查看提交详情");
                    } else {
                        openAssignmentResponse(assignmentId);
                    }

                }
            }
        });

        loadFirstPage();
    }

    private void openAssignmentResponse(final long assignmentId) {

        // Send request to get assignment response
        String url = ((LabawcsApp) getApplication()).getHttpUrl("1/tasks/getAssignmentResponse");
        RequestParams requestParams = new RequestParams();
        requestParams.put("assignmentId", "" + assignmentId);

        HttpUtil.getWithHeaders(url, requestParams, getApplication(), new AsyncHttpResponseHandlerNoDialogWrapper(this) {
            @Override
            public void onSuccessHandledException(String response) {

                // Only assignmentResponse and assignmentExceptionFlag are read from the reply.
                // Both go to the answer screen along with the ids.
                JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                String assignmentResponse = AndroidUtil.jsonElementToString(jsonObject.get("assignmentResponse"));
                int assignmentExceptionFlag = AndroidUtil.jsonElementToInteger(jsonObject
                        .get("assignmentExceptionFlag"));
                Intent intent = new Intent(SubmittedTaskListActivity.this, AnswerQuestionActivity.class);
                intent.putExtra("historyAnswer", assignmentResponse);
                intent.putExtra("assignmentId", assignmentId);
                // QAType 2, together with historyAnswer, is what the answer screen receives for a
                // past submission rather than a new one.
                intent.putExtra("QAType", 2);
                intent.putExtra("taskId", taskId);
                intent.putExtra("assignmentExceptionFlag", assignmentExceptionFlag);
                startActivity(intent);
            }

        });
    }

    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A pull during a running fetch starts nothing, so pageIndex can't advance twice.
            if (isLoading) {
                AndroidUtil.displayToast(SubmittedTaskListActivity.this, "正在加载数据...");
                taskListView.onRefreshComplete();
            } else {
                int currentMode = taskListView.getCurrentMode();

                // 1: pulled from start, 2: pulled from end
                if (1 == currentMode) {
                    reloadFromStart();
                } else if (2 == currentMode) {
                    loadNextPage();
                }
            }
        }
    };

    private void loadFirstPage() {
        fetchSubmits(type.first);
    }

    private void loadNextPage() {
        fetchSubmits(type.next);
    }

    public void refresh() {
        adapter.clear();
    }

    private void reloadFromStart() {
        // Asks for startPos 0. Old rows and the page index are only reset once the response
        // succeeds, so a failed reload keeps the current list.
        fetchSubmits(type.refresh);
    }

    private enum type {
        first, next, refresh;
    }

    private void fetchSubmits(final type flag) {
        if (flag == type.first)
            showLoaderWheel();
        isLoading = true;
        RequestParams requestParams = new RequestParams();
        // A refresh always asks for position 0, while first and next send the current pageIndex.
        requestParams.put("startPos", "" + (flag == type.refresh ? 0 : pageIndex));
        requestParams.put("taskId", "" + taskId);

        if (flag == type.next) {
            showLoaderWheel();
        }

        String url = ((LabawcsApp) getApplication()).getHttpUrl("1/tasks/getMyTaskSubmits");

        HttpUtil.getWithHeaders(url, requestParams, getApplication(), new AsyncHttpResponseHandlerNoDialogWrapper(this) {

            @Override
            public void onSuccessHandledException(String response) {
                // The running flag is cleared before parsing, so a pull is accepted again even if
                // this response turns out empty.
                hideLoaderWheel();
                isLoading = false;

                if (flag == type.first) {
                    hideLoaderWheel();
                } else if (flag == type.next) {
                    taskListView.onRefreshComplete();
                } else if (flag == type.refresh) {
                    // Clearing and resetting here happens before sequence is computed below, so a
                    // refresh numbers its rows from totalCount again.
                    adapter.clear();
                    pageIndex = 0;
                    taskListView.onRefreshComplete();
                }

                JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                reviewFlag = jsonObject.get("taskReviewFlag").getAsInt();

                totalCount = AndroidUtil.jsonElementToInteger(jsonObject.get("totalNum"));
                JsonArray jsonArray = AndroidUtil.jsonElementToArray(jsonObject.get("data"));
                // Assumes 20 rows per page. With totalNum 45 and pageIndex 1, the second page's
                // rows get 25, 24, 23 and onward.
                int sequence = totalCount - pageIndex * 20;
                if (jsonArray.size() > 0) {
                    Iterator<JsonElement> arrayIter = jsonArray.iterator();
                    while (arrayIter.hasNext()) {
                        JsonObject object = arrayIter.next().getAsJsonObject();
                        // Overwrites each row's totalNum with its display number, which the
                        // adapter receives in place of the server total.
                        object.addProperty("totalNum", sequence);
                        adapter.add(object);
                        sequence--;
                    }

                    // An empty page leaves pageIndex as is, so pulling past the end requests the
                    // same position again.
                    pageIndex++;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                // Reset so the next pull is not refused. The list and pageIndex are left as they
                // were.
                isLoading = false;

                if (flag == type.first || flag == type.next) {
                    hideLoaderWheel();
                }
                if (flag == type.next || flag == type.refresh) {
                    taskListView.onRefreshComplete();
                }
            }

        });
    }
}

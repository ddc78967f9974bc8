/*
 * Shows the signed-in user's task history in a pull-to-refresh list. Items come from TaskService
 * eight per page and are appended to one list that also backs the adapter. Resuming the screen or
 * pulling down resets the page counter and list, then requests page one. Pulling up requests the
 * next page only while the loaded pages cover fewer than totalNum items. A menu item confirms and
 * then clears the whole history on the server, and EventBus apply events update the status of a
 * listed task.
 */
package com.brarara.wcs.ui.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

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
import com.brarara.wcs.adapter.holder.FavTaskListViewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.common.Common;
import com.brarara.wcs.common.dialog.AppDialog;
import com.brarara.wcs.common.dialog.CommonDialog;
import com.brarara.wcs.entity.ButtonDialog;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.listener.ScanOverListener;
import com.brarara.wcs.listener.SetScanOverListener;
import com.brarara.wcs.receiver.eventbus.ApplyTaskEvent;
import com.brarara.wcs.receiver.eventbus.TaskListApplyTaskEvent;
import com.brarara.wcs.taskinterface.RefreshTaskListInterface;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import uk.co.ribot.easyadapter.EasyAdapter;

/**
 * 我的足迹
 */
@WcsActivityAnnotation(needLogin = true)
public class FootprintsActivity extends BaseWebViewActivity implements RefreshTaskListInterface,SetScanOverListener {

    @BindView(R.id.lsv_footmark)
    public PullToRefreshListView lsvFootMark;

    /**
     * Draws each row with FavTaskListViewHolder from taskList; clearAllTask swaps in a new list
     * through setItems so the adapter and the field keep pointing at the same object.
     */
    private EasyAdapter<JsonObject> taskAdapter;

    /**
     * Rows from every loaded page in response order; emptied on resume and on pull-down before
     * page one is fetched again.
     */
    private ArrayList<JsonObject> taskList;

    /**
     * Last requested page, 0 before any request; getTaskList raises it before sending and
     * revertPage lowers it on error, so it equals the number of pages loaded.
     */
    private int curPage;

    private long taskIds;

    private ScanOverListener overListener;

    private JsonObject detailJsonObj;

    /**
     * Message from the latest page response, handed with the list to setEmptyViewVisible, and
     * reused after a clear.
     */
    private String returnMsg;

    /**
     * Item total reported by the server; compared with curPage * 8 to decide whether pull-up may
     * fetch another page.
     */
    private int totalNum;

    public FootprintsActivity() {
        super();
        taskIds = -1L;
    }

    public void onEventMainThread(ApplyTaskEvent event) {
    }

    /**
     * 事件处理
     *
     * @param event
     */
    public void onEventMainThread(TaskListApplyTaskEvent event) {

        JsonObject mJsonObject = event.response;
        if (mJsonObject != null) {
            // Handed both the list and the adapter so the row matching event.taskId can be updated
            // and redrawn; events without a response are ignored.
            Common.refreshStatusForApply(taskList, taskAdapter, event.taskId, mJsonObject);
        }

    }

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine_footmark);
        ButterKnife.bind(this);
        // Paired with the unregister in onDestroy so events stop reaching a destroyed activity.
        EventBus.getDefault().register(this);

        taskList = new ArrayList<JsonObject>();
        // The adapter holds this same list instance, so adding to taskList and calling
        // notifyDataSetChanged is enough to show new rows.
        taskAdapter = new EasyAdapter<JsonObject>(this, FavTaskListViewHolder.class, taskList);
        lsvFootMark.setAdapter(taskAdapter);
        setListener();
    }

    private void getTaskList() {

        Map<String, Object> params = new HashMap<>();
        // Incremented before sending, so after a reset to 0 the first request asks for page 1.
        curPage = curPage + 1;
        params.put("page", curPage);
        // Page size 8 must match the 8 used in onPullUpToRefresh, or the "more data" check goes
        // wrong.
        params.put("count", 8);

        // The request runs on the io scheduler and results arrive on the main thread because they
        // touch the adapter and views; on error revertPage undoes the page increment so a retry
        // asks for the same page.
        TaskService.getInstance().getMyTaskHistoryV2(params).
                observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> revertPage(throwable))
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject t) {

                        detailJsonObj = t;

                        // Refreshed from every page response, so the pull-up limit follows the
                        // server's latest count.
                        totalNum = JsonUtil.jsonElementToInteger(detailJsonObj.get("totalNum"));

                        returnMsg = JsonUtil.jsonElementToString(t.get("returnMsg"));

                        // A missing or empty "tasks" array adds nothing, but the refresh still
                        // completes and the empty view is updated.
                        JsonArray jsonArr = t.getAsJsonArray("tasks");
                        if (jsonArr != null) {
                            int size = jsonArr.size();
                            if (size > 0) {
                                for (int i = 0; i < size; i++) {
                                    JsonObject jsonObj = jsonArr.get(i).getAsJsonObject();
                                    JsonUtil.jsonElementToInteger(jsonObj.get("assignmentStatus"));

                                    taskList.add(jsonObj);
                                }
                            }
                        }
                        taskAdapter.notifyDataSetChanged();
                        // Ends the pull indicator and hides the progress view shown by onResume.
                        lsvFootMark.onRefreshComplete();
                        hideProgressView();

                        setEmptyViewVisible(taskList,returnMsg);

                    }
                });
    }

    /**
     * 页码回退
     *
     * @param throwable
     * @throws Exception
     */
    private void revertPage(Throwable throwable) throws Exception {
        // For example, if page 3 fails, curPage goes back to 2 and the next pull-up requests page
        // 3 again.
        curPage--;
        hideProgressView();
        lsvFootMark.onRefreshComplete();
    }


    /**
     * 设置监听器
     */
    private void setListener() {

        lsvFootMark.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            // 下拉
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to 0 and emptying the list makes the following getTaskList fetch page
                // 1; the pull indicator shows progress here instead of the progress view.
                curPage = 0;
                taskList.clear();
                taskAdapter.notifyDataSetChanged();
                getTaskList();
            }

            // 上拉
            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy(false, true).setPullLabel(ResourceReader.readString(FootprintsActivity.this, R.string.pull_to_refresh_pullup_label));
                // With totalNum 20: after pages 1 and 2, 16 < 20 so page 3 is fetched; after page
                // 3, 24 >= 20 and the no-more-data toast appears.
                if (curPage * 8 < totalNum) {
                    getTaskList();
                } else {
                    // No request is made on this branch, so the pull indicator has to be ended
                    // here.
                    refreshView.onRefreshComplete();
                    Toast.makeText(FootprintsActivity.this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public void refreshTaskList(long taskId, int status, long assignmentId) {
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 7 with RESULT_OK is handled; a correct scan notifies the listener from
        // setScanOverListener, otherwise a dialog shows the scanned text between two message
        // strings.
        if (requestCode == 7 && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            String scanQrCodeResult = extras.getString("scanQrCodeResult");
            Log.i("daoge", "scan result is  " + scanQrCodeResult);
            boolean isCorrect = data.getBooleanExtra("isCorrect", false);
            if (isCorrect) {
                if (overListener != null) {
                    overListener.scanOver();
                }
            } else {
                ButtonDialog entity = new ButtonDialog(getResources().getString(R.string.msg_qr)
                        + scanQrCodeResult + getResources().getString(R.string.msg_qr1));
                new CommonDialog(this, entity, 1).show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_common, menu);
        MenuItem item = menu.findItem(R.id.menuItem);
        item.setTitle(ResourceReader.readString(this, R.string.menu_clearall));
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                DialogInterface.OnClickListener oclickCancle = new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };

                // With nothing listed, a toast replaces the confirmation dialog and the event
                // counts as handled.
                if (taskList.size() < 1) {
                    Toast.makeText(FootprintsActivity.this, getResources().getString(R.string.userinfo_footer_nodata), Toast.LENGTH_SHORT).show();
                    return true;
                }

                DialogInterface.OnClickListener occlickSure = new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Only the confirm button clears the history; cancel just dismisses the
                        // dialog.
                        clearAllTask();
                    }
                };
                AppDialog.show(FootprintsActivity.this,
                        getResources().getString(R.string.userinfo_footer_clearing),
                        getResources().getString(R.string.userinfo_isclear_footer),
                        new String[]{getResources().getString(R.string.menu_cancle), getResources().getString(R.string.yes)
                        }, oclickCancle, occlickSure);
                return false;
            }

        });
        return true;
    }

    /**
     * 清理所有浏览历史
     */
    private void clearAllTask() {

        Map<String, Object> params = new HashMap<>();
        // The clear call takes no parameters; its error handler does nothing, so on failure the
        // list stays as it was.
        TaskService.getInstance().clearMyTaskHistoryV2(params).
                observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject t) {
                        // A new list replaces the old one, and setItems points the adapter at it,
                        // because paging and the event handler both use the field.
                        taskList = new ArrayList<>();
                        taskAdapter.setItems(taskList);
                        taskAdapter.notifyDataSetChanged();
                        setEmptyViewVisible(taskList,returnMsg);
                        Toast.makeText(FootprintsActivity.this,
                                getResources().getString(R.string.userinfo_footer_clear),
                                Toast.LENGTH_SHORT).show();
                    }
                });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from page 1, including returning from another screen; the progress
        // view shown here is hidden in success or revertPage.
        curPage = 0;
        totalNum = 0;
        taskList.clear();
        taskAdapter.notifyDataSetChanged();
        showProgressView();
        getTaskList();
    }


    @Override
    public void setScanOverListener(ScanOverListener listener) {
        // Only one listener is kept; a later call replaces it, and onActivityResult calls it after
        // a correct scan.
        overListener = listener;
    }
}

/*
 * Lists the offline assignments saved on the device. The list is rebuilt on every onResume and on
 * each SubmitBackRefresh event from EventBus; both clear taskList first and then refill it from
 * UpdateOfflineData.readJsonList, but only when the offline assignment file exists. EventBus
 * registration in onCreate pairs with unregistration in onDestroy. The search menu opens
 * LocalWorkingSearchActivity with switchFlag 0.
 */
package com.brarara.wcs.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.service.service.FileService;
import com.brarara.service.utils.JsonUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.LocalWorkingViewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.receiver.eventbus.SubmitBackRefresh;
import com.brarara.wcs.upgrade.UpdateOfflineData;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

import uk.co.ribot.easyadapter.EasyAdapter;

@WcsActivityAnnotation(needLogin = true)
public class LocalWorkingActivity extends BaseWebViewActivity {

    @BindView(R.id.lstV_data)
    public PullToRefreshListView pullToRefreshlsV;

    @BindView(R.id.layout_data)
    public FrameLayout layoutData;

    public ArrayList<JsonObject> taskList;

    public EasyAdapter<JsonObject> adapter;

    /**
     * Set only when the offline assignment file is missing and never reset, so later empty states
     * keep the no_data text.
     */
    private String returnMsg;
    private ProgressDialog loadingDlg;

    @Override
    public void onCreateHandledException(final Bundle savedInstanceState) {
        setContentView(R.layout.activity_tasks_with_local);
        ButterKnife.bind(this);
        // Registered here so onEventMainThread gets refresh events; onDestroy unregisters to stop
        // deliveries to a destroyed activity.
        EventBus.getDefault().register(this);

        init();
        fillData();
    }

    private void init() {
        taskList = new ArrayList<>();
        // Not cancelable by the user; onDestroy dismisses it if it is still showing.
        loadingDlg = new ProgressDialog(this);
        loadingDlg.setCancelable(false);
    }

    private void fillData() {
        adapter = new EasyAdapter<>(this, LocalWorkingViewHolder.class, taskList);
        pullToRefreshlsV.setAdapter(adapter);
    }

    /**
     * The file existence check only decides whether readJsonList is called at all. Notifying,
     * hiding progress and the empty-view check run in both branches, so an empty or missing file
     * still clears the spinner.
     */
    private void getTaskList() {
        File taskFile = FileService.getInstance().getOfflineFilesDir();
        String filePath = FileService.getInstance().offlineAssignmentName();
        File f = new File(taskFile, filePath);

        if (f.exists()) {
            for (JsonElement assignmentJson : UpdateOfflineData.readJsonList()) {
                JsonObject assignment = JsonUtils.jsonElementToJsonObject(assignmentJson);
                taskList.add(assignment);
            }
        } else {
            returnMsg = getResources().getString(R.string.no_data);
        }
        adapter.notifyDataSetChanged();
        hideProgressView(layoutData);
        setEmptyViewVisible(layoutData, taskList, returnMsg);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (loadingDlg != null && loadingDlg.isShowing()) {
            loadingDlg.dismiss();
            loadingDlg = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing first stops each resume from appending a second copy of every assignment.
        taskList.clear();
        getTaskList();
    }

    /**
     * EventBus calls this on the main thread because of the method name, so the list and adapter
     * can be updated directly; it does the same reload as onResume.
     */
    public void onEventMainThread(SubmitBackRefresh event) {
        taskList.clear();
        getTaskList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        MenuItem search = menu.findItem(R.id.menu_item_search);
        search.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(LocalWorkingActivity.this, LocalWorkingSearchActivity.class);
                // switchFlag 0 marks a plain search, unlike the change-store screen's 1; no
                // assignment JSON or netFlag is sent.
                intent.putExtra("switchFlag", 0);
                startActivity(intent);
                return true;
            }
        });
        return true;
    }
}

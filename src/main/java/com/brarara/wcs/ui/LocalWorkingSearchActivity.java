/*
 * Lets the user search a list held in memory by typed keyword, in one of two modes set by the
 * "switchFlag" intent extra. In mode 0 it filters offline assignments by subject. In mode 1 it
 * filters stores so one can be picked as the new store of an assignment. onCreate puts the search
 * box in the action bar and wires listeners, and onResume fills localTaskList and attaches an
 * adapter over taskList. Each search clears taskList and refills it with matching entries from
 * localTaskList. Picking a store either posts the change to the server or records it offline,
 * depending on the "netFlag" extra.
 */
package com.brarara.wcs.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshStickyScrollView;
import com.brarara.common.JsonUtil;
import com.brarara.mundo.util.OfflineUrl;
import com.brarara.service.http.Response;
import com.brarara.service.service.FileService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.TaskService;
import com.brarara.service.utils.JsonUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.LocalWorkingViewHolder;
import com.brarara.wcs.adapter.holder.LocalchangeStoreViewHolder;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.common.JsonObjToEntityUtils;
import com.brarara.wcs.receiver.eventbus.SubmitBackRefresh;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.qr.LocalTaskWorkingActivity;
import com.brarara.wcs.ui.widget.NonScrollableListView;
import com.brarara.wcs.upgrade.UpdateOfflineData;
import com.brarara.wcs.util.system.ActivityUtility;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import uk.co.ribot.easyadapter.EasyAdapter;

public class LocalWorkingSearchActivity extends BaseWebViewActivity {
    @BindView(R.id.stickyLsv)
    public PullToRefreshStickyScrollView stickyLsv;

    @BindView(R.id.layout_data)
    public FrameLayout layoutData;//没有数据时显示

    @BindView(R.id.expandTabView)
    public ExpandTabView expandTabView;// 选择可见性精选框

    @BindView(R.id.lsv_tasks)
    public NonScrollableListView lsvTasks;

    private View editView;
    private EditText edtInput;//查询字段

    /**
     * Replaced by a new adapter on each getLocalTaskList call; every one wraps the same taskList
     * instance, so a search only has to refill that list and notify.
     */
    private EasyAdapter<JsonObject> taskAdapter;
    /**
     * The results shown in the list, rebuilt by searchTask from localTaskList; item-click
     * positions index into this list.
     */
    private ArrayList<JsonObject> taskList;

    /**
     * Unfiltered source for searches, cleared and reloaded on resume and on refresh events; the
     * loaders only append to it.
     */
    private ArrayList<JsonObject> localTaskList;

    private String returnMsg;// 没有数据提示信息
    private String searchKeywords;

    @BindDrawable(R.drawable.icon_clear)
    public Drawable drawableClear;
    @BindDrawable(R.drawable.ic_search_normal)
    public Drawable drawableLeft;

    /**
     * 0 selects assignment search and 1 store search; with any other value getLocalTaskList loads
     * nothing and creates no adapter.
     */
    private int switchFlag = -1;

    /**
     * Assignment JSON parsed from the "jsonObject" extra in store mode; its assignmentId and
     * projectId drive the store load and the store change.
     */
    private JsonObject jsonObject;
    /**
     * The raw "jsonObject" extra, passed on unchanged to LocalTaskWorkingActivity when a store is
     * chosen offline.
     */
    private String questionJson;
    /**
     * 1 means stores are fetched from, and store changes sent to, the server; any other value uses
     * offline files.
     */
    private int netFlag;
    private long projectId;
    private long assignmentId;

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        // Runs before the search box is attached below, since it enables custom views in the bar,
        // without which that view would not be displayed.
        settingActionBar();
        setContentView(R.layout.activity_search_result);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        expandTabView.setVisibility(View.GONE);
        editView = getLayoutInflater().inflate(R.layout.edittext_tasksearch, null);
        edtInput = (EditText) getView(editView, R.id.edtTxt_search);
        edtInput.requestFocus();
        ActivityUtility.showSoftInput(this, edtInput);
        // The search box takes the title's place in the action bar, filling its width and centred
        // vertically.
        getSupportActionBar().setCustomView(editView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.LEFT));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        returnMsg = getResources().getString(R.string.no_data);
        // Only the mode is read here; the data is loaded in onResume, which follows onCreate.
        switchFlag = getIntent().getIntExtra("switchFlag", -1);
        taskList = new ArrayList<>();
        localTaskList = new ArrayList<>();
        edtInput.clearFocus();
        setListener();
    }

    /**
     * Fills localTaskList for the current mode and attaches a fresh adapter with the matching row
     * type over taskList. Callers clear localTaskList first, because each loader appends.
     */
    private void getLocalTaskList() {
        if (switchFlag == 0) {
            getTaskList();
            taskAdapter = new EasyAdapter<>(this, LocalWorkingViewHolder.class, taskList);
            lsvTasks.setAdapter(taskAdapter);
        } else if (switchFlag == 1) {
            // Store mode re-reads its context from the intent on each call: projectId selects the
            // store file or server query, and assignmentId names the assignment whose store
            // changes.
            questionJson = getIntent().getStringExtra("jsonObject");
            netFlag = getIntent().getIntExtra("netFlag", 0);
            jsonObject = JsonUtils.parseToJsonObject(questionJson);
            assignmentId = JsonUtil.jsonElementToLong(jsonObject.get("assignmentId"));
            projectId = JsonUtil.jsonElementToLong(jsonObject.get("projectId"));
            // With netFlag 1 the stores arrive asynchronously, so the adapter is attached before
            // they exist; a search run before the response lands sees only the stores added so
            // far.
            if (netFlag == 1) {
                getNetStoreList();
            } else {
                getStoreList();
            }
            taskAdapter = new EasyAdapter<>(this, LocalchangeStoreViewHolder.class, taskList);
            lsvTasks.setAdapter(taskAdapter);
        }
    }

    /**
     * Requests the project's offline stores on an IO thread and appends them to localTaskList on
     * the main thread through addStoresFromResponse. Errors reach an empty callback, leaving the
     * list as it was.
     */
    private void getNetStoreList() {
        TaskService.getInstance().getOfflineStores(projectId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(th -> {

                }).subscribe(responsePage -> addStoresFromResponse(responsePage));
    }

    /**
     * Reads stores from a local file only if the offline files directory has an entry named
     * "offlineStore". The file is named from projectId and the selected city id, e.g. project 42
     * in city 7 gives "42_7.json" in the store source directory. Its "stores" array is appended to
     * localTaskList.
     */
    private void getStoreList() {
        File stores = FileService.getInstance().getOfflineFilesDir();
        String[] storeNames = stores.list();
        String[] storeRecords = FileService.getInstance().getOfflineStoreSourceDir().list();
        for (String storeName : storeNames) {
            if ("offlineStore".equals(storeName)) {
                for (String recordName : storeRecords) {
                    // The name does not depend on recordName, so each directory entry is compared
                    // with the same name and at most one entry can match.
                    String fileName = projectId + "_" + LocationService.getInstance().getSelectedCity().getCityId() + ".json";
                    String path = FileService.getInstance().getOfflineStoreSourceDir() + File.separator + fileName;
                    if (fileName.equals(recordName)) {
                        JsonObject element = JsonUtils.parseToJsonObject(OfflineUrl.readJson(path));
                        for (JsonElement res : element.get("stores").getAsJsonArray()) {
                            JsonObject object = JsonUtils.jsonElementToJsonObject(res);
                            localTaskList.add(object);
                        }
                    }
                }
                // Stops after the "offlineStore" entry has been handled, so the store records are
                // scanned just once.
                break;
            }
        }
    }

    /**
     * Appends every offline assignment to localTaskList, but only when the offline assignment file
     * exists in the offline files directory; otherwise the list is unchanged.
     */
    private void getTaskList() {
        File assignmentPath = FileService.getInstance().getOfflineFilesDir();
        String assignmentName = FileService.getInstance().offlineAssignmentName();
        if (new File(assignmentPath, assignmentName).exists()) {
            JsonArray jsonAssignmets = UpdateOfflineData.readJsonList();
            for (JsonElement assignment : jsonAssignmets) {
                JsonObject object = JsonUtils.jsonElementToJsonObject(assignment);
                localTaskList.add(object);
            }
        }
    }

    /**
     * Appends the response's "stores" array to localTaskList only for meta code 200; no adapter
     * refresh happens here, so the stores show up on the next search.
     */
    private void addStoresFromResponse(Response responsePage) throws Exception {
        if (responsePage.getMeta().getCode() == 200) {
            JsonArray stores = responsePage.getData().getAsJsonArray("stores");
            for (JsonElement element : stores) {
                JsonObject object = JsonUtils.jsonElementToJsonObject(element);
                localTaskList.add(object);
            }

        }
    }

    /**
     * 绑定线下门店
     **/
    private void handleStoreChangeResponse(Response responsePage) throws Exception {
        // Only a 200 response is acted on. Status 1 turns the intent's assignment into a task,
        // opens the answer screen for it and closes this screen; any other status shows a toast
        // and the screen stays.
        if (responsePage.getMeta().getCode() == 200) {
            int status = JsonUtil.jsonElementToInteger(responsePage.getData().get("status"));
            if (status == 1) {
                CommonSwitch.switchToAQActivity(this, JsonObjToEntityUtils.getTask(jsonObject), jsonObject);
                finish();
            } else {
                Toast.makeText(this, getResources().getString(R.string.update_storeid), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Trims the box text and rejects empty input with a toast before anything else runs; progress
     * shown here is hidden again at the end of searchTask.
     */
    private void preSearch() {
        String content = edtInput.getText().toString().trim();
        if (StringUtils.isEmpty(content)) {
            Toast.makeText(this, getResources().getString(R.string.msg_keyword), Toast.LENGTH_SHORT).show();
            return;
        }
        searchKeywords = content;
        ActivityUtility.closeSoftInput(this, edtInput);
        showProgressView();
        searchTask(content);

    }

    /**
     * 线下门点搜索
     **/
    private void searchStore(String content) {
        JsonObject jsonObject;
        for (int i = 0; i < localTaskList.size(); i++) {
            jsonObject = localTaskList.get(i);
            long storeId = JsonUtil.jsonElementToLong(jsonObject.get("storeId"));
            String storeAddress = JsonUtil.jsonElementToString(jsonObject.get("storeAddress"));
            String storeName = JsonUtil.jsonElementToString(jsonObject.get("storeName"));
            // Substring match on the store id as decimal text, the address or the name,
            // case-sensitive; e.g. "12" matches store id 3120. Matches keep their source order.
            if (("" + storeId).contains(content) || (storeAddress).contains(content) || storeName.contains(content)) {
                taskList.add(jsonObject);
            }
        }
    }

    /**
     * 查询工作列表
     */
    private boolean searchTask(String content) {
        // taskList is rebuilt from scratch on each search. After filtering, the adapter is
        // refreshed and any pull-to-refresh ended. layoutData, the results and the no-data message
        // then go to setEmptyViewVisible. The method returns true in every case.
        hideEmptyView();
        taskList.clear();
        if (switchFlag == 0) {
            searchWorking(content);
        } else if (switchFlag == 1) {
            searchStore(content);
        }
        hideProgressView();
        taskAdapter.notifyDataSetChanged();
        stickyLsv.onRefreshComplete();
        setEmptyViewVisible(layoutData, taskList, returnMsg);
        return true;
    }

    /**
     * 离线工单搜索
     **/
    private void searchWorking(String content) {
        JsonObject jsonObject;
        for (int i = 0; i < localTaskList.size(); i++) {
            jsonObject = localTaskList.get(i);
            // Case-insensitive substring match on the subject, e.g. "Audit" matches "weekly store
            // audit".
            String subject = (JsonUtils.jsonElementToString(jsonObject.get("subject"))).toLowerCase();
            if (subject.contains(content.toLowerCase())) {
                taskList.add(jsonObject);
            }
        }
    }


    /**
     * Reuses the shared search menu with its scan and map items hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        menu.findItem(R.id.menu_item_scan).setVisible(false);
        menu.findItem(R.id.menu_map).setVisible(false);
        return true;
    }


    /*
     *  有输入时显示清除图标，否则只显示搜索图标
     */
    private TextWatcher watcher = new TextWatcher() {
        @SuppressLint("NewApi")
        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(s)) {
                edtInput.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, drawableClear, null);
            } else {
                edtInput.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    /**
     * Wires the box (icon update, clearing by tap, search on the search key or Enter) and clicks
     * on the result list.
     */
    private void setListener() {
        edtInput.addTextChangedListener(watcher);
        edtInput.setOnTouchListener(clear_OnTouch);
        edtInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME actions can arrive with a null event, hence the check before reading the key
                // code; returning true consumes every editor action, searched or not.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    preSearch();
                }
                return true;
            }
        });

        lsvTasks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks act only in store mode, and the position indexes taskList, the list the
                // current adapter was built on.
                if (switchFlag == 1) {
                    JsonObject jsonObject = taskList.get(position);
                    long storeId = JsonUtil.jsonElementToLong(jsonObject.getAsJsonObject().get("storeId"));
                    // Online, the change is posted and handleStoreChangeResponse decides whether
                    // to leave. Offline, LocalTaskWorkingActivity opens with the original
                    // assignment JSON, and the new store id is saved against the assignment under
                    // "offlineStoreChange". This screen then closes.
                    if (netFlag == 1) {
                        uploadStoreId(storeId);
                    } else {
                        Intent intent = new Intent(LocalWorkingSearchActivity.this, LocalTaskWorkingActivity.class);
                        intent.putExtra("jsonObject", questionJson.toString());
                        startActivity(intent);
                        UpdateOfflineData.changAndSaveStatus(assignmentId, "offlineStoreChange", storeId);
                        finish();
                    }
                }
            }
        });

    }


    /**
     * Acts on a release within 38 pixels of the right edge; e.g. on a 500-pixel-wide box, any
     * release with x above 462. Only a non-empty box is cleared and the touch consumed. Otherwise
     * false lets the box handle the touch normally.
     */
    private View.OnTouchListener clear_OnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // 点击右侧清除图标区域时清空输入
                if ((int) event.getX() > v.getWidth() - 38) {
                    if (!TextUtils.isEmpty(edtInput.getText())) {
                        edtInput.setText("");
                        int inType = edtInput.getInputType(); // backup the input type
                        edtInput.setInputType(EditorInfo.TYPE_NULL); // disable soft input
                        edtInput.onTouchEvent(event);
                        edtInput.setInputType(inType); // restore input type
                        return true;
                    }
                }
            }
            return false;
        }
    };


    /**
     * Called on the main thread when a SubmitBackRefresh event is posted. It reloads the source
     * lists and reruns the search with the current box text. With an empty box, preSearch only
     * shows the keyword toast and taskList stays empty.
     */
    public void onEventMainThread(SubmitBackRefresh event) {
            taskList.clear();
            localTaskList.clear();
            getLocalTaskList();
            preSearch();
            taskAdapter.notifyDataSetChanged();
    }

    /**
     * 提交门店
     */
    private void uploadStoreId(long storeId) {
        // Sends the store change on an IO thread and handles the reply on the main thread; an
        // error reaches an empty callback and the screen stays as it is.
        TaskService.getInstance().changeStore(assignmentId, storeId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(th -> {

                }).subscribe(responsePage -> handleStoreChangeResponse(responsePage));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 点击图标的回调，通过id区分不同的按钮
        int id = item.getItemId();
        if (id == android.R.id.home) {
            ActivityUtility.closeSoftInput(this, edtInput);
            ActivityUtility.finish(this);
        }
        return true;
    }

    @Override
    public void settingActionBar() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        // 更改返回按钮的图标
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.base_action_bar_back);
    }

    @Override
    public void onResume() {
        super.onResume();
        localTaskList.clear();
        getLocalTaskList();
    }
}

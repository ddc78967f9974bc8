/*
 * Shows paged task search results for a keyword, optionally narrowed by project, tag, category,
 * location and sort order, as a list or as markers on a map. Startup reads the launch extras into
 * fields, fills the search box in the action bar, and requests page one through searchTask. Each
 * list response goes to readJsonToTasks, which appends rows to taskList for the adapter. The first
 * response that gets past the tab step also builds the filter tabs, after which isHasAddTab stops
 * later responses from rebuilding them. Picking a tab item resets curPage and queries again,
 * either through searchTask (tabs from getCategoryAndSorting) or through executeGetTabAndTasks
 * (tabs from the list response), and isTabFilterSearch records which query made the current list
 * so a pull-up load keeps using it. The map keeps its own paging state (mapPage, mapCurrentPage,
 * mapData) and fetches from a separate endpoint.
 */
package com.brarara.wcs.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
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

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStickyScrollView;
import com.handmark.pulltorefresh.library.StickyScrollView;
import com.brarara.android.location.BaseMapView;
import com.brarara.android.location.entity.OverlayEntity;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.common.Params;
import com.brarara.service.entity.City;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.TagService;
import com.brarara.service.service.TaskService;
import com.brarara.service.sqlite.SearchHistoryTable;
import com.brarara.service.utils.JsonUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.TaskListViewHolder;
import com.brarara.wcs.common.Common;
import com.brarara.wcs.common.dialog.CommonDialog;
import com.brarara.wcs.entity.ButtonDialog;
import com.brarara.wcs.entity.ExpandTabItem;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.listener.ScanOverListener;
import com.brarara.wcs.listener.SetScanOverListener;
import com.brarara.wcs.receiver.eventbus.ApplyTaskEvent;
import com.brarara.wcs.receiver.eventbus.TaskListApplyTaskEvent;
import com.brarara.wcs.taskinterface.RefreshTaskListInterface;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.menu.QuickAction;
import com.brarara.wcs.ui.qr.WcsQrCodeActivity;
import com.brarara.wcs.ui.widget.MapPopWindow;
import com.brarara.wcs.ui.widget.NonScrollableListView;
import com.brarara.wcs.ui.widget.WcsMapView;
import com.brarara.wcs.util.system.ActivityUtility;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import uk.co.ribot.easyadapter.EasyAdapter;

/**
 * Implements RefreshTaskListInterface with an empty refreshTaskList, because list updates for
 * applied tasks come through the EventBus handlers instead. Implements SetScanOverListener by
 * holding one callback, which onActivityResult runs when request code 7 reports a correct scan.
 */
public class ProjectSearchResultActivity extends BaseFilterActivity implements RefreshTaskListInterface, SetScanOverListener {
    //The drop-down menus of the filter criteria
    @BindView(R.id.expandTabView)
    public ExpandTabView expandTabView;
    /**
     * Container that readJsonToTasks passes to the progress and empty-view helpers; tab-filter
     * clicks show their progress view over it.
     */
    @BindView(R.id.layout_data)
    public FrameLayout layoutData;
    @BindView(R.id.lsv_tasks)
    public NonScrollableListView lsvTasks;
    @BindView(R.id.stickyLsv)
    public PullToRefreshStickyScrollView stickyScrollView;
    /**
     * Tab items for expandTabView, rebuilt by each success handler. The list/filter handlers clear
     * it on every response but hand it to expandTabView only while isHasAddTab is false.
     */
    private ArrayList<ExpandTabItem> tabs;
    /**
     * Search box inside the custom action-bar view editView; its text is the keyword source for
     * preSearch.
     */
    private EditText edtInput;
    private View editView;
    @BindDrawable(R.drawable.ic_search_normal)
    public Drawable drawableLeft;
    @BindDrawable(R.drawable.icon_clear)
    public Drawable drawableClear;
    //Whether onActivityResult has run since the scan page was opened.
    private boolean isOnActivtityResultExecute = false;
    /**
     * Set to true after the first tab build in searchTask or executeGetTabAndTasks. After that
     * their responses only update the list, while getCategoryAndSorting still replaces the tabs
     * without checking it.
     */
    private boolean isHasAddTab = false;
    //Whether the current list was loaded by executeGetTabAndTasks.
    private boolean isTabFilterSearch = false;
    /**
     * Compared with group ids in getCategoryTabItem to preselect a category group. It also gates
     * the projectCategoryId parameter in getMapViewData: the parameter is sent only while this
     * field is not -1.
     */
    private int parentCategoryId = -1;
    /**
     * Starts from the "categoryId" extra and is changed by category group and child clicks in
     * getCategoryTabItem; executeGetTabAndTasks sends it whenever it is not -1.
     */
    private int projectCategoryId = -1;
    /**
     * Sent as changeType by executeGetTabAndTasks. A category group pick sets 2 and a location
     * group pick sets 1; child and sort picks keep the last value, and searchTask sends a fixed 3
     * instead.
     */
    private int changeType = 3;
    /**
     * Total match count from the last list response; pull-up compares curPage * 8 against it to
     * decide whether another page exists.
     */
    private int totalNum;
    /**
     * Sub-location id that getLocationTabItem preselects as the child selection when it is not -1.
     */
    private int parentLocationId = -1;
    /**
     * Location id chosen in the location tab; sent as projectLocId by executeGetTabAndTasks when
     * not -1.
     */
    private int projectLocId = -1;
    /**
     * Adapter bound to taskList, so every change to the list must be followed by
     * notifyDataSetChanged, as readJsonToTasks does.
     */
    private EasyAdapter<JsonObject> taskAdapter;
    private ArrayList<JsonObject> taskList;
    /**
     * Last page number requested for the list. Both query methods pre-increment it before sending,
     * so callers set it to 0 to ask for page 1, and readJsonToTasks treats 1 as a fresh result
     * that replaces the list.
     */
    private int curPage;
    private String searchKeywords;
    /**
     * -1 means no sorting parameter is sent; preSearch resets it to -1 and sort tab clicks set it
     * to the chosen item's id.
     */
    private int sortType = -1;
    /**
     * Tag from the launching intent; used whenever tagId is -1, through the repeated tagId == -1 ?
     * fromTagId : tagId choice.
     */
    private long fromTagId = -1;
    /**
     * Tag chosen from a category child in the tab built by getCategoryAndSorting; -1 means none is
     * chosen. executeGetTabAndTasks also sends it when set.
     */
    private long tagId = -1;
    /**
     * Tag used by the most recent searchTask request, kept so onResume can repeat the same search.
     */
    private long searchTagId = -1;
    /**
     * Message from the last list response, handed to setEmptyViewVisible for the empty state.
     */
    private String returnMsg;
    /**
     * Root view of the inflated layout; MapPopWindow uses it as the anchor for showAtLocation.
     */
    private View parentView;
    /**
     * Menu item that switches between list and map. It is hidden when the menu is created and made
     * visible by readJsonToTasks once any task carries locationFlag 1.
     */
    private MenuItem mapItem;
    /**
     * Number of map pages for the last map response, from getPageCount(totalNum, mapCount).
     */
    private int mapTotalPage;
    /**
     * All map rows loaded so far, across pages; renderBaiduMap draws sub-ranges of it.
     */
    private ArrayList<JsonObject> mapData;
    public BaseMapView mapView;
    /**
     * Defaults to 0 when the extra is missing. searchTask and getMapViewData leave the parameter
     * out only for -1, so the default 0 is still sent.
     */
    private long projectId = 0;
    /**
     * 1-based map page currently drawn; the previous and next buttons move it.
     */
    private int mapCurrentPage = 1;
    /**
     * Next page number to request from the map endpoint; getMapViewData advances it after each
     * page it accepts.
     */
    private int mapPage = 1;
    /**
     * Page size used only in the map paging arithmetic; the map request itself carries no count.
     */
    private int mapCount = 20;
    /**
     * Set to true only, never back to false here, so once a loaded task had locationFlag 1 the map
     * item stays visible.
     */
    private boolean locationFlag = false;
    @BindView(R.id.wcs_baidumap_view)
    public WcsMapView wcsBaiduMapView;
    private ScanOverListener scanOverListener;

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        settingActionBar();
        parentView = getLayoutInflater().inflate(R.layout.activity_search_result, null);
        setContentView(parentView);

        SDKInitializer.setAgreePrivacy(getApplicationContext(), true);

        //Initialize Baidu map.
        SDKInitializer.initialize(this);
        // Must come after setContentView, because the bound views below (expandTabView, lsvTasks,
        // wcsBaiduMapView) are looked up in the inflated layout.
        ButterKnife.bind(this);
        // Paired with the unregister in onDestroy; the onEventMainThread methods below receive the
        // posted events.
        EventBus.getDefault().register(this);
        // Hidden until a response yields at least one tab.
        expandTabView.setVisibility(View.GONE);
        tabs = new ArrayList<>();

        //Set the custom input box in Action Bar
        editView = getLayoutInflater().inflate(R.layout.edittext_tasksearch, null);
        edtInput = (EditText) getView(editView, R.id.edtTxt_search);

        // Launch extras: missing tag, sorting and category default to -1 and the project to 0.
        fromTagId = getLongExtra("tagId", -1);
        sortType = getIntegerExtra("sorting", -1);
        projectId = getLongExtra("projectId", 0L);
        projectCategoryId = getIntegerExtra("categoryId", -1);
        // searchTagId starts as the launch tag so that onResume's first search uses it.
        searchTagId = fromTagId;

        setListener();

        // Fills the action bar with the search box layout, vertically centred and left aligned.
        getSupportActionBar().setCustomView(editView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.LEFT));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        //Initialize the search text box.
        searchKeywords = getStringExtra("keyword", "");
        // The cursor is placed at the end of the keyword but never past 16: a 20-character keyword
        // puts it at 16, a 5-character one at 5.
        if (StringUtils.isNotEmpty(searchKeywords)) {
            edtInput.setText(searchKeywords);
            edtInput.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
            if (searchKeywords.length() >= 16) {
                Selection.setSelection(edtInput.getText(), 16);
            } else {
                Selection.setSelection(edtInput.getText(), searchKeywords.length());
            }
        }

        // The box opens without focus and with its cursor hidden.
        edtInput.clearFocus();
        edtInput.setCursorVisible(false);
        taskList = new ArrayList<>();
        taskAdapter = new EasyAdapter<JsonObject>(this, TaskListViewHolder.class, taskList);
        lsvTasks.setAdapter(taskAdapter);
        // First page request: curPage is 0 here, so searchTask sends page 1.
        searchTask(searchKeywords, fromTagId);
        initMap();
    }

    /**
     * Wires the search box (text watcher, clear-icon touch, keyboard search action) and pull-up
     * paging on the sticky scroll view.
     */
    private void setListener() {
        edtInput.addTextChangedListener(watcher);
        edtInput.setOnTouchListener(clear_OnTouch);
        edtInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Both the keyboard's search action and a hardware Enter key run preSearch;
                // returning true consumes every editor action, including ones that did nothing.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    preSearch();

                }
                return true;
            }
        });
        // Only pull-up does anything; the pull-down handler is empty.
        stickyScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<StickyScrollView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<StickyScrollView> refreshView) {
                refreshView.getLoadingLayoutProxy(false, true)
                        .setPullLabel(ResourceReader.readString(ProjectSearchResultActivity.this, R.string.pull_to_refresh_pullup_label));
                // Pages hold 8 tasks. For example, with curPage 2 and totalNum 20, 16 < 20 loads
                // page 3; with curPage 3, 24 ≥ 20 shows the no-more-data toast instead. The branch
                // reuses whichever query produced the current list, so paging keeps the same
                // filters.
                if (curPage * 8 < totalNum) {
                    if (isTabFilterSearch) {
                        executeGetTabAndTasks();
                    } else {
                        // Same tag choice as preSearch, so the next page matches the tag of the
                        // current results.
                        searchTagId = tagId == -1 ? fromTagId : tagId;
                        searchTask(searchKeywords, searchTagId);
                    }
                } else {
                    Toast.makeText(ProjectSearchResultActivity.this,
                            getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                    // No request is made on this path, so the pull animation must be ended here.
                    refreshView.onRefreshComplete();
                }
            }
        });
    }

    //Shows the clear icon while the input has text; closes the page when the input is emptied.
    private TextWatcher watcher = new TextWatcher() {
        // Setting the text to "" from the clear icon also lands here, so clearing the box closes
        // the page. overridePendingTransition(0, 0) right after finish removes the exit animation.
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(s)) {
                edtInput.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, drawableClear, null);
            } else {
                //Cancel all content.
                edtInput.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
                finish();
                overridePendingTransition(0, 0);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    //Clears the input when its clear icon is tapped; a touch down closes the page.
    private View.OnTouchListener clear_OnTouch = new View.OnTouchListener() {
        // Returns false on every path except a clear, so the EditText still handles the touch
        // itself. ACTION_DOWN finishes the page and then falls into the default break.
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    int x = (int) event.getX();
                    // The 38 is in pixels measured from the field's right edge. On a
                    // 500-pixel-wide field, a release at x greater than 462 counts as a tap on the
                    // clear icon.
                    if (x > v.getWidth() - 38) {
                        if (!TextUtils.isEmpty(edtInput.getText())) {
                            //Empty Edit Text content
                            edtInput.setText("");
                            //Pass the touch on without an input type
                            int inputType = edtInput.getInputType();
                            edtInput.setInputType(InputType.TYPE_NULL);
                            edtInput.onTouchEvent(event);
                            // The saved input type is restored right after the touch is forwarded,
                            // so the field stays editable.
                            edtInput.setInputType(inputType);
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    finish();
                    overridePendingTransition(0, 0);
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Home closes the soft keyboard before finishing. The method returns true for every item, so
     * no item falls through to default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                ActivityUtility.closeSoftInput(this, edtInput);
                ActivityUtility.finish(this);
                break;
        }
        return true;
    }

    /**
     * Custom-view display must be on for the search box that onCreate attaches, and the title is
     * turned off there; home shows as a back arrow with a custom icon.
     */
    @Override
    public void settingActionBar() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.base_action_bar_back);
    }

    /**
     * Creates the scan and map menu items. The scan item opens the QR scanner with request code 9,
     * and the map item starts hidden along with the map view.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        menu.findItem(R.id.menu_item_scan).setOnMenuItemClickListener(
                new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Cleared before the scanner opens; onActivityResult sets it back to true
                        // before onResume runs on return, so onResume skips its reload and the
                        // result handler decides what to search.
                        isOnActivtityResultExecute = false;
                        ActivityUtility.closeSoftInput(ProjectSearchResultActivity.this, edtInput);
                        Params param = new Params();
                        param.put("tagId", tagId);
                        param.put("sorting", sortType);
                        param.put("projectId", projectId);
                        Intent intent = new Intent(ProjectSearchResultActivity.this, WcsQrCodeActivity.class);
                        // Request code 9 is the case onActivityResult handles for keyword scans;
                        // the current tag, sorting and project go along as parameters.
                        ActivityUtility.switchTo(ProjectSearchResultActivity.this, intent, param, 9);
                        return true;
                    }
                });

        mapItem = menu.findItem(R.id.menu_map);
        wcsBaiduMapView.setVisibility(View.INVISIBLE);
        mapItem.setVisible(false);
        // readJsonToTasks shows or hides this item depending on locationFlag.
        mapItem.setOnMenuItemClickListener(item -> onMapMenuClick(item));
        return true;
    }

    /**
     * Reloads page 1 with the last searchTagId when returning to the page. The flag stays true
     * after any activity result until the scan item is tapped again, so later resumes also skip
     * this reload.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isOnActivtityResultExecute) {
            showProgressView();
            curPage = 0;
            searchTask(searchKeywords, searchTagId);
        }
    }

    //Handles the results of the QR code scan pages.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Marks that a result arrived, which keeps onResume from reloading. Request code 9 handles
        // a keyword scan; code 7 reads the scan result without checking resultCode and either
        // shows an error dialog or calls scanOverListener.
        super.onActivityResult(requestCode, resultCode, data);
        isOnActivtityResultExecute = true;
        String scanQrCodeResult = "";
        switch (requestCode) {
            case 9:
                if (resultCode == RESULT_OK) {
                    Bundle extras = data.getExtras();
                    String code = extras.getString("scanQrCodeResult");
                    if (StringUtils.isNotEmpty(code)) {
                        // The dispatcher returns true when it acted on the code itself. Only
                        // otherwise is the code put into the box and searched as a keyword.
                        boolean dispatcherAfterScanCode = ActivityUtility.dispatcherAfterScanCode(this, code, null);
                        if (!dispatcherAfterScanCode) {
                            searchKeywords = code;
                            edtInput.setText(code);
                            // Same 16-character cursor cap as in onCreate.
                            if (searchKeywords.length() >= 16) {
                                Selection.setSelection(edtInput.getText(), 16);
                            } else {
                                Selection.setSelection(edtInput.getText(), searchKeywords.length());
                            }

                            curPage = 0;
                            showProgressView();
                            // curPage was reset above, so this requests page 1 with the chosen
                            // tag, or the launch tag when none is chosen.
                            searchTask(searchKeywords, tagId == -1 ? fromTagId : tagId);
                        }
                    }
                }
                break;
            case 7:
                Bundle bundle = data.getExtras();
                scanQrCodeResult = bundle.getString("scanQrCodeResult");
                // When isCorrect is false, the scanned text is shown in a dialog between the two
                // message strings; when true, the registered listener, if any, is told the scan is
                // over.
                boolean isCorrect = data.getBooleanExtra("isCorrect", false);
                if (!isCorrect) {
                    ButtonDialog buttonDialog = new ButtonDialog(
                            getResources().getString(R.string.msg_qr) + scanQrCodeResult +
                                    getResources().getString(R.string.msg_qr1));
                    new CommonDialog(this, buttonDialog, 1).show();
                } else {
                    if (scanOverListener != null) {
                        scanOverListener.scanOver();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreate, so the event handlers stop receiving after the
        // page is destroyed.
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    /**
     * Passes the event's task id, status and assignment id, with the shared list and adapter, to
     * Common.refreshTaskList on the main thread.
     */
    public void onEventMainThread(ApplyTaskEvent applyTaskEvent) {
        Common.refreshTaskList(taskList, taskAdapter,
                applyTaskEvent.taskId, applyTaskEvent.status, applyTaskEvent.assignmentId);
    }

    public void onEventMainThread(TaskListApplyTaskEvent taskListApplyTaskEvent) {
        // Events without a response are ignored.
        if (taskListApplyTaskEvent.response != null) {
            Common.refreshStatusForApply(taskList, taskAdapter,
                    taskListApplyTaskEvent.taskId,
                    taskListApplyTaskEvent.response);
        }
    }

    //Searches tasks for the keyword and tag, and builds the filter tabs from the first result.
    private boolean searchTask(String keyword, long searchTagId) {
        // Marks that the list now comes from this query, so pull-up pages continue through
        // searchTask. The request carries the keyword, city, fixed changeType 3, location when
        // known, page ++curPage with 8 per page, and the project, sorting and tag when each is not
        // -1. The method returns true on every call.
        isTabFilterSearch = false;
        //Save the keyword to the search history
        SearchHistoryTable.getInstance().insertSearchRecord(keyword);
        City city = LocationService.getInstance().getSelectedCity();
        //get task list data
        Map<String, Object> map = new HashMap<String, Object>();
        if (-1 != projectId) {
            map.put("projectId", projectId);
        }
        map.put("keyword", keyword);
        // City id is cast to int here, while executeGetTabAndTasks and getMapViewData send the
        // value as returned.
        map.put("cityId", (int) city.getCityId());
        map.put("changeType", 3);
        double[] latitudeLongitude = LocationService.getInstance().getLocation();
        if (latitudeLongitude != null) {
            // Index 0 of the location array is sent as longitude and index 1 as latitude.
            map.put("longitude", latitudeLongitude[0]);
            map.put("latitude", latitudeLongitude[1]);
        }
        // Pre-increment: after a caller sets curPage to 0 this sends page 1, and readJsonToTasks
        // then sees 1 and replaces the list.
        map.put("page", ++curPage);
        map.put("count", 8);
        if (-1 != sortType) {
            map.put("sorting", sortType);
        }

        if (searchTagId != -1) {
            map.put("tagId", searchTagId);
        }
        hideEmptyView();

        // Work runs on the io scheduler and results return to the main thread, so success can
        // touch views. Errors are swallowed and curPage stays incremented here.
        TaskService.getInstance().searchTasksForProjectV2_1(map).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(e -> {
                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject valueObject) {
                        if (StringUtils.isNotEmpty(valueObject.toString())) {
                            tabs.clear();
                            JsonArray categoriesData = JsonUtil.jsonElementToArray(valueObject.get("categories"));
                            JsonArray locationsData = JsonUtil.jsonElementToArray(valueObject.get("locations"));
                            JsonArray soringsData = JsonUtil.jsonElementToArray(valueObject.get("sortings"));
                            // The list is refreshed before the isHasAddTab check, so later pages
                            // and reloads still appear after the tabs already exist.
                            readJsonToTasks(valueObject.toString());
                            if (isHasAddTab) return;
                            ExpandTabItem ExpandTabItem;
                            int index = 0;
                            // index grows only when a tab is added, so tab indices stay
                            // contiguous. With no locations, for example, categories get 0 and
                            // sorting gets 1.
                            if (categoriesData.size() > 0) {
                                ExpandTabItem = getCategoryTabItem(categoriesData, index);
                                if (ExpandTabItem != null) {
                                    tabs.add(ExpandTabItem);
                                    index++;
                                }
                            }
                            if (locationsData.size() > 0) {
                                ExpandTabItem = getLocationTabItem(locationsData, index);
                                if (ExpandTabItem != null) {
                                    tabs.add(ExpandTabItem);
                                    index++;
                                }
                            }
                            if (soringsData.size() > 0) {
                                ExpandTabItem = getSortTabItem(soringsData, index);
                                if (ExpandTabItem != null) {
                                    tabs.add(ExpandTabItem);
                                }
                            }
                            //The category drop-down menu that sets the filter criteria.

                            expandTabView.addTabs(tabs);
                            expandTabView.commit();
                            // The tab bar is shown only when at least one tab was built.
                            if (tabs.size() > 0) {
                                expandTabView.setVisibility(View.VISIBLE);
                            } else {
                                expandTabView.setVisibility(View.GONE);
                            }
                            isHasAddTab = true;
                        }
                    }
                });

        return true;
    }

    /**
     * A blank or whitespace-only box shows a toast and nothing is sent. Otherwise the trimmed text
     * becomes the keyword ("  abc " becomes "abc"), sorting is cleared, and both the tab request
     * and the page-1 list request are started.
     */
    private void preSearch() {
        String input = edtInput.getText().toString().trim();
        //Get the search keyword
        if (StringUtils.isEmpty(input)) {
            Toast.makeText(this,
                    getResources().getString(R.string.msg_keyword), Toast.LENGTH_SHORT)
                    .show();
        } else {
            curPage = 0;
            sortType = -1;
            searchKeywords = input;
            ActivityUtility.closeSoftInput(this, edtInput);
            getCategoryAndSorting();
            showProgressView();
            //When no tag is selected, pass in fromTagId, otherwise the current tagId.
            searchTagId = tagId == -1 ? fromTagId : tagId;
            searchTask(searchKeywords, searchTagId);
        }
    }

    /**
     * Fetches category and sorting menus for the keyword with searchType 5 and replaces all tabs
     * with them, regardless of isHasAddTab. The tabs it builds run searchTask and reload the map,
     * unlike the tabs built from the list response, which run executeGetTabAndTasks.
     */
    private void getCategoryAndSorting() {
        City city = LocationService.getInstance().getSelectedCity();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("cityId", city.getCityId());
        map.put("searchType", 5);

        map.put("keyword", searchKeywords);

        TagService.getInstance().getCategoryAndSortingV2(map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).
                doOnError(e -> {
                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject valueObject) {
                        // The tab bar is made visible even when neither menu produces a tab.
                        if (StringUtils.isNotEmpty(valueObject.toString())) {
                            expandTabView.setVisibility(View.VISIBLE);
                            tabs.clear();
                            expandTabView.cleanAllTab();
                            JsonArray categories = JsonUtil.jsonElementToArray(valueObject.get("categories"));
                            JsonArray sortings = JsonUtil.jsonElementToArray(valueObject.get("sortings"));
                            int index = 0;
                            // The category tab takes index 0 when built, so sorting gets 1;
                            // without it sorting takes 0.
                            if (categories != null) {
                                ExpandTabItem categoryTabItem = createCategoryTab(categories, index);
                                if (categoryTabItem != null) {
                                    tabs.add(categoryTabItem);
                                    index++;
                                }
                            }
                            if (sortings != null) {
                                ExpandTabItem sortTabItem = createSortTab(sortings, index);
                                if (sortTabItem != null) {
                                    tabs.add(sortTabItem);
                                }
                            }
                            expandTabView.addTabs(tabs);
                            expandTabView.commit();
                        }
                    }

                    // Builds a single-level sort menu. Each item's "type" is copied into an "id"
                    // property so the click handler can read the chosen sort from "id"; this
                    // mutates the response objects in place.
                    private ExpandTabItem createSortTab(JsonArray sortings, int ind) {
                        final ExpandTabItem sortingTabItem = new ExpandTabItem(ProjectSearchResultActivity.this);
                        sortingTabItem.setTabIndex(ind);
                        sortingTabItem.setTabName(ResourceReader.readString(ProjectSearchResultActivity.this, R.string.recommend_sort));
                        final int tabIndex = ind;
                        final QuickAction mSortQuickAction = new QuickAction(ProjectSearchResultActivity.this, expandTabView);
                        mSortQuickAction.setAnimStyle(R.style.PopupWindowAnimation);
                        mSortQuickAction.setSecondaryMenu(false);
                        final ArrayList<JsonObject> sortItems = new ArrayList<JsonObject>();
                        int sortSize = sortings.size();
                        JsonObject jsonObject;
                        for (int i = 0; i < sortSize; i++) {
                            int mType = JsonUtil.jsonElementToInteger(sortings.get(i).getAsJsonObject().get("type"));
                            sortings.get(i).getAsJsonObject().addProperty("id", mType);
                            jsonObject = sortings.get(i).getAsJsonObject();
                            sortItems.add(jsonObject);
                        }
                        //Set the main menu
                        mSortQuickAction.addGroups(sortItems);
                        //Set the response event of the list in the menu.
                        mSortQuickAction.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {
                                expandTabView.setTabName(tabIndex,
                                        JsonUtil.jsonElementToString(sortItems.get(position).get("name")));
                                // Records the chosen position for this tab index so the menu can
                                // show it as selected.
                                getGroupSelectedArray().put(sortingTabItem.getTabIndex(), position);
                                mSortQuickAction.groupNotifyDataSetChanged();
                                mSortQuickAction.dismiss();

                                // The chosen sort id becomes sortType, and the next searchTask
                                // sends it as sorting.
                                sortType = JsonUtil.jsonElementToInteger(sortItems.get(position).get("id"));
                                //Query task information again based on classification conditions.

                                curPage = 0;
                                showProgressView();
                                searchTagId = tagId == -1 ? fromTagId : tagId;
                                searchTask(searchKeywords, searchTagId);
                                // initMapData resets the map paging and reloads page 1 with the
                                // new search state.
                                initMapData();
                            }
                        });

                        sortingTabItem.setQuickAction(mSortQuickAction);
                        return sortingTabItem;
                    }

                    // Builds a two-level category menu: groups from the array, and each group's
                    // "subCategories" as its children, keyed by group position. Groups without
                    // subcategories get an empty child list. A group whose id equals fromTagId is
                    // named on the tab, recorded as selected, and has its children loaded.
                    private ExpandTabItem createCategoryTab(JsonArray categories, int ind) {
                        final ExpandTabItem categoryTabItem = new ExpandTabItem(ProjectSearchResultActivity.this);
                        categoryTabItem.setTabIndex(ind);

                        //The name of the category drop-down menu that sets the filter criteria
                        categoryTabItem.setTabName(ResourceReader.readString(ProjectSearchResultActivity.this, R.string.all_category));
                        final int tabIndex = ind;
                        final QuickAction mCategoryQuickAction = new QuickAction(ProjectSearchResultActivity.this, expandTabView);
                        mCategoryQuickAction.setAnimStyle(R.style.PopupWindowAnimation);
                        mCategoryQuickAction.setSecondaryMenu(true);
                        int total = categories.size();
                        JsonObject obj = null;
                        final SparseArray<ArrayList<JsonObject>> itemsChildren = new SparseArray<ArrayList<JsonObject>>();
                        final ArrayList<JsonObject> items = new ArrayList<JsonObject>();
                        for (int i = 0; i < total; i++) {
                            obj = categories.get(i).getAsJsonObject();
                            int id = JsonUtil.jsonElementToInteger(obj.get("id"));
                            items.add(obj);
                            if (obj.get("subCategories") != null) {
                                final ArrayList<JsonObject> itemsSub = new ArrayList<JsonObject>();
                                JsonArray subLocations = JsonUtil.jsonElementToArray(obj.get("subCategories"));
                                int subTotal = subLocations.size();
                                for (int k = 0; k < subTotal; k++) {
                                    JsonObject subObj = subLocations.get(k).getAsJsonObject();
                                    itemsSub.add(subObj);
                                }
                                itemsChildren.put(i, itemsSub);
                            } else {
                                itemsChildren.put(i, new ArrayList<JsonObject>());
                            }

                            // fromTagId is a long and id an int, so the comparison widens id
                            // before comparing.
                            if (fromTagId == id) {
                                categoryTabItem.setTabName(JsonUtil.jsonElementToString(obj.get("name")));
                                categoryTabItem.setTabName(JsonUtil.jsonElementToString(obj.get("name")));
                                getGroupSelectedArray().put(categoryTabItem.getTabIndex(), i);
                                mCategoryQuickAction.addChildern(itemsChildren.get(i));
                                mCategoryQuickAction.notifyDataSetChanged();
                            }
                        }
                        //Set the parent and child list in the secondary menu
                        mCategoryQuickAction.addGroups(items);
                        mCategoryQuickAction.setChildrenSparseArr(itemsChildren);
                        //Set the response events of the parent list and subordinate list in the secondary menu.
                        mCategoryQuickAction.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Parent list selection event
                                getGroupSelectedArray().put(categoryTabItem.getTabIndex(), position);
                                // The group's children are loaded even when the list is empty; an
                                // empty list means the group itself is the final choice.
                                mCategoryQuickAction.addChildern(itemsChildren.get(position));
                                mCategoryQuickAction.notifyDataSetChanged();
                                // A group with no children is chosen directly. Its search uses
                                // fromTagId, and the child selection is cleared.
                                if (itemsChildren.get(position).size() == 0) {

                                    expandTabView.setTabName(tabIndex,
                                            JsonUtil.jsonElementToString(items.get(position).get("name")));
                                    mCategoryQuickAction.dismiss();
                                    curPage = 0;
                                    // Sets tagId to -1, so later "tagId == -1 ? fromTagId :
                                    // tagId" checks fall back to fromTagId, as this search does.
                                    tagId = -1;
                                    getChildSelectedArray().clear();
                                    showProgressView();
                                    searchTagId = fromTagId;
                                    searchTask(searchKeywords, fromTagId);
                                    initMapData();
                                }
                            }

                        });
                        mCategoryQuickAction.setOnChildItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                // groupPos comes from the preceding group click, or from the
                                // preselection above when no group was clicked.
                                int groupPos = getGroupSelectedArray().get(categoryTabItem.getTabIndex());
                                getCurGroupIndexArray().put(categoryTabItem.getTabIndex(), groupPos);
                                //Sub-project list selection of secondary menu selection event
                                getChildSelectedArray().put(categoryTabItem.getTabIndex(), position);
                                JsonArray currentSubItems = JsonUtil.jsonElementToArray(
                                        categories.get(groupPos).getAsJsonObject()
                                                .get("subCategories"));

                                // The child's id becomes tagId. Child position 0 puts the parent
                                // group's name on the tab, while any other child puts its own name
                                // there.
                                if (currentSubItems.size() > 0) {
                                    tagId = JsonUtil.jsonElementToInteger(
                                            currentSubItems.get(position).getAsJsonObject()
                                                    .get("id"));
                                    if (position == 0) {
                                        expandTabView.setTabName(tabIndex,
                                                JsonUtil.jsonElementToString(categories.get(groupPos).getAsJsonObject().get("name")));
                                    } else {
                                        expandTabView.setTabName(tabIndex,
                                                JsonUtil.jsonElementToString(currentSubItems.get(position).getAsJsonObject().get("name")));
                                    }
                                }
                                mCategoryQuickAction.dismiss();
                                mCategoryQuickAction.childNotifyDataSetChanged();

                                curPage = 0;
                                showProgressView();
                                // Stored in searchTagId so onResume and pull-up repeat this tag.
                                searchTagId = tagId;
                                searchTask(searchKeywords, tagId);
                                initMapData();
                            }
                        });
                        categoryTabItem.setQuickAction(mCategoryQuickAction);
                        return categoryTabItem;
                    }
                });
    }

    /**
     * Builds the category tab from a list/filter response. The tab name defaults to the first
     * group's name, and a group whose id equals parentCategoryId is preselected. A child whose id
     * equals projectCategoryId is also preselected, but only when parentCategoryId is not -1.
     * Clicks update projectCategoryId and query through executeGetTabAndTasks.
     */
    private ExpandTabItem getCategoryTabItem(JsonArray categories, int ind) {
        final ExpandTabItem categoryTabItem = new ExpandTabItem(this);
        categoryTabItem.setTabIndex(ind);
        int total = categories.size();
        final QuickAction mCategoryQuickAction = new QuickAction(this, expandTabView);
        mCategoryQuickAction.setSecondaryMenu(true);
        JsonObject obj = null;
        SparseArray<ArrayList<JsonObject>> itemsChildren = new SparseArray<ArrayList<JsonObject>>();
        final ArrayList<JsonObject> items = new ArrayList<JsonObject>();
        for (int i = 0; i < total; i++) {
            boolean isChecked = false;
            obj = categories.get(i).getAsJsonObject();
            if (i == 0) {
                // Default tab label; a later preselected group or child overwrites it.
                categoryTabItem.setTabName(categories.get(i).getAsJsonObject().get("name").getAsString());
            }
            int id = JsonUtil.jsonElementToInteger(obj.get("id"));
            items.add(obj);
            //Select the group whose id matches parentCategoryId.
            if (parentCategoryId == id) {
                isChecked = true;
            }
            if (isChecked) {
                categoryTabItem.setTabName(JsonUtil.jsonElementToString(obj.get("name")));
                getGroupSelectedArray().put(categoryTabItem.getTabIndex(), i);
            }
            if (obj.get("subCategories") != null) {
                //secondary menu
                final ArrayList<JsonObject> itemsSub = new ArrayList<JsonObject>();
                JsonArray subLocations = JsonUtil.jsonElementToArray(obj.get("subCategories"));
                // The child list is registered before it is filled, so the same list object gains
                // the subcategories added below.
                itemsChildren.put(i, itemsSub);
                int subTotal = subLocations.size();
                for (int k = 0; k < subTotal; k++) {
                    JsonObject subObj = subLocations.get(k).getAsJsonObject();
                    int projectLocationId = JsonUtil.jsonElementToInteger(subObj.get("id"));
                    //Select the child whose id matches projectCategoryId.
                    if (parentCategoryId != -1 && projectLocationId == projectCategoryId) {
                        int pos = getGroupSelectedArray().get(categoryTabItem.getTabIndex());
                        getCurGroupIndexArray().put(categoryTabItem.getTabIndex(), pos);
                        getChildSelectedArray().put(categoryTabItem.getTabIndex(), k);
                        categoryTabItem.setTabName(JsonUtil.jsonElementToString(subObj.get("name")));
                    }
                    itemsSub.add(subObj);
                }
            } else {
                itemsChildren.put(i, new ArrayList<JsonObject>());
            }
            // For the preselected group, the menu is told which group and child positions to mark,
            // and that group's children are loaded.
            if (isChecked) {
                mCategoryQuickAction.setSelection(getGroupSelectedArray().get(categoryTabItem.getTabIndex()),
                        getChildSelectedArray().get(categoryTabItem.getTabIndex()));
                mCategoryQuickAction.addChildern(itemsChildren.get(i));
                mCategoryQuickAction.notifyDataSetChanged();
            }
        }
        //Set the parent and child list in the secondary menu
        mCategoryQuickAction.addGroups(items);
        mCategoryQuickAction.setChildrenSparseArr(itemsChildren);
        //Set the secondary menu
        mCategoryQuickAction.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Parent list selection event
                getGroupSelectedArray().put(categoryTabItem.getTabIndex(), position);
                // The group's children are loaded even when empty; notifyDataSetChanged below runs
                // for both branches.
                mCategoryQuickAction.addChildern(itemsChildren.get(position));
                //A group without children is chosen directly
                if (itemsChildren.get(position).size() == 0) {

                    expandTabView.setTabName(ind,
                            JsonUtil.jsonElementToString(items.get(position).get("name")));
                    mCategoryQuickAction.dismiss();
                    curPage = 0;

                    getChildSelectedArray().clear();
                    showProgressView(layoutData);
                    // Choosing a childless group filters by that group's id with changeType 2 and
                    // requests page 1.
                    projectCategoryId = JsonUtil.jsonElementToInteger(items.get(position).get("id"));
                    //Agreed value (1:Location; 2:Category; 3: label)
                    changeType = 2;
                    executeGetTabAndTasks();
                }
                mCategoryQuickAction.notifyDataSetChanged();
            }

        });
        mCategoryQuickAction.setOnChildItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Group position recorded by the preceding group click; the child index is stored
                // next to it for this tab.
                int groupPos = getGroupSelectedArray().get(categoryTabItem.getTabIndex());
                getCurGroupIndexArray().put(categoryTabItem.getTabIndex(), groupPos);
                //Sub-project list selection of secondary menu selection event
                getChildSelectedArray().put(categoryTabItem.getTabIndex(), position);

                if (categories.get(groupPos) != null) {
                    JsonArray currentSubItems = JsonUtil.jsonElementToArray(
                            categories.get(groupPos).getAsJsonObject()
                                    .get("subCategories"));

                    if (currentSubItems.size() > 0) {
                        // The child's id replaces projectCategoryId. changeType is left at its
                        // last value, and position 0 labels the tab with the parent group's name.
                        projectCategoryId = JsonUtil.jsonElementToInteger(
                                currentSubItems.get(position).getAsJsonObject()
                                        .get("id"));
                        if (position == 0) {
                            expandTabView.setTabName(ind,
                                    JsonUtil.jsonElementToString(categories.get(groupPos).getAsJsonObject().get("name")));
                        } else {
                            expandTabView.setTabName(ind,
                                    JsonUtil.jsonElementToString(currentSubItems.get(position).getAsJsonObject().get("name")));
                        }
                    }
                }
                mCategoryQuickAction.childNotifyDataSetChanged();
                mCategoryQuickAction.dismiss();
                curPage = 0;

                showProgressView(layoutData);
                // curPage was set to 0 above, so this requests page 1 with the new category.
                executeGetTabAndTasks();
            }
        });
        categoryTabItem.setQuickAction(mCategoryQuickAction);
        return categoryTabItem;
    }

    /**
     * Builds the location tab the same way as getCategoryTabItem but from "subLocations". The
     * label defaults to the first group's name, and a child whose id equals parentLocationId is
     * preselected. Group clicks set projectLocId and changeType 1; child clicks set projectLocId
     * only.
     */
    private ExpandTabItem getLocationTabItem(JsonArray categories, int ind) {
        final ExpandTabItem locationTabItem = new ExpandTabItem(this);
        locationTabItem.setTabIndex(ind);
        int total = categories.size();
        final QuickAction mLocationQuickAction = new QuickAction(this, expandTabView);
        mLocationQuickAction.setSecondaryMenu(true);
        JsonObject obj = null;
        SparseArray<ArrayList<JsonObject>> itemsChildren = new SparseArray<ArrayList<JsonObject>>();
        final ArrayList<JsonObject> items = new ArrayList<JsonObject>();
        for (int i = 0; i < total; i++) {
            if (i == 0) {
                locationTabItem.setTabName(categories.get(i).getAsJsonObject().get("name").getAsString());
            }
            obj = categories.get(i).getAsJsonObject();
            JsonUtil.jsonElementToInteger(obj.get("id"));
            items.add(obj);
            if (obj.get("subLocations") != null) {
                //secondary menu
                final ArrayList<JsonObject> itemsSub = new ArrayList<JsonObject>();
                JsonArray subLocations = JsonUtil.jsonElementToArray(obj.get("subLocations"));
                itemsChildren.put(i, itemsSub);
                int subTotal = subLocations.size();
                for (int k = 0; k < subTotal; k++) {
                    JsonObject subObj = subLocations.get(k).getAsJsonObject();
                    int projectLocationId = JsonUtil.jsonElementToInteger(subObj.get("id"));
                    //Select the child whose id matches parentLocationId.
                    if (parentLocationId != -1 && projectLocationId == parentLocationId) {
                        int pos = getGroupSelectedArray().get(locationTabItem.getTabIndex());
                        getCurGroupIndexArray().put(locationTabItem.getTabIndex(), pos);
                        getChildSelectedArray().put(locationTabItem.getTabIndex(), k);
                        locationTabItem.setTabName(JsonUtil.jsonElementToString(subObj.get("name")));
                    }
                    itemsSub.add(subObj);
                }
            } else {
                itemsChildren.put(i, new ArrayList<JsonObject>());
            }
        }
        //Set the parent and child list in the secondary menu
        mLocationQuickAction.addGroups(items);
        mLocationQuickAction.setChildrenSparseArr(itemsChildren);
        //Set the response events of the parent list and subordinate list in the secondary menu.
        mLocationQuickAction.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Parent list selection event
                getGroupSelectedArray().put(locationTabItem.getTabIndex(), position);
                mLocationQuickAction.addChildern(itemsChildren.get(position));
                // Only a childless group ends the choice here; a group with children waits for a
                // child click.
                if (itemsChildren.get(position).size() == 0) {

                    expandTabView.setTabName(ind,
                            JsonUtil.jsonElementToString(items.get(position).get("name")));
                    mLocationQuickAction.dismiss();
                    curPage = 0;

                    getChildSelectedArray().clear();
                    showProgressView(layoutData);
                    // The chosen group's id becomes projectLocId, and changeType 1 marks the
                    // change as a location filter.
                    projectLocId = JsonUtil.jsonElementToInteger(items.get(position).get("id"));
                    //Agreed value (1:Location; 2:Category; 3: label)
                    changeType = 1;
                    executeGetTabAndTasks();
                }
                mLocationQuickAction.notifyDataSetChanged();
            }

        });
        mLocationQuickAction.setOnChildItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                int groupPos = getGroupSelectedArray().get(locationTabItem.getTabIndex());
                getCurGroupIndexArray().put(locationTabItem.getTabIndex(), groupPos);
                //Sub-project list selection of secondary menu selection event
                getChildSelectedArray().put(locationTabItem.getTabIndex(), position);

                if (categories.get(groupPos) != null) {
                    JsonArray currentSubItems = JsonUtil.jsonElementToArray(
                            categories.get(groupPos).getAsJsonObject()
                                    .get("subLocations"));

                    if (currentSubItems.size() > 0) {
                        // The child's id replaces projectLocId; child position 0 labels the tab
                        // with the parent group's name.
                        projectLocId = JsonUtil.jsonElementToInteger(
                                currentSubItems.get(position).getAsJsonObject()
                                        .get("id"));
                        if (position == 0) {
                            expandTabView.setTabName(ind,
                                    JsonUtil.jsonElementToString(categories.get(groupPos).getAsJsonObject().get("name")));
                        } else {
                            expandTabView.setTabName(ind,
                                    JsonUtil.jsonElementToString(currentSubItems.get(position).getAsJsonObject().get("name")));
                        }
                    }
                }
                mLocationQuickAction.childNotifyDataSetChanged();
                mLocationQuickAction.dismiss();
                curPage = 0;

                showProgressView(layoutData);
                // curPage was set to 0 above, so this requests page 1 with the new location.
                executeGetTabAndTasks();

            }
        });
        locationTabItem.setQuickAction(mLocationQuickAction);
        return locationTabItem;
    }

    /**
     * Builds the sort tab from the list response. The label goes from the recommend_sort string to
     * the first item's name, then to the item whose type equals the current sortType. Like
     * createSortTab, it copies "type" into "id" on each item.
     */
    private ExpandTabItem getSortTabItem(JsonArray sortings, int ind) {
        //Define a sort tab item
        final ExpandTabItem sortingTabItem = new ExpandTabItem(this);
        //The index should be set, starting with 0.
        sortingTabItem.setTabIndex(ind);
        sortingTabItem.setTabName(getResources().getString(R.string.recommend_sort));
        final QuickAction mSortQuickAction = new QuickAction(this, expandTabView);
        mSortQuickAction.setSecondaryMenu(false);
        final ArrayList<JsonObject> sortItems = new ArrayList<JsonObject>();
        int sortSize = sortings.size();
        for (int i = 0; i < sortSize; i++) {
            if (i == 0) {
                sortingTabItem.setTabName(sortings.get(i).getAsJsonObject().get("name").getAsString());
            }
            JsonObject obj = sortings.get(i).getAsJsonObject();
            int mType = JsonUtil.jsonElementToInteger(obj.get("type"));
            sortings.get(i).getAsJsonObject().addProperty("id", mType);
            sortItems.add(obj);
            if (mType == sortType) {
                sortingTabItem.setTabName(JsonUtil.jsonElementToString(obj.get("name")));
                // Records the position matching the current sortType so that setSelection below
                // marks it in the menu.
                getGroupSelectedArray().put(sortingTabItem.getTabIndex(), i);
            }
        }
        //Set the main menu
        mSortQuickAction.addGroups(sortItems);
        //Set the response event of the list in the menu.
        mSortQuickAction.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                expandTabView.setTabName(ind,
                        JsonUtil.jsonElementToString(sortItems.get(position).get("name")));
                getGroupSelectedArray().put(sortingTabItem.getTabIndex(), position);
                mSortQuickAction.groupNotifyDataSetChanged();
                mSortQuickAction.dismiss();
                //Query the task information based on the classification criteria.
                sortType = sortItems.get(position).get("id").getAsInt();
                curPage = 0;
                showProgressView(layoutData);
                executeGetTabAndTasks();
            }
        });
        // Marks in the menu the position recorded for this tab.
        mSortQuickAction.setSelection(getGroupSelectedArray().get(ind));
        sortingTabItem.setQuickAction(mSortQuickAction);
        return sortingTabItem;
    }

    /**
     * Marks that the list now comes from this query, so pull-up continues through it. It sends
     * city, location when known, projectId (sent even when -1), 8 per page with page ++curPage,
     * changeType, a non-empty keyword, and projectLocId, projectCategoryId, sorting and tagId when
     * each is not -1. Unlike searchTask, it saves no search history and rolls curPage back on
     * error.
     */
    private void executeGetTabAndTasks() {
        isTabFilterSearch = true;
        //Pass multiple parameters, obtain labels, categories, and then task list data.
        Map<String, Object> map = new HashMap<String, Object>();
        //city id
        map.put("cityId", LocationService.getInstance().getSelectedCity().getCityId());
        //location
        double[] latitudeLongitude = LocationService.getInstance().getLocation();
        if (latitudeLongitude != null) {
            map.put("longitude", latitudeLongitude[0]);
            map.put("latitude", latitudeLongitude[1]);
        }
        map.put("projectId", projectId);
        map.put("count", 8);
        map.put("page", ++curPage);
        map.put("changeType", changeType);
        // An empty keyword is left out of the request.
        if (searchKeywords.length() > 0) {
            map.put("keyword", searchKeywords);
        }
        if (-1 != projectLocId) {
            map.put("projectLocId", projectLocId);
        }
        if (-1 != projectCategoryId) {
            map.put("projectCategoryId", projectCategoryId);
        }
        if (-1 != sortType) {
            map.put("sorting", sortType);
        }
        // tagId is sent whenever it is not -1.
        if (-1 != tagId) {
            // This includes a tag picked in the tabs built by getCategoryAndSorting, so that tag
            // also narrows these filtered results.
            map.put("tagId", tagId);
        }
        if (-1 != projectCategoryId) {
            map.put("projectCategoryId", projectCategoryId);
        }

        TaskService.getInstance().searchTasksForProjectV2_1(map).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(e -> onRequestError(e))
                .subscribe(new WcsSubscriber(this) {

                    @Override
                    public void success(JsonObject valueObject) {
                        if (StringUtils.isNotEmpty(valueObject.toString())) {
                            tabs.clear();
                            JsonArray categories = JsonUtil.jsonElementToArray(valueObject.get("categories"));
                            JsonArray locations = JsonUtil.jsonElementToArray(valueObject.get("locations"));
                            JsonArray sortings = JsonUtil.jsonElementToArray(valueObject.get("sortings"));

                            // As in searchTask, the list is updated before the tab step, so pages
                            // after the first still render.
                            readJsonToTasks(valueObject.toString());

                            if (isHasAddTab) return;
                            ExpandTabItem ExpandTabItem;
                            int index = 0;
                            // Same contiguous indexing as in searchTask: a tab's index counts only
                            // the tabs built before it.
                            if (categories.size() > 0) {
                                ExpandTabItem = getCategoryTabItem(categories, index);
                                if (ExpandTabItem != null) {
                                    tabs.add(ExpandTabItem);
                                    index++;
                                }
                            }
                            if (locations.size() > 0) {
                                ExpandTabItem = getLocationTabItem(locations, index);
                                if (ExpandTabItem != null) {
                                    tabs.add(ExpandTabItem);
                                    index++;
                                }
                            }
                            if (sortings.size() > 0) {
                                ExpandTabItem = getSortTabItem(sortings, index);
                                if (ExpandTabItem != null) {
                                    tabs.add(ExpandTabItem);
                                }
                            }
                            //The category drop-down menu that sets the filter criteria.
                            expandTabView.addTabs(tabs);
                            expandTabView.commit();
                            if (tabs.size() > 0) {
                                expandTabView.setVisibility(View.VISIBLE);
                            } else {
                                expandTabView.setVisibility(View.GONE);
                            }
                            isHasAddTab = true;
                        }

                    }
                });
    }

    /**
     * Declared with throws Exception to fit the RxJava 2 Consumer passed to doOnError.
     */
    private void onRequestError(Throwable e) throws Exception {
        curPage--;
    }

    /**
     * Index of the tab that expandTabView reports as current, or -1 when it reports none.
     */
    @Override
    public int getCurrentTab() {
        if (expandTabView.getCurrentTab() != null) {
            return expandTabView.getCurrentTab().getTabIndex();
        }
        return -1;
    }

    /**
     * Holds one listener; a later call replaces the earlier one. onActivityResult calls it for a
     * correct code-7 scan.
     */
    @Override
    public void setScanOverListener(ScanOverListener scanOverListener) {
        this.scanOverListener = scanOverListener;
    }

    //--------------------------BAIDU MAP----------------------------
    private void onRefreshMapClick(View view) {
        // Same behaviour as onMapReloadClick: restart the map from page 1.
        refreshMapData();
    }

    /**
     * Restarts map paging: page counters go back to 1 and loaded rows are cleared before the
     * fetch. Passing false makes getMapViewData show its progress view, unlike initMapData.
     */
    private void refreshMapData() {
        mapPage = 1;
        mapCurrentPage = 1;
        mapData.clear();
        getMapViewData(false);
    }

    /**
     * Needs wcsBaiduMapView bound first, so onCreate calls it after ButterKnife.bind. It creates
     * mapData, which refreshMapData, initMapData and the page buttons all use.
     */
    private void initMap() {
        mapView = wcsBaiduMapView.getMapView();
        mapView.init();
        // Set the zoom padding of the map.
        mapView.setZoomPadding(0, 0, 0, 0);
        // Hide "Next" button
        wcsBaiduMapView.hideNextPage();

        mapData = new ArrayList<>();
        wcsBaiduMapView.setRefreshButtonClickListener(view -> onRefreshMapClick(view));
        // The previous and next buttons page through mapData in slices of mapCount; both refresh
        // handlers restart paging.
        wcsBaiduMapView.setPreButtonClickListener(this::onPreMapPageClick);
        wcsBaiduMapView.setNextButtonClickListener(view -> onNextMapPageClick(view));
        wcsBaiduMapView.setRefreshButtonClickListener(this::onMapReloadClick);
    }

    /**
     * Called when the search state changes or the map opens. It resets paging, clears rows and
     * fetches page 1 with true, which skips the progress view.
     */
    private void initMapData() {
        mapPage = 1;
        mapCurrentPage = 1;
        mapData.clear();
        getMapViewData(true);
    }

    //Refresh clicking event
    private void onMapReloadClick(View v) {
        refreshMapData();
    }

    /**
     * Fetches mapPage without resetting anything, so the new rows are appended to mapData.
     */
    private void loadMoreMapData() {
        getMapViewData(false);
    }

    //Click Next Event
    private void onNextMapPageClick(View view) {
        // Fetches from the server when the next page has not been loaded; otherwise it redraws an
        // already-loaded slice. After a fresh load mapPage is 2 and mapCurrentPage 1, so next
        // fetches page 2. After stepping back to page 1 with mapPage 4, next draws rows 20 to 40
        // and moves to page 2.
        int currentPage = mapCurrentPage + 1;
        if (currentPage >= mapPage) {
            loadMoreMapData();
        } else {
            int total = mapData.size();
            int start = mapCurrentPage * mapCount;
            int end = (mapCurrentPage + 1) * mapCount;
            // The end is capped at the loaded row count, so a short last page draws only what
            // exists.
            end = end <= total ? end : total;
            //Set the current paging.
            mapCurrentPage++;
            renderBaiduMap(start, end);
        }
    }

    //Click the previous
    private void onPreMapPageClick(View v) {
        // Page 1 has nothing before it. From page 3 with mapCount 20, this draws rows 20 to 40
        // (capped at the row count) and moves to page 2.
        if (mapCurrentPage == 1) {
            return;
        }

        int total = mapData.size();
        //Display data
        int start = (mapCurrentPage - 2) * mapCount;
        int end = (mapCurrentPage - 1) * mapCount;
        end = end <= total ? end : total;
        //Set the current paging.
        mapCurrentPage--;
        renderBaiduMap(start, end);
    }

    /**
     * Ceiling division: 45 rows at 20 per page gives (45 + 19) / 20 = 3 pages, 40 gives 2, and 0
     * gives 0.
     */
    private int getPageCount(int totalCount, int numEntries) {
        return (totalCount + numEntries - 1) / numEntries;
    }

    /**
     * Returns true so the click counts as handled.
     */
    private boolean onMapMenuClick(MenuItem menuItem) {
        showMap();
        return true;
    }

    /**
     * Toggles between list and map. Opening the map reloads it from page 1 with the current search
     * state, and the menu icon shows the view you would switch to.
     */
    public void showMap() {
        //If the baidu map is displayed
        if (wcsBaiduMapView.isShown()) {
            stickyScrollView.setVisibility(View.VISIBLE);
            wcsBaiduMapView.setVisibility(View.GONE);
            mapItem.setIcon(ResourceReader.readDrawable(this, R.drawable.ic_menu_map));
        } else {
            stickyScrollView.setVisibility(View.GONE);
            wcsBaiduMapView.setVisibility(View.VISIBLE);
            mapItem.setIcon(ResourceReader.readDrawable(this, R.drawable.ic_menu_list));
            initMapData();
        }
    }

    /**
     * Restores the list container, hides the map and sets the map icon back on the menu item.
     */
    public void hideMap() {
        mapItem.setIcon(ResourceReader.readDrawable(this, R.drawable.ic_menu_map));
        layoutData.setVisibility(View.VISIBLE);
        wcsBaiduMapView.setVisibility(View.GONE);
    }

    /**
     * Re-parses the response string and reads totalNum and returnMsg. On page 1 it scrolls to the
     * top and clears the list; it then appends every task, updates the map item, hides both
     * progress views, notifies the adapter, ends any pull-up, and decides the empty view from the
     * resulting list.
     */
    private void readJsonToTasks(String taskListJson) {
        JsonParser parser = new JsonParser();
        JsonObject taskListObj = parser.parse(taskListJson).getAsJsonObject();

        totalNum = JsonUtil.jsonElementToInteger(taskListObj.get("totalNum"));
        returnMsg = JsonUtil.jsonElementToString(taskListObj.get("returnMsg"));
        // curPage is already incremented when the response arrives, so 1 means the request was for
        // the first page and the old rows must go.
        if (curPage == 1) {
            stickyScrollView.getRefreshableView().scrollTo(0, 0);
            taskList.clear();
            JsonUtil.jsonElementToString(taskListObj.get("projectDetail"));
        }

        if (taskListObj.get("tasks") != null) {
            JsonArray taskArray = JsonUtil.jsonElementToArray(taskListObj.get("tasks"));
            int size = taskArray.size();
            if (size > 0) {
                JsonObject task;
                for (int i = 0; i < size; i++) {
                    task = taskArray.get(i).getAsJsonObject();
                    // A single task with locationFlag 1 is enough to enable the map item.
                    if (JsonUtil.jsonElementToInteger(task.get("locationFlag")) == 1)
                        locationFlag = true;
                    taskList.add(task);
                }
            }
        }

        // mapItem is assigned in onCreateOptionsMenu.
        if (locationFlag)
            mapItem.setVisible(true);
        else mapItem.setVisible(false);
        hideProgressView();
        taskAdapter.notifyDataSetChanged();
        hideProgressView(layoutData);
        stickyScrollView.onRefreshComplete();

        // Uses the final list, so an empty page after a non-empty one still shows the earlier
        // rows.
        setEmptyViewVisible(layoutData, taskList, returnMsg);
    }

    /**
     * The flag is inverted against its name: true skips showing and hiding the progress view, and
     * false shows it. The request sends projectId unless -1, mapPage, city, keyword and location
     * when known, and sends projectCategoryId only when parentCategoryId is not -1.
     */
    private void getMapViewData(boolean showLoadProgressView) {
        if (!showLoadProgressView) {
            showProgressView();
        }
        Map<String, Object> mapParam = new HashMap<>();
        if (-1 != projectId) {
            mapParam.put("projectId", projectId);
        }
        mapParam.put("page", mapPage);
        mapParam.put("cityId", LocationService.getInstance().getSelectedCity().getCityId());
        mapParam.put("keyword", searchKeywords);
        if (parentCategoryId != -1) {
            mapParam.put("projectCategoryId", projectCategoryId);
        }
        double[] res = LocationService.getInstance().getLocation();
        if (res != null) {
            mapParam.put("longitude", res[0]);
            mapParam.put("latitude", res[1]);
        }
        TaskService.getInstance().
                searchTasksForProjectMap(mapParam)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(e -> {
                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject valueObject) {
                        if (!showLoadProgressView) {
                            hideProgressView();
                        }
                        //Generate data info, paging size is mapCount
                        JsonObject jObj;
                        // Local JSON array of map rows; it shadows the taskList field, which stays
                        // untouched here.
                        JsonArray taskList = JsonUtil.jsonElementToArray(valueObject.get("taskLocations"));
                        int totalNum = JsonUtil.jsonElementToInteger(valueObject.get("totalNum"));
                        mapTotalPage = getPageCount(totalNum, mapCount);
                        // A page past the end is ignored without rendering or advancing mapPage.
                        // With totalNum 45 there are 3 pages, so a request for page 4 stops here.
                        if (mapPage > mapTotalPage) {
                            return;
                        }
                        // Results are appended to mapData. refreshMapData and initMapData reset
                        // the page number and clear mapData first.
                        for (JsonElement jElement : taskList) {
                            jObj = JsonUtils.jsonElementToJsonObject(jElement);
                            mapData.add(jObj);
                        }

                        //Show all loaded markers.
                        int total = mapData.size();
                        // All loaded rows are drawn from index 0, and the current page becomes the
                        // page just fetched; mapPage then points at the next page to request.
                        mapCurrentPage = mapPage;
                        //render data
                        renderBaiduMap(0, total);
                        mapPage++;
                    }
                });
    }


    /**
     * Draws rows from start (inclusive) to end (exclusive) of mapData as markers carrying their
     * row as extra data, after clearing the previous overlay. Both marker listeners are set again
     * on every render.
     */
    private void renderBaiduMap(int start, int end) {
        List<OverlayEntity> taskLocations = new ArrayList<>();
        List<JsonObject> data = mapData.subList(start, end);
        //Distributing the marker.
        for (JsonObject jObj : data) {
            double latitude = JsonUtil.jsonElementToDouble(jObj.get("lat"));
            double longitude = JsonUtil.jsonElementToDouble(jObj.get("lng"));
            OverlayEntity entity = new OverlayEntity();
            entity.setLatitude(latitude);
            entity.setLongitude(longitude);
            entity.setExtraData(jObj);
            taskLocations.add(entity);
        }
        mapView.cleanOverlay();
        mapView.addOverlay(taskLocations);
        mapView.render();
        mapView.setMarkerClickListener(new BaseMapView.MarkerClickListener() {

            @Override
            public void onMarkerClick(Marker marker) {
                // The marker's extra-info bundle must carry a "taskJson" string; markers without
                // it open nothing.
                String taskJson = marker.getExtraInfo().getString("taskJson");
                if (taskJson == null)
                    return;
                JsonParser parser = new JsonParser();
                JsonObject jObj = parser.parse(taskJson).getAsJsonObject();
                MapPopWindow mapPopWindow = new MapPopWindow(ProjectSearchResultActivity.this, JsonUtil.jsonElementToArray(jObj.get("tasks")));
                //显示窗口
                mapPopWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
            }
        });

        // This click path receives the marker data as a JsonObject and shows the same task pop-up.
        mapView.setGoogleMarkerClickListener(new BaseMapView.GoogleMarkerClickListener() {
            @Override
            public void onGoogleMarkerClick(JsonObject googleInfo) {
                if (googleInfo == null)
                    return;
                MapPopWindow mapPopWindow = new MapPopWindow(ProjectSearchResultActivity.this, JsonUtil.jsonElementToArray(googleInfo.get("tasks")));
                //显示窗口
                mapPopWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
            }
        });

    }

    /**
     * Left empty: list updates for applied tasks come through the onEventMainThread handlers
     * instead.
     */
    @Override
    public void refreshTaskList(long taskId, int status, long assignmentId) {

    }

}

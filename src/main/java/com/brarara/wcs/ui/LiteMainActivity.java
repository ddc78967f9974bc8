/*
 * Main screen that lists tasks by status, filters them with category and location drop-down tabs,
 * and switches between the list and a map presenter. A status button sets taskType (0 to 4), and
 * then calls loadTaskCategories, either through switchToListMode or through its map branch. The
 * category response builds the tabs in setupTabs and posts handler message 11. restoreTabSelection
 * then reapplies the tab choices saved for that taskType and, unless that type's map is shown,
 * posts message 12, which reloadTasks turns into a paged loadTasks request of 8 rows. The tab
 * listeners, the pull-to-refresh listener and loadTasks share locationFilter, shopFilter,
 * pageIndex and totalCount, while deleting checked rows runs from the delete menu item through an
 * EventBus MenuCommandEvent, a confirm dialog and abandonAssignments.
 */
package com.brarara.wcs.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.github.johnpersano.supertoasts.SuperToastUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.inject.Inject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.base.common.Params;
import com.brarara.common.JsonUtil;
import com.brarara.common.draw.DensityUtils;
import com.brarara.common.resource.ResourceReader;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.StatusTaskListViewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.common.dialog.AppDialog;
import com.brarara.wcs.entity.ExpandTabItem;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.persistence.entity.User;
import com.brarara.wcs.persistence.http.Response;
import com.brarara.wcs.persistence.service.LiteService;
import com.brarara.wcs.persistence.service.LocationService;
import com.brarara.wcs.persistence.service.TaskService;
import com.brarara.wcs.persistence.service.UserService;
import com.brarara.wcs.presenter.LiteToWorkingMapviewPresenter;
import com.brarara.wcs.receiver.eventbus.AssignmentRefreshEvent;
import com.brarara.wcs.receiver.eventbus.MenuCommandEvent;
import com.brarara.wcs.receiver.eventbus.RefreshExpandEvent;
import com.brarara.wcs.ui.IView.ITaskListAndMapView;
import com.brarara.wcs.ui.account.LoginActivity;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.menu.QuickAction;
import com.brarara.wcs.util.ThirdPartLoginUtil;
import com.brarara.wcs.util.system.ActivityUtility;
import com.brarara.wcs.util.view.TabViewBoardUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import roboguice.inject.InjectView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import uk.co.ribot.easyadapter.EasyAdapter;

/**
 * Requires a logged-in user, acts as its own click listener for the status buttons, the submit bar
 * and the menu items, and implements ITaskListAndMapView so the map presenter, which is built with
 * this activity, can reach the map, paging and list views through the getters at the end.
 */
@WcsActivityAnnotation(needLogin = true)
public class LiteMainActivity extends BaseAssignmentActivity implements
        MenuItem.OnMenuItemClickListener, View.OnClickListener, ITaskListAndMapView {
    private static final int[] tabIconResIds = new int[] {
            R.drawable.iv_current_focus, R.drawable.iv_project_normal };
    /**
     * Tab type passed to createExpandTab for the tab built from "categories"; in
     * onGroupItemSelected a tab of this type at a nonzero index writes its choice to
     * locationFilter.
     */
    private static final int TAB_TYPE_CATEGORY = 1;
    /**
     * Tab type for the tab built from "locations"; when it sits at a nonzero index, its group
     * choice is written to shopFilter.
     */
    private static final int TAB_TYPE_LOCATION = 2;
    @InjectView(R.id.lstV_data)
    PullToRefreshListView dataListView;
    @InjectView(R.id.layout_tab)
    LinearLayout tabLayout;
    @InjectView(R.id.btn_tasks_all)
    Button allTasksButton;
    @InjectView(R.id.btn_tasks_doing)
    Button doingTasksButton;
    @InjectView(R.id.btn_tasks_not_submit)
    Button notSubmitButton;
    @InjectView(R.id.btn_tasks_check_pending)
    Button checkPendingButton;
    @InjectView(R.id.btn_tasks_yitongguo)
    Button approvedButton;
    @InjectView(R.id.btn_tasks_weitongguo)
    Button rejectedButton;
    @InjectView(R.id.layout_data)
    FrameLayout dataLayout;
    @InjectView(R.id.layout_submit)
    LinearLayout submitLayout;
    /**
     * Non-cancelable dialog shown while abandonAssignments runs; it is dismissed on success, in
     * handleDeleteError and in onDestroy.
     */
    private ProgressDialog progressDialog;
    private User currentUser;
    /**
     * Created at the end of initViews; loadTasks, onResume and the menu ask isShowMap to choose
     * between refreshing the map and paging the list.
     */
    private LiteToWorkingMapviewPresenter mapPresenter;
    @InjectView(R.id.btn_submit)
    TextView submitTextView;
    /**
     * setupTabs builds tabs only while this is false, so every path that calls loadTaskCategories
     * sets it to false first, which makes the tabs rebuild for the new taskType.
     */
    private boolean tabsInitialized = false;
    @Inject
    TaskService mTaskService;
    /**
     * Number of the last page requested, where 0 means none yet; loadTasks pre-increments it, so a
     * reset to 0 makes the next request ask for page 1.
     */
    private int pageIndex = 0;
    /**
     * Status picked by the buttons: 0 allTasksButton, 1 doingTasksButton, 2 notSubmitButton, 3
     * checkPendingButton, 4 approvedButton; it is sent as "searchType" and keys the saved tab
     * choices.
     */
    private int taskType = 0;
    private ArrayList<ExpandTabItem> tabItems;
    /**
     * Sent as "locName" when non-empty; set from the first tab's group or child choice, or from a
     * category-type tab.
     */
    public String locationFilter = "";
    /**
     * Sent as "shopName" when non-empty; set from the second tab's saved name or from a
     * location-type tab's choice.
     */
    public String shopFilter = "";
    /**
     * Name of the first element of each tab's array, captured in createExpandTab and shown when no
     * choice is saved for that tab.
     */
    private String defaultCategoryTabName = "";
    private String defaultLocationTabName = "";
    /**
     * Keyed by taskType; each value is a SparseIntArray from tab index to chosen group position,
     * so switching back to a status brings back its filters.
     */
    private SparseArray savedTypeSelections = new SparseArray();
    /**
     * Keyed by taskType; each value is a SparseArray from tab index to the name shown on that tab.
     */
    private SparseArray savedTabNames = new SparseArray();
    /**
     * Keyed by taskType; holds the child position last chosen in the first tab's secondary list.
     */
    private SparseIntArray savedChildSelections = new SparseIntArray();
    /**
     * Working copies that onGroupItemSelected fills and stores into savedTabNames and
     * savedTypeSelections; restoreTabSelection swaps in new instances.
     */
    SparseArray tabNameSelections = new SparseArray();
    SparseIntArray groupSelections = new SparseIntArray();
    /**
     * True when map mode was chosen while taskType was 0; a click on allTasksButton then reopens
     * the map instead of the list.
     */
    private boolean categoryMapShown = false;
    /**
     * Same as categoryMapShown, for taskType 1 and doingTasksButton.
     */
    private boolean locationMapShown = false;
    /**
     * Reset before each list request and set when a loaded task of type 0 or 1 has "locationFlag"
     * 1.
     */
    private boolean hasMapData = false;
    @InjectView(R.id.expandTab)
    ExpandTabView expandTabView;
    @InjectView(R.id.layout_map)
    View mapLayout;
    @InjectView(R.id.mapView)
    MapView mapView;
    @InjectView(R.id.ib_gotoMyLocation)
    ImageButton myLocationButton;
    @InjectView(R.id.ib_prePage)
    ImageButton prePageButton;
    @InjectView(R.id.ib_nextPage)
    ImageButton nextPageButton;
    @InjectView(R.id.tv_currentPage)
    TextView currentPageText;
    @InjectView(R.id.ib_refreshMap)
    ImageButton refreshMapButton;
    private JsonObject extraParams;
    /**
     * Cleared when a delete finds nothing selected or when a delete succeeds.
     */
    private boolean isDeleting;
    /**
     * Taken from "totalNum"; pull-up compares it with pageIndex times the page size of 8 to decide
     * whether another page exists.
     */
    private int totalCount;
    /**
     * Taken from "returnMsg" and passed to setEmptyViewVisible along with the list.
     */
    private String returnMessage;
    /**
     * 添加处理消息的Handler
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // Posted by loadTaskCategories once setupTabs has built the tabs.
            case 11:
                restoreTabSelection();
                break;
            // Posted by restoreTabSelection when the current type's map is not shown.
            case 12:
                reloadTasks();
                break;
            // Collects the checked rows the same way event 101 does; it shows the progress dialog
            // when something is checked, and otherwise shows a toast and clears isDeleting.
            case 100: {
                ArrayList<JsonObject> temp = new ArrayList<JsonObject>();
                ArrayList<Long> assignmentIdList = new ArrayList<Long>();
                StringBuilder sb = new StringBuilder();
                sb.append("[");
                // Keys of checkedItems are positions in taskList, and only keys whose value is
                // true count as selected.
                int size = checkedItems.size();
                for (int i = 0; i < size; i++) {
                    int key = checkedItems.keyAt(i);
                    if (checkedItems.get(key, false)) {
                        temp.add(taskList.get(key));
                        sb.append(JsonUtil.jsonElementToLong(taskList.get(key).get("assignmentId")));
                        if (taskType == 2) {
                            assignmentIdList.add(Long.valueOf(JsonUtil.jsonElementToLong(taskList.get(key).get("assignmentId"))));
                        }
                        sb.append(",");
                    }
                }
                // Swaps the trailing comma for the closing bracket, so ids 12 and 34 give
                // "[12,34]"; with nothing checked, "[" becomes "]".
                sb.replace(sb.length() - 1, sb.length(), "]");
                if (temp.size() > 0) {
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                } else {
                    SuperToastUtil.showToast(LiteMainActivity.this,
                            getResources().getString(R.string.not_selected));
                    isDeleting = false;
                }
                break;
            }
            // Flips edit mode and redraws the rows in the new mode.
            case 101:
                toggleEditMode();
                taskAdapter.notifyDataSetChanged();
                break;
            }
        }
    };

    @Override
    protected void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(R.drawable.lite_home_icon);
        actionBar.setDisplayShowTitleEnabled(true);
        // The title shows the stored user's name after two leading spaces.
        User user = UserService.getInstance().getUserInfo();
        actionBar.setTitle("  " + user.getUserName());
    }

    /**
     * Offline mode is true only for taskType 2, the notSubmitButton status.
     */
    @Override
    public boolean isOffLineTaskMode() {
        return taskType == 2;
    }

    /**
     * The menu item fields are filled by the superclass; after the listeners are attached, the
     * all-tasks click runs here, because its handler changes the visibility of those items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        searchMenuItem.setOnMenuItemClickListener(this);
        exitMenuItem.setOnMenuItemClickListener(this);
        editMenuItem.setOnMenuItemClickListener(this);
        deleteMenuItem.setOnMenuItemClickListener(this);
        projectMenuItem.setOnMenuItemClickListener(this);
        cancelMenuItem.setOnMenuItemClickListener(this);
        mapMenuItem.setOnMenuItemClickListener(this);
        this.allTasksButton.performClick();
        return true;
    }

    /**
     * Refreshes the user and restarts paging at page 1; while the map is shown it returns before
     * loadTasks, so the map is left as it is.
     */
    @Override
    protected void onResume() {
        super.onResume();
        currentUser = UserService.getInstance().getUserInfo();
        pageIndex = 0;
        hasMapData = false;
        if (mapPresenter.isShowMap()) {
            return;
        }
        loadTasks();
    }

    /**
     * setContentView must come first because initViews and bindListeners use the injected views,
     * and bindListeners needs the adapter that initViews creates.
     */
    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_lite_main);
        this.initActionBar();
        EventBus.getDefault().register(this);
        this.initViews();
        this.bindListeners();
    }

    /**
     * Requests the tab data for the current taskType; on success it builds the tabs and posts 11,
     * while errors go to a no-op, so no restore or reload follows a failed call.
     */
    private void loadTaskCategories() {
    	Map<String, Object> params = new HashMap<String, Object>();
        params.put("searchType", taskType);
        LiteService.getInstance().getTaskCategories(this, params).subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.doOnError(new Action1<Throwable>() {
	
				@Override
				public void call(Throwable throwable) {
					handleCategoriesError(throwable);
				}
	
			}).subscribe(new WcsSubscriber(this) {
				
			    @Override
			    public void success(JsonObject response) {
					setupTabs(response);
					uiHandler.sendEmptyMessage(11);
				}
			});
    }
    
    /**
     * Receives errors from loadTaskCategories and ignores them.
     */
    static void handleCategoriesError(Throwable e) {
		// do nothing
	}
    
    /**
     * Builds the category tab first and the location tab second; tabIndex advances only when a tab
     * is created, so with an empty "categories" array the location tab gets index 0.
     */
    private void setupTabs(JsonObject jsonObj) {
        if (jsonObj != null) {
            expandTabView.cleanAllTab();
            tabItems.clear();
            JsonArray locationyArr = JsonUtil.jsonElementToArray(jsonObj.get("locations"));
            JsonArray categoryArr = JsonUtil.jsonElementToArray(jsonObj.get("categories"));
            if (!tabsInitialized) {
            	int tabIndex = 0;
            	// An empty array creates no tab; with both arrays empty the tab bar is hidden.
            	if(categoryArr.size() > 0) {
            		ExpandTabItem categoryTabItem = createExpandTab(categoryArr, tabIndex, TAB_TYPE_CATEGORY);
            		if (categoryTabItem != null) {
            			this.tabItems.add(categoryTabItem);
            			tabIndex++;
            		}
            	}
            	if(locationyArr.size() > 0) {
            		ExpandTabItem categoryTabItem = createExpandTab(locationyArr, tabIndex, TAB_TYPE_LOCATION);
            		if (categoryTabItem != null) {
            			this.tabItems.add(categoryTabItem);
            			tabIndex++;
            		}
            	}
            	// Tabs are added and committed together, after both have been built.
            	this.expandTabView.addTabs(this.tabItems);
                this.expandTabView.commit();
                if (this.tabItems.size() > 0) {
                    this.expandTabView.setVisibility(View.VISIBLE);
                } else {
                    this.expandTabView.setVisibility(View.GONE);
                }
                this.tabsInitialized = true;
            }
        }
    }

    /**
     * Opens ProjectsActivity for item_project and asks for confirmation before logging out for
     * item_exit.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.item_project:
            ActivityUtility.switchTo(this, ProjectsActivity.class);
            break;
        case R.id.item_exit:
            showExitDialog();
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the map, then reloads the categories with tabsInitialized cleared; the list itself
     * reloads later, through handler messages 11 and 12.
     */
    private void switchToListMode() {
        mapPresenter.hiddenMap();
        hasMapData = false;
        mapMenuItem.setVisible(false);
        this.tabsInitialized = false;
        loadTaskCategories();
        // Types 0 and 1 both get the map icon back on the map menu item.
        if (taskType == 0) {
            mapMenuItem.setIcon(ResourceReader.readDrawable(this, R.drawable.ic_menu_map));
        } else if (taskType == 1) {
            mapMenuItem.setIcon(ResourceReader.readDrawable(this, R.drawable.ic_menu_map));
        }
    }

    /**
     * Resets both filters and the shared selection arrays, then reapplies what was saved for the
     * current taskType before posting the list reload.
     */
    private void restoreTabSelection() {
        locationFilter = "";
        shopFilter = "";
        this.getGroupSelectedArray().clear();
        this.getChildSelectedArray().clear();
        this.getCurGroupIndexArray().clear();
        // New instances are used so that later selections do not change the arrays already stored
        // in savedTypeSelections and savedTabNames under another task type.
        this.groupSelections = new SparseIntArray();
        this.tabNameSelections = new SparseArray();
        SparseIntArray userCurrentSelectPostion = (SparseIntArray) this.savedTypeSelections.get(this.taskType);
        SparseArray userCurrentSelectTabName = (SparseArray) this.savedTabNames.get(this.taskType);
        this.savedTabNames.get(this.taskType);
        // With nothing saved for this type, default names are restored, and only when exactly two
        // tabs exist.
        if (userCurrentSelectPostion == null) {
            for (int i = 0; i < 2 && this.tabItems.size() == 2; i++) {
                ((ExpandTabItem) this.tabItems.get(i)).getQuickAction().notifyDataSetChanged();
                if (i == 0) {
                    this.expandTabView.setTabName(0, this.defaultCategoryTabName);
                }
                if (i == 1) {
                    this.expandTabView.setTabName(1, this.defaultLocationTabName);
                }
            }
        } else { //作业类型的默认tab
            // Index 0 restores the first tab and locationFilter, and index 1 the second tab and
            // shopFilter; a missing or empty saved name falls back to the default tab name.
            for (int i = 0; i < 2; i++) { //初始化地点筛选和店铺筛选
                String strTabName = (String) userCurrentSelectTabName.get(i);
                if ((strTabName != null) && (strTabName.length() >= 1)) {
                    this.expandTabView.setTabName(i, strTabName);
                    if (i == 0) {
                        locationFilter = strTabName;
                    } else {
                        shopFilter = strTabName;
                    }
                } else {
                    if (i == 0) {
                        this.expandTabView.setTabName(0, this.defaultCategoryTabName);
                    } else {
                        this.expandTabView.setTabName(1, this.defaultLocationTabName);
                    }
                }
                // SparseIntArray.get returns 0 for a missing key, so a tab with no saved choice
                // points back to its first group.
                this.getGroupSelectedArray().put(i, userCurrentSelectPostion.get(i));
                if (this.tabItems.size() > i) {
                    ((ExpandTabItem) this.tabItems.get(i)).getQuickAction().notifyDataSetChanged();
                }
                // Only the first tab has a child list, so only it restores the child position
                // saved for this taskType.
                if (i == 0) {
                    int currentGroupIndex = this.getGroupSelectedArray().get(0);
                    this.getCurGroupIndexArray().put(0, currentGroupIndex);
                    this.getChildSelectedArray().put(i, this.savedChildSelections.get(taskType));
                    if (this.tabItems.size() > 0) {
                        ((ExpandTabItem) this.tabItems.get(i)).getQuickAction().childNotifyDataSetChanged();
                    }
                }
            }
        }
        // When the map is shown for this type, the list reload is skipped.
        if (((this.taskType == 0) && (this.categoryMapShown))
                || ((this.taskType == 1) && (locationMapShown))) {
            return;
        }
        this.uiHandler.sendEmptyMessage(12);
    }

    /**
     * On success it removes the stored user and the third-party account info, opens LoginActivity
     * and finishes; errors go to a no-op, so the user stays on this screen.
     */
    private void logout() {
    	Map<String, Object> params = new HashMap<String, Object>();
        Observable<Response> observable = UserService.getInstance().logoutV2(this, params);
        observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
			.doOnError(new Action1<Throwable>() {
	
				@Override
				public void call(Throwable throwable) {
					handleLogoutError(throwable);
				}
	
			}).subscribe(new WcsSubscriber(this) {
				
			    @Override
				public void success(JsonObject response) {
			    	UserService.getInstance().removeUser();
			    	ThirdPartLoginUtil.removeAccountInfo(LiteMainActivity.this);
			    	ActivityUtility.switchTo(LiteMainActivity.this, LoginActivity.class);
					LiteMainActivity.this.finish();
				}
			});
    }
    
    /**
     * Receives logout errors and ignores them.
     */
    static void handleLogoutError(Throwable e) {
	}

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_map:
            // Hiding the map clears that type's map flag before the button click, so the button's
            // "selected and map shown" guard lets the click run and reload the list.
            if (mapPresenter.isShowMap()) {
                mapPresenter.hiddenMap();
                editMenuItem.setVisible(true);
                mapMenuItem.setIcon(ResourceReader.readDrawable(this, R.drawable.ic_menu_map));
                if (this.taskType == 0) {
                    this.categoryMapShown = false;
                    this.allTasksButton.performClick();
                } else if (this.taskType == 1) {
                    this.locationMapShown = false;
                    this.doingTasksButton.performClick();
                }
            } else {
                // Showing the map hides editing, switches the icon to the list icon, and fetches
                // points only when the presenter reports they are needed.
                editMenuItem.setVisible(false);
                mapMenuItem.setIcon(ResourceReader.readDrawable(this, R.drawable.ic_menu_list));
                if (mapPresenter.isNeedGetMapPoints(taskType)) {
                    mapPresenter.initAllTaskPoints(taskType);
                }
                if (taskType == 0) {
                    this.categoryMapShown = true;
                } else if (taskType == 1) {
                    locationMapShown = true;
                }
            }
            break;
        case R.id.menu_item_search:
            // Fixed filter values go to SearchActivity; searchType is 2 while the map is shown and
            // 1 otherwise.
            Params params = new Params();
            params.put("tagId", -2);
            params.put("sorting", -1);
            params.put("projectId", -2);
            if (mapPresenter.isShowMap()) {
                params.put("searchType", 2);
            } else {
                params.put("searchType", 1);
            }
            params.put("from", 1);
            ActivityUtility.switchTo(this, SearchActivity.class, params);
            break;
        // The delete request goes through EventBus, so onEventMainThread(MenuCommandEvent) builds
        // the confirm dialog on the main thread.
        case R.id.menu_del:
            EventBus.getDefault().post(new MenuCommandEvent(101));
            break;
        // Leaves edit mode and unchecks every row before redrawing.
        case R.id.menu_cancle:
            toggleEditMode();
            clearCheckedItems();
            if (hasMapData) {
                mapMenuItem.setVisible(false);
            } else {
                mapMenuItem.setVisible(false);
            }
            taskAdapter.notifyDataSetChanged();
            break;
        case R.id.menu_edit:
            toggleEditMode();
            taskAdapter.notifyDataSetChanged();
            break;
        }
        return true;
    }

    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.getResources().getString(R.string.msg_apply_hint));
        builder.setMessage(this.getResources().getString(R.string.msg_exit));
        builder.setPositiveButton(this.getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        logout();
                    }
                });
        builder.setNegativeButton(this.getResources().getString(R.string.menu_cancle),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    /**
     * Routes the status buttons and the submit bar; each status branch sets taskType, leaves edit
     * mode with its checks cleared, and then either reopens the map or reloads the categories for
     * the list.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_tasks_all:
            this.searchMenuItem.setVisible(true);
            // A repeated click on the selected all-tasks button does nothing while its map is
            // shown; search is visible only on this status.
            if (this.allTasksButton.isSelected() && this.categoryMapShown) {
                break;
            }
            TabViewBoardUtils.setTabSelected(this, allTasksButton, this.tabLayout, this.tabLayout.getChildCount());
            taskType = 0;
            editMenuItem.setVisible(false);
            // Checks are cleared together with leaving edit mode, so no selection carries over to
            // another status.
            if (isEditMode()) {
                this.toggleEditMode();
                this.clearCheckedItems();
            }
            //list和map的交替
            if (this.categoryMapShown) {
                mapPresenter.showMap(taskType);
                if (mapPresenter.isNeedGetMapPoints(taskType)) {
                    mapPresenter.initAllTaskPoints(taskType);
                }
                mapMenuItem.setIcon(ResourceReader.readDrawable(this, R.drawable.ic_menu_list));
                mapMenuItem.setVisible(false);
                this.tabsInitialized = false;
                loadTaskCategories();
                break;
            }
            // List branch: type 0 cannot check rows (isCanCheck is false), so the submit bar, edit
            // and cancel items are hidden and the list margin is reset.
            mapPresenter.hiddenMap();
            this.switchToListMode();
            this.hideEmptyView();
            this.submitLayout.setVisibility(View.GONE);
            resetListBottomMargin();
            editMenuItem.setVisible(false);
            cancelMenuItem.setVisible(false);
            break;
        case R.id.btn_tasks_doing:
            this.searchMenuItem.setVisible(false);
            // Same guard as the all-tasks branch, for type 1 and its map flag.
            if (this.doingTasksButton.isSelected() && locationMapShown) {
                break;
            }
            TabViewBoardUtils.setTabSelected(this, this.doingTasksButton, this.tabLayout, this.tabLayout.getChildCount());
            editMenuItem.setVisible(true);
            if (isEditMode()) {
                toggleEditMode();
                clearCheckedItems();
            }
            taskType = 1;
            if (locationMapShown) {
                mapPresenter.showMap(taskType);
                mapMenuItem.setVisible(false);
                editMenuItem.setVisible(false);
                if (mapPresenter.isNeedGetMapPoints(taskType)) {
                    mapPresenter.initAllTaskPoints(taskType);
                }
                mapMenuItem.setIcon(ResourceReader.readDrawable(this, R.drawable.ic_menu_list));
                this.tabsInitialized = false;
                loadTaskCategories();
                break;
            }
            mapPresenter.hiddenMap();
            this.switchToListMode();
            break;
        case R.id.btn_tasks_not_submit:
            this.searchMenuItem.setVisible(false);
            editMenuItem.setVisible(true);
            // taskType is set before the selection test, so a repeated click keeps type 2 without
            // reloading.
            taskType = 2;
            if (!this.notSubmitButton.isSelected()) {
                this.switchToListMode();
                TabViewBoardUtils.setTabSelected(this,
                        this.notSubmitButton, this.tabLayout,
                        this.tabLayout.getChildCount());
                if (this.isEditMode()) {
                    this.toggleEditMode();
                    this.clearCheckedItems();
                }
            }
            break;
        case R.id.btn_tasks_check_pending:
            this.searchMenuItem.setVisible(false);
            taskType = 3;
            // Types 3 and 4 reload only when their button is not already selected.
            if (!this.checkPendingButton.isSelected()) {
                if (this.isEditMode()) {
                    this.toggleEditMode();
                    this.clearCheckedItems();
                }
                this.switchToListMode();
                TabViewBoardUtils.setTabSelected(this,
                        this.checkPendingButton, this.tabLayout,
                        this.tabLayout.getChildCount());
            }
            break;
        case R.id.btn_tasks_yitongguo:
            this.searchMenuItem.setVisible(false);
            taskType = 4;
            if (!this.approvedButton.isSelected()) {
                if (this.isEditMode()) {
                    this.toggleEditMode();
                    this.clearCheckedItems();
                }
                this.switchToListMode();
                TabViewBoardUtils.setTabSelected(this,
                        this.approvedButton, this.tabLayout,
                        this.tabLayout.getChildCount());
            }
            break;
        case R.id.layout_submit:
            mapMenuItem.setVisible(false);
            mapPresenter.hiddenMap();
            // The message depends on the submit label: all_submit or all_submit_some picks
            // all_submit_msg, all_cancel picks all_submit_msg1, and any other label leaves it
            // empty.
            String strButtonMsg = "";
            final String value = submitTextView.getText().toString();
            if ((!getResources().getString(R.string.all_submit).equals(value))
                    && (!getResources().getString(R.string.all_submit_some).equals(value))) {
                if (getResources().getString(R.string.all_cancel).equals(value)) {
                    strButtonMsg = getResources().getString(R.string.all_submit_msg1);
                }
            } else {
                strButtonMsg = getResources().getString(R.string.all_submit_msg);
            }
            String[] btnText = {
                    getResources().getString(R.string.ok),
                    getResources().getString(R.string.menu_cancle) };
            android.content.DialogInterface.OnClickListener listener2 = new android.content.DialogInterface.OnClickListener() {
                @Override
				public void onClick(DialogInterface di, int i) {
					LiteMainActivity.dismissDialog(di, i);
				}
            };
            android.content.DialogInterface.OnClickListener listener1;
            int size;
            // Edit mode chooses onSubmitDialogClick as the first button's handler; otherwise
            // onSubmitDialogClickAlt is used.
            if (isEditMode()) {
                size = checkedItems.size();
                long[] ids = new long[size];
                for (int i = 0; i < size; i++) {
                    final int key = this.checkedItems.keyAt(i);
                    if (this.checkedItems.get(key, false)) {
                        ids[i] = JsonUtil.jsonElementToLong(taskList.get(key).get("assignmentId"));
                    }
                }
                listener1 = new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int i) {
						LiteMainActivity.this.onSubmitDialogClick(value, di, i);
					}
                };
            } else {
                listener1 = new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int i) {
						LiteMainActivity.this.onSubmitDialogClickAlt(value, di, i);
					}
                };
            }
            AppDialog.show(this,
                    this.getResources().getString(R.string.msg_apply_hint),
                    strButtonMsg, btnText,
                    new android.content.DialogInterface.OnClickListener[] { listener1, listener2 });
            break;
        }
    }

    /**
     * Dismisses the dialog; used for the cancel button of the submit-bar dialog.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
    	dialog.dismiss();
    }
    
    /**
     * Select-all toggle: a label of all_submit or all_submit_some checks every row and changes the
     * label to all_cancel, while all_cancel unchecks them and changes it back to all_submit_some
     * in edit mode or all_submit otherwise.
     */
    final void onSubmitDialogClick(final String value, DialogInterface dialog, int which) {
        dialog.dismiss();
        if ((!this.getResources().getString(R.string.all_submit).equals(value))
                && (!this.getResources().getString(R.string.all_submit_some).equals(value))) {
            if (this.getResources().getString(R.string.all_cancel).equals(value)) {
                uncheckAllItems();
                if (this.isEditMode()) {
                    submitTextView.setText(this.getResources().getString(
                            R.string.all_submit_some));
                } else {
                    submitTextView.setText(this.getResources().getString(
                            R.string.all_submit));
                }
            }
        } else {
            checkAllItems();
            submitTextView.setText(this.getResources().getString(R.string.all_cancel));
        }
    }

    /**
     * Runs the same label-driven toggle as onSubmitDialogClick, but does not call dismiss on the
     * dialog.
     */
    private void onSubmitDialogClickAlt(String value, DialogInterface dialog, int which) {
        if ((!this.getResources().getString(R.string.all_submit).equals(value))
                && (!this.getResources().getString(R.string.all_submit_some).equals(value))) {
            if (this.getResources().getString(R.string.all_cancel).equals(value)) {
                uncheckAllItems();
                if (this.isEditMode()) {
                    submitTextView.setText(this.getResources().getString(
                            R.string.all_submit_some));
                } else {
                    submitTextView.setText(this.getResources().getString(
                            R.string.all_submit));
                }
            }
        } else {
            checkAllItems();
            submitTextView.setText(this.getResources().getString(R.string.all_cancel));
        }
    }

    /**
     * Restarts paging at page 1 and shows the progress view before loading.
     */
    private void reloadTasks() {
        // Types other than 0 clear the list and bind a new adapter, while type 0 keeps its old
        // rows until page 1 arrives and replaces them.
        if (taskType != 0) {
            pageIndex = 0;
            this.dataListView.setVisibility(View.VISIBLE);
            this.showProgressView(this.dataLayout);
            taskList.clear();
            taskAdapter = new EasyAdapter<JsonObject>(this,
                    StatusTaskListViewHolder.class, taskList);
            this.dataListView.setAdapter(taskAdapter);
        } else {
            pageIndex = 0;
            this.dataListView.setVisibility(View.VISIBLE);
            this.showProgressView(this.dataLayout);
        }
        this.loadTasks();
    }



    /**
     * Edit mode is read from the mode field inherited through BaseEditActivity.
     */
    @Override
    public boolean isEditMode() {
        return mode.equals(BaseEditActivity.Mode.Edit);
    }

    /**
     * Creates the list, the adapter and the progress dialog before bindListeners attaches the
     * adapter; the tab bar stays hidden until setupTabs finds items.
     */
    private void initViews() {
    	this.tabItems = new ArrayList<ExpandTabItem>();
        this.expandTabView.setVisibility(View.GONE);
        this.taskList = new ArrayList<JsonObject>();
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setCancelable(false);
        this.extraParams = new JsonObject();
        this.taskAdapter = new EasyAdapter<JsonObject>(this,
                StatusTaskListViewHolder.class, this.taskList);
        this.allTasksButton.performClick();
        this.mapPresenter = new LiteToWorkingMapviewPresenter(this);
    }

    /**
     * Unregisters from EventBus so events are no longer delivered to the destroyed activity, and
     * dismisses a dialog that is still showing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.clearCheckedItems();
        EventBus.getDefault().unregister(this);
        this.checkedItems = null;
        if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    private void bindListeners() {
        this.allTasksButton.setOnClickListener(this);
        this.doingTasksButton.setOnClickListener(this);
        this.checkPendingButton.setOnClickListener(this);
        this.notSubmitButton.setOnClickListener(this);
        this.rejectedButton.setOnClickListener(this);
        this.approvedButton.setOnClickListener(this);
        this.submitLayout.setOnClickListener(this);
        this.dataListView.setAdapter(this.taskAdapter);
        this.dataListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Pull-down restarts at page 1, and loadTasks replaces the rows when that
                        // page arrives.
                        pageIndex = 0;
                        loadTasks();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        refreshView.getLoadingLayoutProxy(false, true)
                                .setPullLabel(
                                        ResourceReader.readString(
                                                LiteMainActivity.this,
                                                R.string.pull_to_refresh_pullup_label));
                        // With totalCount 20, pageIndex 2 gives 16, which is below 20, so page 3
                        // loads; pageIndex 3 gives 24, so the "no more data" toast shows and the
                        // refresh ends.
                        if ((pageIndex * 8) < totalCount) {
                            loadTasks();
                        } else {
                            SuperToastUtil.showToast(LiteMainActivity.this,
                                    R.string.no_more_data);
                            refreshView.onRefreshComplete();
                        }
                    }
                });
    }

    /**
     * 加载任务列表数据
     */
    private void loadTasks() {
        // While the map is shown only the map is refreshed, and pageIndex is not touched.
        if (mapPresenter.isShowMap()) {
            mapPresenter.refreshMap();
        } else {
        	Map<String, Object> params = new HashMap<String, Object>();
            params.put("searchType", taskType);
            // Pre-increment: after a reset to 0 the request asks for page 1, with 8 rows per page.
            params.put("page", ++pageIndex);
            hasMapData = false;
            params.put("count", 8);
            // 这里需要添加经度和维度恶作用
            double[] gpsinfo = LocationService.getInstance().getLocation();
            if (gpsinfo != null) {
                params.put("longitude", gpsinfo[0]);
                params.put("latitude", gpsinfo[1]);
            }
            if (this.locationFilter.length() > 0) {
                params.put("locName", this.locationFilter);
            }
            if (this.shopFilter.length() > 0) {
                params.put("shopName", this.shopFilter);
            }
            
            Observable<Response> observable = LiteService.getInstance().getTasksByType(this, params, taskType);
            // The request is subscribed on the io scheduler, and results and doOnError run on the
            // main thread, so the callbacks can update views.
            observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
    			.doOnError(new Action1<Throwable>() {
    	
    				@Override
    				public void call(Throwable throwable) {
    					handleTasksError(throwable);
    					// Undoes the pre-increment so the same page is requested again next time.
    					pageIndex--;
    					dataListView.onRefreshComplete();
    					hideProgressView(dataLayout);
    				}
    	
    			}).subscribe(new WcsSubscriber(this) {
    				
    			    @Override
    			    public void success(JsonObject jsonObj) {
    			    	if (jsonObj != null) {
                            // Page 1 replaces the old rows and later pages append to them.
                            if (pageIndex == 1) {
                                taskList.clear();
                            }
                            totalCount = JsonUtil.jsonElementToInteger(jsonObj.get("totalNum"));
                            returnMessage = JsonUtil.jsonElementToString(jsonObj.get("returnMsg"));
                            JsonArray taskJsonArray = jsonObj.getAsJsonArray("tasks");
                            if (taskJsonArray != null) {
                                int taskArraySize = taskJsonArray.size();
                                for (int i = 0; i < taskArraySize; i++) {
                                    JsonObject jsonObject = taskJsonArray.get(i).getAsJsonObject();
                                    // Only types 0 and 1 mark map data, based on a task's
                                    // "locationFlag" being 1.
                                    if (JsonUtil.jsonElementToInteger(jsonObject.get("locationFlag")) == 1) {
                                        if ((taskType == 0) || (taskType == 1)) {
                                            hasMapData = true;
                                        }
                                    }
                                    taskList.add(jsonObject);
                                }
                                if (taskList.size() < 1) {
                                    hasMapData = false;
                                }
                                if (hasMapData) {
                                    if (mapMenuItem != null) {
                                        mapMenuItem.setVisible(false);
                                    }
                                } else {
                                    if (mapMenuItem != null) {
                                        mapMenuItem.setVisible(false);
                                    }
                                }
                                if ((taskType == 0) || (taskType == 1)) {
                                    if (hasMapData) {
                                        if (mapMenuItem != null) {
                                            mapMenuItem.setVisible(false);
                                        }
                                    } else {
                                        if (mapMenuItem != null) {
                                            mapMenuItem.setVisible(false);
                                        }
                                    }
                                } else {
                                    if (mapMenuItem != null) {
                                        mapMenuItem.setVisible(false);
                                    }
                                }
                            } else {
                                if (mapMenuItem != null) {
                                    mapMenuItem.setVisible(false);
                                }
                            }
                            taskAdapter.notifyDataSetChanged();
                        }
                        // Type 2 with rows shows the submit bar, and a 55dp bottom margin,
                        // converted to pixels, keeps the last rows above it.
                        if ((taskType == 2) && (taskList.size() > 0)) {
                            submitLayout.setVisibility(View.VISIBLE);
                            setListBottomMargin(DensityUtils.dipTopx(LiteMainActivity.this, 55.0F));
                        } else {
                            submitLayout.setVisibility(View.GONE);
                            resetListBottomMargin();
                        }
                        // Edit is offered for types 1 and 2 unless the location map is shown.
                        if (((taskType == 1) || (taskType == 2)) && (!locationMapShown)) {
                            editMenuItem.setVisible(true);
                        } else {
                            editMenuItem.setVisible(false);
                        }
                        dataListView.onRefreshComplete();
                        hideProgressView(dataLayout);
                        setEmptyViewVisible(dataLayout, taskList, returnMessage);
                        // Type 2 also calls refreshButtonStatus after the list changes.
                        if (taskType == 2) {
                            refreshButtonStatus();
                        }
    			    }
    			});
        }
    }
    
    static void handleTasksError(Throwable e) {
		// do nothing
	}

    /**
     * EventBus calls this on the main thread; command 100 toggles edit mode, and 101 asks to
     * abandon the checked rows.
     */
    public void onEventMainThread(MenuCommandEvent commandEvent) {
        switch (commandEvent.getCommand()) {
        case 100:
            this.toggleEditMode();
            this.taskAdapter.notifyDataSetChanged();
            break;
        case 101:

            final ArrayList<JsonObject> temp = new ArrayList<JsonObject>();
            final ArrayList<Long> assignmentIdList = new ArrayList<Long>();
            final StringBuilder sb = new StringBuilder();
            sb.append("[");
            // Builds the id list text in the same way as handler message 100; the ids of type 2
            // rows are also collected as numbers.
            int size = checkedItems.size();
            for (int i = 0; i < size; i++) {
                int key = checkedItems.keyAt(i);
                if (checkedItems.get(key, false)) {
                    temp.add(taskList.get(key));
                    sb.append(JsonUtil.jsonElementToLong(taskList.get(key).get("assignmentId")));
                    if (taskType == 2) {
                        assignmentIdList.add(Long.valueOf(JsonUtil.jsonElementToLong(taskList.get(key).get("assignmentId"))));
                    }
                    sb.append(",");
                }
            }
            sb.replace(sb.length() - 1, sb.length(), "]");
            // With nothing checked, the loop leaves temp empty, so a toast shows and no dialog
            // opens.
            if (temp.size() == 0) {
            	SuperToastUtil.showToast(
                        this,
                        this.getResources()
                                .getString(R.string.not_selected));
                this.isDeleting = false;
            } else {
                String[] btnText = {
                        getResources().getString(R.string.ok),
                        getResources().getString(R.string.menu_cancle) };
                // Confirming shows the progress dialog and then sends the built id text together
                // with the rows to remove locally.
                android.content.DialogInterface.OnClickListener listener1 = new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					    dialog.dismiss();
					    if (!progressDialog.isShowing()) {
					        progressDialog.show();
					    }
					    abandonAssignments(sb.toString(), temp, assignmentIdList);
					}
                };
                android.content.DialogInterface.OnClickListener listener2 = new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					    dialog.dismiss();
					}
                };
                android.content.DialogInterface.OnClickListener[] listener = {
                        listener1,
                        listener2 };
                AppDialog.show(this,
                        this.getResources().getString(R.string.msg_apply_hint),
                        this.getResources().getString(R.string.msg_apply_giveup),
                        btnText, listener);
            }
            break;
        }
    }

    /**
     * Sends the bracketed id list to the task service; the reply and errors are handled on the
     * main thread.
     */
    private void abandonAssignments(String assignmentList, final ArrayList<JsonObject> toDelList, final ArrayList<Long> offlineAnswerAssignmentIds) {
    	Observable<Response> observable = mTaskService.abandonAssignmentV2(this, assignmentList);
    	observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
			.doOnError(new Action1<Throwable>() {
	
				@Override
				public void call(Throwable throwable) {
					handleDeleteError(throwable);
				}
	
			}).subscribe(new WcsSubscriber(this) {
				
			    @Override
			    public void success(JsonObject jsonObj) {
			    	if (StringUtils.isNotEmpty(jsonObj.toString())) { //delete successfully
						// The abandoned rows are removed from the list and every check is cleared
						// before the redraw.
						taskList.removeAll(toDelList);
			            clearCheckedItems();
			            // Types 1 and 2 also reload from page 1, while other types keep the
			            // locally trimmed list.
			            if (taskType == 1) {
			                reloadTasks();
			            } else if (taskType == 2) {
			                reloadTasks();
			            }
			            setEmptyViewVisible(dataLayout, taskList,
			                    returnMessage);
			            taskAdapter.notifyDataSetChanged();
			            // Leaves the edit mode the rows were checked in, and then hides the
			            // progress dialog.
			            toggleEditMode();
			            isDeleting = false;
			            if (progressDialog.isShowing()) {
			                progressDialog.dismiss();
			            }
			        }
				}
			});
    }
    
    /**
     * Delete failure: hides the progress dialog if it is shown and reports the failure with a
     * toast.
     */
    final void handleDeleteError(Throwable e) {
		if (progressDialog.isShowing()) {
		    progressDialog.dismiss();
		}
		SuperToastUtil.showToast(this, this.getResources().getString(
		        R.string.msg_toast_del));
	}

    /**
     * When a refresh is requested and the map is shown, only the menu is adjusted; types 3 and 4
     * are left alone, and the other types reset paging and the list and then re-click their status
     * button.
     */
    public void onEventMainThread(AssignmentRefreshEvent event) {
        if (event.needRefresh) {
            if (mapPresenter.isShowMap()) {
                editMenuItem.setVisible(false);
                mapMenuItem.setIcon(ResourceReader.readDrawable(this, R.drawable.ic_menu_list));
            } else {
                if ((this.taskType == 4) || (this.taskType == 3)) {
                } else {
                    editMenuItem.setVisible(true);
                    mapPresenter.hiddenMap();
                    if (this.taskType == 0) {
                        this.categoryMapShown = false;
                    } else if (this.taskType == 1) {
                        locationMapShown = false;
                    }
                    mapMenuItem.setVisible(false);
                    pageIndex = 0;
                    totalCount = 0;
                    taskList.clear();
                    // Every button is deselected so that the click in selectTabByType gets past
                    // the "already selected" guards in onClick and reloads.
                    allTasksButton.setSelected(false);
                    checkPendingButton.setSelected(false);
                    doingTasksButton.setSelected(false);
                    notSubmitButton.setSelected(false);
                    rejectedButton.setSelected(false);
                    approvedButton.setSelected(false);
                    selectTabByType();
                }
            }
        }
    }

    /**
     * Clicks the button for taskType 0 to 3, with type 3 clicking rejectedButton; search stays
     * visible only for type 0.
     */
    private void selectTabByType() {
        mapMenuItem.setVisible(false);
        switch (this.taskType) {
        case 0:
            this.searchMenuItem.setVisible(true);
            this.allTasksButton.performClick();
            break;
        case 1:
            this.searchMenuItem.setVisible(false);
            this.doingTasksButton.performClick();
            break;
        case 2:
            this.searchMenuItem.setVisible(false);
            this.notSubmitButton.performClick();
            break;
        case 3:
            this.searchMenuItem.setVisible(false);
            this.rejectedButton.performClick();
        }
    }

    /**
     * Builds one drop-down tab from a JSON array: every element becomes a group carrying a
     * "position" property, and only tab index 0 gets a secondary list of children taken from
     * "subLocations".
     */
    private ExpandTabItem createExpandTab(final JsonArray jsonArray,
        final int tabIndex, final int tabType) {

        final ExpandTabItem expandTabItem = new ExpandTabItem(this);
        expandTabItem.setTabIndex(tabIndex);

        final QuickAction quickAction = new QuickAction(this, this.expandTabView);
        if (tabIndex == 0) {
            quickAction.setSecondaryMenu(true);
        } else {
            quickAction.setSecondaryMenu(false);
        }
        final ArrayList<JsonObject> groupItemList = new ArrayList<JsonObject>();
        final SparseArray<ArrayList<JsonObject>> arrArrays = new SparseArray<ArrayList<JsonObject>>();
        int size = jsonArray.size();
        for (int i = 0; i < size; i++) {
            String tabName = jsonArray.get(i).getAsJsonObject().get("name").getAsString();
            // The first element's name becomes the tab name and the default name for its index.
            if (i == 0) {
                expandTabItem.setTabName(tabName);
                if (tabIndex == 0) {
                    this.defaultCategoryTabName = tabName;
                } else if (tabIndex == 1) {
                    this.defaultLocationTabName = tabName;
                }
            }
            JsonObject obj = jsonArray.get(i).getAsJsonObject();
            obj.addProperty("position", Integer.valueOf(i));
            groupItemList.add(obj);
            /**************** add child item *****************/
            if (obj.get("subLocations") != null) {
                ArrayList<JsonObject> subItems = new ArrayList<JsonObject>();
                JsonArray subCategoryArr = JsonUtil.jsonElementToArray(obj.get("subLocations"));
                arrArrays.put(i, subItems);
                final int subSize = subCategoryArr.size();
                for (int j = 0; j < subSize; j++) {
                    JsonObject subObj = subCategoryArr.get(j).getAsJsonObject();
                    subItems.add(subObj);
                }
            } else {
                arrArrays.put(i, new ArrayList<JsonObject>());
            }
            /**
             * 当将界面重新跳回时，设置为已经选择过的值 groupSelections 为用户选择过的grou条目的索引 包括category以及
             * location两组数据 tabNameSelections 包括category和
             * location选择条目的名称
             */
            SparseIntArray selectIntArray = (SparseIntArray) this.savedTypeSelections
                    .get(taskType);
            if (selectIntArray != null) {
                if ((i == selectIntArray.get(tabIndex)) && (tabIndex == 0)) { //当需要对界面进行重新设置之后的值
                    expandTabItem.setTabName(tabName);
                    quickAction.addChildern(arrArrays.get(i));
                    if (arrArrays.get(i).size() > 0) {
                        getChildSelectedArray().put(0, savedChildSelections.get(taskType));
                        quickAction.childNotifyDataSetChanged();
                    }
                } else if (tabIndex == 0) {
                    expandTabItem.setTabName(defaultCategoryTabName);
                } else {
                    expandTabItem.setTabName(defaultLocationTabName);
                }
            } else if (tabIndex == 0) {
                expandTabItem.setTabName(defaultCategoryTabName);
            } else {
                expandTabItem.setTabName(defaultLocationTabName);
            }
            quickAction.notifyDataSetChanged();
        }

        // Groups are added after the loop, and the children map is given only to the first tab.
        quickAction.addGroups(groupItemList); //将然后初始化一组值
        if (tabIndex == 0) {
            quickAction.setChildrenSparseArr(arrArrays);
        }
        // Group clicks go to onGroupItemSelected with this tab's array, index and type.
        quickAction.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                onGroupItemSelected(jsonArray, tabIndex, quickAction, arrArrays, tabType, parent, view, position, id);
            }
        });
        if (tabIndex == 0) {
            quickAction.setOnChildItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    //parent为ListView view为当前点击选择的项目，position为当前选择项目的索引
                    //从quickAction中获取当前选择项目的名称
                    EventBus.getDefault()
                            .post(new RefreshExpandEvent(true));
                    // The child position is saved under the current taskType so that
                    // restoreTabSelection can restore it.
                    savedChildSelections.put(taskType, position);
                    
                    // The group is read from the shared selected-group array for this tab, which
                    // onGroupItemSelected filled before the children were shown.
                    final int currentGroupIndex = getGroupSelectedArray().get(expandTabItem.getTabIndex());
                    getCurGroupIndexArray().put(expandTabItem.getTabIndex(),
                            currentGroupIndex);
                    getChildSelectedArray().put(
                            expandTabItem.getTabIndex(),
                            position);
                    if (jsonArray.get(currentGroupIndex) != null) {
                        JsonArray subArr = JsonUtil.jsonElementToArray(jsonArray
                                .get(currentGroupIndex).getAsJsonObject()
                                .get("subLocations"));
                        if (subArr.size() > 0) {
                            // Child 0 uses the group's own name as the filter; any other child
                            // uses its own name. For a group "A" with children "A", "A1", picking
                            // 1 sets locationFilter to "A1".
                            if (position == 0) {
                                String strCurTabName = JsonUtil
                                        .jsonElementToString(jsonArray
                                                .get(currentGroupIndex)
                                                .getAsJsonObject()
                                                .get("name"));
                                expandTabView.setTabName(tabIndex, strCurTabName);
                                tabNameSelections.put(0, strCurTabName);
                                locationFilter = strCurTabName;
                            } else {
                                String strCurTabName = JsonUtil
                                        .jsonElementToString(subArr
                                                .get(position)
                                                .getAsJsonObject()
                                                .get("name"));
                                expandTabView.setTabName(tabIndex, strCurTabName);
                                tabNameSelections.put(0, strCurTabName);
                                locationFilter = strCurTabName;
                            }
                            savedTabNames.put(taskType, tabNameSelections);
                        }
                    }
                    quickAction.childNotifyDataSetChanged();
                    quickAction.dismiss();
                    // Every child choice restarts paging at page 1 and reloads the list.
                    pageIndex = 0;
                    showProgressView(dataLayout);
                    loadTasks();
                }
            });
        }
        // Highlights the group currently recorded for this tab index, which is 0 when none is
        // recorded.
        quickAction.setSelection(this.getGroupSelectedArray().get(
                tabIndex));
        expandTabItem.setQuickAction(quickAction);
        return expandTabItem;
    }

	/**
	 * Handles a group click: it records the choice for this tab, merges the choices already saved
	 * for the current taskType, stores both, and then either shows the first tab's children or
	 * applies the filter and reloads.
	 */
	final void onGroupItemSelected(JsonArray jsonArray, int tabIndex, QuickAction quickAction,
			SparseArray arrArrays, int tabType, AdapterView parent, View view, int position,
			long id) {
		//parent为ListView view为当前点击选择的项目，position为当前选择项目的索引
		//从quickAction中获取当前选择项目的名称
		EventBus.getDefault().post(new RefreshExpandEvent(true));
		String strTabName = JsonUtil.jsonElementToString(jsonArray.get(
		        position).getAsJsonObject().get("name"));
		if (tabIndex != 0) {
		    expandTabView.setTabName(tabIndex, strTabName);
		}
		this.getGroupSelectedArray().put(tabIndex,
		        position);
		SparseIntArray oldIntArray = (SparseIntArray) this.savedTypeSelections
		        .get(taskType);
		// Saved positions of 0 and null names are not copied, because SparseIntArray.get also
		// returns 0 for a missing key.
		if ((oldIntArray != null) && (oldIntArray.size() > 0)) {
		    if (oldIntArray.get(0) != 0) {
		        this.groupSelections.put(0, oldIntArray.get(0));
		    }
		    if (oldIntArray.get(1) != 0) {
		        this.groupSelections.put(1, oldIntArray.get(1));
		    }
		}
		SparseArray oldStringArray = (SparseArray) this.savedTabNames
		        .get(taskType);
		if ((oldStringArray != null) && (oldStringArray.size() > 0)) {
		    if (oldStringArray.get(0) != null) {
		        this.tabNameSelections.put(0, oldStringArray.get(0));
		    }
		    if (oldStringArray.get(1) != null) {
		        this.tabNameSelections.put(1, oldStringArray.get(1));
		    }
		}
		this.groupSelections.put(tabIndex, position);
		this.tabNameSelections.put(tabIndex, strTabName);
		// The same working arrays are stored under the current taskType, so later edits made
		// before the next restore change that type's saved state too.
		this.savedTabNames.put(taskType, this.tabNameSelections);
		this.savedTypeSelections.put(taskType, this.groupSelections);
		// The first tab shows the group's children; a group without children sets locationFilter
		// at once, closes the menu and clears the child selection.
		if (tabIndex == 0) {
		    quickAction.addChildern((ArrayList) arrArrays
		            .get(position));
		    if (((ArrayList) arrArrays.get(position)).size() == 0) {
		        expandTabView.setTabName(tabIndex, strTabName);
		        this.locationFilter = strTabName;
		        quickAction.dismiss();
		        pageIndex = 0;
		        this.getChildSelectedArray().clear();
		        this.showProgressView(this.dataLayout);
		    }
		    quickAction.notifyDataSetChanged();
		    loadTasks();
		} else {
		    quickAction.groupNotifyDataSetChanged();
		    quickAction.dismiss();
		    if (tabType == 1) {
		        this.locationFilter = JsonUtil.jsonElementToString(jsonArray.get(position)
		                .getAsJsonObject().get("name"));
		    } else {
		        this.shopFilter = JsonUtil.jsonElementToString(jsonArray.get(position).getAsJsonObject().get("name"));
		    }
		    pageIndex = 0;
		    showProgressView(dataLayout);
		    loadTasks();
		}
	}

    /**
     * Rows can be checked only for types 1 and 2.
     */
    @Override
    public boolean isCanCheck() {
        switch (taskType) {
        case 1:
            return true;
        case 2:
            return true;
        }
        return false;
    }

    /**
     * Returns -1 when the tab view has no current tab.
     */
    @Override
    public int getCurrentTab() {
        return this.expandTabView.getCurrentTab()!=null?this.expandTabView.getCurrentTab().getTabIndex():-1;
    }

    /**
     * The getters that follow hand the presenter the views it drives for the list, the submit bar,
     * the map and its paging controls.
     */
    @Override
    public View getPullToRefresh() {
        return this.dataListView;
    }

    @Override
    public TextView getSubmitTextView() {
        return submitTextView;
    }

    @Override
    public View getSubmitLayout() {
        return this.submitLayout;
    }

    /**
     * Gives the presenter the current status, the same value as taskType.
     */
    @Override
    public int getType() {
        return taskType;
    }

    /**
     * The map view that the presenter shows, hides and fills with points.
     */
    @Override
    public MapView getMapView() {
        return this.mapView;
    }

    @Override
    public View getLayoutData() {
        return this.dataLayout;
    }

    @Override
    public View getLayoutMap() {
        return this.mapLayout;
    }

    @Override
    public View getMyLocationView() {
        return this.myLocationButton;
    }

    @Override
    public View getMyRefreshMapView() {
        return this.refreshMapButton;
    }

    @Override
    public View getPrePage() {
        return this.prePageButton;
    }

    @Override
    public TextView getCurrentPage() {
        return this.currentPageText;
    }

    @Override
    public View getNextPage() {
        return this.nextPageButton;
    }

}

/*
 * Shows keyword search results for tasks in a paged list, with an optional category and sorting
 * filter bar and a QR scan shortcut. onCreateHandledException reads the launch extras, puts an
 * EditText into the action bar and binds taskList to the adapter. onResume then either runs a
 * first-page search or, after an activity result, appends the tasks parsed from the
 * scanQrCodeRequestResult extra. searchTask is the single request path: it builds the conditions,
 * increments curPage, and its subscriber clears taskList on page 1 before appending. The filter
 * tabs, the editor action, the pull-up listener and the scan result all feed it through the shared
 * fields curPage, tagId, fromTagId, searchTagId and sortType. A searchType other than -1 switches
 * to the assigned-tasks endpoint and skips the filter bar.
 */
package com.brarara.wcs.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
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
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStickyScrollView;
import com.handmark.pulltorefresh.library.StickyScrollView;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.common.Params;
import com.brarara.service.entity.City;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.TagService;
import com.brarara.service.service.TaskService;
import com.brarara.service.sqlite.SearchAssignHistoryTable;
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
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.menu.QuickAction;
import com.brarara.wcs.ui.qr.WcsQrCodeScanningActivity;
import com.brarara.wcs.ui.widget.NonScrollableListView;
import com.brarara.wcs.util.system.ActivityUtility;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import uk.co.ribot.easyadapter.EasyAdapter;

/**
 * Implements SetScanOverListener so another component can register a callback. onActivityResult
 * invokes that callback after a correct scan returned with request code 7.
 */
public class SearchResultActivity extends BaseFilterActivity implements SetScanOverListener {
    @BindView(R.id.lsv_tasks)
    public NonScrollableListView     lsvTasks;            // 任务列表
    /**
     * May stay null; onActivityResult checks it before calling scanOver.
     */
    private   ScanOverListener       scanOverListener;
    /**
     * Tag passed in through the "tagId" extra. Searches fall back to it whenever no sub-category
     * has been picked, i.e. while tagId is -1. buildCategoryTab also preselects the top-level
     * category whose id equals it.
     */
    private   long                   fromTagId          = -1;
    /**
     * Replaced in onCreateHandledException by the "projectId" extra, which defaults to 0.
     * searchTask sends it in general searches whenever it differs from -1.
     */
    private   long                   projectId          = -1;
    /**
     * Keyword behind every search request. It is set from the "keyword" extra, by preSearch, or by
     * a scan result with request code 9.
     */
    private   String                 searchKeywords;
    /**
     * Backing list of taskAdapter, changed in place so notifyDataSetChanged picks up each change.
     * It is cleared only when a page-1 response arrives.
     */
    private   ArrayList<JsonObject>  taskList;
    /**
     * Server-reported total. onPullUpToRefresh compares it with curPage * 8 to decide whether
     * another page exists.
     */
    private   int                    totalNum;
    /**
     * Passed to setEmptyViewVisible together with taskList after each load.
     */
    private   String                 returnMsg;
    private   EasyAdapter<JsonObject> taskAdapter;
    /**
     * -1 means no "sorting" key is sent. Set from the "sorting" extra or a sorting tab click;
     * preSearch resets it to -1.
     */
    private   int                    sortType           = -1;
    /**
     * Id of the sub-category picked in the category tab; -1 means none. The sorting tab, pull-up
     * and preSearch then use fromTagId instead.
     */
    private   long                   tagId              = -1;
    /**
     * Tag used by the most recent search through the tabs, preSearch or pull-up. onResume repeats
     * its search with this value.
     */
    private   long                   searchTagId        = -1;
    /**
     * Set by onActivityResult so the following onResume takes the requestResult branch instead of
     * re-running the search. onResume and the scan menu item reset it to false.
     */
    private   boolean                isOnActivtityResultExecute = false;
    /**
     * JSON text from the "scanQrCodeRequestResult" extra. onResume parses it only after an
     * activity result.
     */
    private   String                 requestResult;
    @BindView(R.id.stickyLsv)
    public PullToRefreshStickyScrollView stickyLsv;             // 下拉刷新布局
    @BindView(R.id.expandTabView)
    public ExpandTabView                 expandTabView;          // 分类、排序
    @BindView(R.id.layout_data)
    public FrameLayout                   layoutData;             // 数据区域
    /**
     * Last page number requested. Callers set it to 0 before a fresh search; searchTask increments
     * it before sending, so a fresh search asks for page 1.
     */
    private   int                        curPage;            // 当前页
    /**
     * Reused list of filter tabs, cleared on every successful category/sorting response before it
     * is rebuilt.
     */
    private ArrayList<ExpandTabItem> tabs;                // 筛选菜单
    private MenuItem mapItem;
    @BindDrawable(R.drawable.ic_search_normal)
    public Drawable drawableLeft;
    @BindDrawable(R.drawable.icon_clear)
    public Drawable drawableClear;
    /**
     * Search field taken from editView, which onCreateHandledException installs as the action
     * bar's custom view.
     */
    private EditText edtInput;
    private View     editView;
    private View     parentView;
    /**
     * From the "searchType" extra. -1 selects the general keyword search with filters; any other
     * value is sent as-is to the assigned-tasks endpoint.
     */
    private int      searchType = -1;
    /**
     * 搜索输入框光标变化监听
     */
    private TextWatcher watcher  = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @SuppressLint("NewApi")
        @Override
        public void afterTextChanged(Editable s) {
            // The clear icon appears only when there is text and the cursor is visible; otherwise
            // only the left search icon is set.
            if (!TextUtils.isEmpty(s) && edtInput.isCursorVisible()) {
                edtInput.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null,
                        drawableClear, null);
            } else {
                edtInput.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null,
                        null, null);
            }
        }
    };
    /**
     * 输入框清除图标监听
     */
    private View.OnTouchListener clear_OnTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Finishes on the press itself. The 0, 0 transition on the next line removes
                    // the exit animation.
                    finish();
                    overridePendingTransition(0, 0);
                    break;

                case MotionEvent.ACTION_UP:
                    // The touch counts as a hit on the clear icon when it lies within 38 px of the
                    // right edge. For example, with a width of 600 any x above 562 matches.
                    if ((int) event.getX() > v.getWidth() - 38) {
                        if (!TextUtils.isEmpty(edtInput.getText())) {
                            edtInput.setText("");
                            // The release is forwarded while the input type is TYPE_NULL, a common
                            // way to let the field handle the touch without opening the soft
                            // keyboard. The original type is restored afterwards.
                            int inputType = edtInput.getInputType();
                            edtInput.setInputType(InputType.TYPE_NULL);
                            edtInput.onTouchEvent(event);
                            edtInput.setInputType(inputType);
                            return true;
                        }
                    }
            }
            // Returning false lets the EditText handle every other touch normally.
            return false;
        }

    };

    /**
     * 获取查询任务的分类和排序选项
     */
    private void getCategoryAndSorting() {
        // The selected city's id is read without a null check, so a city must already be selected.
        City selectedCity = LocationService.getInstance().getSelectedCity();
        Map<String, Object> conditions = new HashMap<String, Object>();
        conditions.put("cityId", selectedCity.getCityId());
        conditions.put("searchType", 5);
        conditions.put("keyword", searchKeywords);
        TagService.getInstance().getCategoryAndSortingV2(conditions)
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribeOn(Schedulers.io())
                  .doOnError(throwable -> {
                  })
                  .subscribe(new WcsSubscriber(this) {
                      @Override
                      public void success(JsonObject o) {
                          // Tabs are rebuilt only when the response renders to a non-empty string.
                          // The bar stays hidden, as set in onCreateHandledException, until this
                          // succeeds.
                          if (StringUtils.isNotEmpty(o
                                  .toString())) {
                              expandTabView.setVisibility(View.VISIBLE);
                              // Both the local list and the view's tabs are cleared so a repeated
                              // load does not duplicate tabs.
                              tabs.clear();
                              expandTabView.cleanAllTab();
                              JsonArray categories = JsonUtil
                                      .jsonElementToArray(o.get("categories"));
                              JsonArray sortings = JsonUtil
                                      .jsonElementToArray(o.get("sortings"));
                              int currentTabIndex = 0;
                              // 添加分类窗口
                              if (categories != null) {
                                  ExpandTabItem categoryTab = buildCategoryTab(categories, currentTabIndex);
                                  if (categoryTab != null) {
                                      tabs.add(categoryTab);
                                      currentTabIndex++;
                                  }
                              }
                              // 添加排序窗口
                              if (sortings != null) {
                                  ExpandTabItem sortingTab = buildSortingTab(sortings,
                                          currentTabIndex);
                                  if (sortingTab != null) {
                                      tabs.add(sortingTab);
                                      currentTabIndex++;
                                  }
                              }
                              expandTabView.addTabs(tabs);
                              expandTabView.commit();
                          }
                      }

                      /**
                       * 对应分类二级菜单
                       */
                      private ExpandTabItem buildCategoryTab(JsonArray categories,
                                                             int currentTabIndex) {
                          final ExpandTabItem tabItem = new ExpandTabItem(
                                  SearchResultActivity.this);
                          tabItem.setTabIndex(currentTabIndex);
                          final QuickAction quickAction = new QuickAction(
                                  SearchResultActivity.this, expandTabView);
                          quickAction.setAnimStyle(R.style.PopupWindowAnimation);
                          quickAction.setSecondaryMenu(true);
                          int categoryCount = categories.size();
                          // Keyed by group position. Every group gets an entry, an empty list when
                          // it has no "subCategories", so the lookup on group click always finds a
                          // list for a valid position.
                          final SparseArray<ArrayList<JsonObject>> childrenMap = new SparseArray<ArrayList<JsonObject>>();
                          final ArrayList<JsonObject> categoryList = new ArrayList<JsonObject>();
                          for (int i = 0; i < categoryCount; i++) {
                              JsonObject category = categories.get(i)
                                                              .getAsJsonObject();
                              int categoryId;
                              if (i == 0) {
                                  tabItem.setTabName(JsonUtil.jsonElementToString(category.get("name")));
                              }
                              categoryId = JsonUtil
                                      .jsonElementToInteger(category.get("id"));
                              categoryList.add(category);
                              if (category.get("subCategories") != null) {
                                  final ArrayList<JsonObject> subCategoryList = new ArrayList<JsonObject>();
                                  JsonArray subCategories = JsonUtil
                                          .jsonElementToArray(category
                                                  .get("subCategories"));
                                  int subCategoryCount = subCategories.size();
                                  for (int j = 0; j < subCategoryCount; j++) {
                                      JsonObject subCategory = subCategories
                                              .get(j).getAsJsonObject();
                                      subCategoryList.add(subCategory);
                                  }
                                  childrenMap.put(i, subCategoryList);
                              } else {
                                  childrenMap.put(i, new ArrayList<JsonObject>());
                              }
                              // 如果传入的tagId与该一级分类相同，则默认选中该分类
                              if (fromTagId == categoryId) {
                                  tabItem.setTabName(JsonUtil
                                          .jsonElementToString(category.get("name")));
                                  tabItem.setTabName(JsonUtil
                                          .jsonElementToString(category.get("name")));
                                  getGroupSelectedArray().put(tabItem.getTabIndex(),
                                          i);
                                  quickAction.addChildern(
                                          childrenMap.get(i));
                                  quickAction.notifyDataSetChanged();
                              }
                          }
                          quickAction.addGroups(categoryList);
                          quickAction.setChildrenSparseArr(childrenMap);
                          quickAction
                                  .setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {
                                      @Override
                                      public void onItemClick(AdapterView<?> adapterView,
                                                              View view,
                                                              int position, long id) {
                                          // Records the clicked group and shows its children. A
                                          // group with no children is treated as the final choice:
                                          // the tab is renamed, the popup closes and a page-1
                                          // search runs with fromTagId.
                                          getGroupSelectedArray()
                                                  .put(tabItem.getTabIndex(),
                                                          position);
                                          quickAction.addChildern(childrenMap.get(position));
                                          quickAction.notifyDataSetChanged();
                                          // 如果二级菜单为空，则默认不弹出二级菜单
                                          if (childrenMap.get(position).size() == 0) {
                                              expandTabView
                                                      .setTabName(
                                                              currentTabIndex,
                                                              JsonUtil.jsonElementToString(
                                                                      categories.get(position)
                                                                                .getAsJsonObject()
                                                                                .get("name")));
                                              quickAction.dismiss();
                                              curPage = 0;
                                              // Resetting tagId to -1 makes later sorting clicks
                                              // and pull-up loads fall back to fromTagId.
                                              tagId = -1;
                                              // 为了一级菜单的反向操作，即二级菜单选定某个选项之后，一级菜单再次选中又显示二级菜单的所有选项
                                              getChildSelectedArray().clear();
                                              showProgressView();
                                              searchTagId = fromTagId;
                                              searchTask(searchKeywords, fromTagId);
                                          }
                                      }
                                  });
                          quickAction
                                  .setOnChildItemClickListener(new AdapterView.OnItemClickListener() {
                                      @Override
                                      public void onItemClick(AdapterView<?> adapterView,
                                                              View view,
                                                              int position, long id) {
                                          // The child position belongs to the group currently
                                          // selected for this tab. That group is saved as the
                                          // current group and the child as the selected child, so
                                          // reopening the popup can show both.
                                          int groupPosition = getGroupSelectedArray().get(tabItem.getTabIndex());
                                          getCurGroupIndexArray()
                                                  .put(tabItem.getTabIndex(),
                                                          groupPosition);
                                          getChildSelectedArray()
                                                  .put(tabItem.getTabIndex(),
                                                          position);
                                          JsonArray subCategories = JsonUtil.jsonElementToArray(categories.get(groupPosition).getAsJsonObject().get("subCategories"));
                                          // tagId changes only when the group has sub-categories.
                                          // Position 0 labels the tab with the parent category's
                                          // name; any other position uses the child's own name.
                                          if (subCategories.size() > 0) {
                                              tagId = JsonUtil.jsonElementToInteger(subCategories.get(position).getAsJsonObject().get("id"));
                                              if (position == 0) {
                                                  expandTabView
                                                          .setTabName(
                                                                  currentTabIndex,
                                                                  JsonUtil.jsonElementToString(
                                                                          categories.get(groupPosition).getAsJsonObject().get("name")));
                                              } else {
                                                  expandTabView.setTabName(
                                                          currentTabIndex,
                                                          JsonUtil.jsonElementToString(
                                                                  subCategories.get(position)
                                                                               .getAsJsonObject()
                                                                               .get("name")));
                                              }
                                          }
                                          quickAction.dismiss();
                                          quickAction
                                                  .childNotifyDataSetChanged();
                                          curPage = 0;
                                          showProgressView();
                                          // The search uses whatever tagId holds after the lookup,
                                          // and searchTagId records it for onResume.
                                          searchTagId = tagId;
                                          searchTask(searchKeywords, tagId);
                                      }
                                  });
                          tabItem.setQuickAction(quickAction);
                          return tabItem;
                      }

                      /**
                       * 对应排序一级菜单
                       */
                      private ExpandTabItem buildSortingTab(JsonArray sortings,
                                                            final int currentTabIndex) {
                          final ExpandTabItem tabItem = new ExpandTabItem(
                                  SearchResultActivity.this);
                          tabItem.setTabIndex(currentTabIndex);
                          final QuickAction quickAction = new QuickAction(
                                  SearchResultActivity.this, expandTabView);
                          quickAction.setAnimStyle(R.style.PopupWindowAnimation);
                          quickAction.setSecondaryMenu(false);
                          tabItem.setTabName(JsonUtil
                                  .jsonElementToString(sortings.get(0)
                                                              .getAsJsonObject()
                                                              .get("name")));
                          int sortingsCount = sortings.size();
                          final ArrayList<JsonObject> sortList = new ArrayList<JsonObject>();
                          for (int i = 0; i < sortingsCount; i++) {
                              // Copies each entry's "type" into an "id" property on the response
                              // object itself. The click handler later reads sortType from that
                              // "id". For example, type 3 becomes id 3, sortType 3 and the request
                              // key "sorting": 3.
                              final int id = JsonUtil.jsonElementToInteger(sortings.get(i)
                                                                                   .getAsJsonObject()
                                                                                   .get("type"));
                              sortings.get(i).getAsJsonObject()
                                      .addProperty("id", id);
                              sortList.add(sortings.get(i).getAsJsonObject());
                          }
                          quickAction.addGroups(sortList);
                          quickAction
                                  .setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {
                                      @Override
                                      public void onItemClick(AdapterView<?> adapterView,
                                                              View view,
                                                              int position, long id) {
                                          expandTabView.setTabName(
                                                  currentTabIndex,
                                                  JsonUtil.jsonElementToString(
                                                          sortList.get(position).get("name")));
                                          getGroupSelectedArray()
                                                  .put(tabItem.getTabIndex(),
                                                          position);
                                          quickAction.groupNotifyDataSetChanged();
                                          quickAction.dismiss();
                                          // Picking a sort order restarts at page 1, keeping the
                                          // chosen sub-category or falling back to fromTagId.
                                          sortType = JsonUtil.jsonElementToInteger(sortList.get(position).get("id"));
                                          curPage = 0;
                                          showProgressView();
                                          searchTagId = tagId == -1 ? fromTagId : tagId;
                                          searchTask(searchKeywords, searchTagId);
                                      }

                                  });
                          tabItem.setQuickAction(quickAction);
                          return tabItem;
                      }
                  });
    }

    /**
     * Reports the index of the open filter tab, or -1 when none is open.
     */
    @Override
    public int getCurrentTab() {
        if (expandTabView.getCurrentTab() != null) {
            return expandTabView.getCurrentTab().getTabIndex();
        }else{
            return -1;
        }
    }

    /**
     * 关键字为空时提示，否则关闭输入法并搜索
     */
    private void preSearch() {
        String keyword = edtInput.getText().toString().trim();
        if (StringUtils.isEmpty(keyword)) {
            Toast.makeText(this, getResources().getString(R.string.msg_keyword),
                    Toast.LENGTH_SHORT).show();
        } else {
            curPage = 0;
            // Sorting is reset because getCategoryAndSorting rebuilds the sorting tab with its
            // default first entry.
            sortType = -1;
            searchKeywords = keyword;
            ActivityUtility.closeSoftInput(this, edtInput);
            if (searchType == -1) {
                getCategoryAndSorting();
            }
            showProgressView();
            // 未选择分类时使用传入的tagId
            long tagId = this.tagId == -1 ? fromTagId : this.tagId;
            searchTagId = tagId;
            searchTask(keyword, tagId);
        }
    }

    /**
     * searchTask:(搜索任务，根据关键字、标签). <br>
     */
    private boolean searchTask(final String keyword, long tagId) {
        Map<String, Object> conditions = new HashMap<String, Object>();
        if (searchType != -1) {
            // The keyword is written to a history table on every call, including pull-up page
            // loads and onResume reloads. The table depends on searchType.
            SearchAssignHistoryTable.getInstance().insertSearchRecord(keyword);
            conditions.put("searchType", searchType);
        } else {
            SearchHistoryTable.getInstance().insertSearchRecord(keyword);
            // General searches add the city id as an int, plus tagId and projectId when each
            // differs from -1.
            conditions.put("cityId", (int) LocationService.getInstance().getSelectedCity().getCityId());

            if (tagId != -1){
                conditions.put("tagId", tagId);
            }

            if (-1 != projectId){
                conditions.put("projectId", projectId);
            }
        }
        conditions.put("keyword", keyword);

        // 传递当前用户的经纬度
        double[] location = LocationService.getInstance().getLocation();
        if (location != null) {
            // Location is optional; when present, index 0 is sent as longitude and index 1 as
            // latitude.
            conditions.put("longitude", location[0]);
            conditions.put("latitude", location[1]);
        }

        if (sortType != -1){
            conditions.put("sorting", sortType);
        }
        // Page size 8 must match the curPage * 8 check in onPullUpToRefresh. With totalNum 20,
        // after page 2 the check is 16 < 20, so page 3 loads; after page 3 it is 24 ≥ 20, so no
        // more data is shown.
        ++curPage;
        conditions.put("page", curPage);
        conditions.put("count", 8);
        // The empty view is hidden while loading; setEmptyViewVisible decides it again when the
        // response arrives.
        hideEmptyView();
        (searchType != -1 ? TaskService.getInstance().getMyAssignTasksV2_2(conditions)
                : TaskService.getInstance()
                             .searchTasksByKeywordV2(conditions))
                      .observeOn(AndroidSchedulers.mainThread())
                      .subscribeOn(Schedulers.io())
                      .doOnError(throwable -> {
                      })
                      .subscribe(new WcsSubscriber(this) {
                          @Override
                          public void success(JsonObject o) {
                              // Page 1 marks a fresh search, so old results are dropped and the
                              // scroll view returns to the top before the new tasks are appended.
                              if (curPage == 1) {
                                  taskList.clear();
                                  stickyLsv.getRefreshableView().scrollTo(0, 0);
                              }
                              totalNum = JsonUtil.jsonElementToInteger(o.get("totalNum"));
                              returnMsg = JsonUtil.jsonElementToString(o.get("returnMsg"));
                              JsonArray tasks = JsonUtil.jsonElementToArray(o.get("tasks"));
                              if (tasks.size() > 0) {
                                  int taskCount = tasks.size();
                                  for (int i = 0; i < taskCount; i++) {
                                      JsonObject task = tasks.get(i).getAsJsonObject();
                                      taskList.add(task);
                                  }
                              }
                              // After appending, the progress view is hidden, the adapter
                              // refreshed, any pull-up spinner stopped, and the empty view shown
                              // only if the list is still empty.
                              hideProgressView();
                              taskAdapter.notifyDataSetChanged();
                              stickyLsv.onRefreshComplete();
                              setEmptyViewVisible(layoutData, taskList, returnMsg);
                          }
                      });
        return true;
    }

    @SuppressLint("InflateParams")
    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        settingActionBar();
        parentView = getLayoutInflater().inflate(
                R.layout.activity_search_result, null);
        setContentView(parentView);
        ButterKnife.bind(this);
        // Registration is paired with the unregister in onDestroy. It lets onEventMainThread
        // receive ApplyTaskEvent.
        EventBus.getDefault().register(this);
        expandTabView.setVisibility(View.GONE);
        tabs = new ArrayList<ExpandTabItem>();
        editView = getLayoutInflater().inflate(R.layout.edittext_tasksearch,
                null);
        edtInput   = (EditText) getView(editView, R.id.edtTxt_search);
        searchType = getIntegerExtra("searchType", -1);
        requestResult = getStringExtra("scanQrCodeRequestResult");
        Log.wtf("EXTRA_SCAN_QR_CODE_REQUEST_RESULT onCreateHandledException", requestResult);
        fromTagId = getLongExtra("tagId", -1L);
        sortType = getIntegerExtra("sorting", -1);
        // When no "projectId" extra is present this stores 0, not -1.
        projectId = getLongExtra("projectId", 0L);
        // Seeds searchTagId so the first onResume searches with the incoming tag.
        searchTagId = fromTagId;
        setListener();
        this.getSupportActionBar()
            .setCustomView(editView,
                    new ActionBar.LayoutParams(
                            ActionBar.LayoutParams.MATCH_PARENT,
                            ActionBar.LayoutParams.MATCH_PARENT,
                            Gravity.CENTER_VERTICAL | Gravity.LEFT));
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        searchKeywords = getStringExtra("keyword", "");
        // Prefills the field with the incoming keyword and places the cursor at its end, capped at
        // 16. A 20-character keyword puts the cursor at 16; a 5-character one at 5.
        if (StringUtils.isNotEmpty(searchKeywords)) {
            edtInput.setText(searchKeywords);
            // setText has just run the watcher, which may have added the clear icon, so only the
            // search icon is set again.
            edtInput.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
            if (searchKeywords.length() >= 16) {
                Selection.setSelection(edtInput.getText(), 16);
            } else {
                Selection.setSelection(edtInput.getText(), searchKeywords.length());
            }
        }
        // Starts without focus or visible cursor. While the cursor stays hidden, the watcher does
        // not show the clear icon.
        edtInput.clearFocus();
        edtInput.setCursorVisible(false);
        taskList = new ArrayList<JsonObject>();
        taskAdapter = new EasyAdapter<JsonObject>(this, TaskListViewHolder.class, taskList);
        lsvTasks.setAdapter(taskAdapter);
        // Only general searches show the filter bar, so only they load categories and sortings.
        if (searchType == -1) {
            getCategoryAndSorting();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_search, menu);
        menu.findItem(R.id.menu_item_scan).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Cleared before launching so the flag reflects only the result of this launch.
                isOnActivtityResultExecute = false;
                ActivityUtility.closeSoftInput(SearchResultActivity.this, edtInput);
                Params extras = new Params();
                extras.put("tagId", tagId);
                extras.put("sorting", sortType);
                extras.put("projectId", projectId);
                Intent intent = new Intent(SearchResultActivity.this, WcsQrCodeScanningActivity.class);
                ActivityUtility.switchTo(SearchResultActivity.this, intent, extras, 9);
                return true;
            }
        });
        mapItem = menu.findItem(R.id.menu_map);
        mapItem.setVisible(false);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Set for any result, so the next onResume uses requestResult instead of reloading.
        isOnActivtityResultExecute = true;
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 7:
                        // 获取扫描二维码后的数据
                        Bundle bundle = data.getExtras();
                        String value  = bundle.getString("scanQrCodeResult");
                        boolean isCorrect = data.getBooleanExtra("isCorrect", false);
                        if (isCorrect) {
                            if (scanOverListener != null)
                                scanOverListener.scanOver();
                        } else {
                            // The dialog message is the scanned value placed between two string
                            // resources.
                            ButtonDialog notifyButtonDialog = new ButtonDialog(getResources().getString(R.string.msg_qr) + value + getResources().getString(R.string.msg_qr1));
                            new CommonDialog(this, notifyButtonDialog, 1).show();
                        }
                        break;

                    case 9:
                        // 获取扫描二维码后的数据
                        Bundle extras  = data.getExtras();
                        String result = extras.getString("scanQrCodeResult");
                        if (StringUtils.isNotEmpty(result)) {
                            // When the dispatcher handles the scanned code, no keyword search
                            // runs.
                            if (ActivityUtility.dispatcherAfterScanCode(this, result, null)) {
                                break;
                            }
                            // The scanned text becomes the keyword, with the same cursor cap of 16
                            // used in onCreateHandledException.
                            searchKeywords = result;
                            edtInput.setText(result);
                            if (searchKeywords.length() >= 16){
                                Selection.setSelection(edtInput.getText(), 16);
                            } else {
                                Selection.setSelection(edtInput.getText(), searchKeywords.length());
                            }
                            curPage = 0;
                            showProgressView();
                            // 未选择分类时使用传入的tagId
                            long tagId = this.tagId == -1 ? fromTagId : this.tagId;
                            searchTask(searchKeywords, tagId);
                        }
                        break;
                }
                break;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called on the main thread by EventBus for each ApplyTaskEvent. Common.refreshTaskList
     * receives taskList, the adapter and the event's task id, status and assignment id.
     */
    public void onEventMainThread(ApplyTaskEvent event) {
        Common.refreshTaskList(taskList, taskAdapter, event.taskId, event.status, event.assignmentId);
    }

    /**
     * 自定义返回按钮
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                ActivityUtility.closeSoftInput(this, edtInput);
                ActivityUtility.finish(this);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isOnActivtityResultExecute == false) {
            showProgressView();
            curPage = 0;
            searchTask(searchKeywords, searchTagId);
        } else {
            isOnActivtityResultExecute = false;
            // Parses requestResult, the extra captured in onCreateHandledException, not data
            // returned by the finished activity.
            JsonObject o = JsonUtils.parseToJsonObject(requestResult);
            totalNum = JsonUtil.jsonElementToInteger(o.get("totalNum"));
            returnMsg = JsonUtil.jsonElementToString(o.get("returnMsg"));
            JsonArray tasks = JsonUtil.jsonElementToArray(o.get("tasks"));
            if (tasks.size() > 0) {
                int taskCount = tasks.size();
                for (int i = 0; i < taskCount; i++) {
                    JsonObject task = tasks.get(i).getAsJsonObject();
                    taskList.add(task);
                }
            }
            hideProgressView();
            taskAdapter.notifyDataSetChanged();
            stickyLsv.onRefreshComplete();
            setEmptyViewVisible(layoutData, taskList, returnMsg);
        }
    }

    @Override
    public void setScanOverListener(ScanOverListener scanOverListener) {
        this.scanOverListener = scanOverListener;
    }

    @Override
    public void settingActionBar() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.base_action_bar_back);
    }

    /**
     * Connects the search field's icon watcher, touch handler and editor action, plus the pull-up
     * paging listener.
     */
    private void setListener() {
        edtInput.addTextChangedListener(watcher);
        edtInput.setOnTouchListener(clear_OnTouch);
        edtInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                /* 判断是否是搜索键或回车键 */
                if (actionId == EditorInfo.IME_ACTION_SEARCH || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ) {
                    preSearch();
                }
                return true;
            }
        });
        stickyLsv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<StickyScrollView> refreshView) {

            }

            // Pull-up loads the next page only while fewer than totalNum tasks have been
            // requested; otherwise it shows a toast and stops the spinner itself.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<StickyScrollView> refreshView) {
                refreshView.getLoadingLayoutProxy(false, true).setPullLabel(ResourceReader.readString(SearchResultActivity.this, R.string.pull_to_refresh_pullup_label));
                if (curPage * 8 < totalNum) {
                    // 未选择分类时使用传入的tagId
                    searchTagId = tagId == -1 ? fromTagId : tagId;
                    searchTask(searchKeywords, searchTagId);
                } else {
                    Toast.makeText(SearchResultActivity.this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                    refreshView.onRefreshComplete();
                }
            }
        });
    }
}

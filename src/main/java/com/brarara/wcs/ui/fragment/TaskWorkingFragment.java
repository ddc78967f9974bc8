/*
 * Shows the user's in-progress ("working") tasks and the tasks they have assigned out as up to two
 * groups in one recycler list, with a sort tab and a search button. A full load from onResume,
 * pull-down, a sort choice or an ApplyTaskEvent clears taskListFrg, resets the paging fields and
 * asks the server for both lists in one call. handleWorkingAssignResponse then stores the totals,
 * builds the sort tab the first time, and has initData append one group object per non-empty list
 * before handing taskListFrg to the adapter. When the adapter reports a "more" click, the fragment
 * takes that group object, works out an offset from the tasks it already holds, fetches the next
 * page and adds the new tasks to that group's task array through generateData. The fields since,
 * sinceAssign, assignCount and sorting are shared by the full-load and load-more paths, so each
 * reset decides where the next request starts.
 */
package com.brarara.wcs.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.brarara.common.JsonUtil;
import com.brarara.core.common.Params;
import com.brarara.service.http.Response;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.TaskService;
import com.brarara.service.utils.JsonUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.RecycleTaskWorkingAdapter;
import com.brarara.wcs.base.BaseFragment;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.entity.ExpandTabItem;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.ApplyTaskEvent;
import com.brarara.wcs.receiver.eventbus.UpdateAssignLink;
import com.brarara.wcs.ui.BaseFilterActivity;
import com.brarara.wcs.ui.SearchActivity;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.menu.QuickAction;
import com.brarara.wcs.util.system.ActivityUtility;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * 工作中和指派Tab
 */
public class TaskWorkingFragment extends BaseFragment {

    /**
     * Set in onAttach; used for toasts, the adapter, the search screen, and cast to
     * BaseWebViewActivity and BaseFilterActivity where those hosts are needed.
     */
    private Context context;
    private boolean isHasLocationTask = false;
    private boolean isHasOfflineTask = false;
    private boolean isFirstLoad = true;
    /**
     * Created in initRecycle, which runs before the first load, so the response handlers can hand
     * it taskListFrg.
     */
    public RecycleTaskWorkingAdapter recycleAdapter;
    /**
     * Comes from the response's workingTotalNum and appears in the group title, for example 12
     * gives "工作中(12)". Together with totalNumAssign it decides whether the tab bar is shown.
     */
    private int totalNumWorking; //working
    private int totalNumAssign; //assign
    private int totalNum;//working + assign

    /**
     * Taken from the full-load response's returnMsg and shown by setEmptyViewVisible when it is
     * not empty.
     */
    private String returnMsgWorking;//正常返回的提示

    private String returnMsgAssign;//正常返回的提示
    /**
     * Read from each successful full load and posted on the EventBus as an UpdateAssignLink.
     */
    private String assignH5Link;
    /**
     * Holds zero, one or two group objects with keys name, totalNum, type (0 working, 1 assigned)
     * and tasks. Every full load clears it before the request, and the adapter is given this same
     * list.
     */
    public ArrayList<JsonObject> taskListFrg;
    /**
     * since is the working load-more offset and is recomputed from the loaded tasks on each click.
     * sorting starts at 4 and is replaced by the chosen sort item's type. defalutCount is passed
     * as both page sizes in the full load. assignCount becomes 20 on load more and goes back to 3
     * on reloadData. sinceAssign is the number of assigned tasks already shown.
     */
    private int since = 0,//加载更多时需要改变，初始值是0
            workingCount = 3,
            count = 3,
            curPage,
            totalAssignmentNum, /*已指派数量*/
    defalutCount = 20, //首次加载数量
    sorting = 4,
    assignCount = 3,
    sinceAssign = 0; /*已指派加载更多的起始位置*/


    private JsonArray taskJsonArrayWorking,/*正在处理*/
            taskJsonArrayAssign; /*已指派*/

    /**
     * Android recreates fragments through a public no-argument constructor, so this one has to
     * stay.
     */
    public TaskWorkingFragment() {

    }

    /**
     * These fields are filled by TaskWorkingFragment_ViewBinding when onCreateView calls
     * ButterKnife.bind.
     */
    @BindView(R.id.expandTabView)
    public ExpandTabView expandTabView;
    @BindView(R.id.layout_extab)
    public RelativeLayout layoutExTab;
    @BindView(R.id.txt_noResults_task)
    public TextView txtNoResultsTask;
    @BindView(R.id.layout_data_f)
    public FrameLayout layoutData;//正在处理
    @BindView(R.id.taskworking_recycler_view)
    public RecyclerView taskworkingRecyclerView;
    @BindView(R.id.working_scrollview)
    public PullToRefreshScrollView myscoollview;
    @BindView(R.id.imageView_search)
    public ImageView imageViewSearch;

    /**
     * Built from the first successful response that carries sortings. While it stays empty, each
     * later response tries again.
     */
    private ArrayList<ExpandTabItem> tabs; //筛选器
    public static final int SEARCH_TYPE_LIST = 1;//根据列表中数据搜索

    /**
     * Creates the collections that loadData and the handlers rely on, then wires the search button
     * and the list. The bound views must already exist, and all of this must be done before
     * loadData runs from onResume.
     */
    @Override
    public void onActivityCreatedHandledException(Bundle savedInstanceState) {
        taskListFrg = new ArrayList<>();
        taskJsonArrayWorking = new JsonArray();
        taskJsonArrayAssign = new JsonArray();
        tabs = new ArrayList<>();
        search();
        initRecycle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding straight after inflation fills every @BindView field before any other method
        // touches them.
        View view = inflater.inflate(R.layout.layout_fragment_working, null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The host activity must implement this interface, because onAttach casts the activity to it.
     */
    public interface ICommunication {
        void communicate(String data);
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // If the activity does not implement ICommunication, this cast throws ClassCastException
        // and attaching fails.
        callback = (ICommunication) getActivity();
        this.context = context;
    }

    /**
     * working and assign init
     */
    private void initData(JsonArray workingTasks, JsonArray assignTasks) {

        // Adds the working group before the assigned one, so working always comes first in the
        // list. A null or empty array adds no group for that list. The caller hands taskListFrg to
        // the adapter afterwards.
        mBaseActivity.hideProgressView();
        mBaseActivity.hideProgressView(layoutData);

        if (workingTasks != null && workingTasks.size() > 0) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("name", "工作中" + "(" + totalNumWorking + ")");
            jsonObject.addProperty("totalNum", totalNumWorking);//用于知道哪个选项卡的总数
            jsonObject.addProperty("type", 0);
            jsonObject.add("tasks", workingTasks);
            taskListFrg.add(jsonObject);
        }

        if (assignTasks != null && assignTasks.size() > 0) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("name", "已指派" + "(" + totalNumAssign + ")");
            // Only the assigned group carries assignmentCounts, which holds the same value as its
            // totalNum.
            jsonObject.addProperty("assignmentCounts", totalNumAssign);
            jsonObject.addProperty("totalNum", totalNumAssign);//用于知道哪个选项卡的总数
            jsonObject.addProperty("type", 1);
            jsonObject.add("tasks", assignTasks);
            taskListFrg.add(jsonObject);
        }
        // Ends the pull-to-refresh animation whether this load came from a pull or from another
        // path.
        myscoollview.onRefreshComplete();
    }

    /**
     * 用于Tag进入working和指派任务的列表，不做分页
     */
    private void getWorkingAndAssignTaskList() {
        // Requests both lists at offset since, with the current sorting and defalutCount (20) as
        // both page sizes. The result is handled by handleWorkingAssignResponse.
        mBaseActivity.showProgressView(layoutData);
        double longitude = 0;
        double latitude = 0;
        double[] currentLocation = LocationService.getInstance().getLocation();
        if (currentLocation != null) {
            longitude = currentLocation[0];
            latitude = currentLocation[1];
        }
        // The request runs on the io scheduler and results come back on the main thread, so the
        // handlers can touch views.
        TaskService.getInstance().getMyWorkingAssignTasks(1, since, sorting, defalutCount, defalutCount)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        //error
                        Toast.makeText(getContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                })
                .subscribe(new Consumer<Response>() {
                    @Override
                    public void accept(Response response) throws Exception {
                        handleWorkingAssignResponse(response);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Hides both progress views and ends the refresh so a failed load does not
                        // leave the list spinning.
                        throwable.printStackTrace();
                        mBaseActivity.hideProgressView();
                        mBaseActivity.hideProgressView(layoutData);
                        myscoollview.onRefreshComplete();
                    }
                });

    }

    /**
     * working列表加载更多
     */
    private void getTaskListLoadMore(JsonObject jsonObject) {
        // Fetches the next working page from offset since, which the click handler has just
        // computed, with page size workingCount (3). The reply is merged into the given group by
        // handleWorkingTasksResponse.
        mBaseActivity.showProgressView();
        mBaseActivity.showProgressView(layoutData);
        double longitude = 0d;
        double latitude = 0d;
        double[] currentLocation = LocationService.getInstance().getLocation();
        if (currentLocation != null) {
            longitude = currentLocation[0];
            latitude = currentLocation[1];
        }
        TaskService.getInstance().getMyWorkingTasksV2_2(1, since, sorting, workingCount)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Toast.makeText(getContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                })
                .subscribe(new Consumer<Response>() {
                    @Override
                    public void accept(Response response) throws Exception {
                        handleWorkingTasksResponse(jsonObject, response);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });

    }

    /**
     * working 加载更多
     *
     * @param jsonObject
     * @param response
     * @throws Exception
     */
    private void handleWorkingTasksResponse(JsonObject jsonObject, Response response) throws Exception {
        // Only code 200 adds data. Any code still reaches the dialog dismissal and the
        // empty-message step, and that dismissal casts context, so the host must be a
        // BaseWebViewActivity.
        int code = response.getMeta().getCode();
        if (code == 200) {
            JsonArray tasks = response.getData().getAsJsonArray("tasks");
            boolean isTasksFull = false;
            if (tasks != null) {
                isTasksFull = true;
            }
            boolean isTasksHasData = false;
            if (tasks != null && tasks.size() > 0) {
                isTasksHasData = true;
            }

            // Both flags are true exactly when tasks is non-null and non-empty. An empty or
            // missing page shows "no more data" and hides the adapter's load-more footer.
            if (isTasksFull & isTasksHasData) {
                //有数据，叠加到原来的listview底部
                generateData(jsonObject, tasks);
            } else {
                //提示没有更多数据了
                Toast.makeText(context, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                //no more data, hide recycler view foot
                recycleAdapter.hideLoadMore();
            }
        }

        ((BaseWebViewActivity) context).dismissDialog();
        //如果返回空数据的提示，需要显示
        setEmptyViewVisible(returnMsgWorking);
    }


    /**
     * 加载指派的更多列表
     */
    private void getAssignListLoadMore(JsonObject jsonObject) {
        // Builds the request from sinceAssign (tasks already shown), searchType 1, assignCount (20
        // after a click) and sorting. Latitude and longitude are added only when a location is
        // known.
        mBaseActivity.showProgressView(layoutData);
        mBaseActivity.showProgressView();
        Map<String, Object> params = new HashMap<>();
        params.put("since", sinceAssign);
        params.put("searchType", 1); //列表搜索，还是地图搜索
        double[] currentLocation = LocationService.getInstance().getLocation();
        if (currentLocation != null) {
            double longitude = currentLocation[0];
            double latitude = currentLocation[1];
            params.put("longitude", longitude);
            params.put("latitude", latitude);
        }
        params.put("count", assignCount); //每页显示数量
        params.put("sorting", sorting); //排序
        TaskService.getInstance().getMyAssignTasksV2_2(params)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnError(e -> {
            }).subscribe(new WcsSubscriber(context) {
            // Stores returnMsg in returnMsgAssign, then either appends the page to the group or
            // shows "no more data" and hides the footer.
            @Override
            public void success(JsonObject result) {
                /**成功后*/
                returnMsgAssign = JsonUtil.jsonElementToString(result.get("returnMsg"));
                JsonUtil.jsonElementToArray(result.get("locations"));
                JsonArray tasks = JsonUtil.jsonElementToArray(result.get("tasks"));
                if (tasks != null && tasks.size() > 0) {
                    generateData(jsonObject, tasks);
                } else {
                    //提示没有更多数据了
                    Toast.makeText(context, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                    //no more data, hide recycler view foot
                    recycleAdapter.hideLoadMore();
                }
                //隐藏加载进度
                mBaseActivity.hideProgressView(layoutData);
                //如果返回空数据的提示，需要显示
                setEmptyViewVisible(returnMsgWorking);
            }

        });
    }

    /**
     * 获取筛选器数据并显示
     */
    private ExpandTabItem getSortTabItem(final JsonArray groups, final int tabIndex) {
        // Turns the sortings array into a single filter tab whose title is the first entry's name.
        // groups must not be empty, because the first element is read without a check.
        final ExpandTabItem tabItem = new ExpandTabItem(context);
        tabItem.setTabIndex(tabIndex);
        final QuickAction quickAction = new QuickAction(context, expandTabView);
        quickAction.setAnimStyle(R.style.PopupWindowAnimation);
        quickAction.setSecondaryMenu(false);
        String firstName = JsonUtil.jsonElementToString(groups.get(0).getAsJsonObject().get("name"));
        tabItem.setTabName(firstName);
        final ArrayList<JsonObject> groupItems = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            int id = JsonUtil.jsonElementToInteger(groups.get(i).getAsJsonObject().get("type"));
            // Copies each entry's type into an id property on the response object itself before it
            // goes to the popup.
            groups.get(i).getAsJsonObject().addProperty("id", id);
            groupItems.add(groups.get(i).getAsJsonObject());
        }
        quickAction.addGroups(groupItems);
        /**
         * 选项列表监听
         */
        quickAction.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                expandTabView.setTabName(tabIndex, JsonUtil.jsonElementToString(groupItems.get(position).get("name")));
                ((BaseFilterActivity) context).getGroupSelectedArray().put(tabItem.getTabIndex(), position);
                quickAction.groupNotifyDataSetChanged();
                quickAction.dismiss();

                // For example, picking an item whose type is 2 makes sorting 2. reloadData then
                // refetches from offset 0, and later searches pass the same value.
                sorting = JsonUtil.jsonElementToInteger(groupItems.get(position).get("type"));
                //刷新数据
                reloadData();
            }
        });
        tabItem.setQuickAction(quickAction);
        return tabItem;
    }

    /**
     * working，assign tasks的加载更多
     *
     * @param jsonObject
     */
    private void generateData(JsonObject jsonObject, JsonArray tasks) {
        // Adds each new task to the array read from the group's "tasks" entry, then gives the
        // adapter the whole taskListFrg again, so the group keeps its place in the list.
        JsonArray existTasks = JsonUtil.jsonElementToArray(jsonObject.get("tasks"));

        if (tasks.size() > 0) {
            for (JsonElement element : tasks) {
                existTasks.add(JsonUtils.jsonElementToJsonObject(element));
            }
        }
        //更新原来的即可
        recycleAdapter.refreshData(taskListFrg);

        mBaseActivity.hideProgressView();
        mBaseActivity.hideProgressView(layoutData);

    }

    /**
     * 获取搜索视图确认按钮
     */
    private void search() {
        // Tapping the search icon opens the search screen with the current sort.
        imageViewSearch.setOnClickListener(v ->
            openSearch(v));
    }

    /**
     * Assigned in onAttach from the host activity.
     */
    public ICommunication callback;

    public void sendMessageToActivity() {
        callback.communicate("hello");//对activity的方法的回调
    }

    private void openSearch(View view) {
        // Search gets fixed tagId and projectId values of -2, globalSearch "working" and the
        // sorting currently chosen in the tab.
        Params params = new Params();
        params.put("tagId", -2);
        params.put("sorting", sorting);
        params.put("projectId", -2);
        params.put("globalSearch", "working");

        ActivityUtility.switchTo(context, SearchActivity.class, params);
    }

    /**
     * 初始化working列表
     */
    private void initRecycle() {

        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        // A vertical, non-reversed layout; the recycler sits inside the pull-to-refresh scroll
        // view.
        taskworkingRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recycleAdapter = new RecycleTaskWorkingAdapter(context);

        taskworkingRecyclerView.setAdapter(recycleAdapter);

        /**
         * 点击列表view中的更多，相应的进行加载
         */
        recycleAdapter.setOnRecyclerViewLoadMoreClick(new RecycleTaskWorkingAdapter.RecyclerViewLoadMoreClick() {
            @Override
            public void onRecyclerViewLoadMoreClick(View myview, int pos, int moduleType, JsonObject jsonObject) {
                // Cases 0 and 1 use the same numbers initData stores as each group's type. Any
                // other value does nothing.
                switch (moduleType) {
                    case 0:
                        JsonArray allTasksLm = JsonUtil.jsonElementToArray(jsonObject.get("tasks"));
                        since = 0;
                        //有指派的任务按指派数量累加since，否则加1
                        for (JsonElement jsonTask : allTasksLm) {
                            JsonObject task = JsonUtils.jsonElementToJsonObject(jsonTask);
                            if (JsonUtil.jsonElementToInteger(task.get("assignmentCount")) > 0) {
                                // Each loaded working task moves the offset by its assignment
                                // count, or by 1 when it has none. Example: tasks with 0, 2 and 0
                                // assignments give since += 1 + 2 + 1 = 4. since is zeroed before
                                // the loop and then summed over every task currently in the tab.
                                since += task.get("assignments").getAsJsonArray().size();
                            } else {
                                since += 1;
                            }
                        }
                        assignCount = 20;

                        //加载更多
                        getTaskListLoadMore(jsonObject);

                        break;
                    case 1:
                        // For example, if the assigned group already shows 3 tasks, sinceAssign
                        // becomes 3 and the request asks for 20 more starting there.
                        assignCount = 20;
                        //每页20条数据
                        JsonArray array = JsonUtil.jsonElementToArray(jsonObject.get("tasks"));
                        sinceAssign = array.size();
                        getAssignListLoadMore(jsonObject);
                        break;
                }
            }
        });

        /**
         * 下拉刷新，加载全部数据
         */
        myscoollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                //显示进度条
                mBaseActivity.showProgressView();
                // Only pulling down reloads. The pull-up callback is left empty.
                mBaseActivity.showProgressView(layoutData);
                reloadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
        });
    }

    /**
     * 空数据展示情况
     */
    private void setEmptyViewVisible(String msg) {
        // A null or empty message leaves the view as it is; nothing in this class hides it again.
        if (StringUtils.isNotEmpty(msg)) {
            txtNoResultsTask.setVisibility(View.VISIBLE);
            txtNoResultsTask.setText(msg);
        }
    }

    /**
     * 加载数据
     */
    public void loadData() {
        //清空初始值
        taskListFrg.clear();
        // Resets only since, so sinceAssign, assignCount and sorting keep their values. Because
        // onResume calls this, every return to the fragment refetches.
        since = 0;
        //获取源数据
        getWorkingAndAssignTaskList();
    }

    /**
     * Rebuilds the adapter's rows from its data before notifying, so that changes to the groups
     * show up.
     */
    public void refreshAdapter() {
        //刷新适配器
        recycleAdapter.generateListView();
        recycleAdapter.notifyDataSetChanged();
    }

    /**
     * Resets all paging state but keeps sorting, so a chosen sort survives. Sort selection,
     * pull-down and ApplyTaskEvent all come through here.
     */
    public void reloadData() {
        taskListFrg.clear();
        since = 0;
        sinceAssign = 0;
        assignCount = 3;
        curPage = 0;
        getWorkingAndAssignTaskList();
    }

    /**
     * working数据为零，assign数据为零，则隐藏tab栏
     */
    private void refreshView() {
        // The tab bar is hidden only when both totals are 0; one non-zero total shows it.
        if (totalNumAssign == 0 && totalNumWorking == 0) {
            layoutExTab.setVisibility(View.GONE);
        } else {
            layoutExTab.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 处理working和指派列表的返回
     *
     * @param response
     */
    private void handleWorkingAssignResponse(Response response) throws Exception {
        // On code 200 this stores the totals and the link, builds the sort tab once, builds the
        // groups and refreshes the adapter. On any other code only the empty-message step runs,
        // using the previous returnMsgWorking.
        int code = response.getMeta().getCode();
        if (code == 200) {
            mBaseActivity.hideProgressView();
            mBaseActivity.hideProgressView(layoutData);
            JsonObject data = response.getData();
            totalNum = JsonUtil.jsonElementToInteger(data.get("totalNum"));
            totalNumWorking = JsonUtil.jsonElementToInteger(data.get("workingTotalNum"));
            totalNumAssign = JsonUtil.jsonElementToInteger(data.get("assignTotalNum"));
            assignH5Link = JsonUtil.jsonElementToString(data.get("assignH5Link"));
            EventBus.getDefault().post(new UpdateAssignLink(assignH5Link));
            totalAssignmentNum = JsonUtil.jsonElementToInteger(data.get("totalAssignmentNum"));

            returnMsgWorking = JsonUtil.jsonElementToString(data.get("returnMsg"));
            refreshView();
            JsonArray workingTasks = data.getAsJsonArray("workingTasks");//可能为空
            JsonArray assignTasks = data.getAsJsonArray("assignTasks");//可能为空
            System.out.println("workingTasks");
            System.out.println(workingTasks);

            // The sort tab is built once, and later reloads reuse it. If sortings is absent, tabs
            // stays empty and the check runs again on the next response.
            if (tabs.size() == 0) {
                JsonArray sortings = data.getAsJsonArray("sortings");
                ExpandTabItem expandTabViewAbove = null;
                if (sortings != null) {
                    //筛选器，外部sort排序
                    expandTabViewAbove = getSortTabItem(sortings, 0);
                    if (null != expandTabViewAbove) {
                        tabs.add(expandTabViewAbove);
                    }
                }
                //初始化筛选器
                expandTabView.addTabs(tabs);
                expandTabView.commit();
            }
            //初始化数据
            initData(workingTasks, assignTasks);
            //刷新适配器
            if (null != recycleAdapter) {
                recycleAdapter.refreshData(taskListFrg);
                recycleAdapter.notifyDataSetChanged();
            }
        }
        //如果返回空数据的提示，需要显示
        setEmptyViewVisible(returnMsgWorking);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, including the first display after creation.
        loadData();
    }

    /**
     * EventBus calls this on the main thread when an ApplyTaskEvent reaches this subscriber, and
     * the list is rebuilt from offset 0.
     */
    public void onEventMainThread(ApplyTaskEvent event) {
        reloadData();
    }

}

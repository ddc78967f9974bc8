/*
 * Lists the projects for one channel in a pull-to-refresh list, fetching 8 items per request. A
 * channelId of -1 searches across every stored channel tag, or across the host's channel string
 * when none are stored; any other id searches that single tag. Both paths build request params and
 * call getServerData, whose success result goes to parseData. parseData rebuilds or extends the
 * list, advances the paging cursor and reports the item count to the host at index. The host must
 * be an AggregationActivity, and onActivityCreatedHandledException must run before any fetch so
 * the list and adapter exist.
 */
package com.brarara.wcs.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.service.entity.ChannelItem;
import com.brarara.service.entity.City;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.ProjectService;
import com.brarara.service.sqlite.LabelTable;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.ProjectsViewHolder;
import com.brarara.wcs.base.BaseFragment;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.AggregationActivity;

import com.brarara.service.http.Response;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.ribot.easyadapter.EasyAdapter;

public class ChannelFragment extends BaseFragment {

    @BindView(R.id.rfLv_moretask)
    public PullToRefreshListView rfLvMoretask;

    @BindView(R.id.layoutFrm)
    public FrameLayout layoutFrm;
    /**
     * Read from the arguments; -1 selects the all-channels search.
     */
    private long channelId;
    private ArrayList<JsonObject> taskList;
    private EasyAdapter<JsonObject> proAdapter;
    /**
     * Number of successful responses since the last reset; the pull-up check multiplies it by the
     * page size of 8.
     */
    private int curPage;
    private String returnMsg;
    private int totalNum;
    private int sortType = -1;
    /**
     * Paging cursor sent to the server. A value of 1 means the first page, and parseData replaces
     * it with the server's returned startPos.
     */
    private int startPos = 1;
    /**
     * Position in the host under which putSize reports this list's size.
     */
    private int index = -1;

    @SuppressLint("CheckResult")
    private void getAllProjects() {
        // The progress view is shown only for the very first load, while the list is still empty.
        if (curPage == 0 && taskList.size() == 0)
            mBaseActivity.showProgressView(layoutFrm);

        List<ChannelItem> channelList = LabelTable.getInstance().getChannelList();
        Map<String, Object> params = new HashMap<>();
        int size = channelList.size();
        if (size > 0) {
            // Channel ids become a bracketed list. Ids 4 and 7 give "[4,7," and removing the
            // trailing comma gives "[4,7]".
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("[");
            for (int i = 0; i < size; i++) {
                stringBuffer.append(channelList.get(i).getId()).append(",");
            }
            if (size > 0)
                stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            params.put("tags", stringBuffer.append("]").toString());
        } else {
            params.put("tags", ((AggregationActivity) mBaseActivity).getChannelStr());
        }

        double[] location = LocationService.getInstance().getLocation();
        if (location != null) {
            // Location index 0 is sent as longitude and index 1 as latitude.
            params.put("longitude", location[0]);
            params.put("latitude", location[1]);
        }

        City city = LocationService.getInstance().getSelectedCity();
        // A selected city must exist, since its id is read without a null check.
        params.put("cityId", city.getCityId());
        params.put("startPos", startPos);
        // The count of 8 must match the 8 used in the pull-up check in init.
        params.put("count", 8);
        params.put("searchType", 3);
        // Sorting is sent only when a sort type is set; -1 means the server default.
        if (sortType != -1)
            params.put("sorting", sortType);

        getServerData(1, params);
    }

    private void getData() {
        // Each fetch re-reads the sort type from the host when attached, so the host's current
        // sort overrides one taken from the arguments.
        if (getActivity() != null)
            sortType = ((AggregationActivity) getActivity()).getSortType();
        if (channelId == -1) {
            getAllProjects();
        } else {
            getTaskProjects();
        }
    }

    @SuppressLint("CheckResult")
    private void getServerData(int type, Map<String, Object> params) {
        Observable<Response> observable;
        // Type 1 uses the multi-tag search; any other type uses the single-tag search.
        if (type == 1) {
            observable = ProjectService.getInstance().searchProjectsByTagsV2_2(params);
        } else {
            observable = ProjectService.getInstance().searchProjectsByTagV2(params);
        }
        // The request runs on the io scheduler and its result is delivered on the main thread,
        // where parseData touches the views.
        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                })
                .subscribe(new WcsSubscriber(mBaseActivity) {
                    @Override
                    public void success(JsonObject success) {
                        parseData(success);
                    }

                });
    }

    private void getTaskProjects() {
        if (getActivity() != null)
            sortType = ((AggregationActivity) getActivity()).getSortType();
        if (curPage == 0 && taskList.size() == 0)
            mBaseActivity.showProgressView(layoutFrm);

        City city = LocationService.getInstance().getSelectedCity();
        Map<String, Object> params = new HashMap<>();
        params.put("cityId", city.getCityId());
        params.put("tagId", channelId);
        params.put("startPos", startPos);
        params.put("count", 8);
        params.put("searchType", 3);
        params.put("tagId", channelId);

        double[] location = LocationService.getInstance().getLocation();
        if (location != null) {
            params.put("longitude", location[0]);
            params.put("latitude", location[1]);
        }

        if (sortType != -1)
            params.put("sorting", sortType);

        getServerData(0, params);
    }

    @Override
    public void onActivityCreatedHandledException(Bundle savedInstanceState) {
        // The list and adapter are created here, so getNewData checks for them before fetching.
        taskList = new ArrayList<>();
        proAdapter = new EasyAdapter<>(mBaseActivity, ProjectsViewHolder.class, taskList);
        Bundle bundle = getArguments();
        channelId = bundle.getLong("channelId");
        index = bundle.getInt("index");
        init();
    }

    private void init() {
        rfLvMoretask.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                curPage = 0;
                startPos = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy(false, true).setPullLabel(ResourceReader.readString(mBaseActivity, R.string.pull_to_refresh_pullup_label));
                // More pages are fetched only while the items requested so far are fewer than the
                // total. With totalNum 20, after 2 pages 16 < 20 fetches again; after 3 pages 24 ≥
                // 20 shows the no-more-data toast.
                if (curPage * 8 < totalNum) {
                    getData();
                } else {
                    Toast.makeText(mBaseActivity, getContext().getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                    //没有更多的数据  停止刷新
                    rfLvMoretask.onRefreshComplete();
                }
            }
        });

        rfLvMoretask.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one ahead of taskList, so position 1 maps to index 0.
                JsonObject item = taskList.get(position - 1);
                CommonSwitch.switchToProject(mBaseActivity, item);
            }
        });

        rfLvMoretask.setAdapter(proAdapter);
    }

    private void parseData(JsonObject jsonObject) {
        // A null response changes nothing, and the refresh indicator is left running.
        if (jsonObject != null) {
            curPage++;
            // A reset cursor means a fresh first page, so old rows are dropped and the list
            // scrolls back to the top.
            if (startPos == 1) {
                // 清空之前的数据
                taskList.clear();
                //隐藏进度条
                mBaseActivity.hideProgressView(layoutFrm);
                ListView refreshableView = rfLvMoretask.getRefreshableView();
                refreshableView.smoothScrollToPosition(0);
            }

            totalNum = JsonUtil.jsonElementToInteger(jsonObject.get("totalNum"));
            // The server's startPos becomes the cursor for the next page request.
            startPos = JsonUtil.jsonElementToInteger(jsonObject.get("startPos"));
            returnMsg = JsonUtil.jsonElementToString(jsonObject.get("returnMsg"));
            Log.i("hello", returnMsg);
            JsonArray jsonArray = jsonObject.getAsJsonArray("projects");
            // When "projects" is missing, no rows are added, but the totals and cursor are still
            // updated.
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    JsonElement jsonElement = jsonArray.get(i);
                    JsonObject asJsonObject = jsonElement.getAsJsonObject();
                    taskList.add(asJsonObject);
                }
            }
            ((AggregationActivity) mBaseActivity).putSize(index, taskList.size());
            proAdapter.notifyDataSetChanged();
            //停止刷新
            rfLvMoretask.onRefreshComplete();
            // With an empty list the host shows its empty view using the server's returnMsg.
            mBaseActivity.setEmptyViewVisible(layoutFrm, taskList, returnMsg);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_more_task, null);
        // Fills the @BindView fields through ChannelFragment_ViewBinding.
        ButterKnife.bind(this, inflate);
        return inflate;
    }

    /**
     * Reloads from the first page; calls made before the list and adapter exist are ignored.
     */
    public void getNewData() {
        if (taskList != null && proAdapter != null && mBaseActivity != null) {
            startPos = 1;
            curPage = 0;
            //请求数据
            getData();
        }
    }

    /**
     * Resets to the first page with the sort type from the arguments, which must be set.
     */
    public void getSortedData() {
        startPos = 1;
        curPage = 0;
        Bundle arguments = getArguments();
        sortType = arguments.getInt("sortType");
        getData();
    }

    @Override
    public void onResume() {
        super.onResume();
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        if (proAdapter != null)
            proAdapter.notifyDataSetChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}

/*
 * Binds each status group JSON item to a card with a title, a nested task ListView and a load-more
 * button. Each bind builds a new row list from "tasks" and a new EasyAdapter, picks the holder
 * class by "type", then sizes the ListView to its content. The public fields and itemList are
 * overwritten on every bind, so generateListView and hideLoadMore act on the views and adapter of
 * the most recently bound item. Load-more clicks are forwarded to the listener registered through
 * setOnRecyclerViewLoadMoreClick.
 */
package com.brarara.wcs.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.service.utils.JsonUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.StatusTaskListViewHolder;
import com.brarara.wcs.adapter.holder.TaskListViewHolder;
import com.brarara.wcs.common.Utility;
import com.brarara.wcs.ui.dropdownmenu.common.dropMenu.adapter.BaseAdapter;
import com.brarara.wcs.ui.dropdownmenu.common.dropMenu.adapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import uk.co.ribot.easyadapter.EasyAdapter;

//任务状态栏的item
public class RecycleTaskWorkingAdapter extends BaseAdapter<JsonObject> {

    public TextView btnLoadMore;
    public ListView pullToRefreshlsV;
    public EasyAdapter<JsonObject> adapter;
    private ArrayList<JsonObject> itemList;
    private Context context;
    private RecyclerViewLoadMoreClick mOnRecyclerViewLoadMoreClick;

    public RecycleTaskWorkingAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public RecycleTaskWorkingAdapter(Context context, List<JsonObject> mDatas) {
        super(context, mDatas);
        this.context = context;
    }

    @Override
    public int attachLayoutRes() {
        return R.layout.recycle_taskworking_item;
    }

    /**
     * Receives the clicked button, the item's position, its "type" value and the whole group
     * object.
     */
    public interface RecyclerViewLoadMoreClick{
        void onRecyclerViewLoadMoreClick(View view, int position, int status, JsonObject data);
    }

    @Override
    public void toBindViewHolder(BaseViewHolder holder, final int position, final JsonObject item) {

        TextView tv_title = holder.getView(R.id.txv_status_count);
        pullToRefreshlsV = holder.getView(R.id.lstV_data_item);
        btnLoadMore = holder.getView(R.id.btn_loadmore);

        String statusName = JsonUtil.jsonElementToString(item.get("name"));
        tv_title.setText(statusName);
        int totalNum = JsonUtil.jsonElementToInteger(item.get("totalNum"));
        final int status =   JsonUtil.jsonElementToInteger(item.get("type"));
        JsonArray taskArray = JsonUtil.jsonElementToArray(item.get("tasks"));


        itemList = new ArrayList<>();
        int actualTotalNum = 0;

        // A task with assignmentCount above 0 adds that count, and any other task adds 1; for
        // example, counts [3,0] sum to 4.
        for (JsonElement element : taskArray) {
            JsonObject itemInfo = JsonUtils.jsonElementToJsonObject(element);
            int assignmentCount = JsonUtil.jsonElementToInteger(itemInfo.get("assignmentCount"));
            if (assignmentCount > 0) {
                actualTotalNum += JsonUtil.jsonElementToInteger(itemInfo.get("assignmentCount"));
            } else {
                actualTotalNum += 1;
            }
            itemList.add(itemInfo);
        }

        // 有任务列表时加载数据
        if (itemList.size() > 0) {
            // Type 0 uses the status holder and the assignment-based count. Other types count one
            // per task. The button shows when the count is below totalNum; for example, 4 against
            // 10 shows it.
            if (status == 0) {
                adapter = new EasyAdapter<>(context, StatusTaskListViewHolder.class, itemList);
            } else {
                adapter = new EasyAdapter<>(context, TaskListViewHolder.class, itemList);
                actualTotalNum = itemList.size();
            }
            if (actualTotalNum < totalNum) {
                btnLoadMore.setVisibility(View.VISIBLE);
            } else {
                btnLoadMore.setVisibility(View.GONE);
            }
            pullToRefreshlsV.setAdapter(adapter);
            // Runs after setAdapter, so the nested list's height is computed from the rows just
            // attached.
            Utility.setListViewHeightBasedOnChildren(pullToRefreshlsV);
        } else {
            // Removes any adapter left on a recycled card when this group has no tasks.
            pullToRefreshlsV.setAdapter(null);
            btnLoadMore.setVisibility(View.GONE);
        }

        // The lambda captures this bind's position, status and item, so each card reports its own
        // group.
        btnLoadMore.setOnClickListener((v) -> {
            mOnRecyclerViewLoadMoreClick.onRecyclerViewLoadMoreClick(v,position,status,item);

        });

    }


    /**
     * Refreshes only the adapter built by the most recent bind.
     */
    public void generateListView(){
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    public void hideLoadMore(){
            btnLoadMore.setVisibility(View.GONE);
    }

    public void setOnRecyclerViewLoadMoreClick(RecyclerViewLoadMoreClick onRecyclerViewLoadMoreClick){
        mOnRecyclerViewLoadMoreClick = onRecyclerViewLoadMoreClick;
    }
}

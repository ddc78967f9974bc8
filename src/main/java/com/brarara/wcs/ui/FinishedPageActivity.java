/*
 * Page that shows a success hint with a button to the assignments list, tag rows, a list of
 * recommended tasks, a nearby-task dialog and possibly an ad. onCreateHandledException binds the
 * views, reads taskId and wires taskList into an EasyAdapter, then starts two requests.
 * getTaskRelated draws the tags, fills the recommended list and reads adFlag, which can trigger
 * showAd. getNearbyRecommendTasks fills dataList and opens the dialog when tasks arrive. Both
 * requests run on the io scheduler and deliver on the main thread, so their success callbacks can
 * update views directly. onDestroy posts SubmitBackRefresh on EventBus.
 */
package com.brarara.wcs.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.common.draw.DensityUtils;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.common.Params;
import com.brarara.service.service.AccountService;
import com.brarara.service.service.AdService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.TaskService;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.TaskItemViewHolder;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.SubmitBackRefresh;
import com.brarara.wcs.ui.ad.NewsPortalActivity;
import com.brarara.wcs.ui.mine.AssignmentsActivity;
import com.brarara.wcs.ui.widget.Dialog.NearbyTaskDialog;
import com.brarara.wcs.util.system.ActivityUtility;
import com.mob.adsdk.AdSdk;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import uk.co.ribot.easyadapter.EasyAdapter;

public class FinishedPageActivity extends BaseWebViewActivity {

    /**
     * The adFlag value from the recommend response that makes getTaskRelated call showAd.
     */
    private static final int AD_MANUAL = 1;

    @BindView(R.id.check_state_button)
    public Button buttonCheckState;

    @BindView(R.id.layout_Tags)
    public LinearLayout layoutTag;

    @BindView(R.id.tasks_lsv)
    public ListView taskLsv;

    @BindView(R.id.layout_tasks_recommend)
    public RelativeLayout layoutTasksRecommend;

    @BindView(R.id.textView_success_hint)
    public TextView textViewSuccessHint;

    private EasyAdapter<JsonObject> taskAdapter;

    private ArrayList<JsonObject> taskList;

    /**
     * Stays -1 when the intent has no taskId extra, and is sent to getRecommendTasksV2_2
     * unchanged.
     */
    private long taskId = -1;

    private int adFlag = 0;

    /**
     * Lays the tags out as horizontal rows of at most five TextViews each. Clicking a tag opens
     * the project search for that tag's id and name.
     */
    private void generateRelatedTags(final JsonArray resultTags) {
        int size = resultTags.size();

        // Removes earlier rows first, so a repeated response does not append duplicate tags.
        layoutTag.removeAllViews();

        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        final int textColor = ResourceReader.readColor(this, R.color.task_detail_common_gray);
        final int textSize = ResourceReader.readDimen(this, R.dimen.text_size_h10);

        // One LayoutParams instance is shared by every tag view. The left margin is zero, so tags
        // sit flush left in each row with spacing on the right, top and bottom.
        LayoutParams TvParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        int margin = DensityUtils.dipTopx(this, 10);
        int paddingX = DensityUtils.dipTopx(this, 8);
        int paddingY = DensityUtils.dipTopx(this, 5);

        TvParams.leftMargin = 0;
        TvParams.rightMargin = margin;
        TvParams.bottomMargin = margin;
        TvParams.topMargin = margin;

        // 每行标签数
        int col = 5;
        // The row count is the ceiling of size / col. For 12 tags, 12 % 5 = 2, so there are 12 / 5
        // + 1 = 3 rows; 10 tags give exactly 2 rows, and 0 tags give no rows.
        int row;

        if (size % col == 0) {
            row = size / col;
        } else {
            row = size / col + 1;
        }

        for (int i = 0; i < row; i++) {
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setLayoutParams(params);

            int index = 0;
            // The last row ends at size rather than at (i + 1) * col. With 12 tags, row 2 covers
            // indices 10 and 11 only.
            if (i == row - 1) {
                index = size;
            } else {
                index = (i + 1) * col;
            }
            for (int j = i * col; j < index; j++) {
                JsonObject subResultTasksObj = resultTags.get(j).getAsJsonObject();

                final long tagId = JsonUtil.jsonElementToLong(subResultTasksObj.get("id"));
                final String tagName = JsonUtil.jsonElementToString(subResultTasksObj.get("name"));
                TextView tv = new TextView(this);
                tv.setLayoutParams(TvParams);
                tv.setBackgroundResource(R.drawable.textview_border);
                tv.setPadding(paddingX, paddingY, paddingX, paddingY);

                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                tv.setTextColor(textColor);
                tv.setText(tagName);
                tv.setTag(tagId);
                layout.addView(tv);
                tv.setOnClickListener((final View view) ->
                {
                    openTagProjects(tagId, tagName, view);
                });
            }
            layoutTag.addView(layout);
        }
    }


    /**
     * Opens ProjectsActivity with the tag's id and name, plus searchType 3, type 2 and pageType 3.
     * The clicked view is not read.
     */
    private void openTagProjects(final long tagId, final String tagName, final View view) {
        Params p = new Params();
        p.put("tagId", tagId);
        p.put("tagName", tagName);
        p.put("searchType", 3);
        p.put("type", 2);
        p.put("pageType", 3);
        ActivityUtility.switchTo(this, ProjectsActivity.class, p);
    }

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.finished_page);
        ButterKnife.bind(this);

        taskId = getLongExtra("taskId", -1L);
        taskList = new ArrayList<JsonObject>();
        // The adapter wraps taskList itself, so getTaskRelated refills that same list and calls
        // notifyDataSetChanged instead of replacing the list.
        taskAdapter = new EasyAdapter<>(this, TaskItemViewHolder.class, taskList);
        taskLsv.setAdapter(taskAdapter);
        getTaskRelated();
        buttonCheckState.setVisibility(View.VISIBLE);
        textViewSuccessHint.setText(getResources().getString(R.string.xml_submit_check));
        buttonCheckState.setOnClickListener((final View v) ->
                {
                    openAssignments(v);
                }
        );
        // dataList has to exist before getNearbyRecommendTasks starts, because its success
        // callback appends to it.
        dataList = new ArrayList<JsonObject>();
        getNearbyRecommendTasks();
    }

    /**
     * Opens AssignmentsActivity with searchType 2 and the not-submitted title, with
     * FLAG_ACTIVITY_CLEAR_TOP set on the intent, and then finishes this page.
     */
    private void openAssignments(final View view) {
        Intent intent = new Intent(this, AssignmentsActivity.class);
        Params p = new Params();
        p.put("title", ResourceReader.readString(this, R.string.userinfo_not_submit));
        p.put("searchType", 2);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityUtility.switchTo(this, intent, p);
        finish();
    }

    private ArrayList<JsonObject> dataList;

    private void getNearbyRecommendTasks() {
        final Map<String, Object> getNearbyRecommendTasksParam = new HashMap<>();
        // cityId is always sent. If getGpsCity returns null, this line throws
        // NullPointerException.
        getNearbyRecommendTasksParam.put("cityId", LocationService.getInstance().
                getGpsCity().getCityId());
        double[] location = LocationService.getInstance().getLocation();
        // Coordinates are optional. Index 0 is sent as longitude and index 1 as latitude, and both
        // are omitted when getLocation returns null.
        if (location != null) {
            getNearbyRecommendTasksParam.put("latitude", location[1]);
            getNearbyRecommendTasksParam.put("longitude", location[0]);
        }
        getNearbyRecommendTasksParam.put("searchType", 1);
        getNearbyRecommendTasksParam.put("sorting", 1);

        // The empty doOnError adds no error handling of its own. Results reach success on the main
        // thread.
        AccountService.getInstance().getNearbyRecommendTasks(getNearbyRecommendTasksParam).
                observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).
                doOnError((throwable) -> {

                }).subscribe(new WcsSubscriber(this) {
            @Override
            public void success(JsonObject response) {
                JsonArray taskArray = JsonUtil.jsonElementToArray(response.get("tasks"));
                // Nothing happens when taskArray is null. The dialog opens only when this response
                // added at least one task.
                if (taskArray != null) {
                    int count = taskArray.size();
                    for (int i = 0; i < count; i++) {
                        dataList.add(taskArray.get(i).getAsJsonObject());
                    }
                    if (count > 0) {
                        initDialog(dataList);
                    }
                }
            }
        });
    }

    /**
     * Builds the nearby-task dialog over the given list. The positive button dismisses the dialog
     * and opens NearbyActivity with pageType 3; the negative button only dismisses.
     */
    public void initDialog(ArrayList<JsonObject> dataList) {
        NearbyTaskDialog.Builder builder = new NearbyTaskDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.listview_dialog_title));
        builder.setData(dataList);
        builder.setPositiveButton(getResources().getString(R.string.check_data),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Params param = new Params();
                        param.put("pageType", 3);
                        ActivityUtility.switchTo(FinishedPageActivity.this
                                , NearbyActivity.class, param);
                    }
                });

        builder.setNegativeButton(
                getResources().getString(R.string.button_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    //加载相关标签和推荐任务
    private void getTaskRelated() {
        TaskService.getInstance().getRecommendTasksV2_2(this, taskId).
                observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).
                doOnError((throwable) -> {

                }).subscribe(new WcsSubscriber(this) {
            @Override
            public void success(JsonObject response) {
                // Gson's getAsJsonArray returns null when a key is absent, and the null checks
                // below cover that case. adFlag is read before the tag rows are drawn.
                JsonArray tagsArray = response.getAsJsonArray("tags");
                JsonArray tasksArray = response.getAsJsonArray("recommend");
                adFlag = JsonUtil.jsonElementToInteger(response.get("adFlag"));

                if (tagsArray != null) {
                    generateRelatedTags(tagsArray);
                }

                if (adFlag == AD_MANUAL) {
                    showAd();
                }

                if (tasksArray != null) {
                    // The recommend section is shown whenever the response contains a recommend
                    // array. An empty array still shows the section, with no rows.
                    layoutTasksRecommend.setVisibility(View.VISIBLE);

                    // Clearing first keeps a repeated response from stacking duplicate rows.
                    taskList.clear();

                    for (int i = 0; i < tasksArray.size(); i++) {
                        taskList.add(tasksArray.get(i).getAsJsonObject());
                    }

                    taskAdapter.notifyDataSetChanged();
                } else {
                    layoutTasksRecommend.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The single common menu item is relabelled as back-to-home. Its listener returns goHome's
     * true to mark the click as handled.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        this.getMenuInflater().inflate(R.menu.menu_common, menu);
        MenuItem menuItem = menu.findItem(R.id.menuItem);
        menuItem.setTitle(R.string.back_to_home);
        menuItem.setOnMenuItemClickListener(
                (final MenuItem item) ->
                {
                    return goHome(item);
                });
        return true;

    }

    /**
     * Opens MainActivity with target set to home and FLAG_ACTIVITY_CLEAR_TOP. Unlike
     * openAssignments, it does not call finish here.
     */
    private boolean goHome(final MenuItem item) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("target", "home");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityUtility.switchTo(this, intent);
        return true;
    }

    private void showAd() {
        AdService adService = AdService.getInstance();
        SystemService systemService = SystemService.getInstance();
        // Nothing is shown unless isNeedShow(3) and isChinaEdition both hold. Then isShowVedio(3)
        // chooses between a reward video and the news portal page.
        if (adService.isNeedShow(3)
                && systemService.isChinaEdition()) {
            if (adService.isShowVedio(3)) {
                // Of all the callbacks, only onAdShow acts, logging through saveThirdPardAdLog
                // with 1L. Load, cache, reward, click, close and error callbacks do nothing.
                AdSdk.getInstance().loadRewardVideoAd(this, "rv1", false, new AdSdk.RewardVideoAdListener() {
                    @Override
                    public void onAdLoad(String networkName) {
                    }

                    @Override
                    public void onVideoCached(String networkName) {
                    }

                    @Override
                    public void onAdShow(String networkName) {
                        AdService.getInstance().saveThirdPardAdLog(FinishedPageActivity.this,
                                3, 1L);
                    }

                    @Override
                    public void onVideoComplete(String networkName) {
                    }

                    @Override
                    public void onReward(String networkName) {
                    }

                    @Override
                    public void onAdClick(String networkName) {
                    }

                    @Override
                    public void onAdClose(String networkName) {
                    }

                    @Override
                    public void onError(String networkName, int errorCode, String errorMessage) {
                    }

                });
            } else {
                // This branch logs right after starting NewsPortalActivity, with 2L where the
                // video branch logs 1L.
                startActivity(new Intent(this, NewsPortalActivity.class));
                AdService.getInstance().saveThirdPardAdLog(FinishedPageActivity.this,
                        3, 2L);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Posted before the superclass teardown, on each destroy of this page.
        EventBus.getDefault().post(new SubmitBackRefresh());
        super.onDestroy();
    }
}

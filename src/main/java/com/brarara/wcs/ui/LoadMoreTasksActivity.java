/*
 * Shows one project's header and a paged pull-to-refresh list of its tasks. The header holds the
 * icon, name, subject, reward and colored category tags, all read from the JSON string in the
 * "projectInfo" extra. getDataList builds a search condition from the project id, selected city,
 * optional location, tag and sort, and increments curPage before each request. onTaskLoadError
 * decrements curPage again when a request fails. A result for page 1 replaces the list and later
 * pages append to it. Pull-down resets curPage to 0, and pull-up loads more only while curPage * 8
 * < totalNum. imgVHideMore slides in from btnStartY when the screen opens and slides back on exit.
 */
package com.brarara.wcs.ui;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.service.common.WcsConstants;
import com.brarara.service.entity.City;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.TaskService;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.TaskItemViewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.widget.BorderTextView;
import com.brarara.wcs.util.system.ActivityUtility;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import uk.co.ribot.easyadapter.EasyAdapter;

/**
 * 服务页-服务列表页.
 */
@WcsActivityAnnotation(isPrivate = true)
public class LoadMoreTasksActivity extends BaseWebViewActivity implements View.OnClickListener {
    @BindView(R.id.layout_project)
    public RelativeLayout layoutProject;

    @BindView(R.id.pullToRefreshLsv)
    public PullToRefreshListView pullToRefreshLsv;

    @BindView(R.id.imgView_icon)
    public ImageView imgV;

    @BindView(R.id.txtV_proName)
    public TextView txtVProName;

    @BindView(R.id.txtV_subject)
    public TextView txtVSubject;

    @BindView(R.id.layout_category)
    public LinearLayout layoutTags;

    @BindView(R.id.txtV_reward)
    public TextView txtVReward;

    @BindView(R.id.layout_data)
    public FrameLayout layoutData;
    @BindView(R.id.imgV_load)
    public ImageView imgVHideMore;
    @BindView(R.id.layout_btn)
    public FrameLayout layoutBtn;
    @BindView(R.id.layout_content)
    public RelativeLayout layoutContent;

    /**
     * Wraps taskList, which every page of results is added to.
     */
    private EasyAdapter<JsonObject> taskAdapter;
    private ArrayList<JsonObject> taskList;
    /**
     * Parsed from the "projectInfo" extra; supplies the header fields, the project id and the
     * categories.
     */
    private JsonObject proObj;
    private long projectId;
    /**
     * Total task count from the latest response, used by the pull-up check.
     */
    private int totalNum;
    /**
     * Last page requested; 0 before the first request, and pages are numbered from 1.
     */
    private int curPage;
    /**
     * btnStartY minus the screen height, the vertical offset for both slide animations. For
     * example, 400 - 1920 = -1520, which starts the image 1520 px above its laid-out position.
     */
    private int YDelta;
    /**
     * Tag padding and text size, read in pixels from dimension resources.
     */
    private int padding;
    private int textsize;

    /**
     * -1 means no tag filter is sent.
     */
    private long tagId;
    /**
     * -1 means no "sorting" key is sent.
     */
    private int sortType = -1;

    /**
     * Hides the list and plays the 200 ms slide from the image's position back to YDelta, then
     * finishes. overridePendingTransition(0, 0) suppresses the default window transition.
     */
    private void exitActivity() {
        pullToRefreshLsv.setVisibility(View.GONE);
        TranslateAnimation mHideAnimation = new TranslateAnimation(Animation.ABSOLUTE,
                0f, Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, YDelta);
        mHideAnimation.setDuration(200);
        imgVHideMore.startAnimation(mHideAnimation);
        finish();
        overridePendingTransition(0, 0);
    }

    private void getDataList() {
        City city = LocationService.getInstance().getSelectedCity();
        Map<String, Object> condition = new HashMap<>();
        condition.put("projectId", projectId);
        condition.put("cityId", city.getCityId());
        double[] location = LocationService.getInstance().getLocation();
        if (location != null) {
            condition.put("longitude", location[0]);
            condition.put("latitude", location[1]);
        }

        // With a tag the search uses searchType 3 plus tagId; without one it uses searchType 1.
        // For example, tagId -1 sends only searchType 1.
        if (tagId != -1) {
            condition.put("tagId", tagId);
            condition.put("searchType", 3);
        } else {
            condition.put("searchType", 1);
        }

        if (sortType != -1) {
            condition.put("sorting", sortType);
        }

        // Incremented before the request, so "page" carries the next page number. The page size of
        // 8 must match the 8 in the pull-up check.
        curPage++;
        condition.put("page", curPage);
        condition.put("count", 8);
        TaskService.getInstance().searchTasksFromProjectByTagV2(condition)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onTaskLoadError(throwable);
                    }
                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject value) {
                        // On the first page, hides the progress view shown in
                        // onCreateHandledException and drops the old rows, so a pull-down replaces
                        // the list.
                        if (curPage == 1) {
                            hideProgressView(layoutData);
                            taskList.clear();
                        }
                        totalNum = JsonUtil
                                .jsonElementToInteger(value.get("totalNum"));
                        JsonArray tasks = value.getAsJsonArray("tasks");
                        // A response without "tasks" adds nothing but still stops the refresh
                        // indicator.
                        if (tasks != null) {
                            int taskCount = tasks.size();
                            JsonObject serviceObj;
                            for (int i = 0; i < taskCount; i++) {
                                serviceObj = tasks.get(i).getAsJsonObject();
                                taskList.add(serviceObj);
                            }
                        }
                        // Stops the pull-to-refresh indicator once the rows are added.
                        pullToRefreshLsv.onRefreshComplete();
                        taskAdapter.notifyDataSetChanged();
                    }
                });
    }

    private void onTaskLoadError(Throwable throwable) throws Exception {
        --curPage;
    }

    private void setListener() {
        layoutBtn.setOnClickListener(this);
        layoutContent.setOnClickListener(this);
        pullToRefreshLsv.setAdapter(taskAdapter);
        // OnRefreshListener2 gives separate callbacks for pulling down and pulling up.
        pullToRefreshLsv.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        curPage = 0;
                        getDataList();
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        refreshView.getLoadingLayoutProxy(false, true)
                                .setPullLabel(ResourceReader.readString(LoadMoreTasksActivity.this,
                                        R.string.pull_to_refresh_pullup_label));
                        // For example, with totalNum 20: curPage 2 gives 16 < 20, so page 3 loads.
                        // curPage 3 gives 24, so the no-more-data toast shows and the indicator is
                        // stopped by hand.
                        if (curPage * 8 < totalNum) {
                            getDataList();
                        } else {
                            Toast.makeText(LoadMoreTasksActivity.this,
                                    getResources().getString(R.string.no_more_data),
                                    Toast.LENGTH_SHORT)
                                    .show();
                            refreshView.onRefreshComplete();
                        }
                    }
                });
    }

    /**
     * 奖励.
     */
    private void setRewardValue() {
        // The reward is hidden when both bounds are empty, or when both are "0". For example, min
        // "0" and max "5" are shown as text built by WcsConstants.getRewardValue.
        String minValue = JsonUtil.jsonElementToString(proObj.get("minValue"));
        String maxValue = JsonUtil.jsonElementToString(proObj.get("maxValue"));
        int rewardUnitValue = JsonUtil
                .jsonElementToInteger(proObj.get("rewardUnitValue"));
        if (StringUtils.isEmpty(minValue) && StringUtils.isEmpty(maxValue)) {
            txtVReward.setVisibility(View.INVISIBLE);
        } else if (minValue.equals(maxValue) && maxValue.equals("0")) {
            txtVReward.setVisibility(View.INVISIBLE);
        } else {
            String value = WcsConstants
                    .getRewardValue(rewardUnitValue, minValue, maxValue);
            txtVReward.setText(value);
            txtVReward.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Runs the default back handling first, then the hide animation and finish in
        // exitActivity.
        super.onBackPressed();
        exitActivity();
    }

    @Override
    public void onClick(View v) {
        // The header content opens the project through CommonSwitch; the button area closes this
        // screen.
        switch (v.getId()) {
            case R.id.layout_content:
                CommonSwitch.switchToProject(this, proObj);
                break;
            case R.id.layout_btn:
                exitActivity();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_loadmore_project);
        ButterKnife.bind(this);
        ColorDrawable cd = new ColorDrawable(ResourceReader.readColor(this, R.color.background_color));
        pullToRefreshLsv.getRefreshableView().setDivider(cd);
        pullToRefreshLsv.getRefreshableView().setDividerHeight(ResourceReader.readDimen(this, R.dimen.listview_divider_height));
        pullToRefreshLsv.getRefreshableView().setDividerHeight(0);
        taskList = new ArrayList<>();
        // The adapter must exist before setListener, which attaches it to the list.
        taskAdapter = new EasyAdapter<>(this, TaskItemViewHolder.class, taskList);
        padding = ResourceReader.readDimen(this, R.dimen.category_padding);
        textsize = ResourceReader.readDimen(this, R.dimen.text_size_h10);

        // The screen height is used only to work out YDelta.
        Point size = ActivityUtility.getScreenSize(this);
        int windowYDelta = size.y;
        // btnStartY defaults to 0 when the extra is absent.
        int btnStartY = getIntegerExtra("btnStartY", 0);
        String info = getStringExtra("projectInfo");
        String subject = getStringExtra("title");
        sortType = getIntegerExtra("sortType", -1);

        // Falls back to the all-tasks string when the "title" extra is empty. The subject variable
        // is later reused for the project's subject.
        if (StringUtils.isEmpty(subject)) {
            setTitle(ResourceReader.readString(this, R.string.all_tasks));
        } else {
            setTitle(subject);
        }
        JsonParser parser = new JsonParser();
        // info must parse to a JSON object, or getAsJsonObject throws.
        proObj = parser.parse(info).getAsJsonObject();
        String url = JsonUtil.jsonElementToString(proObj.get("icon"));
        if (StringUtils.isNotEmpty(url)) {
            ImageLoader.getInstance().displayImage(url, imgV);
        }
        setListener();

        // projectId and tagId are set here, before getDataList runs below, because the search
        // condition reads both.
        projectId = JsonUtil.jsonElementToLong(proObj.get("id"));
        tagId = getLongExtra("tagId", -1L);
        JsonArray categories = proObj.getAsJsonArray("categories");
        String proName = JsonUtil.jsonElementToString(proObj.get("name"));
        subject = JsonUtil.jsonElementToString(proObj.get("subject"));

        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Measures layoutProject at its natural size, with no width or height limit.
        layoutProject.measure(w, h);

        YDelta = btnStartY - windowYDelta;
        // The show animation runs from YDelta back to 0 over 200 ms, the reverse of the one in
        // exitActivity.
        TranslateAnimation mShowAnimation = new TranslateAnimation(Animation.ABSOLUTE,
                0f, Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, YDelta, Animation.ABSOLUTE, 0f);
        mShowAnimation.setDuration(200);
        imgVHideMore.startAnimation(mShowAnimation);

        txtVProName.setText(proName);
        txtVSubject.setText(subject);
        setRewardValue();
        // The progress view stays until the first page arrives.
        showProgressView(layoutData);
        getDataList();

        // Each category becomes a single-line BorderTextView outlined in its own color. All tags
        // share one params object with a 3 px right margin, and each has 7 px more horizontal than
        // vertical padding.
        if (categories != null) {
            int categoryCount = categories.size();
            JsonObject tagObj;
            int tagColor;
            String tagName;
            TextView txtVTagName;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Clears earlier tags so they are not duplicated.
            layoutTags.removeAllViews();
            params.rightMargin = 3;
            for (int i = 0; i < categoryCount; i++) {
                tagObj = categories.get(i).getAsJsonObject();
                tagName = JsonUtil.jsonElementToString(tagObj.get("name"));
                String color = JsonUtil.jsonElementToString(tagObj.get("color"));
                // The color string must be parseable by Color.parseColor, which throws
                // IllegalArgumentException otherwise.
                tagColor = Color.parseColor(color);
                txtVTagName = new BorderTextView(this, tagColor);
                txtVTagName.setLayoutParams(params);
                txtVTagName.setText(tagName);
                txtVTagName.setPadding(padding + 7, padding, padding + 7, padding);
                txtVTagName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
                txtVTagName.setSingleLine(true);
                layoutTags.addView(txtVTagName);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button triggers the same exit as the close button. The method returns
        // false in every case.
        switch (item.getItemId()) {
            case android.R.id.home:
                exitActivity();
            default:

                break;
        }
        return false;
    }
}

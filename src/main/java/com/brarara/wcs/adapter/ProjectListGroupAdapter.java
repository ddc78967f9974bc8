/*
 * Feeds a sticky-header list from one flat list of JSON rows, where adjacent rows with the same
 * projectId form a group. getHeaderId groups rows by projectId. getHeaderView draws the project
 * header (icon, name, subject, reward range, colored category tags) from the row at the given
 * position, and getView draws each task row. Section starts and section objects are rebuilt from
 * the list in the constructor and after every notifyDataSetChanged, so SectionIndexer answers
 * follow the current contents. A per-row button either expands an inline nested list, filled by an
 * asynchronous related-task request, or opens LoadMoreTasksActivity with the row's data and the
 * title; the inline path casts the context to BaseWebViewActivity.
 */
package com.brarara.wcs.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.service.common.WcsConstants;
import com.brarara.service.entity.City;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.TaskService;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.TaskItemViewHolder;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.LoadMoreTasksActivity;
import com.brarara.wcs.ui.widget.BorderTextView;
import com.brarara.wcs.ui.widget.NonScrollableListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import uk.co.ribot.easyadapter.EasyAdapter;

public class ProjectListGroupAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter {

    /**
     * Rows are held by reference from the caller. Grouping compares only neighbouring rows, so
     * rows of one project must be adjacent to form a single section.
     */
    private ArrayList<JsonObject> projects;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Sent to LoadMoreTasksActivity as the "title" extra; stays empty until setTitle is called.
     */
    private String title = "";

    /**
     * Ascending index of the first row of each run of equal projectId; for example, ids [5,5,7,5]
     * give [0,2,3].
     */
    private int[] sectionStarts;
    /**
     * First row of each section, parallel to sectionStarts, and returned as-is by getSections.
     */
    private JsonObject[] sections;
    /**
     * Pixel value used as the vertical padding of category tags; horizontal padding is this plus
     * 7.
     */
    private int categoryPadding;
    private int textSize;

    public ProjectListGroupAdapter(ArrayList<JsonObject> projectList, Context mContext) {
        this.projects = projectList;
        this.context = mContext;
        this.inflater = LayoutInflater.from(mContext);
        this.categoryPadding = ResourceReader.readDimen(mContext, R.dimen.category_padding);
        this.textSize = ResourceReader.readDimen(context, R.dimen.text_size_h10);
        // Order matters: computeSections indexes projects through sectionStarts, so the starts
        // must exist first.
        this.sectionStarts = computeSectionStarts();
        this.sections = computeSections();
    }

    /**
     * Requests the first page of up to 8 related tasks for the project and shows them in
     * moreDateList. A new adapter over an empty list is attached before the request. In the
     * success callback the rows are appended, the list unfolds and is shown, and the loading view
     * on loadingBtn is hidden.
     */
    private void loadProjectTasks(final JsonObject projectInfo, final int position, final FrameLayout loadingBtn, final NonScrollableListView moreDateList) {
        final ArrayList<JsonObject> tasks = new ArrayList<JsonObject>();
        final EasyAdapter<JsonObject> easyAdapter = new EasyAdapter<JsonObject>(context, TaskItemViewHolder.class, tasks);
        moreDateList.setAdapter(easyAdapter);

        long projectId = JsonUtil.jsonElementToLong(projectInfo.get("projectId"));
        City curCity = LocationService.getInstance().getSelectedCity();
        City gpsCity = LocationService.getInstance().getGpsCity();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("projectId", projectId);
        paramMap.put("cityId", curCity.getCityId());
        // Coordinates are sent only when the GPS city has a non-empty latitude; the longitude is
        // then parsed as well.
        if (gpsCity != null && StringUtils.isNotEmpty(gpsCity.getLatitude())) {
            paramMap.put("latitude", Float.parseFloat(gpsCity.getLatitude()));
            paramMap.put("longitude", Float.parseFloat(gpsCity.getLongitude()));
        }
        paramMap.put("page", 1);
        paramMap.put("count", 8);

        // The request is subscribed on the IO scheduler and observed on the main thread, so the
        // success callback can update views directly.
        TaskService.getInstance().getTaskRelatedV2(paramMap)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                })
                .subscribe(new WcsSubscriber(context) {
                    @Override
                    public void success(JsonObject result) {
                        // If the result has no "tasks" array, the inline list is still shown,
                        // empty, and the loading view is still hidden.
                        JsonArray taskList = result.getAsJsonArray("tasks");

                        ArrayList<JsonObject> addedTasks = new ArrayList<JsonObject>();
                        if (taskList != null) {
                            int length = taskList.size();
                            for (int j = 0; j < length; j++) {
                                JsonElement taskInfo = taskList.get(j);
                                JsonObject taskItem = taskInfo.getAsJsonObject();
                                // Appends to the list backing easyAdapter, so the
                                // notifyDataSetChanged call below displays these rows.
                                tasks.add(taskItem);
                            }
                            projects.addAll(position, addedTasks);
                        }
                        easyAdapter.notifyDataSetChanged();
                        // ScaleAnimation(1, 1, 0, 1) keeps x at full scale and grows y from 0 to
                        // 1, so each child unfolds downward over 300 ms.
                        ScaleAnimation animation = new ScaleAnimation(1, 1, 0, 1);
                        animation.setDuration(300);
                        LayoutAnimationController controller = new LayoutAnimationController(animation);
                        moreDateList.setLayoutAnimation(controller);
                        moreDateList.setVisibility(View.VISIBLE);
                        // Goes through the override below, so the section starts and sections are
                        // rebuilt too.
                        ProjectListGroupAdapter.this.notifyDataSetChanged();
                        ((BaseWebViewActivity) context).hideProgressView(loadingBtn);
                    }
                });
    }

    /**
     * Walks the rows once and records each index whose projectId differs from the previous row;
     * for example, ids [3,3,3,8,8] give [0,3]. An empty list gives an empty array.
     */
    private int[] computeSectionStarts() {
        ArrayList<Integer> starts = new ArrayList<Integer>();
        if (projects.size() > 0) {
            long firstProjectId = JsonUtil.jsonElementToLong(projects.get(0).get("projectId"));
            starts.add(0);
            for (int i = 1; i < projects.size(); i++) {
                JsonObject project = projects.get(i);
                long nextId = JsonUtil.jsonElementToLong(project.get("projectId"));
                if (nextId != firstProjectId) {
                    starts.add(i);
                    firstProjectId = nextId;
                }

            }

            int[] result = new int[starts.size()];
            for (int i = 0; i < starts.size(); i++) {
                result[i] = starts.get(i);
            }
            return result;
        }
        return new int[0];
    }

    private JsonObject[] computeSections() {
        int sectionCount = sectionStarts.length;
        JsonObject[] sections = new JsonObject[sectionCount];
        for (int i = 0; i < sectionCount; i++) {
            sections[i] = projects.get(sectionStarts[i]);
        }
        return sections;
    }

    @Override
    public int getCount() {
        return projects.size();
    }

    @Override
    public Object getItem(int arg0) {
        return projects.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The position itself serves as the id, so an id follows the position, not the row, after
        // the list changes.
        return arg0;
    }

    /**
     * Rows that return the same value share one sticky header, which is drawn once per run of
     * equal ids.
     */
    @Override
    public long getHeaderId(int position) {
        return JsonUtil.jsonElementToLong(projects.get(position).getAsJsonObject().get("projectId"));
    }

    /**
     * Reuses convertView through the tag holder and fills every field from the row at this
     * position.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        final JsonObject project = projects.get(position);
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.activity_projectlist_pro_item, null);

            holder.icon = (ImageView) convertView.findViewById(R.id.imgView_icon);
            holder.categoryLayout = (LinearLayout) convertView.findViewById(R.id.layout_category);
            holder.proName = (TextView) convertView.findViewById(R.id.txtV_proName);
            holder.subject = (TextView) convertView.findViewById(R.id.txtV_subject);
            holder.reward = (TextView) convertView.findViewById(R.id.txtV_reward);
            holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.layout_content);

            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // Set again on every bind, so a recycled header opens the project it currently shows.
        holder.contentLayout.setOnClickListener((v) -> CommonSwitch.switchToProjectByProjectId(context, project));
        String icon = JsonUtil.jsonElementToString(project.get("icon"));
        JsonArray categories = project.getAsJsonArray("categories");
        String name = JsonUtil.jsonElementToString(project.get("name"));
        String subject = JsonUtil.jsonElementToString(project.get("proSubject"));
        String maxReward = JsonUtil.jsonElementToString(project.get("maxValue"));
        String minReward = JsonUtil.jsonElementToString(project.get("minValue"));
        int rewardUnitValue = JsonUtil.jsonElementToInteger(project.get("rewardUnitValue"));

        holder.proName.setText(name);
        // When the icon or subject is empty, no new value is set, so the view keeps what it showed
        // before.
        if (StringUtils.isNotEmpty(icon)) {
            ImageLoader.getInstance().displayImage(icon, holder.icon);
        }
        if (!StringUtils.isEmpty(subject)) {
            holder.subject.setText(subject);
        }

        // The reward is hidden when both bounds are empty or both are "0". Otherwise it is
        // formatted from the unit and the range; for example, min "" and max "5" take the else
        // branch and are shown.
        if (StringUtils.isEmpty(minReward) && StringUtils.isEmpty(maxReward)) {
            holder.reward.setVisibility(View.INVISIBLE);
        } else if (minReward.equals(maxReward) && maxReward.equals("0")) {
            holder.reward.setVisibility(View.INVISIBLE);
        } else {
            holder.reward.setText(WcsConstants.getRewardValue(rewardUnitValue, minReward, maxReward));
            holder.reward.setVisibility(View.VISIBLE);
        }

        if (categories != null) {
            int length = categories.size();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A 3-pixel gap follows each tag; all tags share this one params object.
            layoutParams.rightMargin = 3;
            // Clears the tags left from an earlier binding before new ones are added; this happens
            // only when categories is present.
            holder.categoryLayout.removeAllViews();
            for (int i = 0; i < length; i++) {
                JsonObject categoryInfo = categories.get(i).getAsJsonObject();
                String categoryName = JsonUtil.jsonElementToString(categoryInfo.get("name"));

                String color = JsonUtil.jsonElementToString(categoryInfo.get("color"));
                // Color.parseColor accepts forms such as "#RRGGBB" and throws
                // IllegalArgumentException for a string it cannot parse.
                TextView tView = new BorderTextView(context, Color.parseColor(color));
                tView.setLayoutParams(layoutParams);

                tView.setText(categoryName);
                int padding = categoryPadding;
                tView.setPadding(padding + 7, padding, padding + 7, padding);
                tView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, textSize);
                tView.setSingleLine(true);
                holder.categoryLayout.addView(tView);
            }
        }
        return convertView;
    }

    /**
     * Clamps the section into range. With starts [0,3,5], section 7 becomes 2 and returns 5, and
     * section -1 becomes 0 and returns 0.
     */
    @Override
    public int getPositionForSection(int section) {
        if (section >= sectionStarts.length) {
            section = sectionStarts.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return sectionStarts[section];
    }

    /**
     * Returns the last section that starts at or before the position. With starts [0,3,5],
     * position 4 stops at 5 > 4 and returns 1, while position 6 falls through and returns 2.
     */
    @Override
    public int getSectionForPosition(int position) {
        for (int i = 0; i < sectionStarts.length; i++) {
            if (position < sectionStarts[i]) {
                return i - 1;
            }
        }
        return sectionStarts.length - 1;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupTaskItemViewHolder holder;
        JsonObject task = projects.get(position);
        final int taskTotalNum = JsonUtil.jsonElementToInteger(task.get("taskTotalNum"));
        final long projectId = JsonUtil.jsonElementToLong(task.get("projectId"));
        if (convertView == null) {
            holder = new GroupTaskItemViewHolder();
            convertView = inflater.inflate(R.layout.activity_projectlist_task_item, null);
            holder.subject = (TextView) convertView.findViewById(R.id.txtV_subject);
            holder.taskName = (TextView) convertView.findViewById(R.id.txtV_task_name);
            holder.distance = (TextView) convertView.findViewById(R.id.txtV_distance);
            holder.rewardValue = (TextView) convertView.findViewById(R.id.txtV_reward);
            holder.score = (TextView) convertView.findViewById(R.id.txtV_score);
            holder.buttonLayout = (FrameLayout) convertView.findViewById(R.id.layout_btn);
            holder.moreList = (NonScrollableListView) convertView.findViewById(R.id.moreDataLsv);
            holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.layout_content);
            holder.image = (ImageView) convertView.findViewById(R.id.imgV_load);
            convertView.setTag(holder);
        } else {
            holder = (GroupTaskItemViewHolder) convertView.getTag();
        }
        // Copied to finals so the click lambda acts on this row's views.
        final ImageView image = holder.image;
        final FrameLayout buttonLayout = holder.buttonLayout;
        final NonScrollableListView moreList = holder.moreList;
        holder.contentLayout.setOnClickListener((v) -> CommonSwitch.switchToTaskDetail(context, task));
            // The button's action depends on taskTotalNum. Below 5 it toggles the inline list: the
            // first expansion loads rows through loadProjectTasks, and later expansions reuse the
            // filled adapter. At 5 or more it opens LoadMoreTasksActivity.
            holder.buttonLayout.setOnClickListener((v) -> {
                getSectionForPosition(position);
                if (taskTotalNum < 5) {
                    if (moreList.getVisibility() == View.GONE) {
                        image.setImageResource(R.drawable.arrow_hide);
                        if (moreList.getAdapter() != null && !moreList.getAdapter().isEmpty()) {
                            ScaleAnimation animation = new ScaleAnimation(1, 1, 0, 1);
                            animation.setDuration(300);
                            LayoutAnimationController controller = new LayoutAnimationController(animation);
                            moreList.setLayoutAnimation(controller);
                            moreList.setVisibility(View.VISIBLE);
                        } else {
                            ((BaseWebViewActivity) context).showProgressView(buttonLayout);
                            loadProjectTasks(task, 0, buttonLayout, moreList);
                        }
                    } else {
                        moreList.setVisibility(View.GONE);
                    }
                } else {
                    // btnStartY is the button's bottom edge in window coordinates: its top y plus
                    // its height, so a top of 400 and a height of 60 give 460.
                    final Intent intent = new Intent(context, LoadMoreTasksActivity.class);
                    final int[] pos = new int[2];
                    v.getLocationInWindow(pos);
                    intent.putExtra("btnStartY", pos[1] + v.getHeight());
                    intent.putExtra("projectInfo", task.toString());
                    intent.putExtra("title", title);
                    if (context instanceof Activity) {
                        final Activity activity = (Activity) context;
                        activity.startActivity(intent);
                        // Passing 0 and 0 replaces the default window transition with no
                        // animation.
                        activity.overridePendingTransition(0, 0);
                    } else {
                        context.startActivity(intent);
                    }

                }
            });

        String name = JsonUtil.jsonElementToString(task.get("title"));
        String subject = JsonUtil.jsonElementToString(task.get("subject"));
        JsonUtil.jsonElementToInteger(task.get("locationFlag"));
        String reward = JsonUtil.jsonElementToString(task.get("rewardValue"));
        int rewardUnitValue = JsonUtil.jsonElementToInteger(task.get("rewardUnitValue"));
        String score = JsonUtil.jsonElementToString(task.get("rewardPoint"));

        holder.rewardValue.setText(WcsConstants.getRewardValue(rewardUnitValue, reward));
        holder.score.setText(score + context.getResources().getString(R.string.userinfo_point));

        holder.taskName.setText(name);
        holder.subject.setText(subject);
        // Compared by reference. When a recycled view is bound to a different row object, the
        // inline list collapses and its adapter is dropped, so the next expansion reloads for this
        // row. Rebinding the same object keeps an open list as it is.
        if (holder.boundTask != task) {
            holder.moreList.setVisibility(View.GONE);
            holder.moreList.setAdapter(null);
            holder.boundTask = task;
        }
        // The button shows only when taskTotalNum is at least 3 and computeButtonVisible agrees.
        // Rows with 3 or 4 tasks therefore get the inline toggle, and rows with 5 or more open the
        // activity.
        if (taskTotalNum < 3) {
            holder.buttonLayout.setVisibility(View.GONE);
        } else {
            boolean visible = computeButtonVisible(position, projectId);
            if (visible) {
                holder.buttonLayout.setVisibility(View.VISIBLE);
            } else {
                holder.buttonLayout.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    // Hidden on the first row, shown on the last row, otherwise shown only when the next row belongs to another project.
    private boolean computeButtonVisible(int position, long currentProjectId) {
        if (position == 0) {
            return false;
        } else if (position == projects.size() - 1) {
            return true;
        } else {
            // position + 1 is in range here because the last row returned above; for example, ids
            // [2,2,9] at position 1 compare 9 with 2 and return true.
            JsonObject next = projects.get(position + 1);
            long nextId = JsonUtil.jsonElementToLong(next.get("projectId"));
            return nextId != currentProjectId;
        }
    }


    /**
     * The section data is rebuilt after the base notification, so it reflects rows added or
     * removed in the list since the last rebuild.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        sectionStarts = computeSectionStarts();
        sections = computeSections();
    }

    public void setTitle(String inTitle) {
        this.title = inTitle;
    }

    /**
     * boundTask records the row last bound to this view; getView uses it to decide whether to
     * reset the inline list.
     */
    public static class GroupTaskItemViewHolder {
        public TextView subject;
        public TextView taskName;
        public TextView distance;
        public TextView rewardValue;
        public TextView score;
        public FrameLayout buttonLayout;
        public NonScrollableListView moreList;
        public ImageView image;
        public RelativeLayout contentLayout;

        private JsonObject boundTask;

        private GroupTaskItemViewHolder() {}
    }


    /**
     * Holds the header's views, found once per inflated header and reused through the view tag.
     */
    public static class HeaderViewHolder {
        public ImageView icon;
        public LinearLayout categoryLayout;
        public TextView proName;
        public TextView subject;
        public TextView reward;
        public RelativeLayout contentLayout;

        private HeaderViewHolder() {}
    }
}

/*
 * Backs a sticky-header list of tasks grouped by their "time" string, showing at most three tasks
 * from each consecutive run of equal times. The constructor copies up to GROUP_SIZE tasks per run
 * from tasks into displayedTasks, then derives sectionStarts from displayedTasks and sectionTitles
 * from sectionStarts, and every rebuild keeps that order, including notifyDataSetChanged. getView
 * binds each task's JSON fields to a recycled row and uses weekStats to decide whether the last
 * kept row of a section shows a load-more footer, which opens AllMyTasksActivity for that
 * section's title. The SectionIndexer and sticky-header methods all read the same displayedTasks
 * and sectionStarts.
 */
package com.brarara.wcs.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.common.Params;
import com.brarara.service.common.WcsConstants;
import com.brarara.service.entity.StatusDesc;
import com.brarara.service.service.SystemService;
import com.brarara.wcs.R;
import com.brarara.wcs.common.CommonJsonCheckTools;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.controller.TaskStatusControl;
import com.brarara.wcs.ui.mine.AllMyTasksActivity;
import com.brarara.wcs.ui.widget.BorderTextView;
import com.brarara.wcs.util.system.ActivityUtility;
import com.brarara.wcs.util.system.DateUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class AllTasksGroupAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter {
    /**
     * The log tag.
     */
    private static final String TAG = AllTasksGroupAdapter.class.getSimpleName();
    /**
     * Maximum tasks kept from each run of equal "time" values, and the offset from a section start
     * to the row that can carry the load-more footer.
     */
    private static final int GROUP_SIZE = 3;
    private Context context;
    /**
     * The initial tasks array.
     */
    private ArrayList<JsonObject> tasks;

    /**
     * The rows actually listed; every position passed to the adapter methods indexes into this
     * list, not into tasks.
     */
    private ArrayList<JsonObject> displayedTasks;
    /**
     * The section start index array.
     */
    private int[] sectionStarts;

    /**
     * The section title array.
     */
    private String[] sectionTitles;

    private String loadMoreText;
    /**
     * The hide more text.
     */
    private String hideMoreText;

    /**
     * The expand arrow image.
     */
    private Drawable upArrow;

    /**
     * Section titles are compared with this text and the two below to choose which weekStats count
     * applies to a section.
     */
    private String thisWeekText;

    private String weekMonthText;

    private String greaterMonthText;

    /**
     * Supplies the per-section totals read as "weekNum", "weekMonthNum" and "greaterMonthNum";
     * these decide whether a section has more tasks than are shown.
     */
    private JsonObject weekStats;

    private LayoutInflater inflater;

    public AllTasksGroupAdapter(Context context, ArrayList<JsonObject> tasks, JsonObject weekStats) {
        this.context = context;
        this.tasks = tasks;
        this.weekStats = weekStats;

        inflater = LayoutInflater.from(context);
        // displayedTasks must exist before sectionStarts is computed, and sectionStarts before
        // sectionTitles, because each step reads the previous one.
        buildDisplayedTasks();

        sectionStarts = computeSectionStarts();
        sectionTitles = computeSectionTitles();

        loadMoreText = ResourceReader.readString(context, R.string.load_more);
        hideMoreText = ResourceReader.readString(context, R.string.hide_more);

        thisWeekText = ResourceReader.readString(context, R.string.allmytasks_thisweek);
        weekMonthText = ResourceReader.readString(context, R.string.allmytasks_weekMonth);
        greaterMonthText = ResourceReader.readString(context, R.string.allmytasks_greaterMonth);

        upArrow = ResourceReader.readDrawable(this.context, R.drawable.up_arrow);
    }

    /**
     * Walks tasks in order and keeps at most GROUP_SIZE tasks from each consecutive run of equal
     * "time". For times [A,A,A,A,B,A] it keeps the first three A, drops the fourth, keeps B, then
     * keeps the last A as the start of a new run. An empty tasks list leaves displayedTasks empty
     * and the loop never runs.
     */
    private void buildDisplayedTasks() {
        displayedTasks = new ArrayList<JsonObject>();
        String section = null;
        JsonObject task;
        int taskCount = 0;
        if (tasks.size() > 0) {
            section = tasks.get(0).get("time").getAsString();
        }
        for (int i = 0; i < tasks.size(); i++) {
            task = tasks.get(i);
            // Still in the current run: the task is kept only while fewer than GROUP_SIZE have
            // been taken from it.
            if (section.equals(task.get("time").getAsString())) {
                if (taskCount < GROUP_SIZE) {
                    displayedTasks.add(task);
                    taskCount++;
                }
            } else {
                // A new "time" starts a new run, so its first task is always kept and the counter
                // restarts at 1.
                section = tasks.get(i).get("time").getAsString();
                displayedTasks.add(task);
                taskCount = 1;
            }
        }
    }

    /***
     * Compute the section start index array.
     ****/
    private int[] computeSectionStarts() {
        // Records the index of each row whose "time" differs from the row before it. For displayed
        // times [A,A,A,B,B] the result is [0,3].
        List<Integer> starts = new ArrayList<Integer>();
        if (displayedTasks.size() > 0) {
            String section = displayedTasks.get(0).get("time").getAsString();
            starts.add(0);
            for (int i = 1; i < displayedTasks.size(); i++) {
                JsonObject task = displayedTasks.get(i);
                if (!section.equals(task.get("time").getAsString())) {
                    section = task.get("time").getAsString();
                    starts.add(i);
                }
            }
            int[] result = new int[starts.size()];
            for (int i = 0; i < starts.size(); i++) {
                result[i] = starts.get(i);
            }
            return result;
        }
        // No rows means no sections, so the indexer methods see an empty array.
        return new int[0];
    }

    /*****
     * 计算section headers title
     *****/
    private String[] computeSectionTitles() {
        // Each title is the "time" of the first row of its section, so sectionTitles[i] belongs to
        // sectionStarts[i].
        String[] sectionTitles = new String[sectionStarts.length];
        for (int i = 0; i < sectionStarts.length; i++) {
            sectionTitles[i] = displayedTasks.get(sectionStarts[i]).get("time").getAsString();
        }
        return sectionTitles;
    }

    /******
     * 去掉一组数据中位于列表位置index之后的数据
     ******/
    private void trimGroupAfter(String title, int index) {
        // position counts every row of displayedTasks, not just the group's rows, so index is a
        // list position. With title B at rows 3, 4 and 5 and index 3, rows 4 and 5 are removed.
        int position = 0;
        for (Iterator<JsonObject> iterator = displayedTasks.iterator(); iterator.hasNext(); ) {
            JsonObject task = iterator.next();
            if (title.equals(task.get("time").getAsString())) {
                if (position > index) {
                    iterator.remove();
                }
            }
            ++position;
        }
        // Removing rows shifts later section starts, so both arrays are recomputed before the list
        // is told to redraw.
        sectionStarts = computeSectionStarts();
        sectionTitles = computeSectionTitles();
        this.notifyDataSetChanged();
    }

    /*****
     * 恢复一组数据中的所有数据
     *****/
    private void restoreGroupTasks(String title) {
        // Gathers every task of the title from tasks in original order, removes the group's rows
        // from displayedTasks and inserts the full set where the group's first row was. If no row
        // of the title is displayed, adding_position stays 0 and the set is inserted at the front.
        ArrayList<JsonObject> addingTasks = new ArrayList<JsonObject>();
        int adding_position = 0;
        for (int i = 0; i < tasks.size(); i++) {
            JsonObject task = tasks.get(i);
            if (title.equals(task.get("time").getAsString())) {
                addingTasks.add(task);
            }
        }

        for (int i = 0; i < displayedTasks.size(); i++) {
            JsonObject task = displayedTasks.get(i);
            if (title.equals(task.get("time").getAsString())) {
                adding_position = i;
                break;
            }
        }

        // Remove the section items
        for (Iterator<JsonObject> iterator = displayedTasks.iterator(); iterator.hasNext(); ) {
            JsonObject task = iterator.next();
            if (title.equals(task.get("time").getAsString())) {
                iterator.remove();
            }
        }

        // Insertion happens after removal so adding_position still points at where the group
        // began, since only rows at or after it were removed.
        displayedTasks.addAll(adding_position, addingTasks);
        sectionStarts = computeSectionStarts();
        sectionTitles = computeSectionTitles();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return displayedTasks.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows with the same "time" string get the same id, which lets the sticky-header list draw
        // one header per section.
        return displayedTasks.get(position).get("time").getAsString().hashCode();
    }

    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {
        TaskHeaderViewHolder holder;
        if (convertView == null) {
            holder = new TaskHeaderViewHolder();
            convertView = inflater.inflate(R.layout.activity_tasklist_with_status_header, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.txtV_title);
            convertView.setTag(holder);
        } else {
            holder = (TaskHeaderViewHolder) convertView.getTag();
        }
        // The header text is the row's "time" value, the same string used as the section title.
        holder.titleView.setText(displayedTasks.get(position).get("time").getAsString());
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return this.displayedTasks.get(position);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {

        // Clamps out-of-range section indexes to the first or last section; with sections [0,3,5],
        // index 9 returns row 5.
        if (sectionIndex >= this.sectionStarts.length) {
            sectionIndex = this.sectionStarts.length - 1;
        } else if (sectionIndex < 0) {
            sectionIndex = 0;
        }
        return this.sectionStarts[sectionIndex];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the section before the first start that lies beyond position. With starts
        // [0,3,5], position 4 stops at start 5 and returns section 1; position 6 finds none and
        // falls through to the last section, 2.
        for (int i = 0; i < this.sectionStarts.length; i++) {
            if (position < this.sectionStarts[i]) {
                return i - 1;
            }
        }
        return this.sectionStarts.length - 1;
    }

    @Override
    public Object[] getSections() {
        return this.sectionTitles;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TaskItemViewHolder holder;
        // Final so the click listeners below can capture the task bound to this row.
        final JsonObject task = displayedTasks.get(position);
        if (convertView == null) {
            holder = new TaskItemViewHolder();
            convertView = inflater.inflate(R.layout.activity_simple_tasklist_item, parent, false);
            holder.dividerDash = convertView.findViewById(R.id.divider_dash);
            holder.dividerSolid = convertView.findViewById(R.id.divider_solid);
            holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.layout_content);
            holder.loadMoreLayout = (FrameLayout) convertView.findViewById(R.id.layout_loadMore);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.imgV_arrow);
            holder.settlementIcon = (ImageView) convertView.findViewById(R.id.img_settlementstatus);
            holder.nameView = (TextView) convertView.findViewById(R.id.txt_name);
            holder.goodsView = (TextView) convertView.findViewById(R.id.txt_goods);
            holder.scoreView = (TextView) convertView.findViewById(R.id.txtV_score);
            holder.priceView = (TextView) convertView.findViewById(R.id.txtV_price);
            holder.countdownView = (TextView) convertView.findViewById(R.id.txtV_countdown);
            holder.applyButton = (Button) convertView.findViewById(R.id.btn_apply);
            holder.statusView = (BorderTextView) convertView.findViewById(R.id.borderTxtV_status);
            holder.recommendIcon = (ImageView) convertView.findViewById(R.id.iv_recommend);

            // This listener captures the task bound when the view was created; it is replaced on
            // every bind further down so a recycled row opens its current task.
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonSwitch.switchToTaskDetail(getAdapterContext(AllTasksGroupAdapter.this), task);
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (TaskItemViewHolder) convertView.getTag();
        }

        String title = JsonUtil.jsonElementToString(task.get("title"));
        String subject = JsonUtil.jsonElementToString(task.get("subject"));
        String rewardValue = JsonUtil.jsonElementToString(task.get("rewardValue"));
        int rewardUnit = JsonUtil.jsonElementToInteger(task.get("rewardUnitValue"));
        String rewardPoint = JsonUtil.jsonElementToString(task.get("rewardPoint"));
        long id = JsonUtil.jsonElementToLong(task.get("id"));
        final int assignmentStatus = JsonUtil.jsonElementToInteger(task.get("assignmentStatus"));
        int settlementStatus = JsonUtil.jsonElementToInteger(task.get("settlementStatus"));
        String taskRewardMin = JsonUtil.jsonElementToString(task.get("taskRewardMin"));
        int referrableFlag = JsonUtil.jsonElementToInteger(task.get("referrableFlag"));
        // The recommend icon is hidden for tasks that are not referrable or whose assignment
        // status is -1.
        if (referrableFlag == 0 || assignmentStatus == -1) {
            holder.recommendIcon.setVisibility(View.GONE);
        } else {
            holder.recommendIcon.setVisibility(View.VISIBLE);
        }

        holder.settlementIcon.setTag(id);
        // Only status 7 in the China edition shows a settled or pending-settlement icon, chosen by
        // settlementStatus 1 or 0; every other case shows the empty settlement icon.
        if (assignmentStatus == 7 && SystemService.getInstance().isChinaEdition()) {
            if (settlementStatus == 1) {
                holder.settlementIcon.setVisibility(View.VISIBLE);
                holder.settlementIcon.bringToFront();
                //对图标赋值使用tag!=null
                if (holder.settlementIcon.getTag() != null) {
                    if (holder.settlementIcon.getTag().equals(id)) {
                        holder.settlementIcon.setImageResource(R.drawable.ic_task_settled);
                    }
                }
            } else if (settlementStatus == 0) {
                holder.settlementIcon.setVisibility(View.VISIBLE);
                holder.settlementIcon.bringToFront();

                if (holder.settlementIcon.getTag() != null) {
                    if (holder.settlementIcon.getTag().equals(id)) {
                        holder.settlementIcon.setImageResource(R.drawable.ic_task_settlement);
                    }
                }
            } else {
                holder.settlementIcon.setVisibility(View.VISIBLE);
                holder.settlementIcon.setImageResource(R.drawable.ic_task_settled_empty);
            }
        } else {
            holder.settlementIcon.setVisibility(View.VISIBLE);
            holder.settlementIcon.setImageResource(R.drawable.ic_task_settled_empty);
        }
        int multipleAssignmentAllow = JsonUtil.jsonElementToInteger(task.get("multipleAssignmentAllow"));

        holder.nameView.setText(title);
        holder.goodsView.setText(subject);
        if (StringUtils.isNotEmpty(rewardValue) && !"0".equals(rewardValue)) {
            holder.priceView.setText(WcsConstants.getRewardValue(rewardUnit, rewardValue));
        } else {
            holder.priceView.setText("");

        }

        // An empty or "0" reward hides the price. Otherwise, when taskRewardMin is present, the
        // three-argument formatter combines it with rewardValue; without it only rewardValue is
        // formatted.
        if (StringUtils.isEmpty(rewardValue) || "0".equals(rewardValue)) {
            holder.priceView.setVisibility(View.INVISIBLE);
            holder.priceView.setText("");
        } else {
            if (taskRewardMin != null && taskRewardMin.length() > 0) {
                holder.priceView.setVisibility(View.VISIBLE);
                holder.priceView.setText(WcsConstants.getRewardValue(rewardUnit, taskRewardMin, rewardValue));
            } else {
                holder.priceView.setVisibility(View.VISIBLE);
                holder.priceView.setText(WcsConstants.getRewardValue(rewardUnit, rewardValue));
            }
        }
        // Group tasks get a price symbol drawn to the right of the price text; the drawable is
        // cleared otherwise so recycled rows lose it.
        if (CommonJsonCheckTools.isGroupTask(task)) {
            holder.priceView.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceReader.readDrawable(context, R.drawable.iv_price_symbol), null);
        } else {
            holder.priceView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        // The score shows the reward points followed by the localized points label, and is blank
        // for empty or "0".
        if (StringUtils.isNotEmpty(rewardPoint) && !"0".equals(rewardPoint)) {
            holder.scoreView.setText(rewardPoint + context.getResources().getString(R.string.userinfo_point));
        } else {
            holder.scoreView.setText("");
        }
        // Badge, countdown and apply button are only shown when a status description exists for
        // this status; otherwise they are hidden.
        StatusDesc statusDesc = SystemService.getInstance().getStatusDesc().get(assignmentStatus, null);
        if (statusDesc != null) {
            // The badge is shown only for statuses listed in hasStatusBadge that have a non-empty
            // status text.
            if (hasStatusBadge(assignmentStatus) && StringUtils.isNotEmpty(statusDesc.statusText)) {
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setText(statusDesc.statusText);
                if (StringUtils.isNotEmpty(statusDesc.statusColor)) {
                    // statusColor must be a string that Color.parseColor accepts, such as
                    // "#RRGGBB", or parsing throws IllegalArgumentException.
                    holder.statusView.setBorderTextColor(Color.parseColor(statusDesc.statusColor));
                } else {
                    holder.statusView.setBorderTextColor(Color.BLACK);
                }
            } else {
                holder.statusView.setVisibility(View.GONE);
            }

            // Statuses 3 and 4 show the remaining submit time, computed from submitDuration and
            // assignmentUpdateTime; a duration of -1 or an empty result hides it.
            if (hasCountdown(assignmentStatus)) {
                int submitDuration = JsonUtil.jsonElementToInteger(task.get("submitDuration"));
                if (submitDuration == -1) {
                    holder.countdownView.setVisibility(View.GONE);
                } else {
                    String assignmentUpdateTime = JsonUtil.jsonElementToString(task.get("assignmentUpdateTime"));
                    String leftTime = DateUtil.getLeftTime(context, submitDuration, assignmentUpdateTime);
                    if (StringUtils.isNotEmpty(leftTime)) {
                        holder.countdownView.setText(leftTime);
                        holder.countdownView.setVisibility(View.VISIBLE);
                    } else {
                        holder.countdownView.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.countdownView.setVisibility(View.GONE);
            }

            // Statuses 3, 4 and 8 show the action button, styled and wired by TaskStatusControl
            // for this status and task; other statuses keep its space but hide it.
            if (assignmentStatus == 4 || assignmentStatus == 8 || assignmentStatus == 3) {
                holder.applyButton.setVisibility(View.VISIBLE);
                TaskStatusControl.setButtonStatusByTaskStatus(context, assignmentStatus, holder.applyButton, false);
                TaskStatusControl.setTaskItemBtnOnClickListener(context, holder.applyButton, task);
            } else {
                holder.applyButton.setVisibility(View.INVISIBLE);
            }
            // Status 8 shows the button but disabled.
            if (assignmentStatus == 8) {
                holder.applyButton.setEnabled(false);
            }
        } else {
            holder.statusView.setVisibility(View.GONE);
            holder.countdownView.setVisibility(View.GONE);
            holder.applyButton.setVisibility(View.INVISIBLE);
        }

        // Find the section this position belongs to
        int sectionIndex = -1;
        // Finds the section containing position, giving the same answer as getSectionForPosition.
        // With starts [0,3,5], position 5 matches exactly and gives 2, and position 4 lies between
        // 3 and 5 and gives 1. With no sections it stays -1.
        for (int i = 0; i < sectionStarts.length; i++) {
            if (sectionStarts[i] == position) {
                sectionIndex = i;
                break;
            } else if (position > sectionStarts[i]) {
                if (i == sectionStarts.length - 1) {
                    sectionIndex = sectionStarts.length - 1;
                    break;
                } else if (position < sectionStarts[i + 1]) {
                    sectionIndex = i;
                    break;
                }
            }
        }

        if (sectionIndex != -1) {
            String sectionTitle = sectionTitles[getSectionForPosition(position)];
            int taskAmount = 0;
            // A title that matches none of the three texts leaves taskAmount at 0, so that section
            // never shows the load-more footer.
            if (sectionTitle.equals(thisWeekText)) {
                taskAmount = JsonUtil.jsonElementToInteger(weekStats.get("weekNum"));
            } else if (sectionTitle.equals(weekMonthText)) {
                taskAmount = JsonUtil.jsonElementToInteger(weekStats.get("weekMonthNum"));
            } else if (sectionTitle.equals(greaterMonthText)) {
                taskAmount = JsonUtil.jsonElementToInteger(weekStats.get("greaterMonthNum"));
            }
            // The third row of a section is where its kept tasks end. For a section starting at
            // row 5, lastIndex is 7.
            int lastIndex = sectionStarts[sectionIndex] + GROUP_SIZE - 1;
            // Only when the section's total exceeds GROUP_SIZE does its last kept row swap the
            // solid divider for a dashed one and show the load-more footer; every other row gets
            // the solid divider.
            if (taskAmount > GROUP_SIZE) {
                if (position == lastIndex) {
                    holder.dividerDash.setVisibility(View.VISIBLE);
                    holder.dividerSolid.setVisibility(View.GONE);
                    holder.loadMoreLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.dividerDash.setVisibility(View.GONE);
                    holder.dividerSolid.setVisibility(View.VISIBLE);
                    holder.loadMoreLayout.setVisibility(View.GONE);
                }
            } else {
                holder.dividerDash.setVisibility(View.GONE);
                holder.dividerSolid.setVisibility(View.VISIBLE);
                holder.loadMoreLayout.setVisibility(View.GONE);
            }
        } else {
            holder.dividerDash.setVisibility(View.GONE);
            holder.loadMoreLayout.setVisibility(View.GONE);
            holder.dividerSolid.setVisibility(View.VISIBLE);
        }
        final TextView spareTextView = holder.spareTextView;
        final ImageView arrowView = holder.arrowView;
        // Set on every bind so the footer uses this row's position to look up its section title
        // when clicked.
        holder.loadMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int sectionIndex = getSectionForPosition(position);
                //-------------------------------------------------------------------
                // Params
                //-------------------------------------------------------------------
                String sectionTitle = getSectionTitles(AllTasksGroupAdapter.this)[sectionIndex];
                Params params = new Params();
                params.put("title", sectionTitle);

                //-------------------------------------------------------------------
                // Switch
                //-------------------------------------------------------------------

                params.put("taskId", -1);
                ActivityUtility.switchTo(getAdapterContext(AllTasksGroupAdapter.this), AllMyTasksActivity.class, params);
            }
        });

        // Rebinding the click here replaces the listener set at creation, so a recycled row opens
        // the task now shown in it.
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonSwitch.switchToTaskDetail(getAdapterContext(AllTasksGroupAdapter.this), task);
            }
        });

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        buildDisplayedTasks();
        sectionStarts = computeSectionStarts();
        sectionTitles = computeSectionTitles();
    }

    @Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
    }

    /**
     * Statuses -1, 1, 2, 5, 6, 7 and 9 show a status badge when a description exists for them.
     */
    private boolean hasStatusBadge(int status){
        switch (status) {
            case -1:
            case 1:
            case 2:
            case 5:
            case 6:
            case 7:
            case 9:
                return true;
        }
        return false;
    }

    /**
     * Statuses 3 and 4 are the only ones that show a countdown.
     */
    private boolean hasCountdown(int status) {
        switch (status) {
            case 3:
            case 4:
                return true;
        }
        return false;
    }

    /**
     * The Class ViewHolder.
     */
    public static class TaskHeaderViewHolder {
        public TextView titleView;
    }

    /**
     * The Class ViewHolder.
     */
    public static class TaskItemViewHolder {

        public View dividerDash;
        public View dividerSolid;
        /**
         * 主体布局
         */
        public RelativeLayout contentLayout;

        /**
         * 加载更多布局
         */
        public FrameLayout loadMoreLayout;

        /**
         * The more TextView.
         */
        public TextView extraTextView;

        /**
         * The spared more text view for load more.
         */
        public TextView spareTextView;

        /**
         * The arrow view.
         */
        public ImageView arrowView;

        public ImageView recommendIcon;

        public ImageView settlementIcon;

        public TextView nameView;

        public TextView goodsView;

        public TextView scoreView;

        public TextView priceView;

        public TextView countdownView;

        public Button applyButton;

        public BorderTextView statusView;

    }

    /**
     * Used by the click listeners in getView to reach the context of the adapter that created
     * them.
     */
    public static Context getAdapterContext(AllTasksGroupAdapter adapter) {
        return adapter.context;
    }

    /**
     * Returns the live array, so callers see the titles of the most recent recomputation.
     */
    public static String[] getSectionTitles(AllTasksGroupAdapter adapter) {
        return adapter.sectionTitles;
    }
}

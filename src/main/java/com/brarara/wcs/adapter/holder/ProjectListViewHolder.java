/*
 * Binds one task row: icon, name, subject, reward range and a strip of colored category tags, and
 * opens the task through CommonSwitch when the row is tapped. Inside FavoritesActivity the row
 * also takes part in multi-select editing. The host is stored as editActivity, a checkbox is shown
 * while the host is in edit mode, and checking it records the row position in the host's
 * getCbCheckedArr. The checkbox carries the row's PositionInfo as its tag, set on each bind, and
 * that tag tells the listeners which position changed.
 */
package com.brarara.wcs.adapter.holder;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.service.common.WcsConstants;
import com.brarara.service.http.utils.LabaNetWorkUtil;
import com.brarara.service.service.SystemService;
import com.brarara.wcs.R;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.receiver.eventbus.MenuCommandEvent;
import com.brarara.wcs.ui.BaseEditActivity;
import com.brarara.wcs.ui.mine.FavoritesActivity;
import com.brarara.wcs.ui.widget.BorderTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import org.apache.commons.lang3.StringUtils;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

/**
 * 任务列表项ViewHolder
 */
@LayoutId(R.layout.activity_projectlist_pro_item)
public class ProjectListViewHolder extends ItemViewHolder<JsonObject> {

    @ViewId(R.id.imgView_icon)
    public ImageView icon;

    @ViewId(R.id.txtV_proName)
    public TextView proNameText;

    @ViewId(R.id.txtV_subject)
    public TextView subjectText;

    @ViewId(R.id.txtV_reward)
    public TextView rewardText;

    @ViewId(R.id.cb_task)
    public CheckBox taskCheckBox;

    @ViewId(R.id.layout_category)
    public LinearLayout categoryLayout;

    @ViewId(R.id.layout_content)
    public RelativeLayout contentLayout;

    /**
     * Set only when the host is FavoritesActivity; any other host leaves it null and the selection
     * wiring is not installed.
     */
    private BaseEditActivity editActivity;
    /**
     * Kept across binds and refreshed only when editActivity is set, so outside FavoritesActivity
     * it stays false.
     */
    private boolean editMode = false;
    private int categoryPadding = ResourceReader.readDimen(getContext(), R.dimen.category_padding);
    private int textSizeH10 = ResourceReader.readDimen(getContext(), R.dimen.text_size_h10);

    public ProjectListViewHolder(View view) {
        super(view);
        bindEditActivity();
        setCheckListeners();
    }

    /**
     * Static accessor the anonymous listeners use to reach the host of the holder they belong to.
     */
    public static BaseEditActivity getEditActivity(ProjectListViewHolder holder) {
        return holder.editActivity;
    }

    private void bindEditActivity() {
        if (getContext() instanceof FavoritesActivity) {
            editActivity = (BaseEditActivity) getContext();
        }
    }

    private void setCheckListeners() {
        if (editActivity == null) {
            return;
        }

        taskCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The tag is the PositionInfo stored in onSetValues, so this reads the position of
                // the item currently bound, not the one bound when the listener was created.
                int position = ((PositionInfo) taskCheckBox.getTag()).getPosition();

                if (isChecked) {
                    getEditActivity(ProjectListViewHolder.this).getCbCheckedArr().put(position, true);
                } else {
                    getEditActivity(ProjectListViewHolder.this).getCbCheckedArr().delete(position);
                }

            }
        });

        contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The checkbox is GONE when not in edit mode, so the MenuCommandEvent is posted
                // only from a non-editing FavoritesActivity row.
                if (taskCheckBox.getVisibility() == View.GONE) {
                    if (getContext() instanceof FavoritesActivity) {
                        EventBus.getDefault().post(new MenuCommandEvent(100));
                    }
                }
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
    }

    @Override
    public void onSetListeners() {
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LabaNetWorkUtil.isNetworkAvailable(getContext())) {
                    Toast.makeText(getContext(), R.string.msg_network_exception, Toast.LENGTH_SHORT).show();
                }

                // In edit mode a tap stops after the network check, so selecting rows never opens
                // a task.
                if (getContext() instanceof FavoritesActivity) {
                    FavoritesActivity favoritesActivity = (FavoritesActivity) getContext();
                    if (favoritesActivity.isEditMode()) {
                        return;
                    }
                }

                CommonSwitch.switchToProject(getContext(), getItem());

            }
        });

        // This replaces the checked-change listener set in the constructor, because a
        // CompoundButton holds one such listener. It performs the same put or delete on the host's
        // checked array.
        taskCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int position = ((PositionInfo) taskCheckBox.getTag()).getPosition();
                if (isChecked) {
                    getEditActivity(ProjectListViewHolder.this).getCbCheckedArr().put(position, true);
                } else {
                    getEditActivity(ProjectListViewHolder.this).getCbCheckedArr().delete(position);
                }
            }
        });
    }

    @Override
    public void onSetValues(JsonObject item, PositionInfo positionInfo) {
        String iconStr = JsonUtil.jsonElementToString(item.get("icon"));
        String subject = JsonUtil.jsonElementToString(item.get("subject"));
        String maxValue = JsonUtil.jsonElementToString(item.get("maxValue"));
        String minValue = JsonUtil.jsonElementToString(item.get("minValue"));
        int rewardType = JsonUtil.jsonElementToInteger(item.get("rewardUnitValue"));
        String name = JsonUtil.jsonElementToString(item.get("name"));
        JsonUtil.jsonElementToInteger(item.get("type"));
        JsonArray categories = JsonUtil.jsonElementToArray(item.get("categories"));

        int categoryCount = categories.size();

        // Rows are recycled, so the previous item's tag views are removed before this item's
        // categories are added.
        categoryLayout.removeAllViews();

        if (categoryCount > 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // One LayoutParams object is shared by all tags. The 3 margin and the 7 added to the
            // horizontal padding are raw pixels.
            params.rightMargin = 3;

            for (int idx = 0; idx < categoryCount; idx++) {
                JsonObject category = categories.get(idx).getAsJsonObject();
                String categoryName = JsonUtil.jsonElementToString(category.get("name"));
                String cColor = JsonUtil.jsonElementToString(category.get("color"));

                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // such as an empty one.
                TextView textView = new BorderTextView(getContext(), Color.parseColor(cColor));
                textView.setLayoutParams(params);
                textView.setText(categoryName);
                textView.setPadding(categoryPadding + 7, categoryPadding, categoryPadding + 7, categoryPadding);
                // The dimension is already in pixels, so the size is set in px to avoid scaling it
                // twice.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeH10);
                textView.setSingleLine(true);

                categoryLayout.addView(textView);
            }

            categoryLayout.setVisibility(View.VISIBLE);
        } else {
            categoryLayout.setVisibility(View.GONE);
        }

        String displayIconUri = iconStr;

        // Items with no icon fall back to a drawable URI, so ImageLoader always gets something to
        // display.
        if (StringUtils.isEmpty(iconStr)) {
            displayIconUri = "drawable://2131233008";
        }

        ImageLoader.getInstance().displayImage(displayIconUri, icon);

        // The reward is hidden when there is no real range: both values empty, both "0", or one
        // "0" with the other empty. Example: min "0" with an empty max hides it, while min "5" and
        // max "10" show the text getRewardValue builds from rewardType.
        if (StringUtils.isEmpty(minValue) && StringUtils.isEmpty(maxValue)) {
            rewardText.setVisibility(View.INVISIBLE);
        } else if (minValue.equals(maxValue) && maxValue.equals("0")) {
            rewardText.setVisibility(View.INVISIBLE);
        } else if (minValue.equals("0") && StringUtils.isEmpty(maxValue)) {
            rewardText.setVisibility(View.INVISIBLE);
        } else if (maxValue.equals("0") && StringUtils.isEmpty(minValue)) {
            rewardText.setVisibility(View.INVISIBLE);
        } else {
            String rewardStr = WcsConstants.getRewardValue(rewardType, minValue, maxValue);

            rewardText.setText(rewardStr);
            rewardText.setVisibility(View.VISIBLE);
        }

        proNameText.setText(name);

        // An empty subject clears the text view.
        if (!StringUtils.isEmpty(subject)) {
            subjectText.setText(subject);
        } else {
            subjectText.setText("");
        }

        if (editActivity != null) {
            // Edit mode is re-read from the host on every bind, so a change of mode shows up once
            // the list rebinds.
            editMode = ((FavoritesActivity) getContext()).isEditMode();
        }

        if (editMode) {
            // Editions other than these two keep the checkbox's current button drawable.
            if (SystemService.getInstance().isCambodiaEdition()) {
                taskCheckBox.setButtonDrawable(R.drawable.checkbox_selector_km);
            } else if (SystemService.getInstance().isMalaysiaEdition()) {
                taskCheckBox.setButtonDrawable(R.drawable.checkbox_selector_ms);
            }
            taskCheckBox.setVisibility(View.VISIBLE);

            // The tag must be set before setChecked, because setChecked fires the listener. The
            // listener reads the position from the tag and writes the same checked state back into
            // the array.
            taskCheckBox.setTag(positionInfo);
            // Positions with no entry read as false, so rows start unchecked.
            boolean isChecked = editActivity.getCbCheckedArr().get(positionInfo.getPosition(), false);
            taskCheckBox.setChecked(isChecked);
        } else {
            taskCheckBox.setVisibility(View.GONE);
        }
    }
}

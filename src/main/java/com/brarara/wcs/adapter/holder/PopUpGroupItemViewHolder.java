/*
 * Renders one first-level entry of the filter popup with its name and count. The selected entry
 * gets a white background and an action-bar-colored title, while the others stay transparent with
 * black text. The host activity is captured once in the constructor. Each bind reads the current
 * tab, that tab's selected group and the host's isSaveId flag. isSaveId decides whether the
 * selection is matched against the item's id or its list position, and updateHighlight applies the
 * colors either way.
 */
package com.brarara.wcs.adapter.holder;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.BaseFilterActivity;
import com.brarara.wcs.ui.BaseFilterFragmentActivity;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

/**
 * 筛选弹出框一级内容列表项ViewHolder
 */
@LayoutId(R.layout.popup_group_item)
public class PopUpGroupItemViewHolder extends ItemViewHolder<JsonObject> {
    private static final String TAG = "PopUpGroupItem";

    @ViewId(R.id.layoutGroup)
    public RelativeLayout layoutGroup;

    @ViewId(R.id.txtV_title)
    public TextView titleText;

    @ViewId(R.id.txtV_count)
    public TextView countText;

    private int currentTab;
    private int groupSelected;
    private int transparentColor = ResourceReader.readColor(getContext(), R.color.transparent);
    private int whiteColor = ResourceReader.readColor(getContext(), R.color.white);
    private int blackColor = ResourceReader.readColor(getContext(), R.color.black);
    private int actionbarColor;
    private BaseFilterActivity activity;
    private BaseFilterFragmentActivity fragmentActivity;

    public PopUpGroupItemViewHolder(View view) {
        super(view);

        Resources.Theme theme = getContext().getTheme();
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(R.attr.actionbar_color, typedValue, true);
        actionbarColor = typedValue.data;

        if (getContext() instanceof BaseFilterActivity) {
            activity = (BaseFilterActivity) getContext();
        } else if (getContext() instanceof BaseFilterFragmentActivity) {
            fragmentActivity = (BaseFilterFragmentActivity) getContext();
        }
    }

    /**
     * Takes a long so that both a JSON id and an int position can be compared with the int
     * selection.
     */
    private void updateHighlight(long index) {
        if (index != this.groupSelected) { // 没有选中则显示为未选中状态
            layoutGroup.setBackgroundColor(transparentColor);
            titleText.setTextColor(blackColor);
        } else { // 选中则显示选中状态
            layoutGroup.setBackgroundColor(whiteColor);
            titleText.setTextColor(actionbarColor);
        }
    }

    @Override
    public void onSetValues(JsonObject item, PositionInfo positionInfo) {
        boolean isSaveId = false;
        long id = JsonUtil.jsonElementToLong(item.get("id"));
        String name = JsonUtil.jsonElementToString(item.get("name"));
        String count = JsonUtil.jsonElementToString(item.get("count"));

        countText.setText(count);
        titleText.setText(name);

        int position = positionInfo.getPosition();

        if (activity != null) {
            // This host's currentTab field is read directly, while the fragment host is asked
            // through getCurrentTab.
            currentTab = activity.currentTab;

            // When the tab is -1, groupSelected keeps the value from this holder's previous bind.
            if (currentTab != -1) {
                groupSelected = activity.getGroupSelectedArray().get(currentTab);
            }
            isSaveId = activity.isSaveId;
        } else if (fragmentActivity != null) {
            currentTab = fragmentActivity.getCurrentTab();

            if (currentTab != -1) {
                groupSelected = fragmentActivity.getGroupSelectedArray().get(currentTab);
            }
            isSaveId = fragmentActivity.isSaveId;
        }


        // Example: with a selected group of 5 and isSaveId set, the row whose id is 5 is
        // highlighted. Without isSaveId, the row at position 5 is highlighted, whatever its id.
        if (isSaveId) {
            updateHighlight(id);
        } else {
            updateHighlight(position);
        }
    }
}

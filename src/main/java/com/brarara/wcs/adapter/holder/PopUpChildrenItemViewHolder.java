/*
 * Renders one second-level entry of the filter popup with its name and count, and colors the name
 * to mark whether it is the current selection. The constructor resolves the theme's action bar
 * color and keeps a reference to the hosting BaseFilterActivity or BaseFilterFragmentActivity. On
 * each bind, onSetValues asks that host for the current tab and, for that tab, the group being
 * browsed, the selected group and the selected child. The name takes the action bar color only
 * when the browsed group is the selected one and this row's position is the selected child.
 */
package com.brarara.wcs.adapter.holder;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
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
 * 筛选弹出框子项列表项ViewHolder
 */
@LayoutId(R.layout.popup_child_item)
public class PopUpChildrenItemViewHolder extends ItemViewHolder<JsonObject> {
    private static final String TAG = "PopUpChildren";

    @ViewId(R.id.txtV_subTitle)
    public TextView subTitleText;

    @ViewId(R.id.txtV_count)
    public TextView countText;

    private int currentTab;
    private int curGroupIndex;
    private int groupSelected;
    private int childSelected;
    /**
     * Field initializers run after super(view), so getContext is already usable here.
     */
    private int normalColor = ResourceReader.readColor(getContext(), R.color.black);
    private int actionbarColor;
    private BaseFilterActivity activity;
    private BaseFilterFragmentActivity fragmentActivity;

    public PopUpChildrenItemViewHolder(View view) {
        super(view);

        Resources.Theme theme = getContext().getTheme();
        TypedValue typedValue = new TypedValue();
        // Resolves the theme attribute with reference-following enabled and keeps its data as the
        // highlight color.
        theme.resolveAttribute(R.attr.actionbar_color, typedValue, true);
        actionbarColor = typedValue.data;

        if (getContext() instanceof BaseFilterActivity) {
            activity = (BaseFilterActivity) getContext();
        } else if (getContext() instanceof BaseFilterFragmentActivity) {
            fragmentActivity = (BaseFilterFragmentActivity) getContext();
        }
    }

    @Override
    public void onSetValues(JsonObject item, PositionInfo positionInfo) {
        String name = JsonUtil.jsonElementToString(item.get("name"));
        String count = JsonUtil.jsonElementToString(item.get("count"));

        subTitleText.setText(name);
        countText.setText(count);

        int position = positionInfo.getPosition();

        if (activity != null) {
            currentTab = activity.getCurrentTab();
        } else if (fragmentActivity != null) {
            currentTab = fragmentActivity.getCurrentTab();
        }

        // With a tab of -1 none of the arrays are read and the text color is left as it was.
        if (currentTab != -1) {
            if (activity != null) {
                // Example: browsed group 2, selected group 2, selected child 4. The row at
                // position 4 gets the action bar color and position 3 stays black. With a browsed
                // group of 1, every row stays black.
                curGroupIndex = activity.getCurGroupIndexArray().get(currentTab, -1);
                groupSelected = activity.getGroupSelectedArray().get(currentTab);
                childSelected = activity.getChildSelectedArray().get(currentTab, -1);
            } else if (fragmentActivity != null) {
                curGroupIndex = fragmentActivity.getCurGroupIndexArray().get(currentTab, -1);
                groupSelected = fragmentActivity.getGroupSelectedArray().get(currentTab);
                childSelected = fragmentActivity.getChildSelectedArray().get(currentTab, -1);
            }

            if (curGroupIndex != groupSelected) { // 分组没有被选中则都显示未选中颜色
                subTitleText.setTextColor(normalColor);
            } else if (childSelected != position) { // 分组被选中，二级项没有被选中则显示未选中颜色
                subTitleText.setTextColor(normalColor);
            } else { // 分组和二级项都被选中
                subTitleText.setTextColor(actionbarColor);
            }
        }
    }
}

/*
 * Binds a sort or group option name to a popup row. When the host is an AggregationActivity, the
 * row at its selected position is highlighted with a white background and the theme's action bar
 * color as text color. Other rows get black text on a transparent background. The three fixed
 * colors are read in field initializers, which Java runs right after the super(itemView) call. The
 * theme color is resolved later in the constructor body.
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
import com.brarara.wcs.ui.AggregationActivity;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.popup_group_item)
public class SupportSortViewHolder extends ItemViewHolder<JsonObject>{
    
    @ViewId(R.id.txtV_title)
    public TextView titleText;
    
    @ViewId(R.id.layoutGroup)
    public RelativeLayout groupLayout;
    
    // 透明颜色
    private int transparentColor = ResourceReader.readColor(getContext(), R.color.transparent);

    // 白色
    private int whiteColor = ResourceReader.readColor(getContext(), R.color.white);

    // 默认黑色
    private int blackColor = ResourceReader.readColor(getContext(), R.color.black);

    // actionbar_color 属性值
    private int actionbarColor;

    public SupportSortViewHolder(View itemView) {
        super(itemView);
        Resources.Theme theme=getContext().getTheme();
        TypedValue value = new TypedValue();
        theme.resolveAttribute(
                R.attr.actionbar_color, value, true);
        // For a color attribute, value.data holds the resolved ARGB value, so it can be passed
        // straight to setTextColor.
        actionbarColor = value.data;
    }

    @Override
	public void onSetValues(JsonObject item, PositionInfo position) {
        String name = JsonUtil.jsonElementToString(item.get("name"));
        titleText.setText(name);
        // In any other host context the colors are never touched here. The row keeps the layout
        // defaults or whatever a recycled row last had.
        if(getContext() instanceof AggregationActivity){
            // For example, if getSelectedPos returns 2, only the third row (position 2) gets the
            // white background and action-bar-colored title.
            if(position.getPosition() == ((AggregationActivity)getContext()).getSelectedPos()){
                groupLayout.setBackgroundColor(whiteColor);
                titleText.setTextColor(actionbarColor);
            } else {
                titleText.setTextColor(blackColor);
                groupLayout.setBackgroundColor(transparentColor);
            }
        }
        
    }

}

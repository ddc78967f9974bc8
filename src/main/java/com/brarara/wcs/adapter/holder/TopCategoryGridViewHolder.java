/*
 * Binds a category JsonObject to a grid cell, showing its name and loading its icon URL into the
 * image view through the shared ImageLoader instance.
 */
package com.brarara.wcs.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.wcs.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.commons.lang3.StringUtils;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.box_view)
public class TopCategoryGridViewHolder extends ItemViewHolder<JsonObject> {

    @ViewId(R.id.imgView_icon)
    public ImageView iconView;
    @ViewId(R.id.txt_name)
    public TextView nameView;
    
    public TopCategoryGridViewHolder(View view) {
        super(view);
    }

    @Override
    public void onSetValues(JsonObject category, PositionInfo arg1) {
        String name = JsonUtil.jsonElementToString(category.get("name"));
        String iconUrl = JsonUtil.jsonElementToString(category.get("icon"));
        
        // An empty icon URL skips the load request, so the image view is left as it was; the name
        // is set in every case.
        if(StringUtils.isNotEmpty(iconUrl)) {
            ImageLoader.getInstance().displayImage(iconUrl, iconView);
        }
        
        nameView.setText(name);
    }

}

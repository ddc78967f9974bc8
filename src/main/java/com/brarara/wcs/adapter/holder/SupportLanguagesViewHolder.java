/*
 * Binds one language entry to a row that shows its name and a radio-style icon. The icon comes
 * from the current theme: the select attribute when the item's selectLanguage field is "1", and
 * the unselect attribute otherwise. The icon therefore matches whatever theme the host activity
 * applies.
 */
package com.brarara.wcs.adapter.holder;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.service.utils.JsonUtils;
import com.brarara.wcs.R;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.language_list_row)
public class SupportLanguagesViewHolder extends ItemViewHolder<JsonObject> {
    
    @ViewId(R.id.language_textview)
    private TextView languageName;
    @ViewId(R.id.imageView_city)
    private ImageView checkIcon;
    @ViewId(R.id.layout_language)
    private RelativeLayout languageLayout;
    
    /**
    *@描述 构造方法
    */
    public SupportLanguagesViewHolder(View itemView) {
        
        super(itemView);
    }

    @Override
	public void onSetListeners() {
    	super.onSetListeners();
    }

    @Override
	public void onSetValues(JsonObject item, PositionInfo position) {
        String name = JsonUtil.jsonElementToString(item.get("name"));
        String selectLanguage = JsonUtil.jsonElementToString(item.get("selectLanguage"));
        languageName.setText(name);
        JsonUtils.jsonElementToString(item.get("language"));
        Resources.Theme theme = getContext().getTheme();
        TypedValue value = new TypedValue();
        // Only the exact string "1" counts as selected. Any other value, including an empty one,
        // shows the unselected icon.
        if(selectLanguage.equals("1")){
            // With resolveRefs set to true, resolveAttribute follows the theme reference and
            // stores the final drawable id in value.resourceId, which setImageResource then loads.
            // The same applies to the unselected branch.
            theme.resolveAttribute(R.attr.custom_radio_select, value, true);
            checkIcon.setImageResource(value.resourceId);
        }else{
            theme.resolveAttribute(R.attr.custom_radio_unselect, value, true);
            checkIcon.setImageResource(value.resourceId);
        }
    }

}

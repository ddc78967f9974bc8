/*
 * Shows a JSON array of dialog entries as rows, each with the entry's "name" as text and an image
 * loaded from its "icon" URL.
 */
package com.brarara.wcs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.service.utils.JsonUtils;
import com.brarara.wcs.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DialogItemAdapter extends BaseAdapter{
	/**
	 * Public so callers can read the array; each element must convert to an object, whose "name"
	 * and "icon" fields are read.
	 */
	public JsonArray items;
	private Context context;

	public DialogItemAdapter(Context context, JsonArray items) {
	    this.items = items;
	    this.context = context;
	}
	    
	public static class ViewHolder {
	    public TextView text;
	    public ImageView icon;
        public LinearLayout selectCompanyLayout;
	}
	    
	@Override
	public int getCount() {
	    return items.size();
	}

	@Override
	public Object getItem(int position) {
	    return items.get(position);
	}

	@Override
	public long getItemId(int position) {
	    return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder holder;
	    // A row is inflated only when no recycled view is given; otherwise the holder in its tag
	    // supplies the views.
	    if (convertView == null) {
	        holder = new ViewHolder();
	        convertView = LayoutInflater.from(context).inflate(R.layout.dialog_item, null);
	        holder.text = (TextView) convertView.findViewById(R.id.textview);
	        holder.icon = (ImageView) convertView.findViewById(R.id.imageView);
            holder.selectCompanyLayout = (LinearLayout) convertView.findViewById(R.id.layout_select_company);
	        convertView.setTag(holder);
	    } else {
	        holder = (ViewHolder) convertView.getTag();
	    }
	    // Both fields pass through JsonUtil's element-to-string conversion before use.
	    JsonObject item = JsonUtils.jsonElementToJsonObject(items.get(position));
	    String name = JsonUtil.jsonElementToString(item.get("name"));
	    String iconUrl = JsonUtil.jsonElementToString(item.get("icon"));
	    holder.text.setText(name);
	    // The image is loaded through the shared ImageLoader instance into an ImageView that may
	    // belong to a recycled row.
	    ImageLoader.getInstance().displayImage(iconUrl, holder.icon);
	    
	    return convertView;
	}
}

/*
 * Lists message JSON objects under sticky headers grouped by their "groupTime" string, with
 * matching fast-scroll sections. In edit mode each row shows a checkbox whose state lives in the
 * host activity. Section starts and labels are computed once in the constructor from consecutive
 * runs of equal groupTime values. getView reads isEditMode and the checked-position map from the
 * activity, which is set only when the context is a BaseEditFragmentActivity, so rows need such a
 * host.
 */
package com.brarara.wcs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.BaseEditFragmentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

@Deprecated
public class MessageAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {
	public static class MsgViewHolder {
		public CheckBox checkBox;		
		public ImageView image;
		public TextView time;
		public TextView content;
	}

	public static class HeaderViewHolder {
		public TextView text;
	}

	private LayoutInflater inflater;
	private Context context;
	private ArrayList<JsonObject> messages;
	private int[] sectionPositions;
	private String[] sections;
	/**
	 * Holds edit mode and the checked positions; stays null for any other context type.
	 */
	private BaseEditFragmentActivity activity;
	
	public MessageAdapter(Context context, ArrayList<JsonObject> messages) {
		this.context = context;
		this.messages = messages;
		inflater = LayoutInflater.from(context);
		sectionPositions = computeSectionPositions();
		sections = computeSections();
		if (context instanceof BaseEditFragmentActivity) {
			activity = (BaseEditFragmentActivity) context;
		}
	}

	/**
	 * Static accessor used by the checkbox listener to reach the host activity.
	 */
	public static BaseEditFragmentActivity getActivity(MessageAdapter adapter) {
		return adapter.activity;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
    public Object getItem(int position) {
		return this.messages.get(position);
	}

	@Override
    public long getItemId(int position) {
		return position;
	}

	/**
	 * The id is the hashCode of groupTime, so consecutive messages with equal values share one
	 * header; every message needs a "groupTime" field.
	 */
	@Override
    public long getHeaderId(int position) {
		JsonObject msg = messages.get(position);
		String headerGroupTime = msg.get("groupTime").getAsString();
        return headerGroupTime.hashCode();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;

		if (convertView == null) {
			holder = new HeaderViewHolder();
			// Inflating with the parent and attachToRoot false gives the header layout params from
			// the parent without attaching it.
			convertView = inflater.inflate(R.layout.activity_tasklist_with_status_header, parent, false);
			TextView text = (TextView) convertView.findViewById(R.id.txtV_title);
			holder.text = text;
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		JsonObject msg = messages.get(position);
		String headerGroupTime = msg.get("groupTime").getAsString();
		holder.text.setText(headerGroupTime);
		return convertView;
	}
	
	/**
	 * Out-of-range section indexes are clamped to the first or last section before the lookup.
	 */
	@Override
	public int getPositionForSection(int sectionIndex) {
		if (sectionIndex >= sectionPositions.length) {
			sectionIndex = sectionPositions.length - 1;
		} else if (sectionIndex < 0) {
			sectionIndex = 0;
		}
		return sectionPositions[sectionIndex];
	}

	@Override
	public int getSectionForPosition(int position) {
		// Finds the last section starting at or before position: with starts [0, 3], position 2
		// stops at i = 1 and returns 0, while position 5 falls through to 1.
		for (int i = 0; i < sectionPositions.length; i++) {
			if (position < sectionPositions[i]) {
				return i - 1;
			}
		}
		return sectionPositions.length - 1;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		MsgViewHolder holder;
		boolean editMode = activity.isEditMode();
		JsonObject msg = messages.get(position);
		
		if (convertView == null) {
			holder = new MsgViewHolder();
			convertView = inflater.inflate(R.layout.massage_list_view_row, null);			
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_msg);
			holder.image = (ImageView)convertView.findViewById(R.id.imgV);
			holder.time = (TextView)convertView.findViewById(R.id.txtV_msg_time);
			holder.content = (TextView)convertView.findViewById(R.id.txtV_msg_content);
			// One listener per inflated row reads the current position from the checkbox tag, so a
			// recycled row records into the right slot: checking puts true and unchecking deletes
			// the entry.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					int pos = (Integer) buttonView.getTag();
					if (isChecked) {
						MessageAdapter.getActivity(MessageAdapter.this).getCbCheckedArr().put(pos, true);
					} else {
						MessageAdapter.getActivity(MessageAdapter.this).getCbCheckedArr().delete(pos);
					}
				}
			});
			
			convertView.setTag(holder);
		} else {
			holder = (MsgViewHolder) convertView.getTag();
		}
		
		JsonUtil.jsonElementToLong(msg.get("id"));
		String content = JsonUtil.jsonElementToString(msg.get("body"));
		String msg_time = JsonUtil.jsonElementToString(msg.get("createTime"));
		String imageUrl = JsonUtil.jsonElementToString(msg.get("icon"));
		
		// INVISIBLE rather than GONE keeps the image's space in the layout when there is no icon
		// URL.
		if (StringUtils.isNotEmpty(imageUrl)) {
			holder.image.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(imageUrl, holder.image);
		} else {
			holder.image.setVisibility(View.INVISIBLE);
		}
		
		holder.time.setText(msg_time);
		holder.content.setText(content);
		if (editMode) {
			holder.checkBox.setVisibility(View.VISIBLE);
			// The tag is set before setChecked because setChecked can fire the listener, which
			// must see this row's position, not the one from the view's previous use.
			holder.checkBox.setTag(position);
			// Positions not recorded in the map default to unchecked.
			boolean checked = activity.getCbCheckedArr().get(position, false);
			holder.checkBox.setChecked(checked);
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	private int[] computeSectionPositions(){
		ArrayList<Integer> positions = new ArrayList<Integer>();
		
		// A section starts at each change of groupTime from the previous message: today, today,
		// yesterday give starts [0, 2], and equal values that are not adjacent form separate
		// sections.
		if (this.messages.size() > 0) {
			String prevSectionName = this.messages.get(0).get("groupTime").getAsString();
			positions.add(0);
			for (int i = 1; i < this.messages.size() ; i++) {
				JsonObject msg = this.messages.get(i);
				String currentSectionName = msg.get("groupTime").getAsString();
				if (!prevSectionName.equals(currentSectionName)) {
					prevSectionName = msg.get("groupTime").getAsString();
					positions.add(i);
				}
			}
			int[] returnPositions = new int[positions.size()];
			for (int i = 0; i < positions.size(); i++) {
				returnPositions[i] = positions.get(i);
			}
			return returnPositions;
		} else {
			return new int[0];
		}
	}
	
	/**
	 * Labels each section with the groupTime of its first message; it relies on sectionPositions
	 * already being computed.
	 */
	private String[] computeSections(){
		String[] sections = new String[sectionPositions.length];
		for (int i = 0; i < sectionPositions.length; i++) {
			JsonObject msg = messages.get(sectionPositions[i]);
			sections[i] = msg.get("groupTime").getAsString();
		}
		return sections;
	}
}

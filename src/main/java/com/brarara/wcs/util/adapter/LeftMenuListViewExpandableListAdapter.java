/*
 * Feeds the left-menu ExpandableListView from the caller's group list and per-group child arrays,
 * both kept as given, so the caller's changes show on the next redraw. Group headers go through a
 * reusable group holder. Child rows are filled directly from their JSON on each call, as either a
 * menu item or the user-info row. The selected row is a flat list position set from outside with
 * setSelectChildItme and compared with each child's own flat position while it is drawn.
 */
package com.brarara.wcs.util.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarara.wcs.HomeActivity;
import com.brarara.wcs.R;
import com.brarara.wcs.util.AndroidUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The left menu: groups (by "name") over the caller's lists, children keyed by group index. A
 * child shows "icon" (drawable id), "master", "slave" and the new-version mark; its id is its
 * "id". The user row ("isDisplayUserInfoView") shows "name" and the "portrait" picture, which
 * picks a new one when tapped. The row at the selected flat position is shown selected.
 */
public class LeftMenuListViewExpandableListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private ExpandableListView listView;
	private List<JsonObject> groupList;
	/**
	 * Keyed by group index; a group with no entry has no children, and getChildrenCount reports
	 * zero for it.
	 */
	private SparseArray<JsonArray> childrenByGroup;
	/**
	 * -1 matches no drawn row, since the flat positions of shown rows start at 0.
	 */
	private int selectChildItem = -1;

	public LeftMenuListViewExpandableListAdapter(Context context, ExpandableListView listView,
			List<JsonObject> groupList, SparseArray<JsonArray> childrenByGroup) {
		this.context = context;
		this.listView = listView;
		this.groupList = groupList;
		this.childrenByGroup = childrenByGroup;
	}

	/** index: flat list position of the selected child row. */
	public void setSelectChildItme(int index) {
		// Only read while child rows are drawn, so rows already on screen keep their old look
		// until the list redraws them.
		this.selectChildItem = index;
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		JsonArray children = childrenByGroup.get(groupPosition);
		return children == null ? 0 : children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childrenByGroup.get(groupPosition).get(childPosition).getAsJsonObject();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every child needs an "id" holding a number; hasStableIds returns true, so the list
		// tracks rows by these ids.
		return ((JsonObject) getChild(groupPosition, childPosition)).get("id").getAsLong();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ExpandableListViewGroupJsonHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.expandable_list_group_header, null);
			holder = new ExpandableListViewGroupJsonHolder(context, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ExpandableListViewGroupJsonHolder) convertView.getTag();
			// A recycled header is reset before it is filled, so nothing from its previous group
			// carries over.
			holder.resetViewHolder();
		}
		holder.populateFrom(groupList.get(groupPosition), isExpanded);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.left_menu_child_row, null);
		}
		JsonObject item = (JsonObject) getChild(groupPosition, childPosition);
		boolean userRow = AndroidUtil.jsonElementToBoolean(item.get("isDisplayUserInfoView"));
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		String portrait = AndroidUtil.jsonElementToString(item.get("portrait"));
		if (userRow && portrait.length() > 0) {
			ImageLoader.getInstance().displayImage(portrait, image);
		} else {
			// A recycled row may still have a portrait load pending; cancelling it stops that
			// picture landing on this row after the icon is set.
			ImageLoader.getInstance().cancelDisplayTask(image);
			image.setImageResource(userRow ? R.drawable.user_default : item.get("icon").getAsInt());
		}
		image.setOnClickListener(userRow ? ((HomeActivity) context).getLeftMenuFragment().getPortraitClickListener() : null);
		// Set explicitly because clearing the listener does not make the image unclickable again;
		// a reused menu row would otherwise keep taking taps on its icon.
		image.setClickable(userRow);
		((TextView) convertView.findViewById(R.id.master)).setText(AndroidUtil.jsonElementToString(item.get(userRow ? "name" : "master")));
		String slave = AndroidUtil.jsonElementToString(item.get("slave"));
		TextView slaveView = (TextView) convertView.findViewById(R.id.slave);
		slaveView.setText(slave);
		slaveView.setVisibility(slave == null || slave.length() == 0 ? View.GONE : View.VISIBLE);
		boolean showNew = AndroidUtil.jsonElementToBoolean(item.get("isShowNewVersionImageView"));
		convertView.findViewById(R.id.newVersionImageView).setVisibility(showNew ? View.VISIBLE : View.GONE);
		// The flat position counts group headers too: with group 0 expanded over three children,
		// group 0 is at 0, its children at 1 to 3, group 1 at 4, so child 0 of group 1 is 5; with
		// group 0 collapsed it is 2.
		int flatPosition = listView.getFlatListPosition(
				ExpandableListView.getPackedPositionForChild(groupPosition, childPosition));
		convertView.setSelected(flatPosition == selectChildItem);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}

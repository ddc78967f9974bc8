package com.brarara.wcs.util.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.brarara.wcs.R;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * The to-do list: groups (by "name") over the caller's lists, children keyed by group index.
 */
public class ToDoListViewExpandableListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<JsonObject> groups;
	/**
	 * Keyed by group index; a missing entry means an empty group.
	 */
	private SparseArray<List<JsonObject>> childrenByGroup;

	public ToDoListViewExpandableListAdapter(Context context, List<JsonObject> groups,
			SparseArray<List<JsonObject>> childrenByGroup) {
		this.context = context;
		this.groups = groups;
		this.childrenByGroup = childrenByGroup;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<JsonObject> children = childrenByGroup.get(groupPosition);
		return children == null ? 0 : children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Expects the group to have an entry; getChildrenCount reports zero for groups without
		// one, so the list asks for no child there.
		return childrenByGroup.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions, and hasStableIds returns false, so the list does not match rows by id
		// across data changes.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ToDoListViewGroupJsonHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.expandable_list_group_header, null);
			holder = new ToDoListViewGroupJsonHolder(context, convertView);
			convertView.setTag(holder);
		} else {
			// The recycled header's holder is filled again without a reset, so whatever
			// populateFrom leaves untouched keeps its previous group's value.
			holder = (ToDoListViewGroupJsonHolder) convertView.getTag();
		}
		holder.populateFrom(groups.get(groupPosition), isExpanded);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ToDoJsonHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.task_list_row, null);
			holder = new ToDoJsonHolder(context, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ToDoJsonHolder) convertView.getTag();
		}
		holder.populateFrom((JsonObject) getChild(groupPosition, childPosition));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}

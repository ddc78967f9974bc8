/*
 * Builds two side-by-side ListViews of equal width, both backed by PopupWindowMenu's adapter.
 * Tapping a group runs selectGroup, which marks the group, refills childItems from the children
 * map keyed by the group's id parsed as an int and clears the child mark; the group is then
 * reported to its listener. Tapping a child marks it and reports it. The caller fills the groups
 * through getGroupsListViewAdapter and the children through getChildren or setChildren.
 */
package com.brarara.wcs.menu;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brarara.wcs.entity.MenuMode;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Two-column menu: groups on the left, the picked group's children on the right. Children are
 * keyed by the group's numeric id.
 */
public class PopupWindowSecondaryMenu extends LinearLayout {

    public interface OnSelectListener {
        void getValue(MenuMode menuMode);
    }

    private final PopupWindowMenu.MenuModeAdapter groupsListViewAdapter;
    private final PopupWindowMenu.MenuModeAdapter childrenListViewAdapter;
    /**
     * Backing list of the children adapter; selectGroup clears and refills it in place so the
     * adapter shows the current group's children.
     */
    private final List<MenuMode> childItems = new ArrayList<MenuMode>();
    /**
     * Maps a group id to its children; a group with no entry shows an empty right column.
     */
    private SparseArray<LinkedList<MenuMode>> children = new SparseArray<LinkedList<MenuMode>>();
    private OnSelectListener mGroupsListOnSelectListener;
    private OnSelectListener mChildredOnSelectListener;

    public PopupWindowSecondaryMenu(Context context, int backgroundResId) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundResource(backgroundResId);
        groupsListViewAdapter = new PopupWindowMenu.MenuModeAdapter(context, new ArrayList<MenuMode>());
        childrenListViewAdapter = new PopupWindowMenu.MenuModeAdapter(context, childItems);

        ListView groupsListView = new ListView(context);
        groupsListView.setAdapter(groupsListViewAdapter);
        groupsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectGroup(position);
                if (mGroupsListOnSelectListener != null) {
                    mGroupsListOnSelectListener.getValue(groupsListViewAdapter.getItem(position));
                }
            }
        });
        ListView childrenListView = new ListView(context);
        childrenListView.setAdapter(childrenListViewAdapter);
        childrenListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                childrenListViewAdapter.checkedPosition = position;
                childrenListViewAdapter.notifyDataSetChanged();
                if (mChildredOnSelectListener != null) {
                    mChildredOnSelectListener.getValue(childItems.get(position));
                }
            }
        });
        addView(groupsListView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(childrenListView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    private void selectGroup(int position) {
        groupsListViewAdapter.checkedPosition = position;
        groupsListViewAdapter.notifyDataSetChanged();
        childItems.clear();
        // getId must hold an integer string, so "12" looks up key 12; a non-numeric id makes
        // parseInt throw NumberFormatException.
        LinkedList<MenuMode> items = children.get(Integer.parseInt(groupsListViewAdapter.getItem(position).getId()));
        if (items != null) {
            // The entries are copied into childItems, so later changes to the map's lists do not
            // change the shown column until a group is picked again.
            childItems.addAll(items);
        }
        // The child mark is cleared because positions in the new group's list do not match the
        // previously picked child.
        childrenListViewAdapter.checkedPosition = -1;
        childrenListViewAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the first group's children without reporting a pick.
     */
    public void setDefaultSelect() {
        // With no groups the call does nothing.
        if (groupsListViewAdapter.getCount() > 0) {
            selectGroup(0);
        }
    }

    public ArrayAdapter<MenuMode> getGroupsListViewAdapter() {
        return groupsListViewAdapter;
    }

    public SparseArray<LinkedList<MenuMode>> getChildren() {
        return children;
    }

    public void setChildren(SparseArray<LinkedList<MenuMode>> children) {
        // Replacing the map does not refresh the shown children; they change on the next group
        // pick or setDefaultSelect.
        this.children = children;
    }

    public void setmGroupsListOnSelectListener(OnSelectListener mGroupsListOnSelectListener) {
        this.mGroupsListOnSelectListener = mGroupsListOnSelectListener;
    }

    public void setmChildredOnSelectListener(OnSelectListener mChildredOnSelectListener) {
        this.mChildredOnSelectListener = mChildredOnSelectListener;
    }
}

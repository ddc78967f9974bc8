/*
 * Supplies task-group rows to a list, inflating task_group_list_view_row only for views that are
 * not recycled. Each row keeps its ProjectGroupListViewJsonHolder in the view's tag, which fills
 * the row from the item's JSON.
 */
package com.brarara.wcs.util.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.google.gson.JsonObject;
import com.brarara.wcs.R;

public class ProjectGroupListViewAdapter extends ArrayAdapter<JsonObject>{

    private Activity activity;

    public ProjectGroupListViewAdapter(Activity activity) {
        super(activity, R.layout.task_group_list_view_row);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView = view;
        // A recycled view already carries its holder in the tag set below, so the holder is
        // created once per inflated row.
        ProjectGroupListViewJsonHolder viewHolder;
        if (rowView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.task_group_list_view_row, parent, false);
            viewHolder = new ProjectGroupListViewJsonHolder(activity, rowView);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ProjectGroupListViewJsonHolder) rowView.getTag();
        }

        // No reset is done because populateFrom rewrites the text of every view it writes and sets
        // every label it shows to VISIBLE.
        JsonObject jsonObject = getItem(position);
        viewHolder.populateFrom(jsonObject);

        return rowView;
    }
}

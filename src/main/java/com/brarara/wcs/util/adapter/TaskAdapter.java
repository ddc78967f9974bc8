/*
 * Shows task JSON objects in rows bound by TaskJsonHolder, reusing the holder stored in each
 * recycled row's tag.
 */
package com.brarara.wcs.util.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.google.gson.JsonObject;
import com.brarara.wcs.R;

import java.util.List;

public class TaskAdapter extends ArrayAdapter<JsonObject> {
    private List<JsonObject> items;
    private Activity activity;

    public TaskAdapter(Activity activity) {
        super(activity, R.layout.task_list_row);
        this.activity = activity;
    }

    public TaskAdapter(Activity activity, List<JsonObject> items) {
        super(activity, R.layout.task_list_row, items);
        this.activity = activity;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        JsonObject object;

        // With the list constructor, rows come from that list; with the one-argument constructor
        // they come from the ArrayAdapter's own storage, filled through its add methods.
        if (items == null) {
            object = getItem(position);
        } else {
            object = items.get(position);
        }
        TaskJsonHolder holder;
        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(R.layout.task_list_row, parent, false);
            holder = new TaskJsonHolder(activity, row);

            row.setTag(holder);
        } else {
            holder = (TaskJsonHolder) row.getTag();
        }
        // Resetting first clears icons, sizes and colours left by the row this view showed before,
        // because populateFrom does not set each of them in every case.
        holder.resetViewHolder();

        holder.populateFrom(object);

        return row;
    }
}

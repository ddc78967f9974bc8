/*
 * Supplies project rows to a list. A row view from project_list_row is inflated only when none is
 * recycled, and its ProjectJsonHolder is kept in the view's tag.
 */
package com.brarara.wcs.util.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.google.gson.JsonObject;
import com.brarara.wcs.R;

public class ProjectAdapter extends ArrayAdapter<JsonObject> {

    private Activity activity;

    public ProjectAdapter(Activity activity) {
        super(activity, R.layout.project_list_row);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView = view;

        LayoutInflater inflater = activity.getLayoutInflater();
        ProjectJsonHolder viewHolder;
        // A null view means no row can be reused; otherwise the holder stored in the tag is
        // reused.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.project_list_row, parent, false);

            viewHolder = new ProjectJsonHolder(activity, rowView);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ProjectJsonHolder) rowView.getTag();
        }

        // This clear must come first, because populateFrom loads an image only when the icon URL
        // is non-empty, so the previous item's picture would otherwise remain.
        viewHolder.resetViewHolder();
        JsonObject jsonObject = getItem(position);
        viewHolder.populateFrom(jsonObject);

        return rowView;
    }

}

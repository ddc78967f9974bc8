/*
 * Supplies search-history rows to a list, inflating search_history_row only for views that are not
 * recycled and keeping a SearchHistoryJsonHolder in each view's tag. It then fills that holder
 * with the keyword of the item at the requested position.
 */
package com.brarara.wcs.util.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.google.gson.JsonObject;
import com.brarara.wcs.R;

public class SearchHistoryAdapter extends ArrayAdapter<JsonObject> {

    private Activity activity;

    public SearchHistoryAdapter(Activity activity) {
        super(activity, R.layout.search_history_row);
        this.activity =  activity;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView = view;
        SearchHistoryJsonHolder viewHolder;
        if (rowView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.search_history_row, parent, false);

            // This holder takes the row view first and the activity second, the reverse of the
            // other holders' constructors.
            viewHolder = new SearchHistoryJsonHolder(rowView, activity);

            rowView.setTag(viewHolder);
        } else {
            viewHolder = (SearchHistoryJsonHolder) rowView.getTag();
            // Only recycled rows are reset, because a holder that was just created has no earlier
            // item to clear.
            viewHolder.resetViewHolder();
        }

        JsonObject jsonObject = getItem(position);
        viewHolder.populateFrom(jsonObject);
        return rowView;
    }


}

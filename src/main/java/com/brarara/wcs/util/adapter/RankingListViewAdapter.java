/*
 * Supplies ranking rows to a list. It inflates ranking_list_row only when no view is recycled and
 * keeps a RankingListViewJsonHolder in the view's tag, then resets that holder and fills it with
 * the item and its position.
 */
package com.brarara.wcs.util.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.google.gson.JsonObject;
import com.brarara.wcs.R;

public class RankingListViewAdapter extends ArrayAdapter<JsonObject> {
    private Activity activity;

    public RankingListViewAdapter(Activity activity) {
        super(activity, R.layout.ranking_list_row);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView = view;

        RankingListViewJsonHolder viewHolder;
        if (rowView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.ranking_list_row, parent, false);
            viewHolder = new RankingListViewJsonHolder(activity, rowView);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (RankingListViewJsonHolder) rowView.getTag();
        }

        // The reset is needed on every call because populateFrom sets a medal only for the top
        // three and text only for the others. Without it, a reused row could show an old medal
        // beside a number, or an old number beside a medal.
        viewHolder.resetHolderView();

        JsonObject jsonObject = getItem(position);
        // The rank comes from the list position, so the items must already be sorted in ranking
        // order.
        viewHolder.populateFrom(jsonObject, position);
        return rowView;
    }
}

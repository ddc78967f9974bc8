/*
 * Shows one search keyword in a row's textViewItem TextView, which the constructor looks up once
 * and populateFrom overwrites for each item.
 */
package com.brarara.wcs.util.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brarara.wcs.R;

public class SearchHistoryJsonHolder {

    private TextView keywordTextView;

    public SearchHistoryJsonHolder(View rowView, Activity activity) {
        this.keywordTextView = (TextView) rowView.findViewById(R.id.textViewItem);
    }

    public void populateFrom(JsonObject searchHistory) {
        // The keyword member must be present, or getAsString on the null result throws.
        String keyword = searchHistory.get("keyword").getAsString();

        keywordTextView.setText(keyword);
    }

    public void resetViewHolder() {

    }

}

/*
 * Holds the header views of one to-do group row and shows the group's name with an arrow that
 * matches whether the group is expanded.
 */
package com.brarara.wcs.util.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.JsonObject;
import com.brarara.wcs.R;

public class ToDoListViewGroupJsonHolder {

    private Context context;

    @InjectView(R.id.headerTextView)TextView headerTextView;
    @InjectView(R.id.headerImageView)ImageView headerImageView;

    public ToDoListViewGroupJsonHolder(Context context, View row){
        // Binding must run before populateFrom, which uses both fields.
        ButterKnife.inject(this, row);
        this.context = context;
    }

    public void populateFrom(JsonObject jsonObject, boolean isExpanded) {
        // A missing "name" key makes get return null, so getAsString throws.
        String name = jsonObject.get("name").getAsString();
        headerTextView.setText(name);
        if ( isExpanded ) {
            headerImageView.setBackgroundResource(R.drawable.ic_up_arraw);
        } else {
            headerImageView.setBackgroundResource(R.drawable.ic_down_arrow);
        }
    }
}

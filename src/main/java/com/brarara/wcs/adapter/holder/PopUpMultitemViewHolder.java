package com.brarara.wcs.adapter.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarara.wcs.R;

/**
 * Row of the project multi-select pop-up: the project name and its check box.
 */
public class PopUpMultitemViewHolder extends RecyclerView.ViewHolder {
    public TextView txtV;
    public CheckBox checkBox;

    public PopUpMultitemViewHolder(View itemView) {
        super(itemView);
        txtV = itemView.findViewById(R.id.txtV_name);
        checkBox = itemView.findViewById(R.id.checkbox);
    }
}

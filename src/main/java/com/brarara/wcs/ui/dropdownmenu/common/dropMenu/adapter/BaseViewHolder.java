/*
 * Caches one RecyclerView item's child views by id, so repeated binds skip findViewById.
 */
package com.brarara.wcs.ui.dropdownmenu.common.dropMenu.adapter;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder that looks up and caches the item's child views by id.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<View>();

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View view = views.get(id);
        // A lookup that finds nothing is cached as null and so is searched again next time; the
        // cast to V is unchecked.
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (V) view;
    }
}

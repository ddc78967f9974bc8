/*
 * ListView adapter over a list of T that shows each item as a FilterCheckedTextView with text from
 * provideText. setList swaps the list and redraws.
 */
package com.brarara.wcs.ui.dropdownmenu.common.dropMenu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.brarara.wcs.ui.dropdownmenu.common.dropMenu.view.FilterCheckedTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter showing one FilterCheckedTextView per item.
 */
public abstract class SimpleTextAdapter<T> extends android.widget.BaseAdapter {

    private final Context context;
    private List<T> list;

    public SimpleTextAdapter(List<T> list, Context context) {
        // Null becomes an empty list, so getCount returns 0 instead of failing.
        this.list = list == null ? new ArrayList<T>() : list;
        this.context = context;
    }

    public abstract String provideText(T t);

    /**
     * Called once for each new item view, to style it.
     */
    public void initCheckedTextView(FilterCheckedTextView checkedTextView) {
    }

    public void setList(List<T> list) {
        this.list = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes every convertView came from this method; recycled views only get new
        // text.
        FilterCheckedTextView textView = (FilterCheckedTextView) convertView;
        if (textView == null) {
            textView = new FilterCheckedTextView(context);
            // Styling runs only for new views, so a recycled view keeps its earlier styling.
            initCheckedTextView(textView);
        }
        textView.setText(provideText(list.get(position)));
        return textView;
    }
}

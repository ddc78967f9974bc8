/*
 * Builds a vertical layout holding one ListView of MenuMode items, which the caller fills through
 * getList or getAdapter. A tap stores the tapped row as the checked position, redraws the list so
 * that row turns red, and passes the tapped MenuMode to the OnSelectListener.
 * PopupWindowSecondaryMenu also uses MenuModeAdapter for both of its columns.
 */
package com.brarara.wcs.menu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarara.common.resource.ResourceReader;
import com.brarara.wcs.R;
import com.brarara.wcs.entity.MenuMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Single list menu shown by ExpandTabView; the picked item goes to the OnSelectListener.
 */
public class PopupWindowMenu extends LinearLayout {

    public interface OnSelectListener {
        void getValue(MenuMode menuMode);
    }

    private final List<MenuMode> list = new ArrayList<MenuMode>();
    private final MenuModeAdapter adapter;
    private OnSelectListener onSelectListener;

    public PopupWindowMenu(Context context, int backgroundResId) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundResource(backgroundResId);
        // The adapter works on list, so getList().add and getAdapter().add fill the same items.
        adapter = new MenuModeAdapter(context, list);
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only one row is marked at a time: each tap replaces checkedPosition, and
                // notifyDataSetChanged redraws the visible rows with their colors.
                adapter.checkedPosition = position;
                adapter.notifyDataSetChanged();
                if (onSelectListener != null) {
                    onSelectListener.getValue(list.get(position));
                }
            }
        });
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public List<MenuMode> getList() {
        return list;
    }

    public ArrayAdapter<MenuMode> getAdapter() {
        return adapter;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    /**
     * Shows each item's name; the picked one in red.
     */
    static class MenuModeAdapter extends ArrayAdapter<MenuMode> {

        /**
         * -1 marks no row, so every row starts in the default color until the owning menu records
         * a tap.
         */
        int checkedPosition = -1;

        MenuModeAdapter(Context context, List<MenuMode> items) {
            super(context, android.R.layout.simple_list_item_1, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The super call inflates simple_list_item_1, whose root is a TextView, so the cast
            // holds; the text is then replaced with the item's name.
            TextView textView = (TextView) super.getView(position, convertView, parent);
            textView.setText(getItem(position).getName());
            textView.setTextColor(ResourceReader.readColor(getContext(),
                    position == checkedPosition ? R.color.red : R.color.text_color_default));
            return textView;
        }
    }
}

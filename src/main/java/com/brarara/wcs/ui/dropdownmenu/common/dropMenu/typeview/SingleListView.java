/*
 * ListView in single-choice mode that handles its own item clicks. It looks the item up in its
 * SimpleTextAdapter, stores the item's text as the tab title in the shared FilterUrl, then passes
 * the item and position to the OnFilterItemClickListener. adapter() must be called before setList
 * or any click, since both use mAdapter directly.
 */
package com.brarara.wcs.ui.dropdownmenu.common.dropMenu.typeview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brarara.wcs.ui.dropdownmenu.common.dropMenu.adapter.SimpleTextAdapter;
import com.brarara.wcs.ui.dropdownmenu.common.dropMenu.interfaces.OnFilterItemClickListener;
import com.brarara.wcs.ui.dropdownmenu.common.entity.FilterUrl;

import java.util.List;

/**
 * Single-choice list; a click checks the item, makes its text the tab title and reports it.
 */
public class SingleListView<DATA> extends ListView implements AdapterView.OnItemClickListener {

    private SimpleTextAdapter<DATA> mAdapter;
    private OnFilterItemClickListener<DATA> mOnItemClickListener;

    public SingleListView(Context context) {
        super(context);
        setChoiceMode(CHOICE_MODE_SINGLE);
        setBackgroundColor(Color.WHITE);
        // The view is its own click listener, so replacing it with setOnItemClickListener would
        // stop the title update.
        setOnItemClickListener(this);
    }

    public SingleListView<DATA> adapter(SimpleTextAdapter<DATA> adapter) {
        mAdapter = adapter;
        setAdapter(adapter);
        return this;
    }

    public SingleListView<DATA> onItemClick(OnFilterItemClickListener<DATA> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
        return this;
    }

    public void setList(List<DATA> list, int checkedPosition) {
        mAdapter.setList(list);
        // Clears the old check first, so an out-of-range checkedPosition such as -1 leaves no row
        // checked.
        clearChoices();
        if (checkedPosition >= 0 && checkedPosition < mAdapter.getCount()) {
            setItemChecked(checkedPosition, true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DATA item = mAdapter.getItem(position);
        // The title is stored before the listener runs, so the listener can read it from
        // FilterUrl.
        FilterUrl.instance().setPositionTitle(mAdapter.provideText(item));
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(item, position);
        }
    }
}

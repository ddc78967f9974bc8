/*
 * Vertical panel with a row of equal-width checkable choices on top and two side-by-side
 * single-choice lists below. A left click records leftCheckedPosition, asks
 * OnLeftItemClickListener for that item's children and loads them into the right list with nothing
 * checked. A right click reports the checked left item together with the clicked right item.
 * leftAdapter and rightAdapter must be set before setLeftList, setRightList or any click, because
 * those use both adapters without a null check.
 */
package com.brarara.wcs.ui.dropdownmenu.common.dropMenu.typeview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brarara.wcs.ui.dropdownmenu.common.dropMenu.adapter.SimpleTextAdapter;
import com.brarara.wcs.ui.dropdownmenu.common.dropMenu.util.UIUtil;
import com.brarara.wcs.ui.dropdownmenu.common.dropMenu.view.FilterCheckedTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of quick choices (distances) above two lists: picking on the left fills the right list
 * with that item's children.
 */
public class DoubleListView<LEFTD, RIGHTD> extends LinearLayout {

    /**
     * Called on each left click with the clicked item and its index.
     */
    public interface OnLeftItemClickListener<LEFTD, RIGHTD> {
        /**
         * Returns the children to show on the right; null or empty means none.
         */
        List<RIGHTD> provideRightList(LEFTD leftAdapter, int position);
    }

    /**
     * Called only while some left item is checked.
     */
    public interface OnRightItemClickListener<LEFTD, RIGHTD> {
        void onRightItemClick(LEFTD item, RIGHTD rightItem);
    }

    /**
     * Reports a top-row choice by its name and index.
     */
    public interface OnRecycleItemClickListener {
        void onClick(String name, int position);
    }

    private final LinearLayout recycleRow;
    private final ListView leftListView;
    private final ListView rightListView;
    private SimpleTextAdapter<LEFTD> mLeftAdapter;
    private SimpleTextAdapter<RIGHTD> mRightAdapter;
    private OnLeftItemClickListener<LEFTD, RIGHTD> mOnLeftItemClickListener;
    private OnRightItemClickListener<LEFTD, RIGHTD> mOnRightItemClickListener;
    private OnRecycleItemClickListener mOnRecycleItemClickListener;
    /**
     * Index of the checked left item, or -1 when none; right clicks are ignored while it is -1.
     */
    private int leftCheckedPosition = -1;

    public DoubleListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // Clickable so that taps on empty parts of the panel are consumed here rather than passed
        // to the view behind.
        setClickable(true);

        recycleRow = new LinearLayout(context);
        recycleRow.setOrientation(HORIZONTAL);
        addView(recycleRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout lists = new LinearLayout(context);
        lists.setOrientation(HORIZONTAL);
        leftListView = new ListView(context);
        // In single-choice mode ListView keeps the tapped row checked, and FilterCheckedTextView
        // turns it red.
        leftListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        rightListView = new ListView(context);
        rightListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Width 0 with weight 1 gives each list half the row.
        lists.addView(leftListView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        lists.addView(rightListView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        addView(lists, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Recorded even without a listener, so a later right click still knows its left
                // item.
                leftCheckedPosition = position;
                if (mOnLeftItemClickListener != null) {
                    List<RIGHTD> rightList = mOnLeftItemClickListener.provideRightList(mLeftAdapter.getItem(position), position);
                    // -1 leaves the new right list with nothing checked; a null result shows an
                    // empty list.
                    setRightList(rightList, -1);
                }
            }
        });
        rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOnRightItemClickListener != null && leftCheckedPosition >= 0) {
                    mOnRightItemClickListener.onRightItemClick(mLeftAdapter.getItem(leftCheckedPosition),
                            mRightAdapter.getItem(position));
                }
            }
        });
    }

    public DoubleListView<LEFTD, RIGHTD> leftAdapter(SimpleTextAdapter<LEFTD> leftAdapter) {
        mLeftAdapter = leftAdapter;
        leftListView.setAdapter(leftAdapter);
        return this;
    }

    public DoubleListView<LEFTD, RIGHTD> rightAdapter(SimpleTextAdapter<RIGHTD> rightAdapter) {
        mRightAdapter = rightAdapter;
        rightListView.setAdapter(rightAdapter);
        return this;
    }

    public DoubleListView<LEFTD, RIGHTD> onLeftItemClickListener(OnLeftItemClickListener<LEFTD, RIGHTD> listener) {
        mOnLeftItemClickListener = listener;
        return this;
    }

    public DoubleListView<LEFTD, RIGHTD> onRightItemClickListener(OnRightItemClickListener<LEFTD, RIGHTD> listener) {
        mOnRightItemClickListener = listener;
        return this;
    }

    public DoubleListView<LEFTD, RIGHTD> onRecycleItemClickListener(OnRecycleItemClickListener listener) {
        mOnRecycleItemClickListener = listener;
        return this;
    }

    /**
     * One checkable choice per name, sharing the row's width.
     */
    public void setRecycleList(List<String> list) {
        // Earlier choices are removed, so each call replaces the row; the list must not be null.
        recycleRow.removeAllViews();
        int padding = UIUtil.dp(getContext(), 10);
        for (int i = 0; i < list.size(); i++) {
            final int position = i;
            final String name = list.get(i);
            FilterCheckedTextView textView = new FilterCheckedTextView(getContext());
            textView.setText(name);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(0, padding, 0, padding);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks only the tapped choice; tapping the second of three leaves index 1
                    // checked.
                    for (int j = 0; j < recycleRow.getChildCount(); j++) {
                        ((FilterCheckedTextView) recycleRow.getChildAt(j)).setChecked(j == position);
                    }
                    if (mOnRecycleItemClickListener != null) {
                        mOnRecycleItemClickListener.onClick(name, position);
                    }
                }
            });
            recycleRow.addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public void setLeftList(List<LEFTD> list, int checkedPosition) {
        // Old checks are cleared first, so an out-of-range checkedPosition such as -1 leaves
        // nothing checked and right clicks ignored.
        mLeftAdapter.setList(list);
        leftListView.clearChoices();
        leftCheckedPosition = -1;
        if (checkedPosition >= 0 && checkedPosition < mLeftAdapter.getCount()) {
            leftCheckedPosition = checkedPosition;
            leftListView.setItemChecked(checkedPosition, true);
        }
    }

    public void setRightList(List<RIGHTD> list, int checkedPosition) {
        // Null becomes an empty list, so the right side simply clears.
        mRightAdapter.setList(list == null ? new ArrayList<RIGHTD>() : list);
        rightListView.clearChoices();
        // No index is stored here, because right clicks read their item straight from the clicked
        // position.
        if (checkedPosition >= 0 && checkedPosition < mRightAdapter.getCount()) {
            rightListView.setItemChecked(checkedPosition, true);
        }
    }

    public ListView getLeftListView() {
        return leftListView;
    }
}

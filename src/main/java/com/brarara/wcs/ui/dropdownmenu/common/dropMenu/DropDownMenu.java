/*
 * Builds a row of equal-width tabs from a MenuAdapter and, when a tab is clicked, shows that tab's
 * view in one shared popup anchored below the row. setMenuAdapter must run first, since it creates
 * the tabs and puts every adapter view into containerView, the dimmed frame the popup displays.
 * open and close keep openPosition, the tabs' checked state and the popup in step, and open also
 * records the tab in the shared FilterUrl.
 */
package com.brarara.wcs.ui.dropdownmenu.common.dropMenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.brarara.wcs.ui.dropdownmenu.common.dropMenu.adapter.MenuAdapter;
import com.brarara.wcs.ui.dropdownmenu.common.dropMenu.util.UIUtil;
import com.brarara.wcs.ui.dropdownmenu.common.dropMenu.view.FilterCheckedTextView;
import com.brarara.wcs.ui.dropdownmenu.common.entity.FilterUrl;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of filter tabs. A tab drops its view down over the screen below the row, on a dimmed
 * background that closes it when touched.
 */
public class DropDownMenu extends LinearLayout {

    /**
     * Tabs by position, indexed the same way as containerView's children.
     */
    private final List<FilterCheckedTextView> tabs = new ArrayList<FilterCheckedTextView>();
    private final FrameLayout containerView;
    private PopupWindow popupWindow;
    /**
     * -1 while no tab is open; clicking the open tab closes it instead of reopening it.
     */
    private int openPosition = -1;

    public DropDownMenu(Context context) {
        this(context, null);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        containerView = new FrameLayout(context);
        containerView.setBackgroundColor(0x88000000);
        // Touches on the dimmed area close the menu, while the dropped views are made clickable so
        // touches on them never reach this listener.
        containerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    public void setMenuAdapter(MenuAdapter adapter) {
        // Closes first so the popup is not left showing a view that is about to be removed.
        close();
        removeAllViews();
        tabs.clear();
        List<View> views = new ArrayList<View>();
        int count = adapter.getMenuCount();
        for (int i = 0; i < count; i++) {
            // All views are collected before containerView is emptied; a null view becomes an
            // empty View so child indices still match tab positions.
            View view = adapter.getView(i, containerView);
            views.add(view != null ? view : new View(getContext()));
        }
        containerView.removeAllViews();
        int padding = UIUtil.dp(getContext(), 12);
        for (int i = 0; i < count; i++) {
            final int position = i;
            View view = views.get(i);
            view.setVisibility(View.GONE);
            view.setClickable(true);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = adapter.getBottomMargin(i);
            containerView.addView(view, params);

            FilterCheckedTextView tab = new FilterCheckedTextView(getContext());
            tab.setText(adapter.getMenuTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(0, padding, 0, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (openPosition == position) {
                        close();
                    } else {
                        open(position);
                    }
                }
            });
            // Width 0 with weight 1 splits the row evenly, so three tabs each get a third.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            tabs.add(tab);
        }
    }

    private void open(int position) {
        // close() unchecks every tab, so only the newly opened tab ends up checked.
        close();
        openPosition = position;
        // The screen reads which tab a choice belongs to from FilterUrl.
        FilterUrl.instance().position = position;
        // Only the chosen child is shown, so the popup sizes to that view.
        for (int i = 0; i < containerView.getChildCount(); i++) {
            containerView.getChildAt(i).setVisibility(i == position ? View.VISIBLE : View.GONE);
        }
        tabs.get(position).setChecked(true);
        // The popup is created once, on first open, and reused for every tab.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(containerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // A dismissal not started by close(), such as an outside touch, clears the
                    // same state.
                    openPosition = -1;
                    for (FilterCheckedTextView tab : tabs) {
                        tab.setChecked(false);
                    }
                }
            });
        }
        popupWindow.showAsDropDown(this);
    }

    public void close() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        openPosition = -1;
        for (FilterCheckedTextView tab : tabs) {
            tab.setChecked(false);
        }
    }

    /**
     * Positions outside the tab range are ignored.
     */
    public void setPositionIndicatorText(int position, String text) {
        if (position >= 0 && position < tabs.size()) {
            tabs.get(position).setText(text);
        }
    }
}

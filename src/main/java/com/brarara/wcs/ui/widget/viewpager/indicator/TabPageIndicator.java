/*
 * Builds one tab per adapter page inside a horizontal LinearLayout and keeps the selected tab in
 * step with the pager. A tab click goes through setCurrentItem, and the pager's onPageSelected
 * goes through selectTab. Unread counts are kept in notifyCounts by position. That way they
 * survive notifyDataSetChanged rebuilding the tabs and can be set before the tabs exist. Each tab
 * is a LinearLayout whose child 0 is the title and child 1 the count badge; selectTab and
 * displayNotifyCount depend on that order.
 */
package com.brarara.wcs.ui.widget.viewpager.indicator;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brarara.common.draw.DensityUtils;
import com.brarara.common.resource.ResourceReader;
import com.brarara.wcs.R;

/**
 * Scrollable row of tabs, one per page title of the ViewPager's adapter.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /**
     * The scroll view's single child; its children are the tabs, indexed by page position.
     */
    private final LinearLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Last tab passed to selectTab, also what getCurrentItem returns.
     */
    private int selectedTabIndex;
    // Unread counts shown on the tabs, by tab position.
    private final SparseIntArray notifyCounts = new SparseIntArray();

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        // A wrap-content width lets the row grow past the screen and scroll; match-parent height
        // fills the strip.
        addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        // Unregisters from any earlier pager before listening to the new one.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the tabs from the adapter's page titles.
     */
    public void notifyDataSetChanged() {
        tabLayout.removeAllViews();
        // Needs setViewPager to have run, since viewPager is dereferenced here.
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // 12 dp side padding per tab; the badge below gets a third of it.
        int padding = DensityUtils.dipTopx(getContext(), 12);
        for (int i = 0; i < count; i++) {
            final int index = i;
            CharSequence title = adapter.getPageTitle(i);
            LinearLayout tabView = new LinearLayout(getContext());
            tabView.setGravity(Gravity.CENTER);
            tabView.setPadding(padding, 0, padding, 0);
            TextView titleView = new TextView(getContext());
            // A null page title gives an empty tab.
            titleView.setText(title == null ? "" : title);
            tabView.addView(titleView);
            TextView countView = new TextView(getContext());
            countView.setTextColor(Color.WHITE);
            countView.setTextSize(10);
            countView.setBackgroundColor(ResourceReader.readColor(getContext(), R.color.red));
            countView.setPadding(padding / 3, 0, padding / 3, 0);
            tabView.addView(countView);
            // Reapplies any stored count; positions never set read as 0, which hides the badge.
            showCount(countView, notifyCounts.get(i));
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(index);
                }
            });
            tabLayout.addView(tabView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // A selection left past the end after the adapter shrank falls back to the pager's page;
        // otherwise the earlier selection is kept. For example, with tab 4 selected and a rebuild
        // to 3 pages, the pager's current item is used.
        if (selectedTabIndex >= count) {
            selectedTabIndex = viewPager.getCurrentItem();
        }
        selectTab(selectedTabIndex);
    }

    /**
     * Marks the tab at once; when the page changes, the pager's onPageSelected also calls
     * selectTab with the same item.
     */
    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
        selectTab(item);
    }

    /**
     * Records item and colours every title; an item with no tab, such as -1, leaves all tabs
     * unselected.
     */
    private void selectTab(int item) {
        selectedTabIndex = item;
        int count = tabLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            LinearLayout tabView = (LinearLayout) tabLayout.getChildAt(i);
            boolean selected = i == item;
            tabView.setSelected(selected);
            ((TextView) tabView.getChildAt(0)).setTextColor(ResourceReader.readColor(getContext(),
                    selected ? R.color.red : R.color.text_color_default));
            // The scroll target centres the tab: a tab at left 500 and 100 wide in a 400-wide view
            // scrolls to 500 - 150 = 350.
            if (selected) {
                // posted: rebuilt tabs have their size only once laid out
                post(() -> smoothScrollTo(tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2, 0));
            }
        }
    }

    public int getCurrentItem() {
        return selectedTabIndex;
    }

    /**
     * Shows count on the tab at position.
     */
    public void displayNotifyCount(int position, int count) {
        // Stored even when no tab exists yet at that position, so the next rebuild shows it.
        notifyCounts.put(position, count);
        if (position < tabLayout.getChildCount()) {
            // Child 1 of each tab is the count badge.
            showCount((TextView) ((LinearLayout) tabLayout.getChildAt(position)).getChildAt(1), count);
        }
    }

    public void hideNotifyCount(int position) {
        // Stores 0, which hides the badge now and after later rebuilds.
        displayNotifyCount(position, 0);
    }

    private void showCount(TextView countView, int count) {
        countView.setText(String.valueOf(count));
        // Zero or negative counts hide the badge; GONE frees its space so the title stays centred
        // in the tab.
        countView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Fired by the pager for swipes and programmatic changes alike, so the tab row follows either.
     */
    @Override
    public void onPageSelected(int position) {
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}

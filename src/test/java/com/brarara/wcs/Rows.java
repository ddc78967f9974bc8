package com.brarara.wcs;

import android.view.View;
import android.widget.ListView;

import org.robolectric.shadows.ShadowLooper;

/**
 * A list's item rows as the screen shows them, counted from the first item: the list's header rows (the
 * pull-to-refresh library's loading frame, a screen's own header) and footer rows are not counted.
 */
public final class Rows {

    private Rows() {
    }

    /** How many item rows the list shows; 0 while it has no adapter. */
    public static int count(ListView list) {
        return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Item row i, as the list's adapter draws it. */
    public static View view(ListView list, int i) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    /** Item row i as the screen lays it out (a child of the list), scrolled to first where it is out of sight. */
    public static View shown(ListView list, int i) {
        int position = list.getHeaderViewsCount() + i;
        ShadowLooper.idleMainLooper();
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            ShadowLooper.idleMainLooper();
        }
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The item row i stands for. */
    public static Object item(ListView list, int i) {
        return list.getItemAtPosition(list.getHeaderViewsCount() + i);
    }

    /** The first item row whose item names the text; -1 when none does. */
    public static int find(ListView list, String text) {
        for (int i = 0; i < count(list); i++) {
            if (String.valueOf(item(list, i)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** Taps item row i. */
    public static void tap(ListView list, int i) {
        int position = list.getHeaderViewsCount() + i;
        list.performItemClick(view(list, i), position, list.getItemIdAtPosition(position));
    }

    /** Long-presses item row i. */
    public static boolean press(ListView list, int i) {
        int position = list.getHeaderViewsCount() + i;
        return list.getOnItemLongClickListener().onItemLongClick(list, view(list, i), position, list.getItemIdAtPosition(position));
    }
}

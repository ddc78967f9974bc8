package com.brarara.wcs;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;

import org.robolectric.shadows.ShadowLooper;

/** Taps a view as a user can: only one that is shown, has a width and a height, and is enabled. */
public final class Tap {

    private Tap() {
    }

    /**
     * Lays the screen out, checks the view can be tapped and clicks it; returns what the click returns.
     * A list's row with no click of its own is clicked as the list takes the tap: as its item.
     */
    public static boolean on(View view) {
        ShadowLooper.idleMainLooper();
        String name = view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId());
        assertTrue(name + " is not shown", view.isShown());
        assertTrue(name + " has no size: " + view.getWidth() + "x" + view.getHeight(), view.getWidth() > 0 && view.getHeight() > 0);
        assertTrue(name + " is not enabled", view.isEnabled());
        if (view.getParent() instanceof AdapterView && !view.hasOnClickListeners()) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            return list.performItemClick(view, position, list.getItemIdAtPosition(position));
        }
        return view.performClick();
    }
}

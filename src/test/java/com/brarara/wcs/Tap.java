package com.brarara.wcs;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;

import org.robolectric.shadows.ShadowLooper;

/** Taps a view as a user can: only one that is shown, has a width and a height, and is enabled. */
public final class Tap {

    private Tap() {
    }

    /** Lays the screen out, checks the view can be tapped and clicks it (a list's row: its item); returns what the click returns. */
    public static boolean on(View view) {
        ShadowLooper.idleMainLooper();
        String name = view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId());
        assertTrue(name + " is not shown", view.isShown());
        assertTrue(name + " has no size: " + view.getWidth() + "x" + view.getHeight(), view.getWidth() > 0 && view.getHeight() > 0);
        assertTrue(name + " is not enabled", view.isEnabled());
        if (view.getParent() instanceof AdapterView && !view.hasOnClickListeners()) {
            // a list's row with no listener of its own: the list takes the tap, as on a phone
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            assertTrue(name + " is out of its list's sight", view.getBottom() > 0 && view.getTop() < list.getHeight());
            int position = list.getPositionForView(view);
            return list.performItemClick(view, position, list.getItemIdAtPosition(position));
        }
        return view.performClick();
    }
}

/*
 * Starts the app from NSplashActivity, follows the intent the splash starts into MainActivity, and
 * runs the main looper so delayed UI work is done. The tip is found by scanning the window's decor
 * view. A second start in the same test reuses the stored preferences, so whatever the dismissal
 * saved carries into it.
 */
package com.brarara.wcs.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.brarara.service.utils.SpUtils;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Tap;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.NSplashActivity;
import com.brarara.wcs.ui.tips.GuidePageTipsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The home screen's first-use tip shows over the main screen once, goes on a tap, and stays away next time. */
@RunWith(RobolectricTestRunner.class)
public class GuideTipsTest extends StubServerTest {

    /**
     * Idling after the splash lets its posted work start the next activity. The 500 ms on the main
     * screen gives the tip time to be added.
     */
    private static MainActivity startApp() {
        Activity splash = Robolectric.buildActivity(NSplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return main;
    }

    /**
     * Looks only at the decor view's direct children and returns the first GuidePageTipsView, or
     * null when there is none.
     */
    private static GuidePageTipsView tip(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof GuidePageTipsView) {
                return (GuidePageTipsView) decor.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void homeTipShowsOnce() {
        // The stored flag is set to false before starting, the state in which the tip is expected
        // to appear.
        SpUtils.encode("isFirstIn", false);
        MainActivity main = startApp();
        GuidePageTipsView tip = tip(main);
        assertNotNull("no guide tip over the main screen", tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        Tap.on(tip);
        // Gives the dismissal 300 ms of main-looper time before checking that the tip has left the
        // decor view.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertNull(tip(main));

        assertNull(tip(startApp()));
    }
}

package com.brarara.wcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brarara.service.utils.SpUtils;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.NSplashActivity;
import com.brarara.wcs.ui.WelcomeGuideFristActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start: the splash gives way to the welcome guide on the first run and to the main
 * screen after it. Run alone (README) it prints the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends StubServerTest {

    private static Intent nextFromSplash() {
        Activity splash = Robolectric.buildActivity(NSplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash starts no screen", next);
        assertTrue(splash.isFinishing());
        return next;
    }

    @Test
    public void firstRunShowsTheWelcomeGuide() {
        assertEquals(WelcomeGuideFristActivity.class.getName(), nextFromSplash().getComponent().getClassName());
    }

    @Test
    public void splashGivesWayToTheMainScreen() {
        SpUtils.encode("isFirstIn", false);
        Intent next = nextFromSplash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        String screen = Screens.dump(main);
        System.out.println(screen);
        assertNotNull(main.findViewById(R.id.task));
        assertNotNull(main.findViewById(R.id.mine));
    }
}

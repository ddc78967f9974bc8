package com.brarara.wcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.brarara.service.utils.SpUtils;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.NSplashActivity;
import com.brarara.wcs.ui.WelcomeGuideFristActivity;
import com.brarara.wcs.ui.city.NationalCityActivity;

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
    public void firstRunShowsTheWelcomeGuideThenTheCityPicker() {
        Intent next = nextFromSplash();
        assertEquals(WelcomeGuideFristActivity.class.getName(), next.getComponent().getClassName());
        WelcomeGuideFristActivity guide = Robolectric.buildActivity(WelcomeGuideFristActivity.class, next).setup().get();
        View picture = ((ViewGroup) guide.findViewById(R.id.scrollLayout)).getChildAt(0).findViewById(R.id.partMain);
        assertTrue(picture.isShown() && picture.getHeight() > 0 && picture.getBackground() != null); // the first page's picture
        Tap.on(guide.tvSkipGuide);
        assertEquals(NationalCityActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashGivesWayToTheMainScreen() {
        SpUtils.encode("isFirstIn", false);
        Intent next = nextFromSplash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNotNull(main.findViewById(R.id.task));
        assertNotNull(main.findViewById(R.id.mine));
        // the home tab fills in from the backend: more lines than the title and the four tabs
        assertTrue(Wait.until(() -> Screens.dump(main).split("\n").length > 5));
        System.out.println(Screens.dump(main));
    }
}

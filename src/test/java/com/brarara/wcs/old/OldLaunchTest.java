/*
 * Drives the old launch path under Robolectric against the stub server: start SplashActivity, wait
 * for the screen it opens, then follow that screen. nextFromSplash is shared by both tests and
 * returns the intent the splash started, after checking that the splash finished itself. The first
 * test also checks what the splash saved, a preference and a city row, and then pages through the
 * guide to the home screen. The second test writes the guide preference before the splash starts,
 * which is what sends it straight home.
 */
package com.brarara.wcs.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.brarara.wcs.GuidePageActivity;
import com.brarara.wcs.HomeActivity;
import com.brarara.wcs.R;
import com.brarara.wcs.SplashActivity;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Tap;
import com.brarara.wcs.Wait;
import com.brarara.wcs.sqlite.CityDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The old launch: SplashActivity asks 1/admin/getLatestVersion, stores the cities the stand-in sends and opens the
 * guide on the first run, the home screen after it. Nothing in the running app (launcher NSplashActivity) starts the
 * old splash, so the tests start it as the launcher would.
 */
@RunWith(RobolectricTestRunner.class)
public class OldLaunchTest extends StubServerTest {

    /**
     * Wait.until polls because the splash only decides after the server answers; peek leaves the
     * intent queued, so the get below returns that same intent.
     */
    private static Intent nextFromSplash() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue("the splash opens nothing", Wait.until(() -> shadowOf(splash).peekNextStartedActivity() != null));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstRunSyncsCitiesAndGuidesToHome() {
        Intent next = nextFromSplash();
        assertEquals(GuidePageActivity.class.getName(), next.getComponent().getClassName());
        // The default "" makes the assertion fail if the splash never wrote the release code at
        // all.
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("cityEnabledReleaseCode", ""));
        CityDataSource cities = new CityDataSource(RuntimeEnvironment.getApplication());
        cities.open();
        assertEquals("上海", cities.getCityByCityId(310100L).getName());
        cities.close();

        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class, next).setup().get();
        // At most four taps, and the loop stops as soon as the guide finishes, so a shorter guide
        // still passes while a longer one fails the check below.
        for (int i = 0; i < 4 && !guide.isFinishing(); i++) {
            Tap.on(guide.findViewById(R.id.arrowRightImageView));
        }
        assertTrue(guide.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guideSeenGoesHomeAndGuideFromElsewhereOnlyCloses() {
        // commit() writes synchronously, so the splash created next reads false and skips the
        // guide.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("isShowGuidePage", false).commit();
        assertEquals(HomeActivity.class.getName(), nextFromSplash().getComponent().getClassName());

        // Built without an intent, the guide has no launch extras, and closing it must start
        // nothing.
        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
        Tap.on(guide.findViewById(R.id.closeImageView));
        assertTrue(guide.isFinishing());
        assertNull(shadowOf(guide).getNextStartedActivity());
    }
}

/*
 * Calls the task page's location.getCurrentPosition twice under Robolectric with fine location
 * granted. The first call has a 1000 ms timeout and no fix supplied, so it must fail with code 3,
 * the timeout code of the web Geolocation API this call mirrors. The second has a 10000 ms timeout
 * and gets a GPS fix pushed through the shadow LocationManager, and must return its coordinates.
 */
package com.brarara.wcs.library;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The task page's location.getCurrentPosition: the phone's fix, or the timeout answer when none comes in time. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest extends StubServerTest {

    @Test
    public void answersWithTheFixOrAtTheTimeout() throws Exception {
        // Granted before any page call, so the requests are not refused for lack of permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        TaskPage page = new TaskPage(4096);

        page.exec("location", "getCurrentPosition", "[{\"enableHighAccuracy\":true,\"timeout\":1000}]");
        String timedOut = page.poll();
        assertTrue(timedOut, timedOut.contains("\"success\":false") && timedOut.contains("\"code\":3"));

        page.exec("location", "getCurrentPosition", "[{\"enableHighAccuracy\":true,\"timeout\":10000}]");
        // simulateLocation reaches only listeners already registered, so the fix waits until the
        // request has subscribed. Sent earlier, it would be lost and the poll would get the
        // timeout answer.
        assertTrue(Wait.until(() -> !shadowOf(manager).getLocationUpdateListeners().isEmpty()));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(3.1478);
        fix.setLongitude(101.6953);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        String located = page.poll();
        // The callback must carry the simulated coordinates in this exact order and form.
        assertTrue(located, located.contains("\"success\":true") && located.contains("\"latitude\":3.1478,\"longitude\":101.6953"));
    }
}

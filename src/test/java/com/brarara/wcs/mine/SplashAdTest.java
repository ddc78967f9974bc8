/*
 * Tests the splash-screen ad from download to display. It builds a zipped page in memory,
 * publishes it on the stub server with a landing address, reports a wifi connection and starts the
 * main screen so AdService fetches and stores the ad. Two splash screens follow. The first shows
 * the stored page; a tap opens the landing page, and the main screen starts once the splash is
 * resumed. The second starts nothing until skip is tapped. The finally block unpublishes the ad so
 * later tests see none.
 */
package com.brarara.wcs.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.brarara.service.service.AdService;
import com.brarara.service.utils.SpUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Tap;
import com.brarara.wcs.Wait;
import com.brarara.wcs.ui.AdWebActivity;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.NSplashActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SplashAdTest extends StubServerTest {

    /**
     * On wifi the main screen fetches the backend's splash ad and keeps its page; the next splash shows it. A tap opens
     * the landing page and the splash goes on to the main screen once the user is back; skip goes on at once.
     */
    @Test
    public void splashShowsTheAdTheMainScreenKept() throws IOException {
        // The ad package is a zip with a single index.html, built in memory; closing the stream in
        // try-with-resources finishes the archive before its bytes are taken.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("<html><body>Ad</body></html>".getBytes(StandardCharsets.UTF_8));
        }
        String landingUrl = "https://127.0.0.1:" + PORT + "/landing";
        StubServer.start(PORT).publishScreenAd(zip.toByteArray(), landingUrl, 5);
        try {
            ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
            // Reports a connected wifi network, the condition under which this test expects the
            // main screen to fetch the ad.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            // Clears the first-launch flag before the main screen starts, as SignedIn does for
            // signed-in tests.
            SpUtils.encode("isFirstIn", false);
            Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
            assertTrue(Wait.until(() -> AdService.getInstance().getAdInfo() != null));

            ActivityController<NSplashActivity> splash = Robolectric.buildActivity(NSplashActivity.class).setup();
            WebView ad = splash.get().getWindow().getDecorView().findViewById(R.id.web_view);
            assertEquals("file://" + AdService.getInstance().getAdInfo().get("filePath").getAsString(),
                    shadowOf(ad).getLastLoadedUrl());
            // A single ACTION_UP at the origin serves as the tap that opens the landing page.
            ad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            Intent landing = shadowOf(splash.get()).getNextStartedActivity();
            assertEquals(AdWebActivity.class.getName(), landing.getComponent().getClassName());
            // Only create() is run, which is enough for the landing screen's web view to load the
            // address passed in the intent.
            AdWebActivity page = Robolectric.buildActivity(AdWebActivity.class, landing).create().get();
            assertEquals(landingUrl, shadowOf(page.webView).getLastLoadedUrl());
            // Pausing and resuming the splash stands for the user coming back from the landing
            // page, and only then is the main screen expected to start.
            splash.pause().resume();
            assertEquals(MainActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());

            NSplashActivity again = Robolectric.buildActivity(NSplashActivity.class).setup().get();
            // Without a tap or skip, the second splash has not moved on yet.
            assertNull(shadowOf(again).getNextStartedActivity());
            Tap.on(again.getWindow().getDecorView().findViewById(R.id.skip_button));
            assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Publishing a null package and address clears the ad, so later tests on the same
            // server start without one.
            StubServer.start(PORT).publishScreenAd(null, null, 0);
        }
    }
}

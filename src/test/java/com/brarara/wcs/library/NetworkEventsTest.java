/*
 * Checks the network-change receiver against Robolectric's connectivity shadow. The test registers
 * the receiver for connectivity broadcasts, sets the active network, sends broadcasts and idles
 * the main looper so they are delivered. The receiver gets four arguments: a lambda that records
 * each posted event's status, a second lambda that does nothing, the application, and a lambda
 * that counts internet checks. Mobile (sent twice), no active network and Wi-Fi follow one
 * another, and the test expects two posts and exactly one check.
 */
package com.brarara.wcs.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brarara.wcs.StubServerTest;
import com.github.pwittchen.networkevents.library.ConnectivityStatus;
import com.github.pwittchen.networkevents.library.event.ConnectivityChanged;
import com.github.pwittchen.networkevents.library.receiver.NetworkConnectionChangeReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The network events receiver (nothing in the app registers it) posts a change of network
 * once, and on Wi-Fi with the internet check on asks the checker instead.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkEventsTest extends StubServerTest {

    @Test
    public void postsEachChangeOnce() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        List<ConnectivityStatus> posted = new ArrayList<>();
        // A one-element array, because the lambda can only capture effectively final locals but
        // still has to raise the count.
        int[] checks = {0};
        NetworkConnectionChangeReceiver receiver = new NetworkConnectionChangeReceiver(
                e -> posted.add(((ConnectivityChanged) e).getConnectivityStatus()), m -> { }, app, () -> checks[0]++);
        // Turned on before registering, so the later Wi-Fi broadcast goes to the checker instead
        // of the posted list.
        receiver.enableInternetCheck();
        app.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The same mobile state is sent a second time, yet the expected list holds
        // MOBILE_CONNECTED only once, so a repeat of the last status is not posted.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts are delivered on the main looper, so it is idled before the state changes
        // again.
        ShadowLooper.idleMainLooper();
        // With no active network, the next broadcast is expected to post OFFLINE.
        shadowOf(manager).setActiveNetworkInfo(null);
        // offline, the phone still has its Wi-Fi network, which the app's own ConnectionChangeReceiver asks for
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();

        List<ConnectivityStatus> expected = new ArrayList<>();
        expected.add(ConnectivityStatus.MOBILE_CONNECTED);
        expected.add(ConnectivityStatus.OFFLINE);
        assertEquals(expected, posted);
        assertEquals(1, checks[0]);
    }
}

/*
 * Turns connectivity broadcasts into ConnectivityChanged events. onReceive derives a status from
 * the active network type and hands it to onPostReceive, which drops it if it equals the last
 * stored status. When internet checking is enabled, a Wi-Fi connection runs the OnlineChecker
 * instead of posting an event. On that path the stored status is left unchanged.
 */
package com.github.pwittchen.networkevents.library.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.github.pwittchen.networkevents.library.BusWrapper;
import com.github.pwittchen.networkevents.library.ConnectivityStatus;
import com.github.pwittchen.networkevents.library.internet.OnlineChecker;
import com.github.pwittchen.networkevents.library.logger.Logger;

/**
 * BroadcastReceiver monitors changes when device connects to different types of the network.
 */
public final class NetworkConnectionChangeReceiver extends BaseBroadcastReceiver {
  private final OnlineChecker onlineChecker;
  /**
   * Off by default; once enableInternetCheck sets it, nothing in this class clears it.
   */
  private boolean internetCheckEnabled = false;

  public NetworkConnectionChangeReceiver(BusWrapper busWrapper, Logger logger, Context context,
      OnlineChecker onlineChecker) {
    super(busWrapper, logger, context);
    this.onlineChecker = onlineChecker;
  }

  /**
   * Enables connection to the internet check on connection to the WI-FI network.
   */
  public void enableInternetCheck() {
    internetCheckEnabled = true;
  }

  @Override public void onReceive(Context context, Intent intent) {
    onPostReceive(resolveConnectivityStatus(context));
  }

  /**
   * Called after {@link android.content.BroadcastReceiver#onReceive(Context, Intent)} is called.
   *
   * @param connectivityStatus current state of the network connectivity of the device
   */
  public void onPostReceive(ConnectivityStatus connectivityStatus) {
    if (isSameState(connectivityStatus)) {
      return;
    }

    boolean isConnectedToWifi = connectivityStatus == ConnectivityStatus.WIFI_CONNECTED;
    // Example: the last status is OFFLINE and the new one is WIFI_CONNECTED with checking on, so
    // check() runs and no event is posted. Because the stored status stays OFFLINE, the next Wi-Fi
    // broadcast is not treated as the same state and runs the check again.
    if (internetCheckEnabled && isConnectedToWifi) {
      onlineChecker.check();
    } else {
      updateConnectivityStatus(connectivityStatus);
    }
  }

  private ConnectivityStatus resolveConnectivityStatus(Context context) {
    ConnectivityManager manager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = manager.getActiveNetworkInfo();

    // Any active network that is neither Wi-Fi nor mobile, such as ethernet, falls through to
    // OFFLINE, as does having no active network at all.
    if (networkInfo != null) {
      if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
        return ConnectivityStatus.WIFI_CONNECTED;
      } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
        return ConnectivityStatus.MOBILE_CONNECTED;
      }
    }
    return ConnectivityStatus.OFFLINE;
  }
}

/*
 * Decides connectivity from the active NetworkInfo and reports it by broadcast rather than by
 * return value. check() sends an intent with a boolean extra, so the answer reaches listeners only
 * through a receiver registered for that action. No request is made to any host; the answer comes
 * purely from the device's network state.
 */
package com.github.pwittchen.networkevents.library.internet;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * {@link com.github.pwittchen.networkevents.library.internet.OnlineChecker} implementation
 */
public final class OnlineCheckerImpl implements OnlineChecker {
  private Context context;

  public OnlineCheckerImpl(Context context) {
    this.context = context;
  }

  @Override public void check() {
    boolean connectedToNetwork = isConnectedToNetwork(context);
    Intent intent = new Intent("networkevents.intent.action.INTERNET_CONNECTION_STATE_CHANGED");
    intent.putExtra("networkevents.intent.extra.CONNECTED_TO_INTERNET", connectedToNetwork);
    context.sendBroadcast(intent);
  }

  private boolean isConnectedToNetwork(final Context context) {
    final ConnectivityManager connectivityManager = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);

    final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
    // A null network means there is no active network, giving false; a network that exists but is
    // not yet connected also gives false.
    return activeNetwork != null && activeNetwork.isConnected();
  }
}

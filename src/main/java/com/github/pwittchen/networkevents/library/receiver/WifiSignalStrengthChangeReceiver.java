/*
 * On every broadcast it requests a new Wi-Fi scan and at once posts a WifiSignalStrengthChanged
 * event built with the context saved at construction. It makes no comparison with any earlier
 * state.
 */
package com.github.pwittchen.networkevents.library.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.github.pwittchen.networkevents.library.BusWrapper;
import com.github.pwittchen.networkevents.library.event.WifiSignalStrengthChanged;
import com.github.pwittchen.networkevents.library.logger.Logger;

public final class WifiSignalStrengthChangeReceiver extends BaseBroadcastReceiver {
  private  Context context2;

  public WifiSignalStrengthChangeReceiver(BusWrapper busWrapper, Logger logger,Context context) {
    super(busWrapper, logger,context);
    context2 = context;
  }

  @Override public void onReceive(Context context, Intent intent) {
    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    // startScan only requests a scan; the event is posted without waiting, so its results may come
    // from before this request.
    wifiManager.startScan();
    onPostReceive();
  }

  public void onPostReceive() {
    postEvent(new WifiSignalStrengthChanged(logger,context2));
  }

}

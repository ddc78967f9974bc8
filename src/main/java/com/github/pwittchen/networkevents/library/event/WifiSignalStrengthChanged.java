/*
 * An event whose constructor logs a fixed tag. getWifiScanResults queries the WifiManager afresh
 * on each call and returns whatever scan results it holds at that moment.
 */
package com.github.pwittchen.networkevents.library.event;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.github.pwittchen.networkevents.library.logger.Logger;

import java.util.List;

public final class WifiSignalStrengthChanged {
  private static final String TAG = "WifiSignalStrengthChanged";
  private Context context;

  public WifiSignalStrengthChanged(Logger logger, Context context) {
    this.context = context;
    logger.log(TAG);
  }

  public List<ScanResult> getWifiScanResults() {
    WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
    // These are the latest results the WifiManager has, not necessarily from the scan the receiver
    // just requested.
    return wifiManager.getScanResults();
  }
}

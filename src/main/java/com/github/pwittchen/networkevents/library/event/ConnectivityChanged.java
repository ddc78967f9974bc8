/*
 * An immutable event holding a ConnectivityStatus, which it logs through the supplied Logger once,
 * when constructed. getMobileNetworkType reads the TelephonyManager only when the status is
 * MOBILE_CONNECTED, and it does so at the moment of the call rather than when the event was
 * created. It maps four radio types to MobileNetworkType; every other status or type yields
 * UNKNOWN.
 */
package com.github.pwittchen.networkevents.library.event;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.github.pwittchen.networkevents.library.ConnectivityStatus;
import com.github.pwittchen.networkevents.library.MobileNetworkType;
import com.github.pwittchen.networkevents.library.logger.Logger;

public final class ConnectivityChanged {
  private static final String LOG_FORMAT = "ConnectivityChanged: %s";

  private final ConnectivityStatus connectivityStatus;
  private final Context context;

  public ConnectivityChanged(ConnectivityStatus connectivityStatus, Logger logger, Context context) {
    this.connectivityStatus = connectivityStatus;
    this.context = context;
    // connectivityStatus must be non-null, since toString is called on it here.
    logger.log(String.format(LOG_FORMAT, connectivityStatus.toString()));
  }

  public ConnectivityStatus getConnectivityStatus() {
    return connectivityStatus;
  }

  public MobileNetworkType getMobileNetworkType() {
    if (connectivityStatus != ConnectivityStatus.MOBILE_CONNECTED) return MobileNetworkType.UNKNOWN;
    TelephonyManager telManager =
        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    int networkType = telManager.getNetworkType();
    // Radio types not listed here, such as NETWORK_TYPE_UMTS or NETWORK_TYPE_HSPA, fall through to
    // UNKNOWN.
    switch (networkType) {
      case TelephonyManager.NETWORK_TYPE_GPRS:
        return MobileNetworkType.GPRS;
      case TelephonyManager.NETWORK_TYPE_EDGE:
        return MobileNetworkType.EDGE;
      case TelephonyManager.NETWORK_TYPE_LTE:
        return MobileNetworkType.LTE;
      case TelephonyManager.NETWORK_TYPE_HSPAP:
        return MobileNetworkType.HSPAP;
      default:
        return MobileNetworkType.UNKNOWN;
    }
  }
}

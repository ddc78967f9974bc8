// Stand-in for the networkevents library's MobileNetworkType: the mobile network kinds ConnectivityChanged names.
package com.github.pwittchen.networkevents.library;

public enum MobileNetworkType {
    GPRS,
    EDGE,
    LTE,
    HSPAP,
    UNKNOWN
}

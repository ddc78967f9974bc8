// Stand-in for the networkevents library's ConnectivityStatus: the kinds of connection a change reports.
package com.github.pwittchen.networkevents.library;

public enum ConnectivityStatus {
    WIFI_CONNECTED,
    MOBILE_CONNECTED,
    OFFLINE
}

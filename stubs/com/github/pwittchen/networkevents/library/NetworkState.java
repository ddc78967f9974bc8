// Stand-in for the networkevents library's NetworkState: the last connectivity status the receivers posted.
package com.github.pwittchen.networkevents.library;

public final class NetworkState {
    public static ConnectivityStatus a = null;

    private NetworkState() {
    }
}

// Stand-in for the networkevents library's OnlineChecker: checks for internet access and broadcasts the result.
package com.github.pwittchen.networkevents.library.internet;

public interface OnlineChecker {
    void check();
}

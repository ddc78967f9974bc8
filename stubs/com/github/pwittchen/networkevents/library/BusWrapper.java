// Stand-in for the networkevents library's BusWrapper: the event bus the receivers post their events to.
package com.github.pwittchen.networkevents.library;

public interface BusWrapper {
    void post(Object event);
}

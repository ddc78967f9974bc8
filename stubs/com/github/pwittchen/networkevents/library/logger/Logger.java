// Stand-in for the networkevents library's Logger: where the events write their log lines.
package com.github.pwittchen.networkevents.library.logger;

public interface Logger {
    void log(String message);
}

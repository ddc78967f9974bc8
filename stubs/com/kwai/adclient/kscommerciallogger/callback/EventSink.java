// Stand-in for the Kuaishou ad client's log event sink.
package com.kwai.adclient.kscommerciallogger.callback;

public interface EventSink {
    void onEvent(String key, String value);
}

// Stand-in for the Kuaishou ad client's log writer.
package com.kwai.adclient.kscommerciallogger.callback;

public interface LogWriter {
    void writeLog(String tag, String msg);

    void writeError(String tag, String msg);
}

// Stand-in for the Kuaishou ad client's log formatter: a log entry part as one line of text.
package com.kwai.adclient.kscommerciallogger;

import org.json.JSONObject;

public class LogFormatter {
    public static String format(JSONObject part) {
        return part == null ? "" : part.toString();
    }
}

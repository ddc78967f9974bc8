// Stand-in for the Kuaishou ad client's real-time log entry.
package com.kwai.adclient.kscommerciallogger.model;

import org.json.JSONObject;

public class RtLogEntry {
    private final String logKey;
    private final String tag;
    private final Kind type;
    private final Kind subType;
    private final Event event;
    private final JSONObject message;
    private final JSONObject extraMessage;
    private final long timestamp = System.currentTimeMillis();

    public RtLogEntry(String logKey, String tag, Kind type, Kind subType, Event event,
                      JSONObject message, JSONObject extraMessage) {
        this.logKey = logKey;
        this.tag = tag;
        this.type = type;
        this.subType = subType;
        this.event = event;
        this.message = message;
        this.extraMessage = extraMessage;
    }

    public String getLogKey() { return logKey; }
    public String getTag() { return tag; }
    public Kind getType() { return type; }
    public Kind getSubType() { return subType; }
    public Event getEvent() { return event; }
    public JSONObject getMessage() { return message; }
    public JSONObject getExtraMessage() { return extraMessage; }
    public long getTimestamp() { return timestamp; }

    @Override
    public String toString() {
        return "RtLogEntry{key=" + logKey + ", tag=" + tag + ", message=" + message + "}";
    }

    public static class Kind {
        public final String value;

        public Kind(String value) {
            this.value = value;
        }
    }

    public static class Event {
        private final String value;

        public Event(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}

/*
 * Process-wide logger holding a LogWriter, an EventSink, extra JSON and debug and real-time flags,
 * all set together by init. log writes an entry's tag and type through the writer, then forwards
 * the entry's log key and string form to the sink. A null entry is reported through writeError
 * instead. The single instance is created lazily on the first getInstance call.
 */
package com.kwai.adclient.kscommerciallogger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kwai.adclient.kscommerciallogger.callback.EventSink;
import com.kwai.adclient.kscommerciallogger.callback.LogWriter;
import com.kwai.adclient.kscommerciallogger.model.RtLogEntry;

import org.json.JSONObject;

public final class CommercialLogger {
    private boolean debug = false;           /*排查debug问题*/
    private EventSink eventSink;//上报回调
    private LogWriter writer;
    private JSONObject  extras;
    private boolean realTime = false;

    /**
     * Holds the one instance. The private constructor leaves getInstance as the only way to obtain
     * it.
     */
    public static final class InstanceHolder {
        private static CommercialLogger instance;

        public static CommercialLogger getInstance() {
            if (instance == null) {
                instance = new CommercialLogger();
            }
            return instance;
        }
    }

    public static CommercialLogger getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Replaces all five settings at once. A later call overwrites the earlier values rather than
     * merging with them.
     */
    public final void init( @NonNull LogWriter writer, @NonNull EventSink eventSink,
                            @Nullable JSONObject extras, boolean isDebug, boolean isRealTime) {
        this.writer = writer;
        this.eventSink = eventSink;
        this.extras = extras;
        this.debug = isDebug;
        this.realTime = isRealTime;
    }


    public final JSONObject getExtras() {
        return this.extras;
    }

    public final boolean isRealTime() {
        return this.realTime;
    }

    public final boolean isDebug() {
        return this.debug;
    }

    private CommercialLogger() {
    }
    public final void log(RtLogEntry rtLog) {
        if (rtLog == null) {
            writer.writeError("KSCommercialLogger", "rl rtLog is null please check it");
            return;
        }
        logRtEntry(rtLog);
        // The sink is optional. Without it, the entry still goes to logRtEntry and, if a writer is
        // set, to the writer.
        if (this.eventSink != null) {
            EventSink sink = this.eventSink;
            sink.onEvent(rtLog.getLogKey(), rtLog.toString());
        }
    }
    private void logRtEntry(@NonNull RtLogEntry rtLog) {
        if (this.writer != null) {
            LogWriter logWriter = this.writer;
            String tag = rtLog.getTag();
            // Only the tag and this type value reach writeLog. A null type is written as an empty
            // string.
            String value = rtLog.getType() == null ? "" : rtLog.getType().value;
            if (rtLog.getSubType() != null) {
                String subTypeValue = rtLog.getSubType().value;
            }
            if (rtLog.getEvent() != null) {
                rtLog.getEvent().getValue();
            }
            rtLog.getTimestamp();
            LogFormatter.format(rtLog.getMessage());
            LogFormatter.format(rtLog.getExtraMessage());
            logWriter.writeLog(tag, value);
        }
    }
}

// Stand-in for the one-click sign-in SDK's event tracker: events are only written to the log.
package com.mobile.auth.monitor;

import android.content.Context;
import android.util.Log;

public class EventTracker {
    public static void track(Context context, String eventId, String value) {
        Log.d("EventTracker", eventId + " " + value);
    }
}

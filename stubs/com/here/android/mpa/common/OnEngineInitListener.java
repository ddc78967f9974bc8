// Stand-in for the HERE SDK's OnEngineInitListener: told when the map engine is ready (Error.NONE)
// or could not start.
package com.here.android.mpa.common;

public interface OnEngineInitListener {
    enum Error {NONE, UNKNOWN, MISSING_APP_CREDENTIAL, BUSY, USAGE_EXPIRED}

    void onEngineInitializationCompleted(Error error);
}

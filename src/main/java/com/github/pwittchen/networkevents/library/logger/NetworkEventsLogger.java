package com.github.pwittchen.networkevents.library.logger;

import android.util.Log;

/**
 * {@link com.github.pwittchen.networkevents.library.logger.Logger} implementation using
 * {@link android.util.Log} d method
 */
public final class NetworkEventsLogger implements Logger {
  private static final String TAG = "NetworkEvents";

  @Override public void log(String message) {
    Log.d(TAG, message);
  }
}

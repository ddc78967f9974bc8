/*
 * A shared base for the connectivity receivers. It keeps the last reported status in
 * NetworkState.a and wraps a new status in a ConnectivityChanged event. Events always reach the
 * bus wrapper on the main thread. NetworkConnectionChangeReceiver checks isSameState before
 * calling updateConnectivityStatus, so a repeated status is skipped.
 */
package com.github.pwittchen.networkevents.library.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.github.pwittchen.networkevents.library.BusWrapper;
import com.github.pwittchen.networkevents.library.ConnectivityStatus;
import com.github.pwittchen.networkevents.library.NetworkState;
import com.github.pwittchen.networkevents.library.event.ConnectivityChanged;
import com.github.pwittchen.networkevents.library.logger.Logger;

public abstract class BaseBroadcastReceiver extends BroadcastReceiver {
  private final BusWrapper busWrapper;
  protected final Logger logger;
  /**
   * Bound to the main looper at construction, so postEvent can move delivery onto the main thread
   * from any caller.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Context context;

  public BaseBroadcastReceiver(BusWrapper busWrapper, Logger logger, Context context) {
    this.busWrapper = busWrapper;
    this.logger = logger;
    this.context = context;
  }

  protected boolean isSameState(ConnectivityStatus connectivityStatus) {
    return NetworkState.a == connectivityStatus;
  }

  protected void updateConnectivityStatus(ConnectivityStatus connectivityStatus) {
    // The stored status is written before the event is posted, so even a deferred post is compared
    // against the new value by later isSameState calls.
    NetworkState.a = connectivityStatus;
    postEvent(new ConnectivityChanged(connectivityStatus, logger, context));
  }

  protected void postEvent(final Object event) {
    // On the main thread the post is synchronous; from any other thread it is queued to the main
    // looper and runs later.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      busWrapper.post(event);
    } else {
      handler.post(new Runnable() {
        @Override public void run() {
          busWrapper.post(event);
        }
      });
    }
  }

  @Override public abstract void onReceive(Context context, Intent intent);
}

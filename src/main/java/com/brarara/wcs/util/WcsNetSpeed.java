/*
 * speed stores a baseline byte count and schedules tick on the main looper one second later. Each
 * tick turns the byte difference over the elapsed time into KB/s, resets the baseline, and reposts
 * itself while running. stopTask clears running and removes the pending tick, after which speed
 * can start it again. Calls to speed while running are ignored.
 */
package com.brarara.wcs.util;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;

/**
 * Shows the download speed while answers upload: every second the bytes received since the last
 * tick are handed to the listener as text such as "12.5KB/s".
 */
public class WcsNetSpeed {

    public interface ShowNetSpeedListener {
        void getSpeed(String netSpeed);
    }

    private static final long INTERVAL = 1000;

    private final ShowNetSpeedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long lastBytes;
    private long lastTime;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long bytes = TrafficStats.getTotalRxBytes();
            long now = System.currentTimeMillis();
            // At least 1 ms, so two ticks in the same millisecond cannot divide by zero.
            long elapsed = Math.max(now - lastTime, 1);
            // TrafficStats counts all device traffic, not only this app's; 12800 bytes over 1000
            // ms gives 12800 / 1024 = 12.5.
            double kbPerSecond = (bytes - lastBytes) * 1000.0 / elapsed / 1024;
            lastBytes = bytes;
            lastTime = now;
            // A drop in the byte counter is shown as 0.0 rather than as a negative speed.
            listener.getSpeed(String.format("%.1fKB/s", Math.max(kbPerSecond, 0)));
            if (running) {
                handler.postDelayed(this, INTERVAL);
            }
        }
    };

    public WcsNetSpeed(ShowNetSpeedListener listener) {
        this.listener = listener;
    }

    public void speed() {
        if (running) {
            return;
        }
        running = true;
        lastBytes = TrafficStats.getTotalRxBytes();
        lastTime = System.currentTimeMillis();
        handler.postDelayed(tick, INTERVAL);
    }

    public void stopTask() {
        running = false;
        handler.removeCallbacks(tick);
    }
}

package com.brarara.wcs;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

import server.StubServer;

/** Lets the app's background requests and main-thread callbacks run until a condition holds. */
public final class Wait {

    private Wait() {
    }

    /** Runs the main looper until the condition holds, for 20 s at most; returns whether it held. */
    public static boolean until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Runs the main looper until the stand-in has had no request for 2 s (20 s at most). */
    public static void settle() {
        long start = System.currentTimeMillis();
        until(() -> System.currentTimeMillis() - Math.max(start, StubServer.lastRequest) > 2000);
    }
}

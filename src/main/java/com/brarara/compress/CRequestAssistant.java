/*
 * A static front end over one lazily created CFileQueue with a single dispatcher thread, which
 * every caller shares from then on.
 */
package com.brarara.compress;

public class CRequestAssistant {
    private CRequestAssistant() {
    }

    private static CFileQueue sharedQueue;

    /**
     * Synchronized so that concurrent first calls create only one queue.
     */
    private synchronized static CFileQueue getSharedQueue() {
        if (sharedQueue == null) {
            sharedQueue = CFileQueue.newRequestQueue();
        }
        return sharedQueue;
    }

    public static CRequest add(CRequest request) {
        return getSharedQueue().add(request);
    }

    public static void cancel(String path) {
        getSharedQueue().cancel(path);
    }

    public static void cancelAll() {
        getSharedQueue().cancelAll();
    }

    public static boolean exits(String path) {
        return getSharedQueue().exits(path);
    }
}

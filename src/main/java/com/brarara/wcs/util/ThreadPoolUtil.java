/*
 * Runs background tasks on one shared fixed-size pool, created when the class loads.
 */
package com.brarara.wcs.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolUtil {

    public static final int MAX_THREAD_COUNT = getDefaultThreadPoolSize(8);


    private static ExecutorService threadPool = Executors.newFixedThreadPool(MAX_THREAD_COUNT);


    public static void execute(Runnable runnable) {
        // When all threads are busy, the task waits in the pool's unbounded queue.
        threadPool.execute(runnable);
    }

    public static int getDefaultThreadPoolSize(int limit) {
        // Twice the cores plus one, capped at limit: 2 cores gives 5, and 4 cores gives 9, capped
        // to 8.
        int count = 2 * Runtime.getRuntime().availableProcessors() + 1;
        return (count > limit) ? limit : count;
    }
}

/*
 * Owns one blocking queue of pending requests and a pool of CFileDispatcher threads that all take
 * from it. A separate set holds requests from add() until they finish; add() checks it by input
 * path to refuse duplicates, the cancel calls flag matching entries, and CRequest.finish() removes
 * them through unregisterRequest(). The set is guarded by synchronizing on itself because callers
 * and dispatcher threads both use it.
 */
package com.brarara.compress;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class CFileQueue {

    private final BlockingQueue<CRequest> pendingRequests = new LinkedBlockingQueue<>();

    /**
     * Covers queued and in-progress requests alike, not just those still waiting.
     */
    private final Set<CRequest> activeRequests = new HashSet<>();

    private static final int DEFAULT_POOL_SIZE = 1;

    private CFileDispatcher[] dispatchers;

    private AtomicInteger requestCounter = new AtomicInteger();

    /**
     * No threads run until start(); newRequestQueue does both steps.
     */
    public CFileQueue(int poolSize) {
        dispatchers = new CFileDispatcher[poolSize];
    }

    public CFileQueue() {
        this(DEFAULT_POOL_SIZE);
    }

    public void start() {
        // Earlier dispatchers are told to quit first, so calling start() twice does not leave two
        // pools; new threads take from the same pendingRequests, so queued work is kept.
        stop();
        for (int i = 0; i < dispatchers.length; i++) {
            CFileDispatcher networkDispatcher = new CFileDispatcher(pendingRequests);
            dispatchers[i] = networkDispatcher;
            networkDispatcher.start();
        }
    }

    public void stop() {
        for (CFileDispatcher dispatcher : dispatchers) {
            if (dispatcher != null) {
                dispatcher.quit();
            }
        }
    }

    /**
     * Returns null instead of queuing when an active request has the same input path, so callers
     * must check the result.
     */
    public CRequest add(CRequest request) {
        if (exits(request.getInputFile())) {
            request = null;
        } else {
            // Binding the queue lets the request's finish() unregister it later.
            request.setRequestQueue(this);
            synchronized (activeRequests) {
                activeRequests.add(request);
            }
            try {
                // The request is registered as active before it is queued, so a dispatcher cannot
                // finish and unregister it before it is recorded.
                pendingRequests.add(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return request;
    }

    void unregisterRequest(CRequest request) {
        synchronized (activeRequests) {
            activeRequests.remove(request);
        }
    }

    public synchronized static CFileQueue newRequestQueue() {
        return newRequestQueue(DEFAULT_POOL_SIZE);
    }

    public synchronized static CFileQueue newRequestQueue(int poolSize) {
        CFileQueue queue = new CFileQueue(poolSize);
        queue.start();
        return queue;
    }

    /**
     * True while any request for exactly this input string is queued or being processed.
     */
    public boolean exits(final String inputFile) {
        return exits(request -> inputMatches(inputFile, request));
    }

    static boolean inputMatches(String inputFile, CRequest request) {
        return request.getInputFile().equals(inputFile);
    }

    public boolean exits(RequestFilter filter) {
        synchronized (activeRequests) {
            for (CRequest req : activeRequests) {
                if (filter.apply(req)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only sets flags: a dispatcher drops a canceled request when it dequeues it, and one already
     * being processed completes normally.
     */
    public void cancelAll() {
        synchronized (activeRequests) {
            for (CRequest request : activeRequests) {
                request.cancel();
            }
        }
    }

    public void cancelAll(RequestFilter filter) {
        synchronized (activeRequests) {
            for (CRequest request : activeRequests) {
                if (filter.apply(request)) {
                    request.cancel();
                }
            }
        }
    }

    /**
     * Matches a request whose input path or output path equals the given string.
     */
    public void cancel(final String path) {
        cancelAll(request -> pathMatches(path, request));
    }

    static boolean pathMatches(String path, CRequest request) {
        return request.getInputFile().equals(path) || request.getOutputFile().equals(path);
    }

    public interface RequestFilter {
        boolean apply(CRequest r);
    }
}

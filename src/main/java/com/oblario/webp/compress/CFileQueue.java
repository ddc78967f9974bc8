/*
 * Connects callers to a fixed array of dispatcher threads through one shared blocking queue. It
 * also keeps a pending set, locked on itself, that holds each added request until its dispatcher
 * calls finish. add refuses a request whose input path is already an input or output of a pending
 * one. The set is also what exits and the cancel methods search. Requests run only after start,
 * which newRequestQueue calls.
 */
package com.oblario.webp.compress;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class CFileQueue {

    private static final int DEFAULT_POOL_SIZE = 1;//线程池的大小
    //请求队列
    private final BlockingQueue<CRequest> requestQueue = new LinkedBlockingQueue<CRequest>();
    //存放等待执行的请求队列
    private final Set<CRequest> pendingRequests = new HashSet<>();

    /**
     * Used only by getSequenceNumber; the first call returns 1.
     */
    private AtomicInteger sequenceCounter = new AtomicInteger();
    //分发器
    private CFileDispatcher[] dispatchers;

    /**
     * The size sets how many dispatchers start runs; a size of 0 starts none, so queued requests
     * never run.
     */
    public CFileQueue(int threadPoolSize) {
        dispatchers = new CFileDispatcher[threadPoolSize];
    }

    public CFileQueue() {
        this(DEFAULT_POOL_SIZE);
    }

    /**
     * 启动
     */
    public void start() {

        // Any earlier dispatchers are told to quit before the slots are refilled. The new threads
        // share the same queue, so requests still queued survive a restart.
        stop();  // 重启
        // 启动分发器数组中的分发器线程
        for (int i = 0; i < dispatchers.length; i++) {
            CFileDispatcher networkDispatcher = new CFileDispatcher(requestQueue);
            dispatchers[i] = networkDispatcher;
            networkDispatcher.start();
        }
    }

    /**
     * 停止所有的分发器
     */
    public void stop() {
        for (CFileDispatcher mDispatcher : dispatchers) {
            if (mDispatcher != null) {
                mDispatcher.quit();
            }
        }
    }

    /**
     * 获取一个自增的数字
     */
    public int getSequenceNumber() {
        return sequenceCounter.incrementAndGet();
    }

    /**
     * 添加压缩请求，已存在相同输入文件的请求时返回 null
     */
    public CRequest add(CRequest request) {
        // Returns null for a duplicate. Example: with a.jpg to a.webp pending, a request whose
        // input is a.webp is refused because it matches the pending output.
        if (exits(request.getInputFile())) {
            request = null;
        }else{
            // The owner link is set before the request is queued, so the dispatcher's finish()
            // call can remove it from the pending set.
            request.setRequestQueue(this);
            synchronized (pendingRequests) {
                //用来记录待处理的请求
                pendingRequests.add(request);
            }

            try {
                // The queue is unbounded, so add does not fail for lack of capacity.
                requestQueue.add(request);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return request;
    }

    /**
     * Called when a request is finished.
     */
    void removeRequest(CRequest request){
        synchronized (pendingRequests) {
            pendingRequests.remove(request);
        }
    }

    /**
     * 创建单线程请求列队
     */
    public synchronized static CFileQueue newRequestQueue() {
        return newRequestQueue(DEFAULT_POOL_SIZE);
    }

    /**
     * 创建多线程请求列队
     *
     * @param threadPoolSize 线程池大小
     */
    public synchronized static CFileQueue newRequestQueue(int threadPoolSize) {
        CFileQueue CFileQueue = new CFileQueue(threadPoolSize);
        CFileQueue.start();
        return CFileQueue;
    }


    /**
     * 是否存在这个请求
     *
     * @param path 输入或输出文件路径
     * @return true 存在 false 不存在
     */
    public boolean exits(final String path) {
        return exits((CRequest request) -> matchesPath(path,request));
    }

    static boolean matchesPath(String path,CRequest request){
        return request.getInputFile().equals(path) || request.getOutputFile().equals(path);
    }

    /**
     * 是否存在这个请求
     *
     * @return true 存在 false 不存在
     */
    public boolean exits(RequestFilter filter) {
        synchronized (pendingRequests) {
            for (CRequest request : pendingRequests) {
                if (filter.apply(request)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Only sets the flags. Dispatchers finish canceled requests when they take them, and a request
     * already being processed keeps running.
     */
    public void cancelAll() {

        synchronized (pendingRequests) {
            for (CRequest request : pendingRequests) {
                request.cancel();
            }
        }
    }

    public void cancelAll(RequestFilter filter) {
        synchronized (pendingRequests) {
            for (CRequest request : pendingRequests) {
                if (filter.apply(request)) {
                    request.cancel();
                }
            }
        }
    }

    /**
     * 取消输入或输出文件路径与之相同的请求
     *
     * @param inputFile 文件路径
     */
    public void cancel(final String inputFile) {
        cancelAll((CRequest request) -> matchesFilePath(inputFile,request));
    }

    /**
     * Uses the same test as matchesPath: the path may equal either the input or the output.
     */
    static boolean matchesFilePath(String inputFile,CRequest request){
        return request.getInputFile().equals(inputFile) || request.getOutputFile().equals(inputFile);
    }

    /**
     * Has a single method, so callers can pass lambdas, as exits(String) and cancel(String) do.
     */
    public interface RequestFilter {
        boolean apply(CRequest request);
    }
}

/*
 * Gives static access to one shared single-thread CFileQueue, created and started on first use,
 * and forwards add, cancel and exits to it.
 */
package com.oblario.webp.compress;

public class CRequestAssistant {

    private CRequestAssistant(){
    }

    private static CFileQueue queue;

    /**
     * Synchronized so that concurrent first calls create only one queue; nothing here ever stops
     * it.
     */
    private synchronized static CFileQueue getQueue(){
        if(queue==null) {
            queue =CFileQueue.newRequestQueue();
        }
        return  queue;
    }

    public static CRequest add(CRequest request) {
        return getQueue().add(request);
    }

    public static void cancel(final String inputFile){
        getQueue().cancel(inputFile);
    }

    public static boolean exits(String path) {
        return getQueue().exits(path);
    }
}

/*
 * Lazily created singleton on top of BaseService that exposes a single screen-ad call.
 */
package com.brarara.service.service;

import io.reactivex.Observable;

public class HelpService extends BaseService {

    private static HelpService instance;


    private HelpService() {  }

    public static synchronized HelpService getInstance() {
        if (instance == null) {
            instance = new HelpService();
        }
        return instance;
    }

    /**
     * Returns null, not an empty Observable, so callers must check before subscribing.
     */
    public Observable<String> getScreenAd(){
        return null;
    }

}

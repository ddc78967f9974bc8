/*
 * Holds a Context and hands out Baidu location observables built on it: one for the last known fix
 * and one for repeated updates set by LocationParams.
 */
package com.brarara.android.location.baidu;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.brarara.android.location.config.LocationParams;

import io.reactivex.Observable;

public class ReactiveBaiduLocationProvider {
    private final Context context;

    public ReactiveBaiduLocationProvider(Context context) {
        this.context = context;
    }

    /**
     * Each call returns a new observable; all of them share the same context.
     */
    public Observable<BDLocation> getLastKnownLocation() {
        return LastKnownLocationBaiduObservable.createObservable(context);
    }

    /**
     * Nothing starts until subscription; each subscription gets its own client, emitter and update
     * count.
     */
    public Observable<BDLocation> getUpdatedLocation(LocationParams locationParams) {
        return LocationUpdatesBaiduObservable.createObservable(context, locationParams);
    }
}

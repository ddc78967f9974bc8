package com.brarara.android.location.amap;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.brarara.android.location.config.LocationParams;

import io.reactivex.Observable;

/**
 * Each getUpdatedLocation call builds a new observable with its own AMap client, created at call
 * time rather than at subscription.
 */
public class ReactiveAMapLocationProvider {


    private final Context context;

    /**
     * Creates a new {@link ReactiveAMapLocationProvider} instance.
     *
     * @param context Context used for creating the location client.
     */
    public ReactiveAMapLocationProvider(Context context) {
        this.context = context;
    }

    /**
     * Returns an observable of location updates.
     *
     * @param params Location request parameters.
     * @return An observable providing location updates.
     */
    public Observable<AMapLocation> getUpdatedLocation(LocationParams params) {
        return LocationUpdatesAMapObservable.createObservable(context, params);
    }
}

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

    public Observable<BDLocation> getLastKnownLocation() {
        return LastKnownLocationBaiduObservable.createObservable(context);
    }

    /**
     * Nothing starts until subscription; the returned Observable reuses one instance, so all its
     * subscribers share one emitter and one update count.
     */
    public Observable<BDLocation> getUpdatedLocation(LocationParams locationParams) {
        return LocationUpdatesBaiduObservable.createObservable(context, locationParams);
    }
}

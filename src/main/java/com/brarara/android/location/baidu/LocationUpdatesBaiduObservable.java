/*
 * Turns a Baidu location client into an RxJava stream that emits each non-null fix and completes
 * after a set number of callbacks. createObservable defers construction, so every subscriber gets
 * a fresh instance with its own emitter and counter. subscribe starts the inherited
 * locationClient, applies options built from the params, requests a fix, registers this object as
 * listener and keeps the emitter, which onReceiveLocation then feeds. The emitter's cancellable
 * stops the client on disposal.
 */
package com.brarara.android.location.baidu;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.brarara.android.location.config.LocationParams;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Cancellable;

import java.util.concurrent.Callable;

public class LocationUpdatesBaiduObservable extends BaseBaiduLocationObservable implements ObservableOnSubscribe<BDLocation> {

    private ObservableEmitter<? super BDLocation> emitter;

    /**
     * Number of the callback being handled, null fixes included; it starts at 1 so it equals
     * numUpdate on the last wanted callback. With numUpdate 3, the third callback completes the
     * stream; with numUpdate 0 or below it never matches, so the stream does not complete by
     * itself.
     */
    private int updateCount = 1;

    public static Observable<BDLocation> createObservable(final Context ctx, final LocationParams locationParam) {
        return Observable.defer(new Callable<ObservableSource<BDLocation>>() {
            @Override
            public ObservableSource<BDLocation> call() throws Exception {
                return Observable.create(new LocationUpdatesBaiduObservable(ctx, locationParam));
            }
        });
    }

    private LocationUpdatesBaiduObservable(Context ctx, LocationParams locationParam) {
        super(ctx, locationParam);
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        if (bdLocation != null) {
            emitter.onNext(bdLocation);
        }
        if (updateCount == params.getNumUpdate()) {
            // Skipped once the subscriber has disposed, since the cancellable has already stopped
            // the client then.
            if (!emitter.isDisposed()) {
                emitter.onComplete();
                stopClient();
            }
        }
        updateCount++;
    }

    @Override
    public void subscribe(ObservableEmitter<BDLocation> e) throws Exception {
        locationClient.start();
        locationClient.setLocOption(buildOption(toLocationMode(params), params.getInterval()));
        locationClient.requestLocation();
        locationClient.registerLocationListener(this);
        emitter = e;
        e.setCancellable(new Cancellable() {
            @Override
            public void cancel() throws Exception {
                stopClient();
            }
        });
    }
}

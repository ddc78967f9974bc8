/*
 * Emits the Baidu client's last known location once, if there is one, and then completes.
 */
package com.brarara.android.location.baidu;

import android.content.Context;

import com.baidu.location.BDLocation;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Cancellable;

public class LastKnownLocationBaiduObservable extends BaseBaiduLocationObservable implements ObservableOnSubscribe<BDLocation> {

    private LastKnownLocationBaiduObservable(Context context) {
        super(context, null);
    }

    public static Observable<BDLocation> createObservable(Context context) {
        return Observable.create(new LastKnownLocationBaiduObservable(context));
    }

    /**
     * Live fixes are not used; the result comes only from getLastKnownLocation.
     */
    @Override
    public void onReceiveLocation(BDLocation bdLocation) {

    }

    @Override
    public void subscribe(ObservableEmitter<BDLocation> emitter) throws Exception {
        // The client is started before the last known location is read; params is null for this
        // class, so no options are built.
        locationClient.start();
        BDLocation lastLocation = locationClient.getLastKnownLocation();
        if (lastLocation != null) {
            emitter.onNext(lastLocation);
        }
        if (!emitter.isDisposed()) {
            emitter.onComplete();
        }
        // The emitter has already completed here, and RxJava at once disposes a cancellable set on
        // a disposed emitter, so stopClient runs immediately and stops the client started above.
        emitter.setCancellable(new Cancellable() {
            @Override
            public void cancel() throws Exception {
                stopClient();
            }
        });
    }

}

/*
 * Both methods return Observables built with Observable.create, so the LocationManager is used
 * only when someone subscribes, and each subscriber gets its own scan or listener.
 * getLastKnownLocation scans the providers once and completes right away. getUpdatedLocation
 * registers a listener whose removal is tied to disposal through setCancellable, so completing,
 * timing out and disposing all unregister it.
 */
package com.brarara.android.location.gps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.brarara.android.location.config.LocationAccuracy;
import com.brarara.android.location.config.LocationParams;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

/**
 * Location fixes from the platform LocationManager: GPS for high accuracy, the network provider
 * otherwise. Updates are delivered on the main looper until params' numUpdate fixes have arrived
 * (0 means until disposed); a TimeoutException when none comes within params' timeout.
 */
@SuppressLint("MissingPermission")
public class ReactiveGPSLocationProvider {
    private final Context context;

    public ReactiveGPSLocationProvider(Context context) {
        this.context = context;
    }

    private LocationManager getLocationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The newest last known fix of all providers; nothing is emitted when there is none.
     */
    public Observable<Location> getLastKnownLocation() {
        return Observable.create(emitter -> {
            LocationManager manager = getLocationManager();
            Location best = null;
            // getProviders(true) returns only enabled providers, so a disabled provider's fix is
            // not considered even when it is newer.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                // The choice goes by fix time only, not accuracy: a GPS fix at time 1000 and a
                // network fix at 1500 give the network fix.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            if (best != null) {
                emitter.onNext(best);
            }
            // Completing without a value lets subscribers tell that no provider had a fix.
            emitter.onComplete();
        });
    }

    /**
     * The timeout's first argument bounds only the wait for the first fix and fails with a
     * TimeoutException. Observable.never() for every later item means no timeout applies once a
     * fix has come.
     */
    public Observable<Location> getUpdatedLocation(LocationParams params) {
        return Observable.<Location>create(emitter -> {
            LocationManager manager = getLocationManager();
            // A null accuracy is treated as HIGH and uses GPS.
            String provider = params.getAccuracy() == LocationAccuracy.HIGH || params.getAccuracy() == null
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            if (!manager.isProviderEnabled(provider)) {
                // When the chosen provider is disabled, the other one is used without checking
                // whether it is enabled.
                provider = LocationManager.GPS_PROVIDER.equals(provider) ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
            }
            LocationListener listener = new LocationListener() {
                // Each subscription has its own listener, so this count starts at zero for every
                // subscriber.
                private long count = 0;

                @Override
                public void onLocationChanged(Location location) {
                    emitter.onNext(location);
                    count++;
                    // With numUpdate 3, fixes one and two are only emitted, and the third is
                    // emitted and then completes the stream. With 0 or less, the stream never
                    // completes by itself.
                    if (params.getNumUpdate() > 0 && count >= params.getNumUpdate()) {
                        emitter.onComplete();
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            // Setting the cancellable before registering ensures the listener is removed however
            // the stream ends.
            emitter.setCancellable(() -> manager.removeUpdates(listener));
            // Callbacks run on the main looper whatever thread subscribes; interval and distance
            // are passed as LocationManager's minimum time in milliseconds and minimum distance in
            // metres.
            manager.requestLocationUpdates(provider, params.getInterval(), params.getDistance(), listener, Looper.getMainLooper());
        }).timeout(Observable.timer(params.getTimeout(), TimeUnit.MILLISECONDS), location -> Observable.never());
    }
}

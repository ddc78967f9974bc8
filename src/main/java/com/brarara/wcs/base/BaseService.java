/*
 * Service base that refuses binding: onBind returns null, so clients can start it but not bind to
 * it.
 */
package com.brarara.wcs.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BaseService extends Service {
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
}

// Stand-in for the offer wall SDK's download service base: with no ad service here there is
// nothing to download, so it takes no work and stops.
package com.labawcser;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DownloadBaseService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

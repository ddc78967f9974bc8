/*
 * Manages the binding to the remote upload service. On connect it wraps the binder as
 * IUploadService, marks itself ready and registers the callback stub. On disconnect it unregisters
 * the stub and drops the reference. getUploadService returns null before a connection and after a
 * disconnection, so check isReady first.
 */
package com.brarara.wcs.ipc.video;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.brarara.wcs.aidl.IUploadService;

public class VideoServiceConnection implements ServiceConnection {
    private VideoCallbackStub callback;
    private IUploadService uploadService;
    private boolean ready;

    public VideoServiceConnection(VideoCallbackStub callbackStub) {
        this.callback = callbackStub;
        this.ready = false;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        uploadService = IUploadService.Stub.asInterface(service);
        // ready is set before registering, so it stays true even if registering throws; that
        // RemoteException is only printed.
        ready = true;
        try {
            uploadService.registerCallback(callback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        ready = false;
        try {
            uploadService.unRegisterCallback(callback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        uploadService = null;
    }

    public boolean isReady() {
        return ready;
    }

    public IUploadService getUploadService() {
        return uploadService;
    }
}

package com.brarara.wcs.ipc.video;

import android.os.Message;
import android.os.RemoteException;

import com.brarara.wcs.aidl.ICallback;

/**
 * Binder callback that passes upload events on as messages, so the handler deals with them on its
 * own thread rather than the binder thread.
 */
public class VideoCallbackStub extends ICallback.Stub {

	private VideoProgressHandler progressHandler;
	
	public VideoCallbackStub(VideoProgressHandler progressHandler){
		this.progressHandler = progressHandler;
	}
	
	@Override
	public void getProgress(long progress) throws RemoteException {
		Message msgget = Message.obtain();
		// what codes must match the switch in VideoProgressHandler: 1 progress, 2 response.
		msgget.what = 1;
		// Boxed as Long; the handler casts obj back to Long.
		msgget.obj = progress;
		progressHandler.sendMessage(msgget);
	}

	@Override
	public void getResponse(String response) throws RemoteException {
		Message msgget = Message.obtain();
		msgget.what = 2;
		msgget.obj = response;
		progressHandler.sendMessage(msgget);
	}

}

/*
 * Binder callback for the remote upload service. It packs each progress value and the final
 * response into a Message and hands it to a VideoProgressHandler, so that the handler's looper
 * processes them instead of the binder thread.
 */
package com.brarara.wcs.ipc.video;

import android.os.Message;
import android.os.RemoteException;

import com.brarara.wcs.aidl.ICallback;

public class VideoCallbackStub extends ICallback.Stub {

	private VideoProgressHandler progressHandler;
	
	public VideoCallbackStub(VideoProgressHandler progressHandler){
		this.progressHandler = progressHandler;
	}
	
	@Override
	public void getProgress(long progress) throws RemoteException {
		Message message = Message.obtain();
		// The what codes 1 and 2 must match the cases in VideoProgressHandler.handleMessage. The
		// progress is boxed as a Long, and that handler casts it back to Long.
		message.what = 1;
		message.obj = progress;
		progressHandler.sendMessage(message);
	}

	@Override
	public void getResponse(String response) throws RemoteException {
		Message message = Message.obtain();
		message.what = 2;
		message.obj = response;
		progressHandler.sendMessage(message);
	}

}

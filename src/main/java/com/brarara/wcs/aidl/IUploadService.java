/*
 * Stub.onTransact unpacks an incoming call and dispatches it to the implementing methods. Proxy
 * packs the arguments into a Parcel and sends them through transact. Both sides depend on the same
 * DESCRIPTOR, the same transaction codes, and the same order of arguments written and read.
 * Callbacks cross the boundary as binders and are wrapped again through
 * ICallback.Stub.asInterface.
 */
package com.brarara.wcs.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Video upload service interface carried over Binder: start an upload and (un)register the
 * progress callback. Stub is implemented by UploadService, Proxy calls it from a client.
 */
public interface IUploadService extends IInterface {

	public void doUploadVideo(String videoPath, long assignmentId) throws RemoteException;

	public void registerCallback(ICallback callback) throws RemoteException;

	public void unRegisterCallback(ICallback callback) throws RemoteException;

	public static abstract class Stub extends Binder implements IUploadService {

		/**
		 * Proxy writes this as the interface token, and Stub checks it with enforceInterface. On a
		 * mismatch, enforceInterface throws SecurityException.
		 */
		private static final String DESCRIPTOR = "com.brarara.wcs.aidl.IUploadService";

		/**
		 * Proxy and Stub's switch both use these constants, so each code must keep naming the same
		 * method on both sides.
		 */
		static final int TRANSACTION_doUploadVideo = IBinder.FIRST_CALL_TRANSACTION;

		static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 1;

		static final int TRANSACTION_unRegisterCallback = IBinder.FIRST_CALL_TRANSACTION + 2;

		/**
		 * attachInterface registers this object under DESCRIPTOR, so queryLocalInterface finds it
		 * when caller and service share a process.
		 */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * In the same process, this returns the service object itself and calls skip parceling.
		 * Otherwise it wraps the binder in a Proxy. A null binder gives null.
		 */
		public static IUploadService asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IUploadService))) {
				return ((IUploadService) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// Answers a query for the interface name with DESCRIPTOR.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_doUploadVideo: {
				data.enforceInterface(DESCRIPTOR);
				// Reads the string and then the long, the same order in which Proxy.doUploadVideo
				// writes them.
				String _arg0 = data.readString();
				long _arg1 = data.readLong();
				this.doUploadVideo(_arg0, _arg1);
				// Stub writes a no-exception marker, which lets Proxy's readException return
				// normally.
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_registerCallback: {
				data.enforceInterface(DESCRIPTOR);
				// A null binder sent by the client comes out of asInterface as null, so the
				// implementation receives a null callback.
				this.registerCallback(ICallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_unRegisterCallback: {
				data.enforceInterface(DESCRIPTOR);
				this.unRegisterCallback(ICallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			}
			// Codes not handled here go to Binder's own handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IUploadService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void doUploadVideo(String videoPath, long assignmentId) throws RemoteException {
				// Parcels come from Android's pool and are recycled in finally, so they go back to
				// the pool even when transact throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(videoPath);
					_data.writeLong(assignmentId);
					// Flags 0 make this a two-way call: the caller blocks until the service has
					// replied.
					mRemote.transact(Stub.TRANSACTION_doUploadVideo, _data, _reply, 0);
					// Rethrows an exception that the service wrote into the reply. Otherwise it
					// returns normally.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void registerCallback(ICallback callback) throws RemoteException {
				transactCallback(Stub.TRANSACTION_registerCallback, callback);
			}

			@Override
			public void unRegisterCallback(ICallback callback) throws RemoteException {
				transactCallback(Stub.TRANSACTION_unRegisterCallback, callback);
			}

			/**
			 * Shared by register and unregister, which differ only in the transaction code.
			 */
			private void transactCallback(int code, ICallback callback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null callback is sent as a null binder.
					_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					mRemote.transact(code, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}

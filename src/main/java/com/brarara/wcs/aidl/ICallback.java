/*
 * Defines a Binder callback contract with two one-argument calls, a long progress value and a
 * String response body, that can be invoked across processes. Stub is the receiving side: it
 * registers itself under the descriptor, and onTransact unpacks each numbered transaction into a
 * call on the concrete subclass. Proxy is the sending side: it writes the descriptor token and the
 * argument into a Parcel, transacts synchronously and rethrows any exception recorded in the
 * reply. asInterface chooses between them, returning the local object when the binder lives in the
 * same process and a Proxy otherwise.
 */
package com.brarara.wcs.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICallback extends IInterface {

	public void getProgress(long totalSize) throws RemoteException;

	public void getResponse(String responseBody) throws RemoteException;

	public static abstract class Stub extends Binder implements ICallback {

		/**
		 * Both sides must use this exact string, because Proxy writes it as the interface token
		 * and onTransact rejects parcels whose token differs.
		 */
		private static final String DESCRIPTOR = "com.brarara.wcs.aidl.ICallback";

		/**
		 * Transaction codes are matched by number, so Proxy and Stub must keep the same offsets
		 * from FIRST_CALL_TRANSACTION.
		 */
		static final int TRANSACTION_getProgress = IBinder.FIRST_CALL_TRANSACTION;

		static final int TRANSACTION_getResponse = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder, the object itself when queryLocalInterface finds a local
		 * ICallback, and otherwise a Proxy that marshals every call.
		 */
		public static ICallback asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof ICallback))) {
				return ((ICallback) iin);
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
			// Answers the framework's interface query with the descriptor without calling into the
			// implementation.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_getProgress: {
				// The token is checked before any argument is read, and arguments are read in the
				// same order that Proxy wrote them.
				data.enforceInterface(DESCRIPTOR);
				long _arg0;
				_arg0 = data.readLong();
				this.getProgress(_arg0);
				// Writing the no-exception marker is what lets the caller's readException return
				// normally.
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getResponse: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				this.getResponse(_arg0);
				reply.writeNoException();
				return true;
			}
			}
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ICallback {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void getProgress(long progress) throws RemoteException {
				// Parcels come from a shared pool and are recycled in the finally block, so they
				// are released even when transact throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(progress);
					// Flag 0 makes this a blocking call that waits for the reply parcel.
					mRemote.transact(Stub.TRANSACTION_getProgress, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void getResponse(String response) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(response);
					mRemote.transact(Stub.TRANSACTION_getResponse, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}

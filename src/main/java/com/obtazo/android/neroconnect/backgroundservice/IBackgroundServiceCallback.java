/*
 * Carries a single notifyEvent(int) call across a Binder boundary. Stub is the receiving side: a
 * subclass implements notifyEvent, and onTransact unpacks each incoming parcel and calls it. Proxy
 * is the sending side: it writes the interface token and event code into a parcel and transacts
 * with the remote binder. asInterface picks between the two, returning the local object when
 * caller and implementer share a process and wrapping the binder in a Proxy otherwise.
 */
package com.obtazo.android.neroconnect.backgroundservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBackgroundServiceCallback extends IInterface {
	public abstract void notifyEvent(int eventType) throws RemoteException;

	public static abstract class Stub extends Binder implements IBackgroundServiceCallback {
		/**
		 * Proxy sends this code and onTransact matches on it, so both sides must use the same
		 * value.
		 */
		static final int TRANSACTION_notifyEvent = IBinder.FIRST_CALL_TRANSACTION + 0;

		private static final String DESCRIPTOR = "com.obtazo.android.neroconnect.backgroundservice.IBackgroundServiceCallback";

		public Stub() {
			// Registering under the descriptor is what lets queryLocalInterface in asInterface
			// find this object in the same process and skip marshalling.
			this.attachInterface(this, Stub.DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IBackgroundServiceCallback interface, generating a proxy
		 * if needed.
		 */
		public static IBackgroundServiceCallback asInterface(IBinder obj) {
			IBackgroundServiceCallback ret = null;
			// A null binder yields a null interface.
			if (obj != null) {
				// try local (same process)
				IInterface iin = obj.queryLocalInterface(Stub.DESCRIPTOR);
				if (null != iin && iin instanceof IBackgroundServiceCallback) {
					ret = (IBackgroundServiceCallback) iin;
				} else {
					ret = new Proxy(obj);
				}
			}
			return ret;
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			boolean ret = true;
			switch (code) {
				case IBinder.INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					break;
				case TRANSACTION_notifyEvent:
					// Checks the token written by writeInterfaceToken in Proxy.notifyEvent, so
					// parcels meant for another interface are rejected.
					data.enforceInterface(DESCRIPTOR);
					int eventType = data.readInt();
					notifyEvent(eventType);
					// Pairs with reply.readException on the proxy side.
					reply.writeNoException();
					break;
				default:
					ret = super.onTransact(code, data, reply, flags);
			}
			return ret;
		}

		private static class Proxy implements IBackgroundServiceCallback {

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

			public void notifyEvent(int eventType) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(eventType);
					// Flags 0 make this a synchronous call: transact blocks until the remote
					// notifyEvent has returned.
					mRemote.transact(Stub.TRANSACTION_notifyEvent, data, reply, 0);
					// Rethrows on this side any exception the remote side reported through the
					// reply.
					reply.readException();
				} finally {
					// Both parcels go back to the pool here, even when transact throws.
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}

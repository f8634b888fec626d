/*
 * Caller-side RequestCallback that sends each method call across a Binder. It writes the interface
 * token and the arguments into a pooled Parcel, transacts with a fixed code, then rethrows any
 * remote exception found in the reply. Codes 1 to 5 and the argument order must match the reads in
 * RequestCallbackStub.onTransact, or the other side reads the wrong values.
 */
package com.alribex.bquick;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class RequestCallbackProxy implements RequestCallback {
	private IBinder remote;
	
	RequestCallbackProxy(IBinder remote) {
		this.remote = remote;
	}
	
	@Override
	public IBinder asBinder() {
		return remote;
	}
	
	@Override
	public void onSuccess(String response) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		
		try {
			data.writeInterfaceToken("com.alribex.bquick.IBqRequestCallback");
			data.writeString(response);
			// Flags 0 make this a blocking two-way call, so the caller waits until the callback
			// finishes on the other side.
			remote.transact(1, data, reply, 0);
			reply.readException();
		} finally {
			// Recycled in finally so both parcels return to the pool even when transact or
			// readException throws.
			reply.recycle();
			data.recycle();
		}
	}
	
	@Override
	public void onProgress(String name, long current, long total) 
			throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		
		try {
			data.writeInterfaceToken("com.alribex.bquick.IBqRequestCallback");
			data.writeString(name);
			data.writeLong(current);
			data.writeLong(total);
			remote.transact(2, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
	
	@Override
	public void onError(String name, int code, String extra) 
			throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		
		try {
			data.writeInterfaceToken("com.alribex.bquick.IBqRequestCallback");
			data.writeString(name);
			data.writeInt(code);
			data.writeString(extra);
			remote.transact(3, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
	
	@Override
	public void onCancel(String name) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		
		try {
			data.writeInterfaceToken("com.alribex.bquick.IBqRequestCallback");
			data.writeString(name);
			remote.transact(4, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
	
	@Override
	public boolean onIntercept(String name, String response, String extra)
				throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		boolean result = false;
		
		try {
			data.writeInterfaceToken("com.alribex.bquick.IBqRequestCallback");
			data.writeString(name);
			data.writeString(response);
			data.writeString(extra);
			remote.transact(5, data, reply, 0);
			reply.readException();
			// Read after readException, matching the stub, which writes the no-exception header
			// before the 1 or 0 result.
			result = reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
		
		return result;
	}
}

/*
 * Receiving side of the RequestCallback Binder protocol. A subclass implements the five callbacks,
 * and onTransact unpacks each incoming Parcel by code and calls the matching one. asInterface
 * gives callers either the local object or a RequestCallbackProxy around a remote binder.
 */
package com.alribex.bquick;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RequestCallbackStub extends Binder implements RequestCallback {
	public static RequestCallback asInterface(IBinder binder) {
		if (binder == null) {
			return null;
		} else {
			IInterface localInterface = 
					binder.queryLocalInterface("com.alribex.bquick.IBqRequestCallback");
			// A non-null local interface means calls go straight to the object with no Parcel
			// marshalling; otherwise the proxy sends them through transact.
			if (localInterface != null && localInterface instanceof RequestCallback) {
				return (RequestCallback) localInterface;
			} else {
				return new RequestCallbackProxy(binder);
			}
		}
	}
	
	@Override
	public IBinder asBinder() {
		return this;
	}
	
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		String interfaceDesc = "com.alribex.bquick.IBqRequestCallback";
		
		switch (code) {
		case 1: {
			// enforceInterface throws SecurityException when the token written by the caller
			// differs, so a mismatched caller never reaches onSuccess.
			data.enforceInterface(interfaceDesc);
			
			String response = data.readString();
			onSuccess(response);
			reply.writeNoException();
			
			return true;
		}
		case 2: {
			data.enforceInterface(interfaceDesc);
			
			String name = data.readString();
			long current = data.readLong();
			long total = data.readLong();
			onProgress(name, current, total);
			reply.writeNoException();
			
			return true;
		}
		case 3: {
			data.enforceInterface(interfaceDesc);
			
			String name = data.readString();
			int errorCode = data.readInt();
			String extra = data.readString();
			onError(name, errorCode, extra);
			reply.writeNoException();
			
			return true;
		}
		case 5: {
			data.enforceInterface(interfaceDesc);
			
			String name = data.readString();
			String response = data.readString();
			String extra = data.readString();
			boolean result = onIntercept(name, response, extra);
			reply.writeNoException();
			reply.writeInt(result ? 1 : 0);
			
			return true;
		}
		case 4: {
			data.enforceInterface(interfaceDesc);
			
			String name = data.readString();
			onCancel(name);
			reply.writeNoException();
			
			return true;
		}
		// Answers the standard descriptor query with the same token the proxy writes.
		case INTERFACE_TRANSACTION: {
			reply.writeString(interfaceDesc);
			return true;
		}
		default:
			break;
		}
		
		// Unknown codes fall through to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
}

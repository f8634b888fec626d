/*
 * Binder-based callback that reports a request's success, progress, error, cancellation and
 * interception; every method can throw RemoteException when crossing processes.
 */
package com.alribex.bquick;

import android.os.IInterface;
import android.os.RemoteException;

public interface RequestCallback extends IInterface {
	void onSuccess(String response) throws RemoteException;
	void onError(String name, int code, String extra) throws RemoteException;
	void onProgress(String name, long current, long total) throws RemoteException;
	boolean onIntercept(String name, String response, String extra) throws RemoteException;
	void onCancel(String name) throws RemoteException;
}

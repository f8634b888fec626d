/*
 * In-process counterpart of RequestCallback with the same five callbacks and no RemoteException.
 */
package com.alribex.bquick;

public interface ResponseListener {
	void onSuccess(String response);
	void onError(String name, int code, String extra);
	void onProgress(String name, long current, long total);
	boolean onIntercept(String name, String response, String extra);
	void onCancel(String name);
}

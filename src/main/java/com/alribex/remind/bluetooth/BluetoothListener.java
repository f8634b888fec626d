/*
 * Link callbacks that BluetoothManager, BluetoothHandler and ConnectRunnable fire as a link opens
 * and ends.
 */
package com.alribex.remind.bluetooth;

import android.bluetooth.BluetoothSocket;

public interface BluetoothListener {
	
	void onConnected(BluetoothSocket socket);
	
	void onConnecting();
	
	void onDisconnected();
	
}

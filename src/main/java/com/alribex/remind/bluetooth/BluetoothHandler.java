/*
 * Does the blocking Bluetooth work on BluetoothManager's handler thread. Message 101 accepts one
 * incoming RFCOMM connection for serviceUuid and then queues 102, and message 102 reads that
 * socket until the link ends. Both run on the same single looper, so a 101 queued while 102 is
 * reading waits until the link closes.
 */
package com.alribex.remind.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;

class BluetoothHandler extends Handler {
	final BluetoothManager manager;

	public BluetoothHandler(BluetoothManager manager, Looper looper) {
		super(looper);
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 101:
			// wait for an incoming connection
			BluetoothSocket socket = null;
			try {
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				manager.serverSocket = adapter
						.listenUsingRfcommWithServiceRecord(adapter.getName(),
								BluetoothManager.serviceUuid);
				manager.listening = true;
				// Blocks this thread for up to 60 * 1000 = 60000 ms; a timeout arrives as an
				// IOException and resets listening and discovering.
				socket = manager.serverSocket.accept(60 * 1000);
				// Closing the server socket right after the first accept means no second device
				// can connect on the same listen.
				manager.serverSocket.close();
				manager.socket = socket;
				manager.listening = false;
				manager.connected = true;
				adapter.cancelDiscovery();
				if (manager.listener != null) {
					manager.listener.onConnecting();
				}
				if (manager.listener != null) {
					if (socket != null) {
						manager.listener.onConnected(socket);
					}
				}
				// Removes the "BQCAL_" marker that BluetoothManager's constructor adds to the
				// adapter name, now that a link is up.
				adapter.setName(adapter.getName().replaceAll("BQCAL_", ""));
				manager.handler.sendEmptyMessage(102);
			} catch (IOException e) {
				manager.listening = false;
				manager.discovering = false;
				if (manager.serverSocket != null) {
					try {
						manager.serverSocket.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				e.printStackTrace();
			}
			break;
		case 102:
			// read from the connected socket
			manager.handleConnection(manager.socket);
			break;
		default:
			break;
		}
	}
}

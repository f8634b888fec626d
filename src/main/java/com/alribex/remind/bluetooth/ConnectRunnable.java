package com.alribex.remind.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;

/**
 * Outgoing attempt; on success it stores the socket, closes any server socket, strips the "BQCAL_"
 * name prefix and queues message 102 to start reading. On failure it closes the socket and reports
 * onDisconnected.
 */
class ConnectRunnable implements Runnable {

	final BluetoothManager manager;
	final BluetoothDevice device;

	ConnectRunnable(BluetoothManager manager, BluetoothDevice device) {
		this.manager = manager;
		this.device = device;
	}

	@Override
	public void run() {
		BluetoothSocket socket = null;
		try {
			socket = this.device
					.createRfcommSocketToServiceRecord(BluetoothManager.serviceUuid);
			socket.connect();
			manager.connected = true;
			if (manager.listener != null) {
				if (socket != null) {
					manager.listener.onConnected(socket);
				}
			}
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			adapter.setName(adapter.getName().replaceAll("BQCAL_", ""));
			manager.socket = socket;
			if (manager.serverSocket != null) {
				try {
					manager.serverSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			manager.ensureHandler();
			manager.handler.sendEmptyMessage(102);
		} catch (IOException e) {
			// The device is out of range or not listening: the socket is released and the
			// listener hears that no link came up.
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (manager.listener != null) {
				manager.listener.onDisconnected();
			}
			e.printStackTrace();
		}
		manager.connecting = false;
	}
}

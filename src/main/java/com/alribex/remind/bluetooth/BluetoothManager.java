/*
 * Manages one RFCOMM link on serviceUuid. The link comes either from listening, where
 * startListening queues message 101 to BluetoothHandler, or from dialing out, where connect starts
 * a ConnectRunnable thread. Both paths store socket and queue 102, which calls handleConnection on
 * the handler thread. The flags listening, discovering, connecting and connected are shared by the
 * caller's thread, the handler thread and the connect thread, and they keep startListening and
 * connect from overlapping. The constructor prefixes the adapter name with "BQCAL_", and each
 * opened link strips it again.
 */
package com.alribex.remind.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.HandlerThread;
import android.util.Log;

import com.alribex.bqcalendar.RootActivity;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BluetoothManager {

	final static UUID serviceUuid = UUID
			.fromString("ffa3eba2-458b-4425-afaa-8047175b9354");
	private static BluetoothManager instance = null;
	private List<String> deviceNames;
	private List<BluetoothDevice> devices;
	boolean listening;
	BluetoothServerSocket serverSocket;
	BluetoothSocket socket;
	BluetoothListener listener;
	boolean connecting;
	boolean connected;
	BluetoothHandler handler;
	boolean discovering;
	private InputStream inputStream;
	private OutputStream outputStream;

	/**
	 * The first call builds the instance under the class lock; later calls return it without
	 * locking.
	 */
	public static BluetoothManager getInstance() {
		if (instance == null) {
			synchronized (BluetoothManager.class) {
				if (instance == null) {
					instance = new BluetoothManager();
				}
			}
		}
		return instance;
	}

	private BluetoothManager() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Only getInstance constructs, so this prefix is added once per process and stays until a
		// link removes it.
		adapter.setName("BQCAL_" + adapter.getName());
		deviceNames = new ArrayList<>();
		devices = new ArrayList<>();
	}

	/**
	 * Blocks the calling thread reading lines. The end of the stream, like an IOException, closes
	 * the streams, resets every flag and reports onDisconnected.
	 */
	void handleConnection(BluetoothSocket socket) {
		try {
			inputStream = socket.getInputStream();
			outputStream = socket.getOutputStream();
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(inputStream));
			String line = null;
			// Incoming lines are only logged; the loop ends when readLine returns null at the end
			// of the stream.
			while ((line = bufferedReader.readLine()) != null) {
				Log.d("BufferedReader", "readLine: " + line);
			}
			// The peer closed the link: it ends the same way as a read error.
			throw new EOFException();
		} catch (IOException e) {
			try {
				inputStream.close();
				outputStream.close();
				socket.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			discovering = false;
			listening = false;
			connecting = false;
			connected = false;
			if (listener != null) {
				listener.onDisconnected();
			}
			e.printStackTrace();
		}
	}

	/**
	 * Creates the "BluetoothHandlerThread" looper and its handler on first use only, so every
	 * later message runs on that one thread.
	 */
	final void ensureHandler() {
		if (handler == null) {
			HandlerThread handlerThread = new HandlerThread(
					"BluetoothHandlerThread");
			handlerThread.start();
			handler = new BluetoothHandler(this, handlerThread.getLooper());
		}
	}

	public boolean startListening(RootActivity activity) {
		// 监听时
		if (listening || discovering) {
			return false;
		}
		// Set before any other work, so a second call returns false until connect, an accept
		// time-out or the end of the link clears it.
		discovering = true;
		deviceNames.clear();
		devices.clear();

		BluetoothAdapter bluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		if (!bluetoothAdapter.isEnabled()) {
			bluetoothAdapter.enable();
		}
		Intent discoverableIntent = new Intent(
				BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
		// The activity starts the system request to make the device discoverable for 60 seconds,
		// the same length as the 60000 ms accept time-out in BluetoothHandler. Listening begins at
		// once, without waiting for the user's answer.
		discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 60);
		activity.startActivity(discoverableIntent);
		bluetoothAdapter.startDiscovery();
		ensureHandler();
		handler.sendEmptyMessage(101);
		return true;
	}

	/**
	 * Returns the first device whose name equals name, or null when none matches.
	 */
	public BluetoothDevice findDeviceByName(String name) {
		for (BluetoothDevice bluetoothDevice : devices) {
			if (bluetoothDevice.getName().equals(name)) {
				return bluetoothDevice;
			}
		}
		return null;
	}

	public boolean isConnected() {
		return socket != null && socket.isConnected();
	}

	public BluetoothSocket getSocket() {
		return socket;
	}

	public void connect(BluetoothDevice device) {
		// Ignored while an attempt is running, once a link is up, or for a null device.
		// ConnectRunnable clears connecting when its attempt finishes, on success or failure.
		if (connecting || connected || device == null) {
			return;
		}
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Scanning stops first because discovery slows a connection attempt, and discovering is
		// cleared so startListening can run again.
		adapter.cancelDiscovery();
		discovering = false;
		if (listener != null) {
			listener.onConnecting();
		}
		connecting = true;
		new Thread(new ConnectRunnable(this, device)).start();
	}
	
}

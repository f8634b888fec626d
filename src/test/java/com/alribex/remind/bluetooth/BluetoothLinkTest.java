/*
 * Checks, under Robolectric, the order of listener calls when BluetoothManager connects to a peer
 * whose socket fails. The manager singleton is reset first, an anonymous listener records each
 * call it gets by name in a list, and the test waits until the manager's connecting flag drops
 * before comparing that list with connecting then disconnected.
 */
package com.alribex.remind.bluetooth;

import static com.alribex.bqcalendar.TestHelpers.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Bluetooth link between two phones (no screen offers it): what its listener hears.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothLinkTest {

	@Test
	public void aConnectToADeviceThatIsNotListeningEndsWithADisconnect() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		// The static field named instance is set back to null before getInstance, so the manager
		// under test is not one left over from another test in the same process.
		ReflectionHelpers.setStaticField(BluetoothManager.class, "instance", null);
		BluetoothManager manager = BluetoothManager.getInstance();
		List<String> heard = new ArrayList<String>();
		manager.listener = new BluetoothListener() {
			public void onConnected(BluetoothSocket socket) {
				heard.add("connected");
			}

			public void onConnecting() {
				heard.add("connecting");
			}

			public void onDisconnected() {
				heard.add("disconnected");
			}
		};
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		// The device's socket refuses the connect, as a peer out of range does.
		device.createRfcommSocketToServiceRecord(BluetoothManager.serviceUuid).close();
		manager.connect(device);
		// Reading heard before connecting goes false could catch only the first call, since the
		// connect runs while the test thread waits here.
		await(() -> !manager.connecting);
		assertEquals(Arrays.asList("connecting", "disconnected"), heard);
	}
}

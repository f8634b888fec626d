/*
 * Fakes a connectivity change under Robolectric: setOnline replaces the shadow
 * ConnectivityManager's active network, then broadcasts CONNECTIVITY_ACTION and drains the main
 * looper, so the receivers listening for it have run by the time it returns.
 */
package com.alribex.bquick;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Turns the device's network off or on (wifi) and lets the app hear of it, as a real change does.
 */
final class TestNetwork {
    private TestNetwork() {
    }

    static void setOnline(boolean online) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online is a connected wifi network; offline leaves no active network at all.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }
}

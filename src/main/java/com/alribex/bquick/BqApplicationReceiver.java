/*
 * Reacts to any broadcast it is registered for by asking the application to refresh its network
 * type; the intent's contents are ignored.
 */
package com.alribex.bquick;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BqApplicationReceiver extends BroadcastReceiver {

	final BqApplication application;

	BqApplicationReceiver(BqApplication application) {
		this.application = application;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		application.updateNetworkType();
	}

}

/*
 * Registered by BqService for the HasActiveNetwork broadcast, which BqApplication sends. Each
 * broadcast makes the service run dispatchRequests again, so queued tasks can start.
 */
package com.alribex.bquick;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ActiveNetworkReceiver extends BroadcastReceiver {
	final BqService service;
	
	ActiveNetworkReceiver(BqService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		service.dispatchRequests();
	}
}

/*
 * Turns any broadcast it receives, whatever its action or extras, into a reload request on
 * RemindsActivity.
 */
package com.alribex.remind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RemindsReceiver extends BroadcastReceiver {
	final RemindsActivity activity;

	RemindsReceiver(RemindsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.requestReload();
	}
}

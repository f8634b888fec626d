/*
 * Runs on the looper it is given and asks RemindsActivity to post its reminds for message code
 * 100; it ignores every other code.
 */
package com.alribex.remind;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class RemindsHandler extends Handler {
	final RemindsActivity activity;

	public RemindsHandler(RemindsActivity activity, Looper looper) {
		super(looper);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// 100: load the reminds
		if (msg.what == 100) {
			activity.postReminds();
		}
	}
}

/*
 * Relays every broadcast it receives, whatever its action or extras, as an UPDATE_REMIND broadcast
 * sent through the widget service it was built with.
 */
package com.alribex.bqcalendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AppwidgetRemindReceiver extends BroadcastReceiver {
    final SrlAppwidgetService service;

    AppwidgetRemindReceiver(SrlAppwidgetService s) {
        this.service = s;
    }

    public void onReceive(Context context, Intent intent) {
        this.service.sendBroadcast(new Intent("com.alribex.bqcalendar.UPDATE_REMIND"));
    }
}

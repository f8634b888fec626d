/*
 * Calls the scheduler's schedule() on every broadcast it receives, so queued tasks get another
 * chance to start.
 */
package com.alribex.bquick;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NetworkReceiver extends BroadcastReceiver {

    final TaskScheduler scheduler;

    NetworkReceiver(TaskScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        scheduler.schedule();
    }
}

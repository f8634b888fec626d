/*
 * Cancels the notification whose id is the remind's time cast to int, keeping only the low 32 bits
 * of that long, then finishes the activity.
 */
package com.alribex.bqcalendar;

import android.app.NotificationManager;
import android.content.Context;

import com.alribex.bquick.BqRemindManager.Remind;

class RemindCancelRunnable implements Runnable {
    final SrlHandlerActivity activity;
    final Remind remind;

    RemindCancelRunnable(SrlHandlerActivity a, Remind r) {
        this.activity = a;
        this.remind = r;
    }

    public void run() {
        ((NotificationManager) this.activity
                .getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel((int) this.remind.getTime());
        this.activity.finish();
    }
}

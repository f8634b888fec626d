/*
 * Dialog button listener with an empty body, so pressing the button only dismisses the alert, as
 * its buttons do by default.
 */
package com.alribex.bqcalendar;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
    final ConnectResultRunnable result;

    NoOpClickListener(ConnectResultRunnable r) {
        this.result = r;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}

/*
 * Runs the retry loop that DatePickerScrollView.scrollToValue starts. Each message with the
 * matching code realigns the owner and posts the next message 15 ms later, until the owner reports
 * settled.
 */
package com.alribex.bquick.view;

import android.os.Handler;
import android.os.Message;

class DatePickerScrollHandler extends Handler {

    final DatePickerScrollView owner;

    DatePickerScrollHandler(DatePickerScrollView owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        if (msg.what == -869) {
            if (!owner.settled) {
                owner.alignToSelected();
                owner.handler.sendMessageDelayed(owner.handler.obtainMessage(-869), 15);
            }
        }
    }

}

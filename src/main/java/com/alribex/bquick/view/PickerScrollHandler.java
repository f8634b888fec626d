/*
 * Retry loop for TimePickerColumn: while the owner is not positioned, each message with the
 * matching code calls scrollToSelected and posts another message 15 ms later.
 */
package com.alribex.bquick.view;

import android.os.Handler;
import android.os.Message;

class PickerScrollHandler extends Handler {

    final TimePickerColumn owner;

    PickerScrollHandler(TimePickerColumn owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        if (msg.what == -869) {
            if (!owner.positioned) {
                owner.scrollToSelected();
                owner.handler.sendMessageDelayed(owner.handler.obtainMessage(-869), 15);
            }
        }
    }

}

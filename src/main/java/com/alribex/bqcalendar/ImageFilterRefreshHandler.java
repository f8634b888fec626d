/*
 * Refreshes the fragment's item marks on any message it receives; senders use an empty message
 * only as a trigger.
 */
package com.alribex.bqcalendar;

import android.os.Handler;
import android.os.Message;

class ImageFilterRefreshHandler extends Handler {
    final SrlImageFilterFragment fragment;

    ImageFilterRefreshHandler(SrlImageFilterFragment f) {
        this.fragment = f;
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        this.fragment.refreshItemMarks();
    }
}

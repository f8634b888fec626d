/*
 * Shows the current picture on the fragment's image view when it gets a message. Filter type 0
 * shows the original; any other type shows the filtered bitmap and then dismisses the wait dialog.
 */
package com.alribex.bqcalendar;

import android.os.Handler;
import android.os.Message;

class ImageFilterUpdateHandler extends Handler {
    final SrlImageFilterFragment fragment;

    ImageFilterUpdateHandler(SrlImageFilterFragment f) {
        this.fragment = f;
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Type 0 returns before the dismiss because FilterClickListener shows no wait dialog for
        // that type.
        if (this.fragment.filterType == 0) {
            this.fragment.imageView.setImageBitmap(this.fragment.originBitmap);
            return;
        }
        this.fragment.imageView.setImageBitmap(this.fragment.changeBitmap);
        if (this.fragment.progressDialog != null) {
            this.fragment.progressDialog.dismiss();
        }
    }
}

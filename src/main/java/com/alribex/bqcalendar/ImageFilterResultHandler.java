/*
 * Receives each filtered thumbnail on the main thread, with the item index in what and the bitmap
 * in obj. It puts the bitmap on the button at that index and recycles the bitmap kept at the same
 * index of discardedBitmaps, which that button showed before.
 */
package com.alribex.bqcalendar;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;

class ImageFilterResultHandler extends Handler {
    final SrlImageFilterFragment fragment;

    ImageFilterResultHandler(SrlImageFilterFragment f) {
        this.fragment = f;
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        int idx = msg.what;
        Bitmap newBitmap = (Bitmap) msg.obj;
        if (newBitmap != null) {
            // getChildAt returns null for an index outside the layout, so no button is changed in
            // that case.
            ImageButton button = (ImageButton) this.fragment.itemsLayout.getChildAt(idx);
            if (button != null) {
                button.setImageBitmap(newBitmap);
            }
        }
        // The bounds check skips recycling when the list is shorter than the number of items, for
        // example after it has been cleared.
        if (idx >= 0 && idx < this.fragment.discardedBitmaps.size()) {
            Bitmap origin = this.fragment.discardedBitmaps.get(idx);
            if (origin != null) {
                origin.recycle();
            }
        }
        // The last index ends the batch: clear the discarded list, refresh the marks, show both
        // roots and dismiss the progress dialog.
        if (idx == this.fragment.itemsLayout.getChildCount() - 1) {
            this.fragment.discardedBitmaps.clear();
            this.fragment.marksHandler.sendMessage(this.fragment.marksHandler
                    .obtainMessage());
            this.fragment.itemsRoot.setVisibility(View.VISIBLE);
            this.fragment.imageRoot.setVisibility(View.VISIBLE);
            if (this.fragment.progressDialog != null) {
                this.fragment.progressDialog.dismiss();
            }
        }
    }
}

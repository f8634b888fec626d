/*
 * Handles taps on the filter items of the image filter fragment. The tapped view's tag gives the
 * filter type. Type 0 drops the filtered bitmap and asks both handlers to redraw with the
 * original. Any other type shows a wait dialog and starts a FilterApplyThread to filter the
 * full-size image.
 */
package com.alribex.bqcalendar;

import android.app.ProgressDialog;
import android.view.View;

class FilterClickListener implements View.OnClickListener {
    final SrlImageFilterFragment fragment;

    FilterClickListener(SrlImageFilterFragment f) {
        this.fragment = f;
    }

    public void onClick(View view) {
        // Taps are ignored until an original image has been loaded.
        if (this.fragment.originBitmap != null) {
            this.fragment.filterType = ((Integer) view.getTag()).intValue();
            if (this.fragment.filterType == 0) {
                if (this.fragment.changeBitmap != null) {
                    this.fragment.changeBitmap.recycle();
                    this.fragment.changeBitmap = null;
                }
                this.fragment.imageHandler.sendMessage(this.fragment.imageHandler
                        .obtainMessage());
                this.fragment.marksHandler.sendMessage(this.fragment.marksHandler
                        .obtainMessage());
                return;
            }
            this.fragment.progressDialog = ProgressDialog.show(this.fragment.getActivity(),
                    "", this.fragment.getString(R.string.wait), true);
            new FilterApplyThread(this, this.fragment.filterType).start();
        }
    }
}

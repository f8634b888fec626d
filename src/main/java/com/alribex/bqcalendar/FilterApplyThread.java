package com.alribex.bqcalendar;

/**
 * Applies the filter given by index to the full-size original, replaces changeBitmap, then asks
 * the image and marks handlers to refresh.
 */
class FilterApplyThread extends Thread {
    final FilterClickListener clickListener;
    final int index;

    FilterApplyThread(FilterClickListener fl, int i) {
        this.clickListener = fl;
        this.index = i;
    }

    public void run() {
        super.run();
        // The previous result is recycled before the new one is built, so both are never held at
        // once.
        if (this.clickListener.fragment.changeBitmap != null) {
            this.clickListener.fragment.changeBitmap.recycle();
            this.clickListener.fragment.changeBitmap = null;
        }
        this.clickListener.fragment.changeBitmap = this.clickListener.fragment.applyFilter(
                this.clickListener.fragment.originBitmap, this.index);
        this.clickListener.fragment.imageHandler.sendMessage(this.clickListener.fragment.imageHandler
                .obtainMessage());
        this.clickListener.fragment.marksHandler.sendMessage(this.clickListener.fragment.marksHandler
                .obtainMessage());
    }
}

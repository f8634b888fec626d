package com.alribex.bqcalendar;

/**
 * Applies the filter given by index to the full-size original, replaces changeBitmap, then asks
 * the thumbnail and preview handlers to refresh.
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
        this.clickListener.fragment.thumbnailHandler.sendMessage(this.clickListener.fragment.thumbnailHandler
                .obtainMessage());
        this.clickListener.fragment.previewHandler.sendMessage(this.clickListener.fragment.previewHandler
                .obtainMessage());
    }
}

package com.alribex.bqcalendar;

import android.graphics.Bitmap;
import android.os.Message;

import com.alribex.bquick.util.DensityUtil;

/**
 * Rebuilds the item thumbnails off the UI thread. Each result is sent to thumbnailHandler with the
 * item index as what.
 */
class ImageFilterThread extends Thread {
    final SrlImageFilterFragment fragment;

    ImageFilterThread(SrlImageFilterFragment f) {
        this.fragment = f;
    }

    public void run() {
        // Old thumbnails are moved to discardedBitmaps so they can be recycled after being
        // replaced.
        this.fragment.discardedBitmaps.clear();
        this.fragment.discardedBitmaps.addAll(this.fragment.thumbnails);
        this.fragment.thumbnails.clear();
        // Fits the longer side to 64dp. With 64dp at 128px, a 1024x768 original gives scale 0.125
        // and a 128x96 thumbnail.
        float scale = ((float) DensityUtil.dpToPx(this.fragment.getActivity(), 64.0f))
                / Math.max(this.fragment.originBitmap.getWidth(),
                this.fragment.originBitmap.getHeight());
        Bitmap thumbnailBitmap = Bitmap.createScaledBitmap(this.fragment.originBitmap,
                (int) (this.fragment.originBitmap.getWidth() * scale),
                (int) (this.fragment.originBitmap.getHeight() * scale), true);
        for (int i = 0; i < this.fragment.itemsLayout.getChildCount(); i++) {
            int type = ((Integer) this.fragment.itemsLayout.getChildAt(i).getTag())
                    .intValue();
            // Type 0 stores the unfiltered thumbnail itself, so several entries may share one
            // bitmap.
            Bitmap bitmap = type == 0 ? thumbnailBitmap : this.fragment.applyFilter(
                    thumbnailBitmap, type);
            this.fragment.thumbnails.add(bitmap);
            Message msg = this.fragment.thumbnailHandler.obtainMessage(i, bitmap);
            this.fragment.thumbnailHandler.sendMessage(msg);
        }
        // Anything still in the list after the loop is recycled on the main thread, after the
        // results above have replaced the old thumbnails on the buttons, then the list is emptied.
        this.fragment.thumbnailHandler.post(new Runnable() {
            public void run() {
                for (Bitmap bitmap : fragment.discardedBitmaps) {
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
                fragment.discardedBitmaps.clear();
            }
        });
    }
}

/*
 * Connects the image loader to the large widget. When a header image finishes loading, the bitmap
 * goes into SrlApplication's cache under the receiver's year and month. A month update broadcast
 * then follows. In every case the URL leaves the receiver's shared pendingUrls set. Progress
 * reports are ignored.
 */
package com.alribex.bqcalendar;

import android.graphics.Bitmap;

import com.alribex.bquick.ImageCacheEntry;
import com.alribex.bquick.LoadListener;

import java.lang.ref.SoftReference;

/**
 * When an image finishes loading, caches it for the receiver's year and month and broadcasts a
 * month update.
 */
class HeaderImageLoadCallback implements LoadListener {
    /**
     * Year and month are read from the receiver when loading ends.
     */
    final SrlLargeAppwidgetReceiver receiver;

    HeaderImageLoadCallback(SrlLargeAppwidgetReceiver r) {
        this.receiver = r;
    }

    public void onProgress(ImageCacheEntry e, float progress) {
    }

    public void onLoaded(ImageCacheEntry e) {
        // The bitmap is only softly held, so the garbage collector may have cleared it by now.
        SoftReference<Bitmap> ref = e.getBitmapReference();
        // A missing or cleared soft reference skips caching and the update broadcast.
        if (!(ref == null || ref.get() == null)) {
            SrlApplication.putCachedBitmap(this.receiver.year,
                    this.receiver.month, ref.get());
            SrlApplication.broadcastMonthUpdate(this.receiver.year,
                    this.receiver.month);
        }
        // The URL is removed under the set's own lock in every case, so it stops counting as
        // pending even when no bitmap arrived.
        synchronized (SrlLargeAppwidgetReceiver.pendingUrls) {
            SrlLargeAppwidgetReceiver.pendingUrls.remove(e.getUrl());
        }
    }
}

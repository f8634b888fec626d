/*
 * Frees a posted bitmap's pixel memory on the thread of the looper passed in.
 */
package com.alribex.bqcalendar;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Recycles the bitmap that SrlApplication.recycleBitmap posts with what 100, on the looper it is
 * given.
 */
class BitmapRecycleHandler extends Handler {

	BitmapRecycleHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		// Messages with any other what are ignored.
		if (msg.what == 100) {
			Bitmap bitmap = (Bitmap) msg.obj;
			// Null and already-recycled bitmaps are skipped, so posting one twice is harmless.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}
}

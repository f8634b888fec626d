/*
 * Runnable that applies a cached bitmap to a BqImageView later, and reads the bitmap from the
 * entry's reference only when it runs.
 */
package com.alribex.bquick.view;

import com.alribex.bquick.ImageCacheEntry;

/**
 * 延迟设置图片
 *
 */
class BqImageSetTask implements Runnable  {
	
	final BqImageView imageView;
	final ImageCacheEntry entry;
	
	
	BqImageSetTask(BqImageView imageView, ImageCacheEntry entry) {
		this.imageView = imageView;
		this.entry = entry;
	}

	@Override
	public void run() {
		imageView.setImageBitmap(entry.getBitmapReference().get());
	}

}

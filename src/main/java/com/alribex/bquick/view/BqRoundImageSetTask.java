/*
 * Runnable that runs later: it takes the cached bitmap from the entry's reference, passes it
 * through the view's toRounded and sets the result on the view.
 */
package com.alribex.bquick.view;

import com.alribex.bquick.ImageCacheEntry;

/**
 * 延迟设置圆角图片
 *
 */
class BqRoundImageSetTask implements Runnable {

	final BqRoundImageView imageView;
	final ImageCacheEntry entry;
	
	BqRoundImageSetTask(BqRoundImageView imageView, ImageCacheEntry entry) {
		this.imageView = imageView;
		this.entry = entry;
	}
	
	@Override
	public void run() {
		imageView.setImageBitmap(imageView.toRounded(entry.getBitmapReference().get()));
	}

}

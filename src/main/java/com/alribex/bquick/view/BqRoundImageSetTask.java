package com.alribex.bquick.view;

import com.alribex.bquick.ImageCacheEntry;

/**
 * 延迟设置圆角图片
 *
 */
class BqRoundImageSetTask implements Runnable {

	final BqRoundImageView imageView;
	final ImageCacheEntry loader;
	
	BqRoundImageSetTask(BqRoundImageView imageView, ImageCacheEntry loader) {
		this.imageView = imageView;
		this.loader = loader;
	}
	
	@Override
	public void run() {
		// Rounds the bitmap at run time and reads it from the entry only then.
		imageView.setImageBitmap(imageView.toRounded(loader.getBitmapReference().get()));
	}

}

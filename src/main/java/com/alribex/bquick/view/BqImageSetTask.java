package com.alribex.bquick.view;

import com.alribex.bquick.ImageCacheEntry;

/**
 * 延迟设置图片
 *
 */
class BqImageSetTask implements Runnable  {
	
	final BqImageView imageView;
	final ImageCacheEntry loader;
	
	
	BqImageSetTask(BqImageView imageView, ImageCacheEntry loader) {
		this.imageView = imageView;
		this.loader = loader;
	}

	@Override
	public void run() {
		// The bitmap is read from the entry when this runs, not when it is queued.
		imageView.setImageBitmap(loader.getBitmapReference().get());
	}

}

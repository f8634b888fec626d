package com.alribex.bquick.view;

import com.alribex.bquick.ImageCacheEntry;

/**
 * 延迟设置圆角图片
 *
 */
class BqRoundImageSetTaskAlt implements Runnable {

	final BqRoundImageView imageView;
	final ImageCacheEntry loader;
	
	BqRoundImageSetTaskAlt(BqRoundImageView imageView, ImageCacheEntry loader) {
		this.imageView = imageView;
		this.loader = loader;
	}
	
	@Override
	public void run() {
		imageView.setImageBitmap(imageView.toRounded(loader.getBitmapReference().get()));
	}

}

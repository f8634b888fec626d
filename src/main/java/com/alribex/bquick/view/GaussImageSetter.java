/*
 * Runnable that puts the given bitmap into the view's backgroundImage and hides its
 * progressContainer, using INVISIBLE so the container keeps its space in the layout.
 */
package com.alribex.bquick.view;

import android.graphics.Bitmap;
import android.view.View;

class GaussImageSetter implements Runnable {
	
	final BqGaussImageView imageView;
	final Bitmap bitmap;
	
	GaussImageSetter(BqGaussImageView imageView, Bitmap bitmap) {
		this.imageView = imageView;
		this.bitmap = bitmap;
	}
	
	@Override
	public void run() {
		imageView.backgroundImage.setImageBitmap(bitmap);
		imageView.progressContainer.setVisibility(View.INVISIBLE);
	}

}

/*
 * When run, sets the owner's background to image, or to fallback if image is null. The blurred
 * view always gets fallback, and the progress container is visible exactly when fallback is not
 * null.
 */
package com.alribex.bquick.view;

import android.graphics.Bitmap;
import android.view.View;

class GaussImageUpdateRunnable implements Runnable {
    final BqGaussImageView owner;
    final Bitmap image;
    final Bitmap fallback;

    GaussImageUpdateRunnable(BqGaussImageView owner, Bitmap image, Bitmap fallback) {
        this.owner = owner;
        this.image = image;
        this.fallback = fallback;
    }

    @Override
    public void run() {
        owner.backgroundImage.setImageBitmap(image != null ? image : fallback);
        owner.blurredImage.setImageBitmap(fallback);
        owner.progressContainer.setVisibility(fallback != null ? View.VISIBLE : View.INVISIBLE);
    }
}

/*
 * Posted task that shows image on the owner's background, or fallback when image is null. It
 * always puts fallback on the blurred view and shows the progress container only when a fallback
 * exists.
 */
package com.alribex.bquick.view;

import android.graphics.Bitmap;
import android.view.View;

class GaussImageSwapRunnable implements Runnable {
    final BqGaussImageView owner;
    final Bitmap image;
    final Bitmap fallback;

    GaussImageSwapRunnable(BqGaussImageView owner, Bitmap image, Bitmap fallback) {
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

/*
 * Posted task that shows a finished image on the owner's background view and hides its progress
 * container, reading the owner's package fields when it runs.
 */
package com.alribex.bquick.view;

import android.graphics.Bitmap;
import android.view.View;

class GaussImageSetRunnable implements Runnable {
    final BqGaussImageView owner;
    final Bitmap image;

    GaussImageSetRunnable(BqGaussImageView owner, Bitmap image) {
        this.owner = owner;
        this.image = image;
    }

    @Override
    public void run() {
        owner.backgroundImage.setImageBitmap(image);
        owner.progressContainer.setVisibility(View.INVISIBLE);
    }
}

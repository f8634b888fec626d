/*
 * Carries a bitmap from the loading side to the page as a Runnable. The header is set, with its
 * animation, on whatever thread the task is posted to.
 */
package com.alribex.bqcalendar.view;

import android.graphics.Bitmap;

/**
 * Shows a loaded header image on the page's UI thread.
 */
final class HeaderImageUpdateTask implements Runnable {

    private final FinalCardMonthPageView page;
    private final Bitmap bitmap;

    HeaderImageUpdateTask(FinalCardMonthPageView page, Bitmap bitmap) {
        this.page = page;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        page.setHeaderBgImageWithAnimation(bitmap);
    }
}

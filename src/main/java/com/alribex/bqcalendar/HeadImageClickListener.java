/*
 * Click listener that asks its head image activity to save the filtered image on any click.
 */
package com.alribex.bqcalendar;

import android.view.View;

class HeadImageClickListener implements View.OnClickListener {
    final CustomCardHeadImageActivity activity;

    HeadImageClickListener(CustomCardHeadImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.saveFilteredImage();
    }
}

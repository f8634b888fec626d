/*
 * Runnable that hides the settings activity's action bar item and stops its animation. The item is
 * used without a null check, so it must exist when this runs.
 */
package com.alribex.bqcalendar;

import android.view.View;

class HideProgressRunnable implements Runnable {
    final SettingActivity activity;
    HideProgressRunnable(SettingActivity activity) {
        this.activity = activity;
    }
    public void run() {
        activity.actionBarItem.setVisibility(View.INVISIBLE);
        activity.actionBarItem.stopAnimation();
    }
}

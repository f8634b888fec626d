/*
 * Click listener that starts the guide activity from the settings activity it holds, whichever
 * view was clicked.
 */
package com.alribex.bqcalendar;

import android.content.Intent;
import android.view.View;

class GuideOpenListener implements View.OnClickListener {
    final SettingActivity activity;
    GuideOpenListener(SettingActivity activity) {
        this.activity = activity;
    }
    public void onClick(View v) {
        Intent intent = new Intent(activity, GuideActivity.class);
        activity.startActivity(intent);
    }
}

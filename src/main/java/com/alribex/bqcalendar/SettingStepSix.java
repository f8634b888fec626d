/*
 * Sixth link of the settings chain. It walks back five links to the activity and hands itself to
 * step seven.
 */
package com.alribex.bqcalendar;

/**
 * Adds the feedback group and passes the last step as the callback.
 */
class SettingStepSix implements Runnable {
    final SettingStepFive previous;
    SettingStepSix(SettingStepFive previous) {
        this.previous = previous;
    }
    public void run() {
        previous.previous.previous.previous.previous.activity.addFeedbackGroup(false, new SettingStepSeven(this));
    }
}

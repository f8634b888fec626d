/*
 * Continues the settings chain after step three. It walks back three links to reach the activity
 * that adds the groups.
 */
package com.alribex.bqcalendar;

/**
 * Fourth link of the chain: adds the empty group and passes step five as the callback.
 */
class SettingStepFour implements Runnable {
    final SettingStepThree previous;
    SettingStepFour(SettingStepThree previous) {
        this.previous = previous;
    }
    public void run() {
        previous.previous.previous.activity.addEmptyGroup(false, new SettingStepFive(this));
    }
}

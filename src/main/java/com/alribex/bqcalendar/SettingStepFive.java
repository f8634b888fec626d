/*
 * Fifth link of the settings-screen chain. It walks back through four links to reach the activity
 * that owns the groups.
 */
package com.alribex.bqcalendar;

/**
 * Adds the sound group and passes step six as the callback.
 */
class SettingStepFive implements Runnable {
    final SettingStepFour previous;
    SettingStepFive(SettingStepFour previous) {
        this.previous = previous;
    }
    public void run() {
        // Step six receives this link so it can walk back the same way.
        previous.previous.previous.previous.activity.addSoundGroup(false, new SettingStepSix(this));
    }
}

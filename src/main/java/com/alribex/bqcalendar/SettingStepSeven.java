/*
 * Ends the settings chain. The chain's first link, six steps back, supplies both the
 * versionShownFirst flag and the activity.
 */
package com.alribex.bqcalendar;

/**
 * Last link. The version group is added only when versionShownFirst is false, and no callback follows
 * it.
 */
class SettingStepSeven implements Runnable {
    final SettingStepSix previous;
    SettingStepSeven(SettingStepSix previous) {
        this.previous = previous;
    }
    public void run() {
        if (!previous.previous.previous.previous.previous.previous.versionShownFirst) {
            previous.previous.previous.previous.previous.previous.activity.addVersionGroup(false, null);
        }
    }
}

package com.alribex.bqcalendar;

/**
 * Last link. The final group is shown only when versionShownFirst is false, and no callback follows
 * it.
 */
class SyncFinishRunnable implements Runnable {
    final SyncStepThreeRunnable stepThree;
    SyncFinishRunnable(SyncStepThreeRunnable stepThree) {
        this.stepThree = stepThree;
    }
    public void run() {
        if (!stepThree.stepTwo.stepOne.owner.previous.previous.versionShownFirst) {
            stepThree.stepTwo.stepOne.owner.previous.previous.activity.addVersionGroup(false, null);
        }
    }
}

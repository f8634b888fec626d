package com.alribex.bqcalendar;

/**
 * Shows the second group and passes step three as the callback.
 */
class SyncStepTwoRunnable implements Runnable {
    final SyncStartRunnable stepOne;
    SyncStepTwoRunnable(SyncStartRunnable stepOne) {
        this.stepOne = stepOne;
    }
    public void run() {
        stepOne.owner.previous.previous.activity.addSoundGroup(false, new SyncStepThreeRunnable(this));
    }
}

package com.alribex.bqcalendar;

/**
 * Shows the third group and passes the finishing step as the callback.
 */
class SyncStepThreeRunnable implements Runnable {
    final SyncStepTwoRunnable stepTwo;
    SyncStepThreeRunnable(SyncStepTwoRunnable stepTwo) {
        this.stepTwo = stepTwo;
    }
    public void run() {
        stepTwo.stepOne.owner.previous.previous.activity.addFeedbackGroup(false, new SyncFinishRunnable(this));
    }
}

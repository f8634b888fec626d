package com.alribex.bqcalendar;

/**
 * First link of a chain. It shows the first group and passes step two as the callback.
 */
class SyncStartRunnable implements Runnable {
    final SettingStepThree owner;
    SyncStartRunnable(SettingStepThree owner) {
        this.owner = owner;
    }
    public void run() {
        owner.previous.previous.activity.addEmptyGroup(false, new SyncStepTwoRunnable(this));
    }
}

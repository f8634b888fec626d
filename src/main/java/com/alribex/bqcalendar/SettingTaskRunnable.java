/*
 * Runnable that defers a call to the activity's addMonthStyleGroup, passing false and the stored
 * task.
 */
package com.alribex.bqcalendar;

class SettingTaskRunnable implements Runnable {
    final SettingActivity activity;
    final Runnable task;
    SettingTaskRunnable(SettingActivity activity, Runnable task) {
        this.activity = activity;
        this.task = task;
    }
    public void run() {
        activity.addMonthStyleGroup(false, task);
    }
}

/*
 * Returns SettingActivity's backup controls to a state where the user can start again. It only
 * touches views, so it is meant to run on the UI thread.
 */
package com.alribex.bqcalendar;

import android.view.View;

/**
 * Same steps as BackupDoneRunnable: the button is set to restart and its clicks go to the
 * activity, and the progress item is hidden and stopped. Each view is null-checked separately.
 */
class BackupNotConnectedRunnable implements Runnable {
    final SettingActivity activity;
    BackupNotConnectedRunnable(SettingActivity activity) {
        this.activity = activity;
    }
    public void run() {
        // A null view is skipped without stopping the update of the other.
        if (activity.bluetoothSearchButton != null) {
            activity.bluetoothSearchButton.setText(R.string.setting_backup_fine_restart);
            // With the activity as the listener, the next click is handled by SettingActivity
            // itself.
            activity.bluetoothSearchButton.setOnClickListener(activity);
        }
        if (activity.bluetoothDeviceItem != null) {
            activity.bluetoothDeviceItem.setVisibility(View.INVISIBLE);
            activity.bluetoothDeviceItem.stopAnimation();
        }
    }
}

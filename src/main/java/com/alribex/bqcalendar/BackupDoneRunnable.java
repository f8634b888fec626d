/*
 * Runnable that puts the settings screen into its after-backup state by relabelling the search
 * button and hiding the device item.
 */
package com.alribex.bqcalendar;

import android.view.View;

class BackupDoneRunnable implements Runnable {
    final SettingActivity activity;
    BackupDoneRunnable(SettingActivity activity) {
        this.activity = activity;
    }
    public void run() {
        // Both views are null-checked, so the part for an absent view is skipped.
        if (activity.bluetoothSearchButton != null) {
            activity.bluetoothSearchButton.setText(R.string.setting_backup_fine_restart);
            activity.bluetoothSearchButton.setOnClickListener(activity);
        }
        if (activity.bluetoothDeviceItem != null) {
            activity.bluetoothDeviceItem.setVisibility(View.INVISIBLE);
            activity.bluetoothDeviceItem.stopAnimation();
        }
    }
}

/*
 * Updates the settings screen once a Bluetooth socket is connected. The search button shows the
 * remote device name, with the BQCAL_ prefix removed, between two strings and stops reacting to
 * clicks. The device item is hidden and its animation stopped, and the device list is emptied.
 * Each view is touched only if the activity still holds it.
 */
package com.alribex.bqcalendar;

import android.bluetooth.BluetoothSocket;
import android.view.View;

class BackupConnectUpdater implements Runnable {
    final SettingActivity activity;
    final BluetoothSocket socket;

    BackupConnectUpdater(SettingActivity a, BluetoothSocket s) {
        this.activity = a;
        this.socket = s;
    }

    public void run() {
        if (this.activity.bluetoothSearchButton != null) {
            this.activity.bluetoothSearchButton.setText(((this.activity
                    .getString(R.string.setting_backup_connect_tip1) + this.socket
                    .getRemoteDevice().getName().replaceAll("BQCAL_", ""))
                    + this.activity
                    .getString(R.string.setting_backup_connect_tip2)));
            this.activity.bluetoothSearchButton.setOnClickListener(null);
        }
        if (this.activity.bluetoothDeviceItem != null) {
            this.activity.bluetoothDeviceItem.setVisibility(View.INVISIBLE);
            this.activity.bluetoothDeviceItem.stopAnimation();
        }
        if (this.activity.bluetoothContainer != null) {
            this.activity.bluetoothContainer.removeAllViews();
        }
    }
}

package com.alribex.bqcalendar;

import com.alribex.remind.sync.SyncManager;
import com.alribex.remind.sync.SyncManager.SyncProxyType;

class GoogleSyncRunnable implements Runnable {
    final SettingActivity activity;
    GoogleSyncRunnable(SettingActivity activity) {
        this.activity = activity;
    }

    /**
     * Removes the listener before destroying the proxy, so no event reaches the activity
     * mid-teardown. Then it refreshes the sync button and the Bluetooth area.
     */
    public void run() {
        SyncManager.getInstance().unregisterListener(SyncProxyType.GoogleCalendar, activity);
        SyncManager.getInstance().destroyProxy(SyncProxyType.GoogleCalendar);
        activity.setupSyncButton();
        activity.postBluetoothRefresh();
    }
}

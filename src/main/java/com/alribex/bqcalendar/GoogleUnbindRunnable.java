/*
 * Unbinds Google Calendar sync for the settings screen: it detaches the activity from SyncManager,
 * drops the sync proxy, then updates the screen's button and progress.
 */
package com.alribex.bqcalendar;

import com.alribex.remind.sync.SyncManager;
import com.alribex.remind.sync.SyncManager.SyncProxyType;

class GoogleUnbindRunnable implements Runnable {
    final SettingActivity activity;
    GoogleUnbindRunnable(SettingActivity activity) {
        this.activity = activity;
    }

    /**
     * Removes the listener before destroying the proxy, so no event reaches the activity
     * mid-teardown. Then it refreshes the sync button and hides the progress item.
     */
    public void run() {
        SyncManager.getInstance().unregisterListener(SyncProxyType.GoogleCalendar, activity);
        SyncManager.getInstance().destroyProxy(SyncProxyType.GoogleCalendar);
        activity.setupSyncButton();
        activity.postHideProgress();
    }
}

/*
 * Reports a finished restore on the settings screen. A count of zero or less gives a failure
 * toast. A positive count sends the append-note broadcast and shows a toast with the count placed
 * between two strings. Either way the activity's progress dialog is closed afterwards.
 */
package com.alribex.bqcalendar;

import android.content.Intent;
import android.widget.Toast;

class AppendNoteResultRunnable implements Runnable {
    final BackupHandler handler;
    final int count;

    AppendNoteResultRunnable(BackupHandler h, int c) {
        this.handler = h;
        this.count = c;
    }

    public void run() {
        if (this.count <= 0) {
            Toast.makeText(this.handler.activity,
                    R.string.setting_backup_connect_tip6, Toast.LENGTH_SHORT).show();
        } else {
            SrlApplication.getInstance().sendBroadcast(
                    new Intent("BqRemindManager.APPEND_NOTE_BROADCAST"));
            Toast.makeText(
                    this.handler.activity,
                    (((this.handler.activity
                            .getString(R.string.setting_backup_connect_tip7) + this.count) + this.handler.activity
                            .getString(R.string.setting_backup_connect_tip8))),
                    Toast.LENGTH_SHORT).show();
        }
        // This step runs after both branches, so the dialog opened before the restore is closed
        // whatever the count was.
        if (this.handler.activity.progressDialog != null) {
            this.handler.activity.progressDialog.cancel();
            this.handler.activity.progressDialog = null;
        }
    }
}

/*
 * Reports a finished backup on the settings screen. A null or empty path gives a failure toast.
 * Otherwise an alert shows a label and the backup path as HTML, with a close button whose listener
 * does nothing. In both cases the activity's progress dialog is cancelled and cleared afterwards.
 */
package com.alribex.bqcalendar;

import android.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

class ConnectResultRunnable implements Runnable {
    final BackupHandler handler;
    final String text;

    ConnectResultRunnable(BackupHandler h, String t) {
        this.handler = h;
        this.text = t;
    }

    public void run() {
        if (TextUtils.isEmpty(this.text)) {
            Toast.makeText(this.handler.activity,
                    R.string.setting_backup_connect_tip3, Toast.LENGTH_SHORT).show();
        } else {
            AlertDialog dialog = new AlertDialog.Builder(this.handler.activity).create();
            dialog.setTitle(R.string.setting_backup_connect_tip4);
            // The path follows an HTML line break, so after fromHtml it appears on its own line
            // below the label.
            dialog.setMessage(Html.fromHtml(this.handler.activity
                    .getString(R.string.setting_backup_connect_tip5)
                    + ":<br />"
                    + this.text));
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, this.handler.activity
                    .getString(R.string.setting_backup_close), new NoOpClickListener(this));
            dialog.show();
        }
        if (this.handler.activity.progressDialog != null) {
            this.handler.activity.progressDialog.cancel();
            this.handler.activity.progressDialog = null;
        }
    }
}

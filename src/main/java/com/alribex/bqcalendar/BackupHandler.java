package com.alribex.bqcalendar;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alribex.bquick.BqRemindManager;

/**
 * Runs on the looper it is given. Code 101 backs up reminds to the folder in obj, and 102
 * restores from the string in obj. Results go back through the activity.
 */
class BackupHandler extends Handler {
    final SettingActivity activity;

    public BackupHandler(SettingActivity a, Looper looper) {
        super(looper);
        this.activity = a;
    }

    public void quitLooper() {
        // Quitting the looper drops any messages still queued.
        getLooper().quit();
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 101:
                String dirPath = (String) msg.obj;
                String backupPath = BqRemindManager.getInstance().backupReminds(
                        dirPath);
                this.activity.postToHandler(new ConnectResultRunnable(this, backupPath));
                return;
            case 102:
                String filePath = (String) msg.obj;
                this.activity.postToHandler(new AppendNoteResultRunnable(this,
                        BqRemindManager.getInstance().restoreReminds(filePath)));
                return;
            // Unknown codes are ignored.
            default:
                return;
        }
    }
}

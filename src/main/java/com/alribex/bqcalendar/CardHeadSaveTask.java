/*
 * Saves a card-head bitmap as a JPEG off the UI thread, then closes the activity with a result.
 * onPreExecute shows a wait dialog on the activity, and doInBackground writes the first parameter
 * through saveBitmap. onPostExecute passes the saved name to finishWithResult, which dismisses
 * that dialog, sets the result and finishes. The file name comes from the activity's year and
 * month, so saving again for the same month replaces the earlier file.
 */
package com.alribex.bqcalendar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.alribex.bqcalendar.util.CalendarHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class CardHeadSaveTask extends AsyncTask {
    final CustomCardHeadImageActivity activity;

    CardHeadSaveTask(CustomCardHeadImageActivity a) {
        this.activity = a;
    }

    protected Object doInBackground(Object... params) {
        return saveBitmap((Bitmap) params[0]);
    }

    protected void onPostExecute(Object result) {
        finishWithResult((String) result);
    }

    protected void onPreExecute() {
        super.onPreExecute();
        this.activity.progressDialog = ProgressDialog.show(this.activity, "",
                this.activity.getString(R.string.wait), true);
    }

    protected String saveBitmap(Bitmap... params) {
        String destPath = SrlApplication.getInstance().getStorageDirPath();
        String destName = (("custom_card_head_" + this.activity.year) + "_" + this.activity.month)
                + ".jpg";
        File destFile = new File(destPath, destName);
        // Deleting first lets createNewFile succeed for a month already saved; if it still returns
        // false, nothing is written and null is returned.
        if (destFile.exists()) {
            destFile.delete();
        }
        try {
            if (destFile.createNewFile()) {
                FileOutputStream out = new FileOutputStream(destFile);
                params[0].compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                CalendarHelper.setCustomCardHeaderUrl(this.activity.year,
                        this.activity.month, ("file://" + destPath) + "/" + destName);
                return destName;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null when nothing was written; finishWithResult then reports no success.
        return null;
    }

    protected void finishWithResult(String result) {
        super.onPostExecute(result);
        if (this.activity.progressDialog != null) {
            this.activity.progressDialog.dismiss();
        }
        this.activity.progressDialog = null;
        // RESULT_OK only when the file was written.
        this.activity.setResult(result != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        this.activity.finish();
    }
}

/*
 * Copies every file listed under the "mchbgs" asset folder into the app's storage directory, on
 * the thread started by CalendarHelper.startAssetCopy. While it runs it holds
 * CalendarHelper.assetsCopying true, so a start request made during a copy is ignored. The flag is
 * cleared after the loop, also when an IOException ends the copy early.
 */
package com.alribex.bqcalendar.util;

import android.content.res.AssetManager;

import com.alribex.bqcalendar.SrlApplication;

import java.io.File;
import java.io.IOException;

final class AssetCopyTask implements Runnable {

    @Override
    public void run() {
        CalendarHelper.assetsCopying = true;
        AssetManager assetManager = SrlApplication.getInstance().getAssets();
        try {
            String imgPath = "mchbgs";
            String[] imgList = assetManager.list(imgPath);
            if (imgList != null && imgList.length > 0) {
                String externalFilePath = SrlApplication.getInstance().getStorageDirPath();
                for (String img : imgList) {
                    // A leftover file with the same name plus ".jpg" is removed, so only the copy
                    // without an extension remains.
                    File oldFile = new File(externalFilePath, img + ".jpg");
                    if (oldFile.exists()) {
                        oldFile.delete();
                    }
                    File file = new File(externalFilePath, img);
                    // Existing files are kept, so a repeated run copies only the assets that are
                    // still missing.
                    if (!file.exists()) {
                        CalendarHelper.copyStreamToFile(file, assetManager.open(imgPath + "/" + img));
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        CalendarHelper.assetsCopying = false;
    }

}

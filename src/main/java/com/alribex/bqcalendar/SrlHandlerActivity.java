/*
 * Helper activity that acts on the Type extra: 0 finishes at once, 1 lets the user pick a
 * card-header image for a month, 2 shows a remind's detail dialog, and other values do nothing.
 * For type 1, Year and Month are kept in fields and the month's cached bitmap is dropped. On
 * return, the month's header image is loaded into the shared cache, then a month update is
 * broadcast and the activity closes.
 */
package com.alribex.bqcalendar;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.alribex.bqcalendar.util.CalendarHelper;
import com.alribex.bquick.BqRemindManager.Remind;
import com.alribex.bquick.ImageCacheEntry;
import com.alribex.bquick.ImageLoader;
import com.alribex.bquick.LoadListener;
import com.alribex.remind.RemindDetailDialog;

public class SrlHandlerActivity extends RootActivity implements LoadListener {
	
	private int year;
	private int month;
	private ProgressDialog progressDialog;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int type = getIntent().getIntExtra("Type", 0);
        if(type == 0){
        	finish();
        }else if(type == 1){
        	pickHeadImage();
        }else if(type == 2){
        	showRemind();
        }
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 9001 is the request code pickHeadImage uses, and the result code is not checked, so a
		// cancelled pick also refreshes. With no background URL for the month, the update is
		// broadcast straight away.
		if(requestCode == 9001){
			String urlPath = CalendarHelper.getCardHeaderBackgroundUrl(year, month);
			if(!TextUtils.isEmpty(urlPath)){
				progressDialog = ProgressDialog.show(this, "", getString(R.string.wait), true);
            	ImageLoader cache = SrlApplication.getInstance().getImageCacheManager();
    			cache.loadImage(urlPath, this);
			}else{
				SrlApplication.broadcastMonthUpdate(year, month);
				finish();
			}
		}else{
			finish();
		}
	}

	@Override
	public void onProgress(ImageCacheEntry cacheEntry, float progress) {
		//nothing
	}

	@Override
	public void onLoaded(ImageCacheEntry cacheEntry) {
		Bitmap bitmap = cacheEntry.getBitmapReference().get();
		// The bitmap goes into the shared month cache before the broadcast, so receivers can read
		// it with getCachedBitmap.
		SrlApplication.putCachedBitmap(year, month, bitmap);
		SrlApplication.broadcastMonthUpdate(year, month);
    	if(null != progressDialog){
    		progressDialog.dismiss();
    	}
    	progressDialog = null;
    	finish();
	}
	
	private void pickHeadImage(){
		year = getIntent().getIntExtra("Year", 0);
		month = getIntent().getIntExtra("Month", 0);
		//选择自定义头像
		Intent i = new Intent(this,CustomCardHeadImageActivity.class);
		i.putExtra("Year", year);
		i.putExtra("Month", month);
		startActivityForResult(i,9001);
		// Runs right after the picker starts and drops the month's cached bitmap without keeping a
		// copy, so the later load replaces it.
		SrlApplication.takeCachedBitmap(year, month, false);
	}
	
	private void showRemind(){
		Remind remind = getIntent().getParcelableExtra("MainActivity.ShowRemind");
		if(null != remind){
			RemindDetailDialog dialog = new RemindDetailDialog(this,remind);
			// The dialog's dismiss callback gets a RemindCancelRunnable bound to this activity and
			// the remind.
			dialog.setDismissCallback(new RemindCancelRunnable(this,remind));
			dialog.show();
		}
	}
}

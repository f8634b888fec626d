/*
 * Loads a card header image for a year and month off the main thread. On the main thread it then
 * swaps a new SrlImageFilterFragment into the activity's container. doInBackground delegates to
 * loadHeadImage, and onPostExecute delegates to showHeadImage.
 */
package com.alribex.bqcalendar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import com.alribex.bqcalendar.util.CalendarHelper;

import java.io.File;

class HeadImageLoadTask extends AsyncTask<Integer, Integer, Bitmap>
{
	final CustomCardHeadImageActivity activity;

	HeadImageLoadTask(CustomCardHeadImageActivity activity)
	{
		this.activity = activity;
	}

	protected Bitmap doInBackground(Integer... params)
	{
		return loadHeadImage(params);
	}

	protected void onPostExecute(Bitmap result)
	{
		showHeadImage(result);
	}

	protected Bitmap loadHeadImage(Integer... params)
	{
		// 读取图片
		int year= params[0];
		// execute needs at least two params, year then month; fewer throw.
		int month= params[1];
		String fileUrl= CalendarHelper.getCardHeaderBackgroundUrl(year, month);

		// 将图片转成位图
		Uri uri= Uri.parse(fileUrl);
		// Only file URIs are read; any other scheme, a missing file or a failed decode gives null.
		if ("file".equals(uri.getScheme()))
		{
			File file= new File(uri.getPath());
			if (file.exists())
			{
				return BitmapFactory.decodeFile(file.getAbsolutePath());
			}
		}
		return null;
	}

	protected void showHeadImage(Bitmap cardHeadImage)
	{
		super.onPostExecute(cardHeadImage);
		android.support.v4.app.FragmentTransaction transaction= this.activity.getSupportFragmentManager().beginTransaction();
		// A new fragment is installed even when no bitmap loaded. Only a usable bitmap is handed
		// to it and reveals the normal button root.
		this.activity.imageFilterFragment= new SrlImageFilterFragment();
		// 显示图片
		if (cardHeadImage!=null && !cardHeadImage.isRecycled())
		{
			this.activity.imageFilterFragment.setInputBitmap(cardHeadImage);
			this.activity.findViewById(R.id.button_normal_root).setVisibility(android.view.View.VISIBLE);
		}
		transaction.replace(R.id.container, activity.imageFilterFragment);
		// commitAllowingStateLoss avoids an exception if the activity has already saved its state.
		transaction.commitAllowingStateLoss();
	}

}

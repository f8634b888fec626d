/*
 * Application object that keeps a process-wide soft-reference cache of month bitmaps keyed by year
 * and month, fills month grids of DayItem cells, and sends widget update broadcasts. Bitmaps
 * stored with putCachedBitmap are read back with getCachedBitmap, removed with takeCachedBitmap,
 * or pruned by trimBitmapCache to one month and its two neighbours. Each bitmap removed that way
 * is queued on a background handler thread rather than handled inline. onCreate sets up the image
 * loader, reloads reminds, starts asset copying and remote data fetches, and registers for online
 * config. onDataReceived can then refetch holiday, header-background or month-color data when
 * those keys arrive.
 */
package com.alribex.bqcalendar;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.HandlerThread;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alribex.bqcalendar.util.ActionBarColorReceiver;
import com.alribex.bqcalendar.util.CalendarHelper;
import com.alribex.bqcalendar.util.DayItem;
import com.alribex.bqcalendar.util.DayTexts;
import com.alribex.bqcalendar.util.HolidayFirstStyleReceiver;
import com.alribex.bqcalendar.util.SettingsPrefs;
import com.alribex.bqcalendar.view.MonthView;
import com.alribex.bquick.BqApplication;
import com.alribex.bquick.BqRemindManager;
import com.alribex.bquick.BqRemindManager.Remind;
import com.alribex.bquick.ImageLoader;
import com.alribex.bquick.MonthDay;
import com.alribex.bquick.util.DensityUtil;
import com.alribex.shared.EmptyHolder;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.onlineconfig.UmengOnlineConfigureListener;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SrlApplication extends BqApplication implements UmengOnlineConfigureListener
{
	// Key:year_month, Value:bitmap
	private static Map<String,SoftReference<Bitmap>> bitmapCache = new HashMap<String,SoftReference<Bitmap>>();
	private static BitmapRecycleHandler recycleHandler;
	/**
	 * Runs once when the class loads, so recycleBitmap can post to the RecycleBitmapThread looper
	 * from any thread before any instance exists.
	 */
	static
	{
		HandlerThread thread = new HandlerThread("RecycleBitmapThread");
		thread.start();
		recycleHandler = new BitmapRecycleHandler(thread.getLooper());
	}
	private EmptyHolder helper;
	
	/**
	 * Keys have no zero padding, so year 5 and month 1 give "5_1". A put and a get only meet when
	 * both use the same month numbering.
	 */
	private static String cacheKey(int year,int month){
		return year + "_" + month;
	}
	
	/**
	 * Hands the bitmap to recycleHandler as message 100 instead of handling it on the caller's
	 * thread. Null or already recycled bitmaps are ignored, so the result of a cleared soft
	 * reference can be passed straight in.
	 */
	public static void recycleBitmap(Bitmap bitmap){
		if(bitmap != null && !bitmap.isRecycled()){
			Message msg = recycleHandler.obtainMessage(100);
			msg.obj = bitmap;
			recycleHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Returns null when nothing is cached, when the garbage collector cleared the soft reference,
	 * or when the bitmap was recycled. In the last two cases the stale entry is also dropped from
	 * the map.
	 */
	public static Bitmap getCachedBitmap(int year,int month){
		Bitmap bitmap = null;
		if(null != bitmapCache){
			String key = cacheKey(year, month);
			SoftReference<Bitmap> ref = bitmapCache.get(key);
			if(null != ref){
				bitmap = ref.get();
				if(bitmap != null && !bitmap.isRecycled()){
					//do nothing		
				}else{
					bitmapCache.remove(key);
					bitmap = null;
				}
			}
		}
		
		return bitmap;
	}
	
	/**
	 * Only a soft reference is stored, so the entry may vanish under memory pressure and a later
	 * get must be checked for null. A null or recycled bitmap is not stored, and a new put for the
	 * same month replaces the old reference without recycling it.
	 */
	public static void putCachedBitmap(int year,int month,Bitmap bitmap){
		if(null != bitmapCache && bitmap != null && !bitmap.isRecycled()){
			String key = cacheKey(year, month);
			bitmapCache.put(key, new SoftReference<Bitmap>(bitmap));
		}
	}
	
	/**
	 * Removes the month's entry in every case. With copy true it returns a mutable ARGB_8888 copy,
	 * made before the cached original is queued for recycling, so the result stays usable. With
	 * copy false, or when nothing valid is cached, it returns null.
	 */
	public static Bitmap takeCachedBitmap(int year,int month,boolean copy){
		Bitmap bitmap = null;
		if(null != bitmapCache){
			Bitmap cached = getCachedBitmap(year, month);
			if(null != cached && !cached.isRecycled()){
				if(copy){
					bitmap = cached.copy(Bitmap.Config.ARGB_8888, true);
				}
				recycleBitmap(cached);
			}
			bitmapCache.remove(cacheKey(year, month));
		}
		
		return bitmap;
	}
	
	/**
	 * Here months run 1 to 12 and wrap across the year. With year 10 and month 12 the kept keys
	 * are 10_12, 10_11 and 11_1; every other entry has its bitmap queued for recycling and is
	 * removed.
	 */
	public static void trimBitmapCache(int year,int month){
		int lastMonth = month -1;
		int lastYear = year;
		if(lastMonth < 1){
			lastMonth = 12;
			lastYear -= 1;
		}
		
		int nextMonth = month + 1;
		int nextYear = year;
		if(nextMonth > 12){
			nextMonth = 1;
			nextYear += 1;
		}
		
		String cacheKeyThis = cacheKey(year, month);
		String cacheKeyLast= cacheKey(lastYear, lastMonth);
		String cacheKeyNext= cacheKey(nextYear, nextMonth);
		List<String> toDelete = new ArrayList<String>();
		// Keys to drop are gathered first and removed after the scan, so the map is not changed
		// while its keys are being walked.
		for (String key : new HashSet<String>(bitmapCache.keySet())) {
			if(key.equals(cacheKeyThis) || key.equals(cacheKeyLast) || key.equals(cacheKeyNext)){
				//checked and do nothing
			}else{
				SoftReference<Bitmap> ref = bitmapCache.get(key);
				if(null != ref){
					recycleBitmap(ref.get());
				}
				toDelete.add(key);
			}
		}
		
		for (String key : toDelete) {
			bitmapCache.remove(key);
		}
	}

	/**
	 * 广播更新Widget
	 */
	public static void broadcastUpdate(boolean force){
	    // Both broadcast methods use this action. This one carries only the Force flag, while
	    // broadcastMonthUpdate carries Year and Month instead.
	    Intent newIntent = new Intent("com.alribex.bqcalendar.ACTION_UPDATE_LARGE_APPWIDGET");
	    newIntent.putExtra("Force", force);
	    getInstance().sendBroadcast(newIntent);
	}
	
	public static void broadcastMonthUpdate(int year,int month){
	    Intent newIntent = new Intent("com.alribex.bqcalendar.ACTION_UPDATE_LARGE_APPWIDGET");
	    newIntent.putExtra("Year", year);
	    newIntent.putExtra("Month", month);
	    getInstance().sendBroadcast(newIntent);
	}
	
	/**
	 * 填充日历数据
	 * @param year 年
	 * @param month 月
	 * @param items 显示的日历日期
	 * @param dayTexts 显示文字
	 */
	public static int fillCalendar(int year, int month, DayItem[][] items, DayTexts dayTexts, int selectedYear, int selectedMonth, int selectedDay) {
		return fillCalendar(null,year,month,items,dayTexts,selectedYear,selectedMonth,selectedDay);
	}
	
	
	/**
	 * 填充日历数据
	 * @param year 年
	 * @param month 月
	 * @param items 显示的日历日期
	 * @param dayTexts 显示文字
	 */
	public static int fillCalendar(MonthView view,int year, int month, DayItem[][] items, DayTexts dayTexts, int selectedYear, int selectedMonth, int selectedDay) {
		
		// Here month is a Calendar month, counted from 0, as calendar.set uses it and as
		// festivalText adds one to it. Cells are filled in place, so items needs six rows of seven
		// non-null cells, and the dayTexts arrays must match that shape when present. The result
		// counts the rows holding at least one day of the month, which is 4 to 6. When a view is
		// given, its height is set to that many row heights.
		int showStyle = SettingsPrefs.getCalendarShowStyle();
		int weekStyle = SettingsPrefs.getWeekShowStyle();
		Calendar today = Calendar.getInstance();
		int todayYear = today.get(Calendar.YEAR);
		int todayMonth = today.get(Calendar.MONTH);
		int todayDay = today.get(Calendar.DAY_OF_MONTH);
		
		Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, 1);
        //周日为开始一天
        int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        //周一为开始一天
        if(weekStyle == 258){
        	week = (week + 6) % 7;
        }
        // week is the number of days since Sunday for the 1st, so stepping back that far puts the
        // first cell at the start of its week. If the 1st is a Wednesday, week is 3; when
        // weekStyle is 258 the shift gives (3 + 6) % 7 = 2, and the grid starts on the Monday
        // before.
        calendar.add(Calendar.DAY_OF_MONTH, -week);
        int yearTemp;
        int monthTemp;
        int dayTemp;
        int weekFlag=0,row_count = 0;
        boolean isThisMonth, isToday, isSelected;
        for(int i=0; i<6; i++) {
            for(int j=0; j<7; j++) {
            	yearTemp = calendar.get(Calendar.YEAR);
            	monthTemp = calendar.get(Calendar.MONTH);
            	dayTemp = calendar.get(Calendar.DAY_OF_MONTH);
            	// Date fields and weekday are read before the calendar moves on to the next day,
            	// so each cell gets its own date.
            	week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            	calendar.add(Calendar.DAY_OF_MONTH, 1);
                DayItem item = items[i][j];
                item.year = yearTemp;
                item.month = monthTemp;
                item.day = dayTemp;
                
                Calendar.getInstance().set(yearTemp, monthTemp, dayTemp);
                // When a text array is absent, cells keep the text left from an earlier fill,
                // because these fields are only written when the arrays exist.
                if(dayTexts != null && dayTexts.holidayTexts != null){
	                item.extraText = dayTexts.holidayTexts[i][j];
                }
                item.solarText = item.year + "-" + (item.month + 1) + "-" + item.day;
                item.festivalText = (item.month + 1) + "-" + item.day;
                if(dayTexts != null && dayTexts.lunarTexts != null){
	                item.lunarText = dayTexts.lunarTexts[i][j];
                }
                
                isThisMonth = (yearTemp == year && monthTemp == month);
                isToday = yearTemp == todayYear && monthTemp == todayMonth && dayTemp == todayDay;
                isSelected = yearTemp == selectedYear && monthTemp == selectedMonth && dayTemp == selectedDay;
                
                item.shown = isThisMonth;
                item.inCurrentMonth = isToday;
                item.selected = isSelected;
                // With showStyle 1 every cell gets weekend true. Otherwise it is true only for
                // showStyle 0 with non-empty extraText that either contains none of 初, 十, 廿, 卅, 月
                // or falls on today.
                if(showStyle == 1){
                	item.weekend = true;
                }else{
                	item.weekend = showStyle == 0 && !DensityUtil.isEmpty(item.extraText) && (!(item.extraText.contains("初") ||item.extraText.contains("十") ||item.extraText.contains("廿") ||item.extraText.contains("卅") || item.extraText.contains("月")) || isToday);
                }
                // week is DAY_OF_WEEK minus one, so 0 and 6 are Sunday and Saturday whatever
                // weekStyle is.
                item.holiday = week == 0 || week == 6;
                // This flag comes from extraText alone: it must be non-empty, not in
                // MonthDay.solarTerms, and free of the same characters tested above. It does not
                // depend on the date.
                item.today = (!DensityUtil.isEmpty(item.extraText)) && !MonthDay.solarTerms.contains(item.extraText) && !(item.extraText.contains("初") ||item.extraText.contains("十") ||item.extraText.contains("廿") ||item.extraText.contains("卅") || item.extraText.contains("月"));
        		item.workday = showStyle == 1 || showStyle == 0;
        		// weekFlag marks a row that held at least one day of the shown month. It is reset
        		// after each row, so row_count counts such rows.
        		if (weekFlag == 0 && isThisMonth) {
        			weekFlag=1;
        		}

            }
            if (weekFlag != 0)
            	row_count++;
            weekFlag=0;
        }
        
        if(null != view){
        	int year_month_row_height = view.getResources().getDimensionPixelSize(R.dimen.main_month_item_height);
        	ViewGroup.LayoutParams params = view.getLayoutParams();
        	params.height = year_month_row_height * row_count;
        	view.setLayoutParams(params);
        }
        
        return row_count;
	}
	
	/**
	 * Concatenates the month's reminds from both BqRemindManager loaders, without sorting and
	 * without removing duplicates.
	 */
	public static List<Remind> getReminds(int year,int month){
        List<Remind> reminds = new LinkedList<Remind>();
        
    	reminds.addAll(BqRemindManager.getInstance().loadMonthReminds(year, month));
        reminds.addAll(BqRemindManager.getInstance().loadMonthAllReminds(year, month));
        
        return reminds;
	}
	
	/**
	 * Get data from AndroidManifest.xml
	 * @return value, or null
	 */
	public static String readMetaData(String key) {
		// Returns null when the manifest has no meta-data block, when the key is absent, or when
		// the package lookup fails.
		try {
			Context app = SrlApplication.getInstance();
		    ApplicationInfo appInfo = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
		    if (appInfo.metaData != null) {
		        return appInfo.metaData.getString(key);
		    }
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static SrlApplication getInstance() {
		return (SrlApplication) BqApplication.getInstance();
	}
	
	public static Context getContext() {
		return getInstance();
	}
	
	/**
	 * Folder of the card-header images (mchbg_<month>, custom_card_head_<year>_<month>.jpg); it
	 * exists once asked for.
	 */
	public String getStorageDirPath() {
		// getExternalFilesDir returns null when shared storage is unavailable, and the path then
		// falls back to the app's internal files folder.
		File dir = getExternalFilesDir(null);
		return (dir != null ? dir : getFilesDir()).getPath();
	}
	
	/**
	 * Folder of the holiday_<yyyymm>.srl files; it exists once asked for.
	 */
	public String getHolidayDir() {
		return getDir("holiday", Context.MODE_PRIVATE).getPath();
	}
	
	/**
	 * Gives the UMENG_CHANNEL meta-data value, or null when it is missing.
	 */
	public static String getChannel() {
		return readMetaData("UMENG_CHANNEL");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Installed before the rest of startup so that failures in the calls below reach
		// CrashReporter.
		Thread.setDefaultUncaughtExceptionHandler(CrashReporter.getInstance());
		
		ImageLoader imageLoader = getImageCacheManager();
		// The loader's memory cache is capped at 16 MB, and thumbnails are sized to the display
		// width in pixels.
		imageLoader.setMaxCacheMb(16);
		
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		imageLoader.setThumbnailSize(dm.widthPixels);
		
		helper = new EmptyHolder();
		
		//加载数据
		BqRemindManager.getInstance().reload();
		//拷贝资源
		CalendarHelper.startAssetCopy();
		//重置Header
		CalendarHelper.resetCardHeaderBackgrounds();
		//友盟事件通知在线参数
		OnlineConfigAgent.getInstance().setOnlineConfigListener(this);
		//更新节假日
		CalendarHelper.updateHolidayData();
		//获取背景更新
		CalendarHelper.fetchCardHeaderBackgrounds();
		//获取月主题色
		CalendarHelper.updateMonthColors();
	}

	@Override
	public void onDataReceived(JSONObject data) {
		// A null payload is ignored. Each key present triggers only its own refresh, and the
		// holiday and monthcolor refreshes also broadcast so that listening screens redraw.
		if(null != data){
			if(null != data.opt("holiday")){
				CalendarHelper.updateHolidayData();
				HolidayFirstStyleReceiver.sendUpdateBroadcast();
			}
			if(null != data.opt("mchbg")){
				CalendarHelper.fetchCardHeaderBackgrounds();
			}
			if(null != data.opt("monthcolor")){
				CalendarHelper.updateMonthColors();
				ActionBarColorReceiver.sendUpdateBroadcast();
			}
		}
	}
}

/*
 * Supplies the day cells of a month grid to a collection-backed app widget. onCreate allocates a
 * fixed 6 by 7 DayItem grid. Both onCreate and onDataSetChanged then reload the current month's
 * texts, fill the grid through SrlApplication.fillCalendar, rebuild the circle and dot bitmaps and
 * map the month's reminds by day. getCount exposes only the filled weeks, and getViewAt turns a
 * flat position into one grid cell styled from the shared colors and bitmaps.
 */
package com.alribex.bqcalendar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.alribex.bqcalendar.fragment.CalendarFragment;
import com.alribex.bqcalendar.util.CalendarUtil;
import com.alribex.bqcalendar.util.DayItem;
import com.alribex.bqcalendar.util.DayTexts;
import com.alribex.bqcalendar.util.SettingsPrefs;
import com.alribex.bquick.BqRemindManager;
import com.alribex.bquick.BqRemindManager.Remind;
import com.alribex.bquick.util.DensityUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

class CalendarWidgetFactory implements RemoteViewsService.RemoteViewsFactory
{
	private SrlMiddleAppwidgetService service;
	private int weekCount;
	private int year;
	private int month;
	/**
	 * Allocated once in onCreate; each refresh passes this same array to fillCalendar and never
	 * reallocates it.
	 */
	private DayItem[][] dayItems;
	private DayTexts monthData;
	/**
	 * Keyed by year*10000 + month*100 + day; rendering only checks whether a key is present.
	 */
	private HashMap<Integer, Remind> remindMap;

	private int themeColor= SettingsPrefs.getThemeColor();
	private int normalTextColor;
	private int selectedTextColor;
	private int todayTextColor;
	private int remindBackgroundColor;
	private int remindMiniBackgroundColor;

	private Bitmap strokeCircle;
	private Bitmap fillCircle;
	private Bitmap remindDot;
	private Bitmap remindDotSelected;

	/**
	 * Rebuilds the map from scratch, and a null list leaves it empty. The key uses the zero-based
	 * Calendar.MONTH, so month index 2, day 15 of year Y gives Y*10000 + 215. When several reminds
	 * fall on one day, the later one in list order overwrites the earlier.
	 */
	private void loadReminds(LinkedList<Remind> reminds)
	{
		remindMap.clear();
		if (reminds!=null)
		{
			Calendar mCalendar= Calendar.getInstance();
			for (Remind remind : reminds)
			{
				mCalendar.setTime(new Date(BqRemindManager.getTriggerTime(remind)));
				int key= mCalendar.get(Calendar.YEAR)*10000+mCalendar.get(Calendar.MONTH)*100+ mCalendar.get(Calendar.DATE);
				remindMap.put(key, remind);
			}
		}
	}

	/**
	 * Draws a 34dp ring and a 34dp filled disc in themeColor, so themeColor must be set before
	 * this runs. The radius size/2-1 leaves room for the 2px stroke, which straddles the circle by
	 * 1px: with size 68 the radius is 33 and the ring spans 32 to 34.
	 */
	private void buildCircleBitmaps()
	{
		// New bitmaps go into the fields before the old ones are recycled, so the fields never
		// point at a recycled bitmap.
		Bitmap oldStrokeCircle= this.strokeCircle;
		Bitmap oldFillCircle= this.fillCircle;

		// 绘制到圆圈到位图中
		int size= DensityUtil.dpToPx(service, 34);
		this.strokeCircle= Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		this.fillCircle= Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint mPaint= new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2);
		mPaint.setColor(this.themeColor);
		Canvas mCanvas= new Canvas(this.strokeCircle);
		mCanvas.drawCircle(size/2, size/2, size/2-1, mPaint);

		// 绘制到圆圈到实心圆上
		mPaint.setStyle(Paint.Style.FILL);
		mCanvas= new Canvas(this.fillCircle);
		mCanvas.drawCircle(size/2, size/2, size/2-1, mPaint);

		// 回收之前的图片
		if (oldStrokeCircle!=null && !oldStrokeCircle.isRecycled())
		{
			SrlApplication.recycleBitmap(oldStrokeCircle);
		}
		if (oldFillCircle!=null && !oldFillCircle.isRecycled())
		{
			SrlApplication.recycleBitmap(oldFillCircle);
		}
	}

	/**
	 * Each dot is a disc of remindBackgroundColor with a smaller inner disc on top, leaving a ring
	 * of width space. The inner disc is remindMiniBackgroundColor for the normal dot and
	 * themeColor for the selected one. If dpToPx returns 14 and 2, center is 7 and the inner
	 * radius is 5.
	 */
	private void buildReminderBitmaps()
	{
		Bitmap oldRemindDot= this.remindDot;
		Bitmap oldRemindDotSelected= this.remindDotSelected;

		// 绘制到圆点位图中
		int size= DensityUtil.dpToPx(service, 7);
		int space= DensityUtil.dpToPx(service, 1);
		int center= size/2;
		this.remindDot= Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		this.remindDotSelected= Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint mPaint= new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);

		// 绘制到正常圆点
		mPaint.setColor(this.remindBackgroundColor);
		Canvas mCanvas= new Canvas(this.remindDot);
		mCanvas.drawCircle(center, center, center, mPaint);
		mPaint.setColor(this.remindMiniBackgroundColor);
		mCanvas.drawCircle(center, center, center-space, mPaint);

		// 绘制到选中圆点
		mCanvas= new Canvas(this.remindDotSelected);
		mPaint.setColor(this.remindBackgroundColor);
		mCanvas.drawCircle(center, center, center, mPaint);
		mPaint.setColor(this.themeColor);
		mCanvas.drawCircle(center, center, center-space, mPaint);

		// 回收之前的图片
		if (oldRemindDot!=null && !oldRemindDot.isRecycled())
		{
			SrlApplication.recycleBitmap(oldRemindDot);
		}
		if (oldRemindDotSelected!=null && !oldRemindDotSelected.isRecycled())
		{
			SrlApplication.recycleBitmap(oldRemindDotSelected);
		}
	}

	/**
	 * Records only the service and the current year and month; the grid, colors and bitmaps wait
	 * for onCreate.
	 */
	public CalendarWidgetFactory(SrlMiddleAppwidgetService service)
	{
		this.service= service;

		// 初始化年月
		Calendar mCalendar= Calendar.getInstance();
		this.year= mCalendar.get(Calendar.YEAR);
		this.month= mCalendar.get(Calendar.MONTH);
	}


	@Override
	public void onCreate()
	{
		// 初始化日历
		this.dayItems= new DayItem[6][7];
		// Six rows of seven cells cover the most weeks that any month can touch.
		for (int i= 0; i<6; i++)
		{
			for (int j= 0; j<7; j++)
			{
				this.dayItems[i][j]= new DayItem();
			}
		}

		// 加载日历的信息
		this.monthData= CalendarUtil.loadTexts(this.year, this.month, this.monthData);

		// 填充日历的信息
		this.weekCount= SrlApplication.fillCalendar(this.year, month, this.dayItems, this.monthData, CalendarUtil.getSelectedYear(), CalendarUtil.getSelectedMonth(), CalendarUtil.getSelectedDay());

		// 获取提醒信息
		this.remindMap= new HashMap<Integer, Remind>();
		// Both month queries feed one list, so a day shows a dot if either query returns a remind
		// for it.
		LinkedList<Remind> reminds= new LinkedList<Remind>();
		reminds.addAll(BqRemindManager.getInstance().loadMonthReminds(this.year, this.month));
		reminds.addAll(BqRemindManager.getInstance().loadMonthAllReminds(this.year, this.month));
		loadReminds(reminds);

		// 加载颜色
		this.themeColor= SettingsPrefs.getThemeColor();
		// The normal, selected and remind colors are loaded only here and are reused on every
		// refresh.
		this.normalTextColor= this.service.getResources().getColor(R.color.main_month_item_text_color);
		this.selectedTextColor= this.service.getResources().getColor(R.color.main_month_item_text_selected_color);
		this.todayTextColor= SettingsPrefs.getThemeColor();
		this.remindBackgroundColor= this.service.getResources().getColor(R.color.main_month_item_remind_background_color);
		this.remindMiniBackgroundColor= this.service.getResources().getColor(R.color.main_month_item_remind_mini_background_color);

		// 创建圆圈
		buildCircleBitmaps();

		// 创建圆点位图
		buildReminderBitmaps();
	}

	/**
	 * Re-reads the current year and month on every refresh, so the grid always shows the month
	 * that contains the current time.
	 */
	@Override
	public void onDataSetChanged()
	{
		Calendar mCalendar= Calendar.getInstance();
		this.year= mCalendar.get(Calendar.YEAR);
		this.month= mCalendar.get(Calendar.MONTH);

		// 获取样式
		CalendarFragment.Style style= SettingsPrefs.getCalendarMonthStyle();
		boolean bindToFinalCard= SettingsPrefs.isBindThemeColorToFindCard();
		// The per-month day color replaces the theme color only when the final-card style is
		// chosen and its binding setting is on. If either is false, the theme color is used.
		if (style==CalendarFragment.Style.FINAL_CARD && bindToFinalCard)
		{
			this.themeColor= SettingsPrefs.getDayColor(this.year, this.month);
		}
		else
		{
			this.themeColor= SettingsPrefs.getThemeColor();
		}
		// todayTextColor follows the resolved color here, while onCreate always uses the plain
		// theme color.
		this.todayTextColor= this.themeColor;

		// 创建圆圈
		buildCircleBitmaps();

		// 创建圆点位图
		buildReminderBitmaps();

		// 加载日历的信息
		this.monthData= CalendarUtil.loadTexts(this.year, this.month, this.monthData);

		// 填充日历的信息
		this.weekCount= SrlApplication.fillCalendar(this.year, this.month, this.dayItems, this.monthData, CalendarUtil.getSelectedYear(), CalendarUtil.getSelectedMonth(), CalendarUtil.getSelectedDay());

		// 获取提醒信息
		LinkedList<Remind> reminds= new LinkedList<Remind>();
		reminds.addAll(BqRemindManager.getInstance().loadMonthReminds(this.year, this.month));
		reminds.addAll(BqRemindManager.getInstance().loadMonthAllReminds(this.year, this.month));
		loadReminds(reminds);

	}

	@Override
	public void onDestroy()
	{
	}

	@Override
	public int getCount()
	{
		// Only the weeks fillCalendar reported are exposed; rows beyond weekCount stay in the grid
		// but are never requested.
		return this.weekCount*7;
	}

	@Override
	public RemoteViews getViewAt(int position)
	{
		// Positions run row by row, so position 15 is week 15/7 = 2, day 15%7 = 1.
		int weekIndex= position/7;
		int dayIndex= position%7;

		DayItem item= this.dayItems[weekIndex][dayIndex];
		// The key must be built exactly as in loadReminds. It matches only if DayItem.month uses
		// the same zero-based month as Calendar.MONTH.
		Remind remind= this.remindMap.get(item.year*10000+item.month*100+item.day);

		// 构造view
		RemoteViews remoteViews= new RemoteViews(this.service.getPackageName(), R.layout.view_middle_appwidget_day_item);
		// Hidden cells hide the frame but still get a fill-in intent, with zero date extras.
		if (item.shown)
		{
			// 显示外框
			remoteViews.setViewVisibility(R.id.bg, View.VISIBLE);

			// 设置日期文字
			remoteViews.setTextViewText(R.id.day, String.valueOf(item.day));

			// 设置农历
			remoteViews.setTextViewText(R.id.lunar, item.extraText);

			// 设置Intent
			Intent i= new Intent();
			// The date travels as Year, Month and Day extras, which are merged into the
			// collection's click template.
			i.putExtra("Year",item.year);
			i.putExtra("Month",item.month);
			i.putExtra("Day",item.day);
			remoteViews.setOnClickFillInIntent(R.id.container, i);

			// 设置是否选中或今天
			if (item.selected)
			{
				// 显示选中的圆圈
				remoteViews.setImageViewBitmap(R.id.selector, this.fillCircle);
				// 修改日期文字和农历的颜色为选中的颜色
				remoteViews.setTextColor(R.id.day, this.selectedTextColor);
				remoteViews.setTextColor(R.id.lunar, this.selectedTextColor);

				// Selection is checked before every other state, so a selected cell gets the
				// filled circle and the selected dot whether or not it is in the current month.
				if (remind==null)
				{
					// 隐藏小圆点
					remoteViews.setViewVisibility(R.id.reminds, View.INVISIBLE);
				}
				else
				{
					// 显示小圆点
					remoteViews.setViewVisibility(R.id.reminds, View.VISIBLE);
					// 设置小圆点的图片
					remoteViews.setImageViewBitmap(R.id.reminds, this.remindDotSelected);
				}
			}
			else if (item.inCurrentMonth)
			{
				// 显示未选中的圆圈
				remoteViews.setImageViewBitmap(R.id.selector, this.strokeCircle);
				// 修改日期文字和农历的颜色为主题的颜色
				remoteViews.setTextColor(R.id.day, this.themeColor);
				remoteViews.setTextColor(R.id.lunar, this.themeColor);

				// Unselected current-month cells also use remindDotSelected, the themed dot,
				// rather than remindDot.
				if (remind==null)
				{
					// 隐藏小圆点
					remoteViews.setViewVisibility(R.id.reminds, View.INVISIBLE);
				}
				else
				{
					// 显示小圆点
					remoteViews.setViewVisibility(R.id.reminds, View.VISIBLE);
					// 设置小圆点的图片
					remoteViews.setImageViewBitmap(R.id.reminds, this.remindDotSelected);
				}
			}
			else
			{
				// 卸载圆圈
				remoteViews.setImageViewBitmap(R.id.selector, null);
				// 修改日期文字和农历的颜色为平时的颜色
				int textColor= this.normalTextColor;
				// Cells outside the month keep normalTextColor unless the day is both a workday
				// and today, which takes todayTextColor.
				if (item.workday)
				{
					if (item.today)
					{
						textColor= this.todayTextColor;
					}
				}
				remoteViews.setTextColor(R.id.day, textColor);
				remoteViews.setTextColor(R.id.lunar, textColor);

				if (remind==null)
				{

					// 隐藏小圆点
					remoteViews.setViewVisibility(R.id.reminds, View.INVISIBLE);
				}
				else
				{
					// 显示小圆点
					remoteViews.setViewVisibility(R.id.reminds, View.VISIBLE);
					// 设置小圆点的图片
					remoteViews.setImageViewBitmap(R.id.reminds, this.remindDot);
				}
			}
		}
		else
		{
			// 隐藏外框
			remoteViews.setViewVisibility(R.id.bg, View.INVISIBLE);

			// 设置填充数据
			Intent i= new Intent();
			i.putExtra("Year",0);
			i.putExtra("Month",0);
			i.putExtra("Day",0);
			remoteViews.setOnClickFillInIntent(R.id.container, i);
		}

		return remoteViews;
	}

	@Override
	public RemoteViews getLoadingView()
	{
		// While a cell loads, the host shows the large widget's loading layout.
		return new RemoteViews(this.service.getPackageName(), R.layout.view_large_appwidget_loading);
	}

	@Override
	public int getViewTypeCount()
	{
		// Every cell uses one layout, so a single view type is enough.
		return 1;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}
}

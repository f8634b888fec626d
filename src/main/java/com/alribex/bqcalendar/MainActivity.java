/*
 * Hosts the main calendar screen. onCreate builds the calendar fragment for the stored month
 * style, titles the action bar with today, starts SrlAppwidgetService and several CalendarHelper
 * refreshes, and registers for update and online config callbacks. The fragment reports date
 * changes back through onDateChanged, and the RootActivity hooks swap or refresh that fragment.
 * Update status and any stored feedback reply decide the three action bar items. onDataReceived
 * reloads only the data sets whose keys appear in the received JSON.
 */
package com.alribex.bqcalendar;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.alribex.bqcalendar.fragment.CalendarFragment;
import com.alribex.bqcalendar.fragment.CardCalendarFragment;
import com.alribex.bqcalendar.fragment.DateChangeListener;
import com.alribex.bqcalendar.fragment.FinalCardCalendarFragment;
import com.alribex.bqcalendar.fragment.FlowCalendarFragment;
import com.alribex.bqcalendar.util.ActionBarColorReceiver;
import com.alribex.bqcalendar.util.CalendarHelper;
import com.alribex.bqcalendar.util.CalendarUtil;
import com.alribex.bqcalendar.util.HolidayFirstStyleReceiver;
import com.alribex.bqcalendar.util.MonthItem;
import com.alribex.bqcalendar.util.SettingsPrefs;
import com.alribex.bquick.BqActionBarItem;
import com.alribex.bquick.util.DensityUtil;
import com.umeng.fb.c_2;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.onlineconfig.UmengOnlineConfigureListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends RootActivity implements UpdateListener, DateChangeListener, UmengOnlineConfigureListener {

	/**
	 * Preferences file named after this class's toString; onStart reads the stored FeedbackReply
	 * from it.
	 */
	SharedPreferences prefs;
	private CalendarFragment.Style currentStyle;
	CalendarFragment calendarFragment;
	String feedbackReply;
	boolean showingToday;
	boolean hasFeedbackReply;
	boolean actionBarLight;
	/**
	 * Page index passed to each new fragment as ShowPosition. It stays -1 until switchFragment
	 * finds a visible fragment's month, and keeps its last value after that.
	 */
	private int showPosition = -1;

	private View.OnClickListener searchClickListener = new MainPanelClickListener(this);
	private View.OnClickListener settingClickListener = new SettingClickListener(this);
	private View.OnClickListener messageClickListener = new FeedbackReplyClickListener(this);
	private View.OnClickListener remindClickListener = new AllRemindsClickListener(this);

	c_2 feedbackReplyListener = new MainFeedbackListener(this);

	@Override
	protected void onIndexSelected(int position) {
		super.onIndexSelected(position);
		// Forwards the selected index to the current fragment as its theme color. Nothing happens
		// before a fragment exists.
		if (calendarFragment != null) {
			calendarFragment.setThemeColor(position);
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SrlAppwidgetService.start(this);

		this.prefs = getSharedPreferences(getClass().toString(), Context.MODE_PRIVATE);

		CalendarFragment.Style style = SettingsPrefs.getCalendarMonthStyle();
		boolean isBindCardTheme = SettingsPrefs.isBindThemeColorToFindCard();
		// Only the final card style with theme binding turned on copies today's day color into the
		// theme color. This is done before the layout is set and before the fragment is built.
		if (style == CalendarFragment.Style.FINAL_CARD && isBindCardTheme) {
			Calendar today = Calendar.getInstance();
			int themeColor = SettingsPrefs.getDayColor(today.get(Calendar.YEAR), today.get(Calendar.MONTH));
			SettingsPrefs.setThemeColor(themeColor);
		}
		this.setContentView(R.layout.activity_main);

		// Zero elevation removes the action bar shadow on Lollipop and later.
		if (DensityUtil.isLollipopOrLater()) {
			actionBar.setElevation(0.0F);
		}

		// Clearing currentStyle defeats the early return in switchFragment. A fresh fragment is
		// therefore always created, and any fragments already held by the fragment manager are
		// removed.
		currentStyle = null;
		this.switchFragment(SettingsPrefs.getCalendarMonthStyle());
		this.updateTitleToday();

		actionBar.setOnBackClickListener(new MainClickListener(this));

		CalendarHelper.startAssetCopy();

		OnlineConfigAgent.getInstance().setOnlineConfigListener(this);

		CalendarHelper.updateHolidayData();
		CalendarHelper.fetchCardHeaderBackgrounds();
		CalendarHelper.updateMonthColors();

		CalendarHelper.updateSolarTermKnowledge();
		CalendarHelper.updateOtherKnowledge();

		AppUpdateManager manager = AppUpdateManager.getInstance();
		manager.addListener(this);
		// The activity is added to the listener list before checkUpdate runs; onDestroy removes it
		// again.
		manager.checkUpdate();

		refreshFinalCard();
	}

	@Override
	protected void onStart() {
		super.onStart();
		this.initDelayed();
		// An empty or missing FeedbackReply counts as no reply, which puts the search icon in the
		// third slot instead of the message icon.
		this.feedbackReply = prefs.getString("FeedbackReply", "");
		this.hasFeedbackReply = !TextUtils.isEmpty(feedbackReply);

		this.refreshFeedbackDelayed();
		this.updateActionBarState();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears CalendarUtil flags and leaves the update manager's listener list, so it no longer
		// holds this destroyed activity.
		CalendarUtil.clearAllFlags();
		AppUpdateManager.getInstance().removeListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 9001 only reloads the final card months; other results are ignored here.
		if (requestCode == 9001) {
			refreshFinalCard();
		}
	}

	@Override
	public void onDateChanged(int y, int m, boolean isToday) {
		this.showingToday = isToday;
		if (showingToday) {
			this.updateTitleToday();
		} else {
			// Away from today, the title becomes the go-to-today label with a leading tab. Today
			// shows the full date instead.
			actionBar.setTitle("\t" + getString(R.string.gotoday));
		}
	}

	@Override
	public void onStyleChanged(CalendarFragment.Style style) {
		// RootActivity's hook is empty. Here the new style replaces the fragment, unless it
		// matches the current style and fragments exist.
		super.onStyleChanged(style);
		this.switchFragment(style);
	}

	@Override
	public void onRefreshRequested() {
		super.onRefreshRequested();
		// resetMonths here and refreshCurrentMonth below are skipped when no fragment exists.
		if (calendarFragment != null) {
			calendarFragment.resetMonths();
		}
	}

	@Override
	public void onHolidayVisibilityChanged(boolean show) {
		super.onHolidayVisibilityChanged(show);
		if (this.calendarFragment != null) {
			this.calendarFragment.refreshCurrentMonth(show);
		}
	}

	private void initDelayed() {
		// Runs GoogleSyncStartRunnable 300 ms later on the activity's handler; the feedback
		// refresh follows at 600 ms.
		handler.postDelayed(new GoogleSyncStartRunnable(this), 300);
	}

	final void updateActionBarItems() {
		// Slot 0 is settings and slot 1 is the reminder list. Slot 2 is the message icon when a
		// feedback reply is stored, and search otherwise.
		BqActionBarItem[] actionItems = new BqActionBarItem[3];
		actionItems[0] =
				new BqActionBarItem(null, BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_setting),
						this.settingClickListener);
		actionItems[1] =
				new BqActionBarItem(null, BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_remind_list),
						this.remindClickListener);
		if (this.hasFeedbackReply) {
			actionItems[2] =
					new BqActionBarItem(null, BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_message_light),
							this.messageClickListener);
		} else {
			actionItems[2] =
					new BqActionBarItem(null, BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_search),
							this.searchClickListener);
		}

		actionBar.setActionItem(actionItems);

		// The settings item animates while actionBarLight is true, which updateActionBarState sets
		// for update statuses 2 and 4.
		if (this.actionBarLight) {
			actionItems[0].startAnimation();
		} else {
			actionItems[0].stopAnimation();
		}
	}


	/**
	 * Returns early only when the style is unchanged and fragments already exist. Otherwise every
	 * existing fragment goes through the transaction. The month of one that passes isVisible() is saved in
	 * showPosition, so the new style opens on the same month.
	 */
	private void switchFragment(CalendarFragment.Style style) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction;
		List<Fragment> fragments = fragmentManager.getFragments();
		if (currentStyle != null && currentStyle == style && fragments != null && fragments.size() > 0) {
			return;
		}

		currentStyle = style;
		transaction = fragmentManager.beginTransaction();
		if (fragments != null && fragments.size() > 0) {
			for (Fragment fragment : fragments) {
				// If several visible calendar fragments are in the list, the last one checked sets
				// showPosition.
				if (fragment.isVisible() && fragment instanceof CalendarFragment) {
					MonthItem monthItem = ((CalendarFragment) fragment).getCurrentMonthItem();
					if (monthItem != null) {
						showPosition = CalendarUtil.monthIndex(monthItem.getYear(), monthItem.getMonth());
					}
				}
				transaction.remove(fragment);
			}
		}
		Fragment fragment = null;
		try {
			// The style's fragment class needs an accessible no-argument constructor. Otherwise
			// the exception is printed, fragment stays null and calendarFragment is cleared below.
			fragment = (Fragment) currentStyle.getFragmentClass().newInstance();
			Bundle args = new Bundle();
			args.putInt("ShowPosition", showPosition);
			fragment.setArguments(args);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		if (fragment != null) {
			transaction.replace(R.id.container, fragment, currentStyle.getFlag());
			// commitAllowingStateLoss lets the swap go through even after the activity state has
			// been saved, where commit would throw.
			transaction.commitAllowingStateLoss();
			this.calendarFragment = (CalendarFragment) fragment;
			calendarFragment.setDateListener(this);

			// Flow and card styles keep the action bar outside the content; the final card and any
			// other style get the overlay.
			if (this.calendarFragment instanceof FlowCalendarFragment) {
				setActionBarOverlay(false);
			} else if (this.calendarFragment instanceof CardCalendarFragment) {
				setActionBarOverlay(false);
			} else if (this.calendarFragment instanceof FinalCardCalendarFragment) {
				setActionBarOverlay(true);
			} else {
				setActionBarOverlay(true);
			}
		} else {
			calendarFragment = null;
		}
	}

	final void resetToToday() {
		if (calendarFragment != null) {
			calendarFragment.selectToday();
		}
		this.updateTitleToday();
	}

	private void updateTitleToday() {
		Calendar today = Calendar.getInstance();
		// Builds the SimpleDateFormat pattern: a tab, the today label, the weekday name from
		// String.format, two tabs, then M and d each followed by its label. DAY_OF_WEEK runs from
		// 1 for Sunday, so Monday (2) asks getWeekName for index 1. For month 3, day 7, M and d
		// print 3 and 7 without padding.
		SimpleDateFormat formatter =
				new SimpleDateFormat(String.format("\t" + getString(R.string.today) + "%s\t\tM"
						+ getString(R.string.month_label) + "d" + getString(R.string.day_label),
                        CalendarHelper.getWeekName(today.get(Calendar.DAY_OF_WEEK) - 1)));
		actionBar.setTitle(formatter.format(today.getTime()));
	}

	private void refreshFeedbackDelayed() {
		handler.postDelayed(new FeedbackStartRunnable(this), 600);
	}

	@Override
	public void onUpdateChecking() {
		updateActionBarState();
	}

	@Override
	public void onUpdateResult() {
		updateActionBarState();
	}

	@Override
	public void onUpdateDownloading(File apkFile) {
		updateActionBarState();
	}

	@Override
	public void onUpdateDownloaded(File apkFile) {
		updateActionBarState();
	}

	private void updateActionBarState() {
		AppUpdateManager manager = AppUpdateManager.getInstance();
		// Statuses 2 and 4 light the settings item; 1, 3 and any other value turn it off. The
		// items are rebuilt on every call.
		switch (manager.getUpdateStatus()) {
			case 1:
				this.actionBarLight = false;
				break;
			case 2:
				this.actionBarLight = true;
				break;
			case 3:
				this.actionBarLight = false;
				break;
			case 4:
				this.actionBarLight = true;
				break;
			default:
				this.actionBarLight = false;
				break;
		}

		updateActionBarItems();
	}

	@Override
	public void onDataReceived(JSONObject data) {
		// A null payload is ignored. Each key present, whatever its value, triggers only its own
		// reload.
		if (data != null) {
			if (data.opt("holiday") != null) {
				CalendarHelper.updateHolidayData();
				HolidayFirstStyleReceiver.sendUpdateBroadcast();
			}

			if (data.opt("mchbg") != null) {
				CalendarHelper.fetchCardHeaderBackgrounds();
				refreshFinalCard();
			}

			if (data.opt("monthcolor") != null) {
				CalendarHelper.updateMonthColors();
				ActionBarColorReceiver.sendUpdateBroadcast();
			}

			// Any one of the six solarterm knowledge keys is enough to recycle the current
			// fragment's months.
			if (data.opt("solartermknowledge1") != null || data.opt("solartermknowledge2") != null
					|| data.opt("solartermknowledge3") != null || data.opt("solartermknowledge4") != null
					|| data.opt("solartermknowledge5") != null || data.opt("solartermknowledge6") != null) {
				CalendarHelper.updateSolarTermKnowledge();
				if (calendarFragment != null) {
					calendarFragment.recycleMonths();
				}
			}

			if (data.opt("otherknowledge") != null) {
				CalendarHelper.updateOtherKnowledge();
				if (calendarFragment != null) {
					calendarFragment.recycleMonths();
				}
			}
		}
	}

	private void refreshFinalCard() {
		// Only the final card fragment has refreshMonths; other styles skip this.
		if (this.calendarFragment != null && this.calendarFragment instanceof FinalCardCalendarFragment) {
			((FinalCardCalendarFragment) this.calendarFragment).refreshMonths();
		}
	}
}

/*
 * Builds a settings screen by adding option groups, one at a time, to a single vertical container.
 * Each add method runs a completion Runnable, so the next group is added only after the previous
 * one is placed or has finished its show animation. All taps go through one onClick dispatcher. It
 * writes the choice to SettingsPrefs or CalendarHelper, repaints the affected controls through the
 * refresh methods, and broadcasts the change. The update, sync and Bluetooth managers report back
 * through listener callbacks registered in onCreate and removed in onDestroy. Backup and restore
 * requests go as messages to a handler on its own background thread, which is stopped when the
 * activity is destroyed.
 */
package com.alribex.bqcalendar;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alribex.bqcalendar.fragment.CalendarFragment;
import com.alribex.bqcalendar.util.ActionBarColorReceiver;
import com.alribex.bqcalendar.util.CalendarHelper;
import com.alribex.bqcalendar.util.CalendarStyleReceiver;
import com.alribex.bqcalendar.util.HolidayFirstStyleReceiver;
import com.alribex.bqcalendar.util.MonthStyleReceiver;
import com.alribex.bqcalendar.util.SettingsPrefs;
import com.alribex.bqcalendar.view.ActionBarColorSelectItemView;
import com.alribex.bquick.BqActionBarItem;
import com.alribex.bquick.ColorPickerDialog;
import com.alribex.bquick.ColorSelectionCallback;
import com.alribex.bquick.util.DensityUtil;
import com.alribex.remind.UnbindGoogleDialog;
import com.alribex.remind.bluetooth.BluetoothListener;
import com.alribex.remind.bluetooth.BluetoothManager;
import com.alribex.remind.sync.SyncListener;
import com.alribex.remind.sync.SyncManager;

import java.io.File;

/**
 * The activity is its own click, long-click, update, sound, color, Bluetooth and sync listener, so
 * every callback lands in the methods below and shares the same fields and views.
 */
public class SettingActivity extends RootActivity implements View.OnClickListener ,UpdateListener,
OnSoundSelectedListener,ColorSelectionCallback,BluetoothListener,SyncListener, View.OnLongClickListener{

	LinearLayout bluetoothContainer;
	/**
	 * bluetoothSearchButton and bluetoothDeviceItem are null-checked before use in the Bluetooth
	 * branch of onClick, so that branch still runs when they were never assigned.
	 */
	Button bluetoothSearchButton;
	BqActionBarItem.ItemView bluetoothDeviceItem;
	/**
	 * postHideProgress only posts while this field is non-null.
	 */
	BqActionBarItem.ItemView actionBarItem;

    /**
     * Opens this screen for a given year and month under the "Year" and "Month" keys that onCreate
     * reads back. The pair later picks the day color when the theme is bound to the final-card
     * style.
     */
    public static void start(Context context, int year, int month){
        Intent intent = new Intent(context,SettingActivity.class);
        intent.putExtra("Year", year);
        intent.putExtra("Month", month);
        context.startActivity(intent);
    }

    /**
     * Both default to 0 when the screen is started without extras. They are read only as arguments
     * to SettingsPrefs.getDayColor.
     */
    private int year;
    private int month;
    private LayoutInflater inflater;
    private TextView versionText;
    private Button checkUpdateButton;
    private LinearLayout container;
    /**
     * Set only by a manual check from the version button. It lets onUpdateResult show the "already
     * newest" toast for that check and not for the automatic check started in onStart.
     */
    private boolean updateChecked = false;
    /**
     * Shown while a backup or restore request is queued. Each new request replaces the reference.
     */
    ProgressDialog progressDialog;
    /**
     * The current notification sound, handed to SoundPickerDialog. It stays null when no sound
     * name is stored and is replaced by onSoundSelected.
     */
    private SoundItem soundInfo;

    private ActionBarColorSelectItemView customColorItem;
    /**
     * Runs parallel to the colors array built in addThemeGroup. refreshThemeColors walks it
     * without a null check, so the theme group must be added before any theme refresh.
     */
    private ActionBarColorSelectItemView[] colorItemViews;
    /**
     * Spinning indicator shown beside the update button only when an update was pending as the
     * version group was built. The first tap on the button removes it from its parent.
     */
    private BqActionBarItem.ItemView versionCheckItem;
    private View.OnClickListener actionBarClickListener = new GuideOpenListener(this);
    /**
     * Bound to the looper of the HandlerThread started in onCreate, so the 101 and 102 requests
     * are processed off the main thread. onDestroy quits its looper.
     */
    private BackupHandler backupHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Registered before the layout is built so that sync results arriving while the screen is
		// open reach this activity. It is matched by unregisterListener in onDestroy.
		SyncManager.getInstance().registerListener(SyncManager.SyncProxyType.GoogleCalendar, this);
		inflater = LayoutInflater.from(this);
        setContentView(R.layout.activity_setting);
        actionBar.setBackButtonVisibility(true);
        // The help icon in the action bar uses actionBarClickListener, a GuideOpenListener created
        // with this activity.
        actionBar.setActionItem(new BqActionBarItem(null, BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_help), actionBarClickListener));

        // Each activity instance gets its own background thread. It must be started before
        // getLooper is read for BackupHandler, since the looper exists only once the thread runs.
        HandlerThread backupThread = new HandlerThread("BackupThread");
        backupThread.start();
        backupHandler = new BackupHandler(this, backupThread.getLooper());

        year = getIntent().getIntExtra("Year", 0);
        month = getIntent().getIntExtra("Month",0);
        container = (LinearLayout)findViewById(R.id.container);
        // The listener is added before the status is read, so later status changes arrive through
        // onUpdateChecking and the other update callbacks.
        AppUpdateManager manager = AppUpdateManager.getInstance();
        manager.addListener(this);

        // 2: update available, 4: update downloaded and ready to install
        int status = manager.getUpdateStatus();
        boolean updatePending =status == 2|| status == 4;
        // Picks the head of the group chain. For example, status 4 makes updatePending true, so
        // the version group is added first without animation and its done runnable then leads into
        // stepOne. Status 0 puts the month style group first, followed by stepOne. stepOne is
        // given the same flag.
        Runnable stepOne = new SettingStepOne(this, updatePending);
        if(updatePending){
            addVersionGroup(false, new SettingTaskRunnable(this, stepOne));
        } else {
            addMonthStyleGroup(false, stepOne);
        }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1091: backup file picked for restore
        if(requestCode == 1091 && data != null){
            Uri uri = data.getData();
            String filePath = null;
            // Turns the picked Uri into a filesystem path. A content Uri is queried for its DATA
            // column, and a file Uri gives its path directly. Any other scheme leaves filePath
            // null, so no restore starts.
            if ("content".equals(uri.getScheme())) {
                Cursor cursor = this.getContentResolver().query(uri, new String[]{MediaStore.Files.FileColumns.DATA}, null, null, null);
                // A provider that answers nothing, no row or no path column leaves filePath null.
                if (cursor != null) {
                    int column = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                    if (cursor.moveToFirst() && column >= 0) {
                        filePath = cursor.getString(column);
                    }
                    cursor.close();
                }
            } else if ("file".equals(uri.getScheme())) {
                filePath = uri.getPath();
            }

            // Only a non-empty path starts a restore. The progress dialog is shown before the
            // message is sent, and the path travels as the message object to the background
            // handler.
            if(!TextUtils.isEmpty(filePath)){
                progressDialog = ProgressDialog.show(this, "", getString(R.string.wait), true);
                // 102: restore request
                Message request = backupHandler.obtainMessage(102);
                request.obj = filePath;
                backupHandler.sendMessage(request);
            }
        }

	}

	/**
	 * Plays the group-show animation and runs done only in onAnimationEnd, which serialises the
	 * chain: the next group is not added until this one has finished. The view stays INVISIBLE
	 * during the animation and becomes VISIBLE at its end. With a null view nothing starts and
	 * done never runs, so the chain stops there.
	 */
	private void animateGroupIn(View view, Runnable done){
		if (view != null) {
			// Drops any animation already on the view before the new one is attached.
			view.clearAnimation();

			view.setVisibility(View.INVISIBLE);

			Animation anim = AnimationUtils.loadAnimation(this,
					R.anim.anim_setting_group_show);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.VISIBLE);
					if (done != null) {
						done.run();
					}
				}
			});
			view.startAnimation(anim);
		}
	}

	/**
	 * No LayoutParams are set here, so the LinearLayout container supplies its defaults. This
	 * group therefore gets no top margin, unlike the 16dp given to groups added after it.
	 */
	void addMonthStyleGroup(boolean animate, Runnable done){
		View monthStyleGroup = LayoutInflater.from(this).inflate(R.layout.view_setting_group_month_style, null);
		container.addView(monthStyleGroup);

		// refreshMonthStyles finds its checkboxes through findViewById, so it must run after the
		// group is attached to the container.
		refreshMonthStyles();

		findViewById(R.id.month_style_flow_switch).setOnClickListener(this);
		findViewById(R.id.month_style_card_switch).setOnClickListener(this);
		findViewById(R.id.month_style_final_card_switch).setOnClickListener(this);

        // Without animation, done runs synchronously, so a chain of non-animated adds runs nested
        // inside this call.
        if(animate){
            animateGroupIn(monthStyleGroup, done);
        } else {
            monthStyleGroup.setVisibility(View.VISIBLE);
            if(done != null){
                done.run();
            }
        }
	}

    /**
     * Adds the show-style and week-start group with a 16dp top margin. Its refresh calls need this
     * group's views, so they run only after addView.
     */
    void addShowStyleGroup(boolean animate, Runnable done){
        View showStyleGroup = LayoutInflater.from(this).inflate(R.layout.view_setting_group_show_style, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = DensityUtil.dpToPx(this, 16);
        showStyleGroup.setLayoutParams(params);
        container.addView(showStyleGroup);

        // Both refresh methods paint the selected entry in the current theme color, so these
        // controls match the swatches chosen elsewhere.
        refreshStyleSwitches();
        refreshHolidayFirst();

        findViewById(R.id.week_style_sunday_switch).setOnClickListener(this);
        findViewById(R.id.week_style_monday_switch).setOnClickListener(this);

        findViewById(R.id.style_button1).setOnClickListener(this);
        findViewById(R.id.style_button2).setOnClickListener(this);
        findViewById(R.id.style_button3).setOnClickListener(this);

        findViewById(R.id.holiday_first_action).setOnClickListener(this);
        findViewById(R.id.holiday_first_switch).setOnClickListener(this);

        if(animate){
            animateGroupIn(showStyleGroup, done);
        } else {
            showStyleGroup.setVisibility(View.VISIBLE);
            if(done != null){
                done.run();
            }
        }
    }

    /**
     * Adds the theme color group, assigns a color to every swatch and registers the swatches with
     * onClick.
     */
    void addThemeGroup(boolean animate, Runnable done){
        View themeGroup = LayoutInflater.from(this).inflate(R.layout.view_setting_group_show_theme, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = DensityUtil.dpToPx(this, 16);
        themeGroup.setLayoutParams(params);
        container.addView(themeGroup);

        findViewById(R.id.custom_color).setOnClickListener(this);
        findViewById(R.id.bind_theme_color_action).setOnClickListener(this);
        findViewById(R.id.bind_theme_color_switch).setOnClickListener(this);

        // customColorItem is both the ninth entry of colorItemViews and the swatch that
        // onColorSelected recolors.
        customColorItem = (ActionBarColorSelectItemView) findViewById(R.id.color_item_custom);
        customColorItem.setColor(SettingsPrefs.getCustomColor());

        // Eight fixed ARGB colors plus the stored custom color. Position i pairs with
        // colorItemViews[i], so the first color goes to color_item_5 and the fifth to
        // color_item_1. Both arrays need nine entries in matching order, because the loop indexes
        // colors by the views' length.
        int[] colors = new int[]{
                0xFFF17D18,
                0xFFDF5948,
                0xFFB17EC3,
                0xFFF4A3A3,
                0xFF547BCA,
                0xFF1BA9BA,
                0xFF00C9B8,
                0xFF33B679,
                SettingsPrefs.getCustomColor()
        };

        colorItemViews = new ActionBarColorSelectItemView[]{
                (ActionBarColorSelectItemView) findViewById(R.id.color_item_5),
                (ActionBarColorSelectItemView) findViewById(R.id.color_item_6),
                (ActionBarColorSelectItemView) findViewById(R.id.color_item_7),
                (ActionBarColorSelectItemView) findViewById(R.id.color_item_8),
                (ActionBarColorSelectItemView) findViewById(R.id.color_item_1),
                (ActionBarColorSelectItemView) findViewById(R.id.color_item_2),
                (ActionBarColorSelectItemView) findViewById(R.id.color_item_3),
                (ActionBarColorSelectItemView) findViewById(R.id.color_item_4),
                customColorItem
        };

        for(int i = 0; i < colorItemViews.length; i++){
            int color = colors[i];
            colorItemViews[i].setColor(color);
            colorItemViews[i].setOnClickListener(this);
        }

        // Marks the swatch matching the stored theme color and shows or hides the bind rows for
        // the current month style.
        refreshThemeColors();

        if(animate){
            animateGroupIn(themeGroup, done);
        } else {
            themeGroup.setVisibility(View.VISIBLE);
            if(done != null){
                done.run();
            }
        }
    }

    /**
     * Adds the notification sound group and labels its button from the stored sound.
     */
    void addSoundGroup(boolean animate, Runnable done){
        View soundGroup = LayoutInflater.from(this).inflate(R.layout.view_setting_group_sound, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = DensityUtil.dpToPx(this, 16);
        soundGroup.setLayoutParams(params);
        container.addView(soundGroup);

        findViewById(R.id.action_sound).setOnClickListener(this);
        Button buttonSound = (Button) findViewById(R.id.action_sound);
        // soundInfo is built only when a saved name exists, marked selected and carrying the
        // stored URL. Otherwise it keeps its previous value, null on a fresh activity, and the
        // button shows the default label.
        String soundName = CalendarHelper.getNotificationSoundName();
        if (!TextUtils.isEmpty(soundName)) {
            buttonSound.setText(soundName);
            soundInfo = new SoundItem();
            soundInfo.title = soundName;
            soundInfo.path = CalendarHelper.getNotificationSoundUrl();
            soundInfo.selected = true;
        } else {
            buttonSound.setText(R.string.setting_sound_button_normal);
        }

        if(animate){
            animateGroupIn(soundGroup, done);
        } else {
            soundGroup.setVisibility(View.VISIBLE);
            if(done != null){
                done.run();
            }
        }
    }

    void addFeedbackGroup(boolean animate, Runnable done){
        View feedbackGroup = LayoutInflater.from(this).inflate(R.layout.view_setting_group_feedback, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = DensityUtil.dpToPx(this, 16);
        feedbackGroup.setLayoutParams(params);
        container.addView(feedbackGroup);

        findViewById(R.id.action_feedback).setOnClickListener(this);
        findViewById(R.id.action_share).setOnClickListener(this);

        if(animate){
            animateGroupIn(feedbackGroup, done);
        } else {
            feedbackGroup.setVisibility(View.VISIBLE);
            if(done != null){
                done.run();
            }
        }
    }

    /**
     * Adds the version group with the update button and version text, plus a spinner when an
     * update is pending.
     */
    void addVersionGroup(boolean animate, Runnable done){
        View versionGroup = LayoutInflater.from(this).inflate(R.layout.view_setting_group_version, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = DensityUtil.dpToPx(this, 16);
        versionGroup.setLayoutParams(params);
        container.addView(versionGroup);

        checkUpdateButton = (Button) findViewById(R.id.action_check_update);
        checkUpdateButton.setOnClickListener(this);
        versionText = (TextView) findViewById(R.id.setting_version);

        AppUpdateManager manager = AppUpdateManager.getInstance();
        int status = manager.getUpdateStatus();
        boolean updatePending = status == 2|| status == 4;

        // With an update pending, a spinning action item is inserted as the first child of
        // version_check_root, and the button gets 48dp of left padding to leave room for it. The
        // item's own first child is removed before it is added.
        if (updatePending) {
            BqActionBarItem actionBarItem = new BqActionBarItem(null, BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_setting_light), null);
            int size = DensityUtil.dpToPx(this, 48);
            findViewById(R.id.action_check_update).setPadding(size, 0, 0, 0);
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(size,size);
            versionCheckItem = new BqActionBarItem.ItemView(this, actionBarItem);
            versionCheckItem.setLayoutParams(param);
            versionCheckItem.removeViewAt(0);
            RelativeLayout root = (RelativeLayout) findViewById(R.id.version_check_root);
            root.addView(versionCheckItem, 0);
            versionCheckItem.startSpin();

            // The params object already set above is changed and set again. It swaps the top
            // margin for a 16dp bottom margin, because in this case the version group is the first
            // one in the container.
            params.topMargin = 0;
            params.bottomMargin = DensityUtil.dpToPx(this, 16);
            versionGroup.setLayoutParams(params);
        }

        // checkUpdateButton and versionText are assigned just above, so from here on the null
        // checks in refreshVersionText pass.
        refreshVersionText();

        if(animate){
            animateGroupIn(versionGroup, done);
        } else {
            versionGroup.setVisibility(View.VISIBLE);
            if(done != null){
                done.run();
            }
        }
    }

    /**
     * Adds no view and ignores animate; it only forwards the chain to done, so a step can be
     * skipped without breaking the chain.
     */
    void addEmptyGroup(boolean animate, Runnable done){
        if(done != null){
            done.run();
        }
    }

    /**
     * Adds the backup and restore group; both buttons are handled in onClick.
     */
    void addBackupGroup(boolean animate, Runnable done){
        View backupGroup = LayoutInflater.from(this).inflate(R.layout.view_setting_group_backup, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = DensityUtil.dpToPx(this, 16);
        backupGroup.setLayoutParams(params);
        container.addView(backupGroup);

        findViewById(R.id.action_backup).setOnClickListener(this);
        findViewById(R.id.action_restore).setOnClickListener(this);

        // The Bluetooth share row in this group is hidden. While it stays hidden, it cannot
        // trigger the action_bluetooth_share branch of onClick.
        findViewById(R.id.bluetooth_share).setVisibility(View.GONE);

        if(animate){
            animateGroupIn(backupGroup, done);
        } else {
            backupGroup.setVisibility(View.VISIBLE);
            if(done != null){
                done.run();
            }
        }
    }

    /**
     * Wires both click and long-click on the sync button: a click binds or syncs, and a long-click
     * offers unbinding. The label shows the bound account name, or the generic sync text when the
     * name is null or empty.
     */
    void setupSyncButton(){
		Button syncButton = (Button) findViewById(R.id.action_sync);
		syncButton.setOnClickListener(this);

        syncButton.setLongClickable(true);
        syncButton.setOnLongClickListener(this);

		String account;
		account = SyncManager.getInstance().getAccountName(SyncManager.SyncProxyType.GoogleCalendar);
		if (TextUtils.isEmpty(account)) {
			syncButton.setText(R.string.setting_sync_google_text);
		} else {
			syncButton.setText(account);
		}
	}

    /**
     * Runs an update check every time the screen becomes visible. updateChecked is not set here,
     * so the result arrives through onUpdateResult without the toast.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AppUpdateManager.getInstance().checkUpdate();
    }

    /**
     * Quitting the looper ends the backup thread started in onCreate. Both manager listeners are
     * removed so the singletons stop calling back into this finished activity.
     */
    @Override
	protected void onDestroy() {
		super.onDestroy();
        if(backupHandler != null){
            backupHandler.quitLooper();
        }

        AppUpdateManager.getInstance().removeListener(this);
		SyncManager.getInstance().unregisterListener(SyncManager.SyncProxyType.GoogleCalendar, this);
	}

    /**
     * Single dispatcher for every tap. Color swatches are matched by type first, because they
     * share this listener with the id-based buttons; every other branch compares v.getId().
     * Branches that change the theme color repaint every group, since each refresh method paints
     * its selected state in the theme color.
     */
    @Override
	public void onClick(View v) {
        if((v instanceof ActionBarColorSelectItemView)){
            // The tapped swatch's color becomes the theme color and is then saved. This is the
            // same save step that runs before the day-color override in the final-card branches.
            SettingsPrefs.setThemeColor(((ActionBarColorSelectItemView) v).getColor());
            SettingsPrefs.saveCurrentThemeColor();

            refreshThemeColors();
            refreshStyleSwitches();
            refreshMonthStyles();
            refreshVersionText();
            refreshHolidayFirst();

            ActionBarColorReceiver.sendUpdateBroadcast();
            SrlApplication.broadcastUpdate(true);
        } else if(v.getId() == R.id.style_button1){
            SettingsPrefs.setCalendarShowStyle(-1);
            refreshStyleSwitches();
            CalendarStyleReceiver.sendUpdateBroadcast();
            SrlApplication.broadcastUpdate(true);
        } else if(v.getId() == R.id.style_button2) {
            SettingsPrefs.setCalendarShowStyle(0);
            refreshStyleSwitches();
            CalendarStyleReceiver.sendUpdateBroadcast();
            SrlApplication.broadcastUpdate(true);
        } else if(v.getId() == R.id.style_button3) {
            SettingsPrefs.setCalendarShowStyle(1);
            refreshStyleSwitches();
            CalendarStyleReceiver.sendUpdateBroadcast();
            SrlApplication.broadcastUpdate(true);
        } else if(v.getId() == R.id.week_style_sunday_switch){
            // 257: week begins on Sunday
            SettingsPrefs.setWeekShowStyle(257);
            refreshStyleSwitches();
            CalendarStyleReceiver.sendUpdateBroadcast();
            SrlApplication.broadcastUpdate(true);
        } else if(v.getId() == R.id.week_style_monday_switch){
            // 258: week begins on Monday
            SettingsPrefs.setWeekShowStyle(258);
            refreshStyleSwitches();
            CalendarStyleReceiver.sendUpdateBroadcast();
            SrlApplication.broadcastUpdate(true);
        } else if(v.getId() == R.id.month_style_flow_switch){
            // The flow and card styles both call restoreCurrentThemeColor, so a day color applied
            // by the bound final-card mode is replaced when switching away. All groups are
            // repainted afterwards because the theme color may have changed.
            SettingsPrefs.setCalendarMonthStyle(CalendarFragment.Style.FLOW);
            SettingsPrefs.restoreCurrentThemeColor();
            refreshMonthStyles();
            refreshThemeColors();
            refreshStyleSwitches();
            refreshVersionText();
            refreshHolidayFirst();

            MonthStyleReceiver.sendUpdateBroadcast();
            ActionBarColorReceiver.sendUpdateBroadcast();
            SrlApplication.broadcastUpdate(true);
        } else if(v.getId() == R.id.month_style_card_switch){
            SettingsPrefs.setCalendarMonthStyle(CalendarFragment.Style.CARD);
            SettingsPrefs.restoreCurrentThemeColor();
            refreshMonthStyles();
            refreshThemeColors();
            refreshStyleSwitches();
            refreshVersionText();
            refreshHolidayFirst();

            MonthStyleReceiver.sendUpdateBroadcast();
            ActionBarColorReceiver.sendUpdateBroadcast();
            SrlApplication.broadcastUpdate(true);
        } else if(v.getId() == R.id.month_style_final_card_switch) {
            SettingsPrefs.setCalendarMonthStyle(CalendarFragment.Style.FINAL_CARD);

            // With binding on, the current theme color is saved and the theme switches to the day
            // color of the year and month this screen was opened with. With binding off, the saved
            // color is restored. Only the bound path repaints the style, version and holiday
            // views; month styles and swatches are repainted on both paths.
            if(SettingsPrefs.isBindThemeColorToFindCard()){
                SettingsPrefs.saveCurrentThemeColor();
                SettingsPrefs.setThemeColor(SettingsPrefs.getDayColor(year, month));
                refreshStyleSwitches();
                refreshVersionText();
                refreshHolidayFirst();
            }else {
                SettingsPrefs.restoreCurrentThemeColor();
            }

            refreshMonthStyles();
            refreshThemeColors();

            MonthStyleReceiver.sendUpdateBroadcast();
            ActionBarColorReceiver.sendUpdateBroadcast();
            SrlApplication.broadcastUpdate(true);
        } else if(v.getId() == R.id.custom_color){
            // The picker opens on the custom swatch's current color, and the result arrives in
            // onColorSelected.
            ColorPickerDialog dialog = new ColorPickerDialog(this, customColorItem.getColor());
            dialog.setCallback(this);
            dialog.show();
        } else if(v.getId() == R.id.action_sound){
            SoundPickerDialog dialog = new SoundPickerDialog(this,soundInfo, this);
            dialog.show();
		} else if(v.getId() == R.id.action_backup){
            // The external storage root path is sent as message 101 to the background handler. The
            // progress dialog is shown first so that it covers the whole backup.
            progressDialog = ProgressDialog.show(this, "", getString(R.string.wait), true);
            // 101: backup request
            Message request = backupHandler.obtainMessage(101);
            request.obj = Environment.getExternalStorageDirectory().getAbsolutePath();
            backupHandler.sendMessage(request);
        } else if(v.getId() == R.id.action_restore){
            // Any openable file type is offered through a chooser, and the pick returns to
            // onActivityResult under request code 1091. When no app can handle the pick, a toast
            // is shown instead.
            Intent pickFile = new Intent(Intent.ACTION_GET_CONTENT);
            pickFile.setType("*/*");
            pickFile.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                startActivityForResult(Intent.createChooser(pickFile, getString(R.string.setting_backup_select_file)), 1091);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, getString(R.string.setting_backup_select_tip), Toast.LENGTH_SHORT).show();
            }
        } else if(v.getId() == R.id.action_feedback){
            startActivity(new Intent(this, FeedbackActivity.class));
        } else if(v.getId() == R.id.action_share){
            String shareString = getString(R.string.guide_share_button);
            Intent intent = new Intent(Intent.ACTION_SEND);
            // FLAG_ACTIVITY_NEW_TASK is set on the plain-text send intent, which is wrapped in a
            // chooser titled with the share button string.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.share_text));
            startActivity(Intent.createChooser(intent, shareString));
        } else if(v.getId() == R.id.action_check_update){
            AppUpdateManager manager = AppUpdateManager.getInstance();
            // Any tap removes the spinner added by addVersionGroup and puts the button padding
            // back from 48dp to 24dp. versionCheckItem itself is not cleared, so later taps repeat
            // the removal.
            if(versionCheckItem != null){
                findViewById(R.id.action_check_update).setPadding(DensityUtil.dpToPx(this, 24), 0, 0, 0);

                RelativeLayout root = (RelativeLayout)findViewById(R.id.version_check_root);
                root.removeView(versionCheckItem);
            }
            // 1: checking, 2: updatable, 3: downloading, 4: installable
            switch (manager.getUpdateStatus()){
                case 1:
                case 3:
                    break;
                case 2:
                    manager.startDownload();
                    break;
                case 4:
                    manager.installUpdate();
                    break;
                default:
                    updateChecked = true;
                    manager.checkUpdate();
                    break;
            }
        } else if(v.getId() == R.id.holiday_first_action || v.getId() == R.id.holiday_first_switch){
            // Both the label row and the checkbox invert the stored holiday-first flag and repaint
            // only that checkbox.
            SettingsPrefs.setHolidayFirstStyle(!SettingsPrefs.getHolidayFirstStyle());
            refreshHolidayFirst();

            HolidayFirstStyleReceiver.sendUpdateBroadcast();
            SrlApplication.broadcastUpdate(true);
        } else if(v.getId() == R.id.bind_theme_color_action || v.getId() == R.id.bind_theme_color_switch){
            // Inverts the bind flag. Turning it on saves the current theme color and replaces it
            // with the day color for year and month; turning it off restores the saved one. Every
            // group is repainted because the theme color can change either way.
            boolean bindEnable = !SettingsPrefs.isBindThemeColorToFindCard();
            SettingsPrefs.setBindThemeColorToFindCard(bindEnable);

            if(bindEnable){
                SettingsPrefs.saveCurrentThemeColor();
                SettingsPrefs.setThemeColor(SettingsPrefs.getDayColor(year,month));
            } else {
                SettingsPrefs.restoreCurrentThemeColor();
            }
            refreshThemeColors();
            refreshStyleSwitches();
            refreshMonthStyles();
            refreshVersionText();
            refreshHolidayFirst();

            ActionBarColorReceiver.sendUpdateBroadcast();
            SrlApplication.broadcastUpdate(true);
		} else if (v.getId() == R.id.action_sync) {
			String account;
			account = SyncManager.getInstance().getAccountName(SyncManager.SyncProxyType.GoogleCalendar);
			// With no bound account, the listener is registered again, as in onCreate, and account
			// binding starts with this activity. With an account, a running sync only shows a
			// toast; otherwise a new sync starts and a start toast appears.
			if (TextUtils.isEmpty(account)) {
				SyncManager.getInstance().registerListener(SyncManager.SyncProxyType.GoogleCalendar,
						this);
				SyncManager.getInstance().bindAccount(
						SyncManager.SyncProxyType.GoogleCalendar, this);
			} else {

				boolean running = SyncManager.getInstance().isSyncing(
						SyncManager.SyncProxyType.GoogleCalendar);

				if (running) {
					Toast.makeText(this,
							getString(R.string.setting_sync_running),
							Toast.LENGTH_SHORT).show();
				} else {
					SyncManager.getInstance().startSync(
							SyncManager.SyncProxyType.GoogleCalendar);

					Toast.makeText(this,
							getString(R.string.setting_sync_start),
							Toast.LENGTH_SHORT).show();
				}
			}
		} else if(v.getId() == R.id.action_bluetooth_share){
            BluetoothManager bluetoothManager = BluetoothManager.getInstance();
            // The search label and device spinner change only when startListening reports success,
            // and both views are null-checked first.
            if(bluetoothManager.startListening(this)){
                if(bluetoothSearchButton != null){
                    bluetoothSearchButton.setText(R.string.setting_backup_fine_devices);
                }
                if(bluetoothDeviceItem != null){
                    bluetoothDeviceItem.setVisibility(View.VISIBLE);
                    bluetoothDeviceItem.startSpin();
                }
            }

        } else if(v.getId() == R.id.action_device_name){
            BluetoothManager bluetoothManager = BluetoothManager.getInstance();
            // The device name is read from the tapped view's tag. An unknown name yields no
            // device, and nothing connects.
            BluetoothDevice device = bluetoothManager.findDeviceByName((String) v.getTag());
            if(device != null){
                bluetoothManager.connect(device);
            }
        }
	}

    /**
     * Returns true only when the sync button has a bound account and the unbind dialog was shown.
     * Returning false otherwise lets the platform treat the press as a normal click on release.
     */
    @Override
    public boolean onLongClick(View v) {
        boolean handled = false;
        if (v.getId() == R.id.action_sync) {
            String account = SyncManager.getInstance().getAccountName(SyncManager.SyncProxyType.GoogleCalendar);
            if (!TextUtils.isEmpty(account)) {
                UnbindGoogleDialog dialog = new UnbindGoogleDialog(this);
                dialog.setUnbindCallback(new GoogleUnbindRunnable(this));
                dialog.show();
                handled = true;
            }
        }
        return handled;
    }

    /**
     * The picked color is stored both as the custom color and as the theme color, then saved. Only
     * customColorItem is recolored, since the other swatches keep the colors given at creation;
     * refreshThemeColors then selects it by matching colors.
     */
    @Override
    public void onColorSelected(int color) {
        SettingsPrefs.setCustomColor(color);
        SettingsPrefs.setThemeColor(color);
        SettingsPrefs.saveCurrentThemeColor();
        customColorItem.setColor(color);

        refreshThemeColors();
        refreshStyleSwitches();
        refreshMonthStyles();
        refreshVersionText();
        refreshHolidayFirst();

        ActionBarColorReceiver.sendUpdateBroadcast();
        SrlApplication.broadcastUpdate(true);
    }

    /**
     * Like the download callbacks below, this only repaints the version row from the current
     * status; the file arguments are not used.
     */
    @Override
    public void onUpdateChecking() {
        refreshVersionText();
    }

    /**
     * The "newest" toast appears only for a manual check that ends with status 0. updateChecked is
     * cleared on every result, so a later automatic check stays silent.
     */
    @Override
    public void onUpdateResult() {
        refreshVersionText();

        AppUpdateManager manager = AppUpdateManager.getInstance();
        if(updateChecked && manager.getUpdateStatus() == 0){
            Toast.makeText(this, R.string.setting_version_tip_newed, Toast.LENGTH_SHORT).show();
        }
        updateChecked = false;
    }

    @Override
    public void onUpdateDownloading(File file) {
        refreshVersionText();
    }

    @Override
    public void onUpdateDownloaded(File file) {
        refreshVersionText();
    }

    /**
     * Selection is by color equality, so when the custom color equals a preset, both swatches
     * appear selected. For example, with theme 0xFF547BCA the fifth entry, color_item_1, is
     * selected. The bind row shows only in final-card mode, where binding on hides the swatch row
     * and its divider.
     */
    private void refreshThemeColors(){
        int color = SettingsPrefs.getThemeColor();
        for(ActionBarColorSelectItemView itemView : colorItemViews){
            itemView.setSelected(itemView.getColor() == color);
        }

        CalendarFragment.Style style = SettingsPrefs.getCalendarMonthStyle();
        boolean bindColor = SettingsPrefs.isBindThemeColorToFindCard();
        if(style == CalendarFragment.Style.FINAL_CARD) {
            if(bindColor) {
                findViewById(R.id.bind_theme_color_root).setVisibility(View.VISIBLE);
                findViewById(R.id.theme_color_root).setVisibility(View.GONE);
                findViewById(R.id.bind_theme_color_bottom_line).setVisibility(View.GONE);
            } else {
                findViewById(R.id.bind_theme_color_root).setVisibility(View.VISIBLE);
                findViewById(R.id.theme_color_root).setVisibility(View.VISIBLE);
                findViewById(R.id.bind_theme_color_bottom_line).setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.bind_theme_color_root).setVisibility(View.GONE);
            findViewById(R.id.theme_color_root).setVisibility(View.VISIBLE);
        }

        // The checked state uses the default check drawable and theme-colored text. The unchecked
        // state uses a 0xFF999999 drawable and 0xFF999999 text.
        CheckBox bindSwitch = (CheckBox) findViewById(R.id.bind_theme_color_switch);
        if(bindColor){
            Drawable boxDrawable = CalendarHelper.createDefaultCheckDrawable(this);
            bindSwitch.setButtonDrawable(boxDrawable);
            bindSwitch.setTextColor(color);
            bindSwitch.setChecked(true);
        } else {
            Drawable boxDrawable = CalendarHelper.createCheckDrawable(this, 0xFF999999);
            bindSwitch.setButtonDrawable(boxDrawable);
            bindSwitch.setTextColor(0xFF999999);
            bindSwitch.setChecked(false);
        }
    }

    /**
     * Every control is first reset to the unselected look, then only the one matching the stored
     * value is highlighted. An unexpected show style, or a week style other than 257 or 258,
     * leaves all of them unselected. Each highlight draws a new 300x300 bitmap from
     * createColorIcon.
     */
    private void refreshStyleSwitches(){
        int color = SettingsPrefs.getThemeColor();
        int style = SettingsPrefs.getCalendarShowStyle();

        TextView textView1 = (TextView) findViewById(R.id.style1);
        TextView textView2 = (TextView) findViewById(R.id.style2);
        TextView textView3 = (TextView) findViewById(R.id.style3);

        textView1.setTextColor(0xFF999999);
        textView2.setTextColor(0xFF999999);
        textView3.setTextColor(0xFF999999);

        ImageView iconView1 = (ImageView)findViewById(R.id.style_icon1);
        ImageView iconView2 = (ImageView)findViewById(R.id.style_icon2);
        ImageView iconView3 = (ImageView)findViewById(R.id.style_icon3);

        iconView1.setImageBitmap(null);
        iconView2.setImageBitmap(null);
        iconView3.setImageBitmap(null);

        if(style == -1){
            textView1.setTextColor(color);
            iconView1.setImageBitmap(createColorIcon(300, 300));
        }  else if(style == 0){
            textView2.setTextColor(color);
            iconView2.setImageBitmap(createColorIcon(300, 300));
        }  else if(style == 1){
            textView3.setTextColor(color);
            iconView3.setImageBitmap(createColorIcon(300, 300));
        }

        CheckBox sundaySwitch = (CheckBox) findViewById(R.id.week_style_sunday_switch);
        CheckBox mondaySwitch = (CheckBox) findViewById(R.id.week_style_monday_switch);

        sundaySwitch.setButtonDrawable(CalendarHelper.createCheckDrawable(this, 0xFF999999));
        mondaySwitch.setButtonDrawable(CalendarHelper.createCheckDrawable(this, 0xFF999999));
        sundaySwitch.setTextColor(0xFF999999);
        mondaySwitch.setTextColor(0xFF999999);

        sundaySwitch.setChecked(false);
        mondaySwitch.setChecked(false);

        int weekStyle = SettingsPrefs.getWeekShowStyle();
        if(weekStyle == 257){
            sundaySwitch.setChecked(true);
            sundaySwitch.setTextColor(color);
            Drawable boxDrawable = CalendarHelper.createDefaultCheckDrawable(this);
            sundaySwitch.setButtonDrawable(boxDrawable);
        } else if(weekStyle == 258){
            mondaySwitch.setChecked(true);
            mondaySwitch.setTextColor(color);

            Drawable boxDrawable = CalendarHelper.createDefaultCheckDrawable(this);
            mondaySwitch.setButtonDrawable(boxDrawable);
        }
    }

    /**
     * Uses the same reset-then-highlight pattern for the three month-style checkboxes and also
     * sets the tip text. FINAL_CARD reuses the card tip string. If the style matches none of the
     * three, the tip keeps its previous text.
     */
    private void refreshMonthStyles(){
        int color = SettingsPrefs.getThemeColor();

        CalendarFragment.Style style = SettingsPrefs.getCalendarMonthStyle();

        CheckBox flow = (CheckBox) findViewById(R.id.month_style_flow_switch);
        CheckBox card = (CheckBox) findViewById(R.id.month_style_card_switch);
        CheckBox finalCard = (CheckBox) findViewById(R.id.month_style_final_card_switch);

        flow.setButtonDrawable(CalendarHelper.createCheckDrawable(this, 0xFF999999));
        card.setButtonDrawable(CalendarHelper.createCheckDrawable(this, 0xFF999999));
        finalCard.setButtonDrawable(CalendarHelper.createCheckDrawable(this, 0xFF999999));

        flow.setTextColor(0xFF999999);
        card.setTextColor(0xFF999999);
        finalCard.setTextColor(0xFF999999);

        flow.setChecked(false);
        card.setChecked(false);
        finalCard.setChecked(false);

        TextView tip = (TextView)findViewById(R.id.month_style_tip);
        if(style == CalendarFragment.Style.FLOW){
            flow.setChecked(true);
            flow.setTextColor(color);

            Drawable boxDrawable = CalendarHelper.createDefaultCheckDrawable(this);
            flow.setButtonDrawable(boxDrawable);
            tip.setText(R.string.flow_month_touch_tip);
        } else if(style == CalendarFragment.Style.CARD){
            card.setChecked(true);
            card.setTextColor(color);

            Drawable boxDrawable = CalendarHelper.createDefaultCheckDrawable(this);
            card.setButtonDrawable(boxDrawable);
            tip.setText(R.string.card_month_touch_tip);
        } else if(style == CalendarFragment.Style.FINAL_CARD){
            finalCard.setChecked(true);
            finalCard.setTextColor(color);

            Drawable boxDrawable = CalendarHelper.createDefaultCheckDrawable(this);
            finalCard.setButtonDrawable(boxDrawable);
            tip.setText(R.string.card_month_touch_tip);
        }
    }

    /**
     * Reads the stored flag and paints the checkbox either in the theme color with the default
     * drawable, or in 0xFF999999. Both branches set checked state, text color and drawable.
     */
    private void refreshHolidayFirst(){
        int color = SettingsPrefs.getThemeColor();

        CheckBox holidayCheckBox = (CheckBox)findViewById(R.id.holiday_first_switch);

        holidayCheckBox.setChecked(false);
        if(SettingsPrefs.getHolidayFirstStyle()){
            holidayCheckBox.setChecked(true);
            holidayCheckBox.setTextColor(color);
            Drawable boxDrawable = CalendarHelper.createDefaultCheckDrawable(this);
            holidayCheckBox.setButtonDrawable(boxDrawable);
        } else {
            holidayCheckBox.setChecked(false);
            holidayCheckBox.setTextColor(0xFF999999);
            Drawable boxDrawable = CalendarHelper.createCheckDrawable(this, 0xFF999999);
            holidayCheckBox.setButtonDrawable(boxDrawable);
        }
    }

    /**
     * Returns null for non-positive sizes. Otherwise it strokes a 2dp border around the whole
     * bitmap in the theme color and fills a corner triangle. For 300x300 the triangle's points are
     * (300,180), (180,300) and (300,300), covering the last 40% of the bottom and right edges. The
     * border stroke is centred on the bitmap edge, so only its inner half is drawn.
     */
    private Bitmap createColorIcon(int width, int height){
        Bitmap bitmap = null;
        if(width > 0 && height > 0){
            int color = SettingsPrefs.getThemeColor();

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStrokeWidth(DensityUtil.dpToPx(this, 2));
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            canvas.drawRect(0, 0, width, height, paint);
            paint.setStrokeWidth(DensityUtil.dpToPx(this, 1));
            paint.setStyle(Paint.Style.FILL);

            Path path = new Path();
            path.moveTo(width, height * 0.6F);
            path.lineTo(width * 0.6F, height);
            path.lineTo(width, height);
            canvas.drawPath(path, paint);
        }
        return bitmap;
    }

    /**
     * Maps the update status to button text and a version line. Status 1 shows the installed
     * version, 2 shows installed -> offered, 3 and 4 show the offered version, and anything else
     * shows the installed version under the newest tip. For example, 1.2 installed with 1.3
     * offered gives "v1.2 -> v1.3". A failed package lookup leaves the text unchanged, but the
     * color is still set.
     */
    private void refreshVersionText(){
        PackageInfo packageInfo;

        AppUpdateManager updateManager = AppUpdateManager.getInstance();
        switch (updateManager.getUpdateStatus()){
            case 1:
                if(checkUpdateButton != null){
                    checkUpdateButton.setText(getString(R.string.setting_version_check_checking));
                }

                if(versionText != null){
                    try {
                        packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        versionText.setText(getString(R.string.setting_version_tip_current) + "：v" + packageInfo.versionName);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    versionText.setTextColor(0xFF999999);
                }
                break;
            case 2:
                if(checkUpdateButton != null){
                    checkUpdateButton.setText(getString(R.string.setting_version_check_updatable));
                }

                if(versionText != null){
                    try {
                        packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        String newVersion = updateManager.getUpdateResponse().version;
                        versionText.setText("v" + packageInfo.versionName + " -> v" + newVersion);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    int color = SettingsPrefs.getThemeColor();
                    versionText.setTextColor(color);
                }
                break;
            case 4:
                if(checkUpdateButton != null){
                    checkUpdateButton.setText(getString(R.string.setting_version_check_installable));
                }

                if(versionText != null){
                    AppUpdateManager manager = AppUpdateManager.getInstance();
                    String newVersion = manager.getUpdateResponse().version;

                    versionText.setText(getString(R.string.setting_version_tip_new) + "：v" + newVersion);

                    int color = SettingsPrefs.getThemeColor();
                    versionText.setTextColor(color);
                }
                break;
            case 3:
                if(checkUpdateButton != null){
                    checkUpdateButton.setText(getString(R.string.setting_version_check_downloading));
                }

                if(versionText != null){
                    AppUpdateManager manager = AppUpdateManager.getInstance();
                    String newVersion = manager.getUpdateResponse().version;

                    versionText.setText(getString(R.string.setting_version_tip_new) + "：v" + newVersion);

                    int color = SettingsPrefs.getThemeColor();
                    versionText.setTextColor(color);
                }

                break;
            default:
                if(checkUpdateButton != null){
                    checkUpdateButton.setText(getString(R.string.setting_version_check_idle));
                }

                if(versionText != null){
                    try {
                        packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        versionText.setText(getString(R.string.setting_version_tip_newed) + "：v" + packageInfo.versionName);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    versionText.setTextColor(0xFF999999);
                }
                break;
        }
    }

    @Override
    public void onSoundSelected(SoundItem item) {
        soundInfo = item;
        if(soundInfo == null){
            CalendarHelper.setNotificationSoundName("");
            CalendarHelper.setNotificationSoundUrl("");
        } else {
            CalendarHelper.setNotificationSoundName(soundInfo.title);
            CalendarHelper.setNotificationSoundUrl(soundInfo.path);
        }

        Button buttonSound = (Button)findViewById(R.id.action_sound);
        String soundName = CalendarHelper.getNotificationSoundName();
        if (!TextUtils.isEmpty(soundName)) {
            buttonSound.setText(soundName);
        } else {
            buttonSound.setText(R.string.setting_sound_button_normal);
        }
    }

    /**
     * View.post queues HideProgressRunnable on actionBarItem's UI thread. Nothing happens while
     * actionBarItem is null.
     */
    public void postHideProgress(){
        if(actionBarItem != null){
            actionBarItem.post(new HideProgressRunnable(this));
        }
    }

    /**
     * If the manager already reports a connection, this goes straight to onConnected with the
     * manager's socket. Otherwise it queues BackupNotConnectedRunnable.
     */
    @Override
    public void onConnecting() {
        BluetoothManager bluetoothManager = BluetoothManager.getInstance();
        if(bluetoothManager.isConnected()){
            onConnected(bluetoothManager.getSocket());
        } else {
            postToHandler(new BackupNotConnectedRunnable(this));
        }
    }

    /**
     * The socket is handed to BackupConnectUpdater, queued through postToHandler rather than run
     * inside this callback.
     */
    @Override
    public void onConnected(BluetoothSocket socket) {
        postToHandler(new BackupConnectUpdater(this, socket));
    }

    /**
     * A disconnect is handled by queuing BackupDoneRunnable in the same way.
     */
    @Override
    public void onDisconnected() {
        postToHandler(new BackupDoneRunnable(this));
    }

}

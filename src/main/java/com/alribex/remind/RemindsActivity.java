/*
 * Base screen for listing reminds in three groups. It inflates the shared layout, starts a
 * background HandlerThread, wires the add button to a listener the subclass supplies, and listens
 * for the remind add, delete and fire broadcasts. A subclass calls requestReload once its own
 * fields are set, which queues a message on the background handler. postReminds runs the
 * subclass's queryReminds on the calling thread and posts a RemindsUpdater with the result.
 * onDestroy quits the background looper and unregisters the receiver that onCreate registered.
 */
package com.alribex.remind;

import android.annotation.TargetApi;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;

import com.alribex.bqcalendar.R;
import com.alribex.bqcalendar.RootActivity;
import com.alribex.bqcalendar.SrlApplication;
import com.alribex.bqcalendar.util.SettingsPrefs;
import com.alribex.bquick.util.DensityUtil;
import com.alribex.remind.view.AddRemindButton;
import com.alribex.remind.view.RemindsFlipView;

public abstract class RemindsActivity extends RootActivity {
	
	protected View rootView;
	protected RemindsFlipView remindsView;
	protected AddRemindButton addButton;
	
	protected RemindsReceiver remindChangeReceiver;
	
	
	private RemindsHandler handler;
	
	/**
	 * The handler is created here, so a subclass must call super.onCreate before requestReload, as
	 * both subclasses do.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_reminds);
		actionBar.setBackButtonVisibility(true);
		
		HandlerThread thread = new HandlerThread(this.getClass().getName());
		thread.start();
		handler = new RemindsHandler(this, thread.getLooper());
		
		rootView = this.findViewById(R.id.root);
		remindsView = (RemindsFlipView) this.findViewById(R.id.reminds);
		addButton = (AddRemindButton) findViewById(R.id.add);
		addButton.setOnClickListener(this.createAddClickListener());
		
		if (DensityUtil.isLollipopOrLater()) {
			actionBar.setElevation(0);
		}
		
		 remindChangeReceiver = new RemindsReceiver(this);
		 
		 IntentFilter intentFilter = new IntentFilter();
		 intentFilter.addAction("BqRemindManager.APPEND_NOTE_BROADCAST");
		 intentFilter.addAction("BqRemindManager.DELETED_NOTE_BROADCAST");
		 intentFilter.addAction(SrlApplication.getInstance().getRemindReceiverAction());
		 
		this.registerReceiver(remindChangeReceiver, intentFilter);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		rootView.setBackgroundColor(SettingsPrefs.getThemeColor());
		addButton.setRemindBackgroundColor(SettingsPrefs.getThemeColor());
	}

	@Override
	protected void onDestroy() {
		
		// Quitting the looper ends the background thread; any reload messages still queued are
		// dropped.
		handler.getLooper().quit();
		
		unregisterReceiver(remindChangeReceiver);
		
		super.onDestroy();
	}

	@Override
	protected void onIndexSelected(int index) {
		super.onIndexSelected(index);
		// The views are checked for null because this can run when they have not been assigned.
		if (rootView != null) {
			rootView.setBackgroundColor(SettingsPrefs.getThemeColor());
		}
		if (addButton != null) {
			addButton.setRemindBackgroundColor(SettingsPrefs.getThemeColor());
		}
	}
	
	protected abstract View.OnClickListener createAddClickListener();
	protected abstract RemindGroups queryReminds();
	
	/**
	 * Each call queues one more message 100, so repeated requests are not merged.
	 */
	protected void requestReload() {
		Message msg = handler.obtainMessage(100);
		handler.sendMessage(msg);
	}
	
	/**
	 * queryReminds runs on the calling thread. Only the view update is posted to the main thread.
	 */
	final void postReminds() {
		
		RemindGroups groups = queryReminds();
		
		postToHandler(new RemindsUpdater(this, groups));
	}
	
}

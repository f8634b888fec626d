/*
 * Dialog that lists the device's internal alarm and notification sounds, plays a preview when a
 * row is tapped, and hands the choice to an OnSoundSelectedListener on OK. The list arrives
 * asynchronously: the constructor starts loader 0 through the host activity's LoaderManager,
 * onCreateLoader shows a progress view, and onLoadFinished builds the items and adapter and
 * reveals the list and buttons. selectedSound is shared by the loader result, row taps and both
 * buttons, and each tap replaces the single MediaPlayer. The context passed in must be a
 * RootActivity.
 */
package com.alribex.bqcalendar;

import android.app.Dialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Audio.Media;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alribex.bqcalendar.util.SettingsPrefs;
import com.alribex.bquick.util.DensityUtil;
import com.alribex.bquick.view.BqListView;

import java.util.ArrayList;
import java.util.List;

public class SoundPickerDialog extends Dialog implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, AdapterView.OnItemClickListener{

	private OnSoundSelectedListener listener = null;
	/**
	 * Current choice, matched against loaded rows by title; stays null if none was passed in and
	 * no row is tapped.
	 */
	private SoundItem selectedSound = null;
	/**
	 * Preview player for the last tapped row; the previous one is released before a new one is
	 * made.
	 */
	private MediaPlayer player = null;
	private Button okButton = null;
	private SoundListAdapter adapter = null;
	private Runnable stopCallback = null;
	private LoaderManager loaderManager = null;
	
	public SoundPickerDialog(Context context, SoundItem selectedSound, OnSoundSelectedListener listener) {
		super(context, R.style.RemindDialog);
		
		this.selectedSound = selectedSound;
		this.listener = listener;
		
		setContentView(R.layout.dialog_select_notification_sound);
		
		// The cast requires the dialog's context to be a RootActivity; any other context throws
		// ClassCastException.
		loaderManager = ((RootActivity)context).getLoaderManager();
		// Starts the sound query; its rows arrive in onLoadFinished.
		loaderManager.initLoader(0, null, this);

		Button cancelButton = (Button)findViewById(R.id.cancel);
		okButton = (Button)findViewById(R.id.ok);
		
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		
		// Must run after okButton is assigned, because applyThemeColor colors it.
		applyThemeColor();
	}
	
	/**
	 * Stops and releases any preview still playing, and ends the sound query, when the dialog
	 * leaves the window.
	 */
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		loaderManager.destroyLoader(0);
		
		if(player != null){
			player.stop();
			player.release();
		}
		
		if(stopCallback != null){
			stopCallback.run();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.cancel:
				// Cancel clears the flag on the current choice, which may be the caller's own
				// object.
				if(selectedSound != null){
					selectedSound.selected = false;
				}
				
				cancel();
				break;
			case R.id.ok:
				// The listener gets selectedSound, which is null if none was passed in and no row
				// was tapped.
				if(listener != null){
					listener.onSoundSelected(selectedSound);
				}
				cancel();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Single selection: every row is cleared before the tapped one is marked, then the list
		// redraws.
		for(int i = 0; i < adapter.getCount(); i ++){
			adapter.getSoundItem(i).selected = false;
		}
		
		selectedSound = adapter.getSoundItem(position);
		selectedSound.selected = true;
		adapter.notifyDataSetChanged();
		
		// The previous preview is stopped and released before a new player replaces it.
		if(player != null){
			player.stop();
			player.release();
		}
		
		// Rows without a path, such as the default entry built first in onLoadFinished, play the
		// system's default notification sound.
		if(TextUtils.isEmpty(selectedSound.path)){
			Uri defaultUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			player = MediaPlayer.create(getContext(), defaultUri);
		}else{
			player = MediaPlayer.create(getContext(), Uri.parse(selectedSound.path));
		}

		// MediaPlayer.create returns null when the sound cannot be opened
		if(player != null){
			player.start();
		}
	}

	private void applyThemeColor(){
		int color = SettingsPrefs.getThemeColor();
		
		FrameLayout titleLine = (FrameLayout)findViewById(R.id.title_line);
		titleLine.setBackgroundColor(color);
		
		okButton.setTextColor(color);
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Progress is shown and the list and buttons hidden until the query finishes.
		findViewById(R.id.sound_progress).setVisibility(View.VISIBLE);
		findViewById(R.id.content).setVisibility(View.GONE);
		findViewById(R.id.complete_root).setVisibility(View.GONE);
		
		// Asks internal storage for the title and file path of sounds flagged as alarm or
		// notification, sorted by title key.
		return new CursorLoader(getContext(), Media.INTERNAL_CONTENT_URI, new String[]{Media.TITLE, Media.DATA},
				Media.IS_ALARM + "=1 or " + Media.IS_NOTIFICATION + "=1", null, Media.TITLE_KEY);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		List<SoundItem> sounds = new ArrayList<SoundItem>();
		
		// A default entry with no path always comes first; it is selected when nothing was passed
		// in or when its title matches the passed-in one.
		SoundItem normalSound = new SoundItem();
		normalSound.title = getContext().getString(R.string.setting_sound_button_normal);
		normalSound.selected = selectedSound == null || normalSound.title.equals(selectedSound.title);
		sounds.add(normalSound);

		if(cursor != null && cursor.getCount() > 0){
			// Each cursor row becomes an unselected item; a null or empty cursor leaves only the
			// default entry.
			for(int i = 0; i < cursor.getCount(); i ++){
				cursor.moveToPosition(i);
				
				String title = cursor.getString(cursor.getColumnIndex(Media.TITLE));
				String path = cursor.getString(cursor.getColumnIndex(Media.DATA));

				SoundItem sound = new SoundItem();
				sound.title = title;
				sound.path = path;
				
				sounds.add(sound);
			}
		}

		// Selection is restored by title, so every row whose title equals the passed-in title is
		// marked, duplicates included.
		if(selectedSound != null){
			for(int i = 0; i < sounds.size(); i ++){
				SoundItem sound = sounds.get(i);
				
				if(sound.title.equals(selectedSound.title)){
					sound.selected = true;
				}
			}
		}
		
		// The list is at most six 48dp rows tall: 3 sounds give 3 × 48dp, while 20 sounds stop at
		// 6 × 48dp and scroll.
		int listHeight = Math.min(sounds.size(), 6) * DensityUtil.dpToPx(getContext(), 48.0F);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, listHeight);
		params.addRule(RelativeLayout.BELOW, R.id.title_line);
		
		BqListView listView = (BqListView)findViewById(R.id.content);
		listView.setLayoutParams(params);
		listView.setOnItemClickListener(this);
		
		adapter = new SoundListAdapter(getContext(), sounds);
		listView.setAdapter(adapter);
		
		// The list and buttons appear only after the adapter is set.
		findViewById(R.id.sound_progress).setVisibility(View.GONE);
		findViewById(R.id.content).setVisibility(View.VISIBLE);
		findViewById(R.id.complete_root).setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// When the cursor is reset, the dialog returns to its loading state.
		findViewById(R.id.sound_progress).setVisibility(View.VISIBLE);
		findViewById(R.id.content).setVisibility(View.GONE);
		findViewById(R.id.complete_root).setVisibility(View.GONE);
	}
}

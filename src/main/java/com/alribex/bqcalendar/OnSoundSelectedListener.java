/*
 * Callback for the sound picker's confirm button; the passed sound may be null.
 */
package com.alribex.bqcalendar;

public interface OnSoundSelectedListener {
	public void onSoundSelected(SoundItem sound);
}

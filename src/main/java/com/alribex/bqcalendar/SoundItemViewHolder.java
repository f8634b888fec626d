/*
 * Caches a sound row's title and selection-mark views, stored as the row's tag.
 */
package com.alribex.bqcalendar;

import android.widget.TextView;

import com.alribex.bqcalendar.view.ActionBarColorSelectItemView;

class SoundItemViewHolder {
	public TextView title = null;
	public ActionBarColorSelectItemView selector = null;
}

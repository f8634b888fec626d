/*
 * A HandlerThread that only passes its name on to the superclass.
 */
package com.alribex.bqcalendar.fragment;

import android.os.HandlerThread;

class ColorHandlerThread extends HandlerThread {

	public ColorHandlerThread(String name) {
		super(name);
	}

}

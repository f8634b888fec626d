/*
 * An Observable that marks itself changed before each notice, because notifyObservers otherwise
 * delivers nothing.
 */
package com.alribex.bqcalendar.util;

import java.util.Observable;

class DayChangeObservable extends Observable {
	public void notifyDayChanged(DayItem data) {
		setChanged();
		notifyObservers(data);
	}
}

/*
 * An Observable that hands the given observer as data to every registered observer, marking itself
 * changed first so the notice is delivered.
 */
package com.alribex.bqcalendar.util;

import java.util.Observable;
import java.util.Observer;

class SelectionObservable extends Observable {
	public void notifyObserver(Observer observer) {
		setChanged();
		notifyObservers(observer);
	}
}

/*
 * Holds one calendar day cell: its date, display texts and state flags, and it can be written to
 * and read from a Parcel. Each item is also an Observer for selection. When notified with a
 * DayItem as data, it marks itself selected only if that item is itself, and if it was built with
 * an observer it then pushes a notice through a static notifier. Two static notifiers, one for
 * selection and one for day changes, let other code subscribe and publish through the static add,
 * remove and notify methods.
 */
package com.alribex.bqcalendar.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Observable;
import java.util.Observer;

public class DayItem implements Parcelable, Observer {
	
	public int year;
	public int month;
	public int day;
	public String solarText;
	public String lunarText;
	public String festivalText;
	public String extraText = "";
	public boolean shown;
	public boolean inCurrentMonth;
	public boolean selected;
	public boolean weekend;
	public boolean holiday;
	public boolean today;
	public boolean workday;
	public boolean marked;
	
	/**
	 * Static, so every DayItem and every selection observer share one notifier.
	 */
	private static SelectionObservable selectionNotifier = new SelectionObservable();
	private static DayChangeObservable dayChangeNotifier = new DayChangeObservable();

	/**
	 * Set only by the Observer constructor. It is not parcelled, so items rebuilt from a Parcel
	 * have none.
	 */
	private Observer observer;

	public DayItem() {}
	
	public DayItem(Observer observer) {
		this.observer = observer;
	}
	
	public DayItem(Parcel source) {
		readFromParcel(source);
	}

	@Override
	public void update(Observable observable, Object data) {
		// Compares by identity, so only the passed item becomes selected and every other notified
		// item clears.
		selected = (this == data);
		if (observer != null) {
			// Sends this item's observer as data to every selection observer, giving one notice
			// per item that has an observer.
			selectionNotifier.notifyObserver(observer);
		}
	}

	@Override
	public String toString() {
		// Prints year-month-day and the shown flag as 1 or 0, then Object's default string on the
		// next line.
		return String.format("%d-%d-%d [show:%d]\n%s", year, month, day, shown ? 1 : 0, super.toString());
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * The field order must match writeToParcel: three ints, four strings, then eight flags. Any
	 * byte other than 1 reads as false.
	 */
	public void readFromParcel(Parcel in) {
		year = in.readInt();
		month = in.readInt();
		day = in.readInt();
		solarText = in.readString();
		lunarText = in.readString();
		festivalText = in.readString();
		extraText = in.readString();
		shown = in.readByte() == 1;
		inCurrentMonth = in.readByte() == 1;
		selected = in.readByte() == 1;
		weekend = in.readByte() == 1;
		holiday = in.readByte() == 1;
		today = in.readByte() == 1;
		workday = in.readByte() == 1;
		marked = in.readByte() == 1;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(year);
		dest.writeInt(month);
		dest.writeInt(day);
		dest.writeString(solarText);
		dest.writeString(lunarText);
		dest.writeString(festivalText);
		dest.writeString(extraText);
		dest.writeByte((byte) (shown ? 1 : 0));
		dest.writeByte((byte) (inCurrentMonth ? 1 : 0));
		dest.writeByte((byte) (selected ? 1 : 0));
		dest.writeByte((byte) (weekend ? 1 : 0));
		dest.writeByte((byte) (holiday ? 1 : 0));
		dest.writeByte((byte) (today ? 1 : 0));
		dest.writeByte((byte) (workday ? 1 : 0));
		dest.writeByte((byte) (marked ? 1 : 0));
	}
	
	public static final Parcelable.Creator<DayItem> CREATOR = new DayItemCreator();

	public static void addSelectionObserver(Observer observer) {
		selectionNotifier.addObserver(observer);
	}

	public static void removeSelectionObserver(Observer observer) {
		selectionNotifier.deleteObserver(observer);
	}
	
	public static void addDayChangeObserver(Observer observer) {
		dayChangeNotifier.addObserver(observer);
	}
	
	public static void removeDayChangeObserver(Observer observer) {
		dayChangeNotifier.deleteObserver(observer);
	}
	
	/**
	 * Passes the item to every day change observer.
	 */
	public static void notifyDayChanged(DayItem item) {
		dayChangeNotifier.notifyDayChanged(item);
	}
	
}

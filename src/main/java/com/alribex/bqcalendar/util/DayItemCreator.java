/*
 * Builds DayItems from a Parcel through the DayItem(Parcel) constructor. newArray returns arrays
 * whose slots are all null.
 */
package com.alribex.bqcalendar.util;

import android.os.Parcel;
import android.os.Parcelable;

final class DayItemCreator implements Parcelable.Creator<DayItem> {
	@Override
	public DayItem createFromParcel(Parcel in) {
		return createItem(in);
	}

	@Override
	public DayItem[] newArray(int size) {
		return createArray(size);
	}

	public DayItem createItem(Parcel in) {
		return new DayItem(in);
	}

	public DayItem[] createArray(int size) {
		return new DayItem[size];
	}
}

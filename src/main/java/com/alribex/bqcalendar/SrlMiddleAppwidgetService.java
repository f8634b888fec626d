/*
 * Supplies the month widget's list with a new CalendarWidgetFactory; the request intent is not
 * used.
 */
package com.alribex.bqcalendar;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class SrlMiddleAppwidgetService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new CalendarWidgetFactory(this);
	}
}

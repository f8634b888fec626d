/*
 * Supplies the large widget's list rows through a new LargeWidgetRemoteViewsFactory built on this
 * service, ignoring the intent.
 */
package com.alribex.bqcalendar;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class SrlLargeAppwidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {

        return new LargeWidgetRemoteViewsFactory(this);
    }
}

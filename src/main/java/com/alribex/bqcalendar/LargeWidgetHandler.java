/*
 * Rebuilds the large calendar widget on the looper it is given. Messages carry a Context in obj
 * and a widget id in arg1. Code 101 refreshes that widget, or every instance of the large widget
 * receiver when the id is the invalid one; code 102 refreshes only the given id. Each refresh
 * builds new RemoteViews, lets the receiver bind the header and item adapter, marks the items
 * collection changed and pushes the views.
 */
package com.alribex.bqcalendar;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;

class LargeWidgetHandler extends Handler {
    final SrlLargeAppwidgetReceiver receiver;

    public LargeWidgetHandler(SrlLargeAppwidgetReceiver r, Looper looper) {
        super(looper);
        this.receiver = r;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 101:
                Context context = (Context) msg.obj;
                int widgetId = msg.arg1;
                AppWidgetManager appWidgetManager = AppWidgetManager
                        .getInstance(context);
                // Widget id 0 means every large widget is updated
                if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                    // The ids come from the manager for this receiver's component. One
                    // RemoteViews, bound with id 0, is pushed to all of them, so they all get the
                    // same header and adapter binding.
                    int[] ids = appWidgetManager
                            .getAppWidgetIds(new ComponentName(context,
                                    SrlLargeAppwidgetReceiver.class));
                    RemoteViews rv = new RemoteViews(context
                            .getPackageName(), R.layout.view_large_appwidget);
                    this.receiver.bindWidgetHeader(context, rv);
                    this.receiver.bindItemsAdapter(context, widgetId, rv);
                    // Marking the collection changed makes the host call the factory's
                    // onDataSetChanged and rebuild the cells; the update then applies the new
                    // header and adapter.
                    appWidgetManager.notifyAppWidgetViewDataChanged(ids,
                            R.id.items);
                    appWidgetManager.updateAppWidget(ids, rv);
                    return;
                }
                RemoteViews rv = new RemoteViews(context
                        .getPackageName(), R.layout.view_large_appwidget);
                this.receiver.bindWidgetHeader(context, rv);
                this.receiver.bindItemsAdapter(context, widgetId, rv);
                appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.items);
                appWidgetManager.updateAppWidget(widgetId, rv);
                return;
            case 102:
                Context adaptWidgetContext = (Context) msg.obj;
                // Unlike code 101, this path uses the id as it is, with no case for the invalid
                // id.
                int adaptWidgetId = msg.arg1;
                AppWidgetManager adaptManager = AppWidgetManager
                        .getInstance(adaptWidgetContext);
                RemoteViews adaptRv = new RemoteViews(adaptWidgetContext
                        .getPackageName(), R.layout.view_large_appwidget);
                this.receiver.bindWidgetHeader(adaptWidgetContext, adaptRv);
                this.receiver.bindItemsAdapter(adaptWidgetContext, adaptWidgetId,
                        adaptRv);
                adaptManager.notifyAppWidgetViewDataChanged(adaptWidgetId,
                        R.id.items);
                adaptManager.updateAppWidget(adaptWidgetId, adaptRv);
                return;
            default:
                return;
        }
    }
}

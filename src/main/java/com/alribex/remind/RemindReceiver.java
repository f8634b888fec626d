/*
 * Handles the alarm broadcast for a due remind. It finds the remind whose time matches the
 * broadcast's time extra and posts a notification that opens SrlHandlerActivity with that remind.
 * It then wakes the screen and starts the same activity directly with the same extras. A broadcast
 * with any other action, or a time that matches no remind, only causes the manager reload.
 */
package com.alribex.remind;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.alribex.bqcalendar.R;
import com.alribex.bqcalendar.SrlApplication;
import com.alribex.bqcalendar.SrlHandlerActivity;
import com.alribex.bqcalendar.util.CalendarHelper;
import com.alribex.bquick.BqRemindManager;
import com.alribex.bquick.BqRemindManager.Remind;

public class RemindReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		BqRemindManager remindManager = BqRemindManager.getInstance();
		// Reloaded first so the lookup by time runs on freshly loaded reminds.
		remindManager.reload();
		
		if (SrlApplication.getInstance().getRemindReceiverAction().equals(intent.getAction())) {
			
			// The time extra defaults to 0 when absent, and a null result skips everything below.
			Remind remind = remindManager.findRemindByTime(intent.getLongExtra("BQuick.RemindBroadcast.Time",  0));
			
			if (remind != null) {
				
				Intent openIntent = new Intent(context, SrlHandlerActivity.class);
				openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				openIntent.putExtra("Type", 2);
				openIntent.putExtra("MainActivity.ShowRemind", remind);
				// Every remind uses request code 800 with FLAG_UPDATE_CURRENT, so the
				// PendingIntent is shared and each new remind overwrites its extras.
				PendingIntent openPendingIntent = PendingIntent.getActivity(context, 800, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				
				NotificationCompat.WearableExtender style = new NotificationCompat.WearableExtender();
				style.setHintHideIcon(false);
				style.setBackground(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_big));
				
				Notification notification = new NotificationCompat.Builder(context)
				.setTicker(remind.title)
				.setContentTitle(remind.title)
				.setContentText(remind.content)
				.setContentIntent(openPendingIntent)
				.setAutoCancel(true)
				.setSmallIcon(R.drawable.ic_launcher_small)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
				.extend(style)
				.build();
				
				// With no custom sound URL, the system default sound plays. Otherwise the URL is
				// parsed as the sound, and only vibration and lights use the defaults.
				String url = CalendarHelper.getNotificationSoundUrl();
				if (TextUtils.isEmpty(url)) {
					notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
				} else {
					notification.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
					notification.sound = Uri.parse(url);
				}
				
				NotificationManager mgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				// The id is the remind time cast to int, which keeps the low 32 bits; a later
				// notification with the same id replaces the earlier one.
				mgr.notify((int) remind.getTime(), notification);
				
				// 唤醒屏幕
				PowerManager pm = (PowerManager) SrlApplication.getInstance().getSystemService(Context.POWER_SERVICE);
				// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and
				// ON_AFTER_RELEASE keeps it lit for a short while after the release that follows.
				WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, this.getClass().getName());
				wl.acquire(8000);
				wl.release();
				
				Intent showIntent = new Intent(context, SrlHandlerActivity.class);
				showIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				showIntent.putExtra("Type", 2);
				showIntent.putExtra("MainActivity.ShowRemind", remind);
				context.startActivity(showIntent);
				
			}
			
		}
		
	}
	
}

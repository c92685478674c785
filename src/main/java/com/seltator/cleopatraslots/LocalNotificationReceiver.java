/*
 * Turns an alarm broadcast scheduled by LocalNotification into a status-bar notification that
 * reopens the game when tapped, using the intent's text, action and badge number.
 */
package com.seltator.cleopatraslots;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public class LocalNotificationReceiver extends BroadcastReceiver {

	/**
	 * Puts a notification to the notification bar when the alarm is triggered
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String alertText = intent.getStringExtra("alertText");
		String alertAction = intent.getStringExtra("alertAction");
		// -1 marks a missing badge number; such broadcasts are logged but never shown.
		int badgeNumber = intent.getIntExtra("badgeNumber", -1);
		Log.v("LocalNotificationReceiver", "======scheduleNotification begin, "
				+ "alertText=" + alertText + ", alertAction=" + alertAction
				+ ", badgeNumber=" + badgeNumber);
		
		NotificationManager mgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notif = new Notification(R.drawable.icon,
				alertAction, System.currentTimeMillis());
		Intent gameIntent = new Intent(context, Cleopatraslots.class);
		gameIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT makes all these notifications share one
		// PendingIntent; CLEAR_TOP with SINGLE_TOP brings back an existing game activity instead
		// of stacking a new one.
		PendingIntent launchIntent = PendingIntent.getActivity(context, 0,
				gameIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
		// Sound and vibration apply only for hours 7 to 22 inclusive: at 22:59 the hour is 22 and
		// it rings, while at 23:05 or 06:30 it stays silent.
		if (hourOfDay <= 22 && hourOfDay >= 7) {
			// sound
			notif.defaults |= Notification.DEFAULT_SOUND;
			// vibrate
			notif.defaults |= Notification.DEFAULT_VIBRATE;
		}

		// cancel notification.
		notif.flags |= Notification.FLAG_AUTO_CANCEL;
		Notification notification;
		final Notification.Builder builder = new Notification.Builder(
				context).setAutoCancel(true).setContentTitle(alertAction)
				.setContentText(alertText).setContentIntent(launchIntent)
				.setSmallIcon(R.drawable.icon).setDefaults(notif.defaults)
				.setWhen(System.currentTimeMillis()).setOngoing(false);
		notification = builder.getNotification();
		if (badgeNumber >= 0) {
			mgr.notify(badgeNumber, notification);
		}
	}
}

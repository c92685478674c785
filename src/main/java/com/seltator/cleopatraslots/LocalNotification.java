package com.seltator.cleopatraslots;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Schedules alarms for the local notifications.
 */
public class LocalNotification {

	private static Activity mActivity;

	public static void onCreate(Context context) {
		mActivity = (Activity) context;
	}

	public static native void scheduleNotificationToLogicMan();

	/**
	 * Schedules a local notification.
	 * 
	 * @param timeFromNow
	 *            : Alarm time in seconds from now
	 * @param alertText
	 *            : Description of the alarm, what will be displayed on the
	 *            screen
	 * @param alertAction
	 *            : Action that can done (e.g. "I'm Ready")
	 * @param badgeNumber
	 *            : Used to differentiate alarms
	 */
	public static void scheduleNotification(int timeFromNow, String alertText,
			String alertAction, int badgeNumber) {
		Log.v("LocalNotification", "======scheduleNotification begin, "
				+ "timeFromNow=" + timeFromNow + ", alertText=" + alertText
				+ ", alertAction=" + alertAction + ", badgeNumber="
				+ badgeNumber);
		if (mActivity == null) {
			return;
		}
		// Set the alarm
		AlarmManager alarmMgr = (AlarmManager) mActivity
				.getSystemService(Context.ALARM_SERVICE);
		Intent alarmIntent = new Intent(mActivity, LocalNotificationReceiver.class);
		alarmIntent.putExtra("alertText", alertText);
		alarmIntent.putExtra("alertAction", alertAction);
		alarmIntent.putExtra("badgeNumber", badgeNumber);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity,
				badgeNumber + 1000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
				+ (timeFromNow * 1000), pendingIntent);
	}
	
	public static void unScheduleNotification(Activity activity) {
		mActivity = activity;
		NotificationManager mgr = (NotificationManager) mActivity
				.getSystemService(Activity.NOTIFICATION_SERVICE);
		mgr.cancelAll();
		AlarmManager alarmMgr = (AlarmManager) mActivity
				.getSystemService(Context.ALARM_SERVICE);
		Intent alarmIntent = new Intent(mActivity,
				LocalNotificationReceiver.class);

		for (int i = 0; i < 32; i++) {
		    PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity,1000 + i,
		    		alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		    alarmMgr.cancel(pendingIntent);
		}
	}
}

/*
 * Checks the start-up wiring, the scheduling and delivery of local notifications, and MyLog's
 * debug switch. The notification tests read AlarmManager and NotificationManager through
 * Robolectric shadows. Receiver tests change the JVM-wide default time zone to set the local hour,
 * and restore it afterwards.
 */
package com.seltator.cleopatraslots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.stream.Collectors;

/** The start, local notifications and the debug log. */
public class AppTest extends GameTestBase {

    @Test
    public void startSetsUpAdjustFacebookAndTheChosenStore() throws Exception {
        start("google");

        // The start-up test expects the AdjustApplication in production rather than sandbox, a
        // Facebook plugin handed to JniBridgeCtrl, and billing supported for the chosen store.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AdjustApplication);
        assertEquals("production", AdjustApplication.AdjustEnvironment);
        assertFalse(AdjustApplication.isSandBox());
        assertNotNull(JniBridgeCtrl.mFBPlugin);
        assertTrue(InappSelectCtrl.isBillingSupported());
    }

    @Test
    public void scheduledNotificationReachesTheReceiverAndCanBeCancelled() throws Exception {
        start("google");
        AlarmManager alarms = activity.getSystemService(AlarmManager.class);
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        long now = System.currentTimeMillis();
        // The delay is in seconds: 60 here is expected to fire about 60,000 ms from now.
        LocalNotification.scheduleNotification(60, "Free coins!", "Collect", 3);

        ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // Five seconds of slack allows for the time taken between reading now and scheduling.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 60_000) < 5_000);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(LocalNotificationReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals("Free coins!", fired.getStringExtra("alertText"));
        assertEquals("Collect", fired.getStringExtra("alertAction"));
        assertEquals(3, fired.getIntExtra("badgeNumber", -1));
        // Delivering the alarm's own intent to the receiver is expected to post exactly one
        // notification.
        new LocalNotificationReceiver().onReceive(activity, fired);
        assertEquals(1, shadowOf(notifications).size());

        // Unscheduling is expected to clear both the pending alarm and the posted notification.
        LocalNotification.unScheduleNotification(activity);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertEquals(0, shadowOf(notifications).size());
    }

    private static Intent alarm(int badgeNumber) {
        return new Intent().putExtra("alertText", "Free coins!").putExtra("alertAction", "Collect")
                .putExtra("badgeNumber", badgeNumber);
    }

    // Sets the local time zone so that it is the given hour now.
    private static void itIsHour(int hour) {
        // Gives an offset in -12..11. Example: with GMT at 20 and hour 12, floorMod(12 - 20 + 12,
        // 24) - 12 is -8.
        int offset = Math.floorMod(hour - Calendar.getInstance(TimeZone.getTimeZone("GMT"))
                .get(Calendar.HOUR_OF_DAY) + 12, 24) - 12;
        // An offset of -8 formats as GMT-08:00, so the local hour becomes 12.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    @Test
    public void receiverPostsANotificationThatOpensTheGameAndIsQuietAtNight() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        TimeZone zone = TimeZone.getDefault();
        // The default zone is shared by the whole JVM, so finally restores it for the other tests.
        try {
            itIsHour(12);
            new LocalNotificationReceiver().onReceive(app, alarm(3));
            itIsHour(3);
            new LocalNotificationReceiver().onReceive(app, alarm(4));
            // Only two notifications are counted below, under ids 3 and 4, so the one with badge
            // -1 leaves no notification of its own.
            new LocalNotificationReceiver().onReceive(app, alarm(-1));
        } finally {
            TimeZone.setDefault(zone);
        }

        assertEquals(2, shadowOf(notifications).size());
        Notification day = shadowOf(notifications).getNotification(3);
        assertEquals("Collect", day.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Free coins!", day.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.icon, day.getSmallIcon().getResId());
        assertEquals(Cleopatraslots.class.getName(),
                shadowOf(day.contentIntent).getSavedIntent().getComponent().getClassName());
        // At noon the notification sounds and vibrates.
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, day.defaults);
        // The one posted at 3 a.m. has no sound or vibration defaults.
        assertEquals(0, shadowOf(notifications).getNotification(4).defaults);
    }

    @Test
    public void myLogLogsOnlyWhileDebugging() {
        // Only the message logged while debuggable is expected under the tag; debugging is
        // switched off again at the end so other tests are unaffected.
        MyLog.setDebuggable(false);
        MyLog.d("MyLogTest", "hidden");
        MyLog.setDebuggable(true);
        MyLog.d("MyLogTest", "shown");
        assertTrue(MyLog.Debuggable());
        MyLog.setDebuggable(false);

        assertEquals(Arrays.asList("shown"), ShadowLog.getLogsForTag("MyLogTest").stream()
                .map(log -> log.msg).collect(Collectors.toList()));
    }
}

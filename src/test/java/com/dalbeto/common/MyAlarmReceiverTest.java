/*
 * Checks the reminder set up by launching MainActivity: an alarm about five days ahead whose
 * PendingIntent broadcasts to MyAlarmReceiver. Once that broadcast is sent, a notification titled
 * "Call Recorder" must appear, and tapping it opens SplashActivity.
 */
package com.dalbeto.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dalbeto.AppFixture;
import com.dalbeto.callrecorder.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MyAlarmReceiverTest {

    @Test
    public void launchSetsTheReminderFiveDaysAheadAndItOpensTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        // Taken before the launch, so the scheduled time is compared against it with a one-minute
        // tolerance that covers the time the launch takes.
        long fiveDays = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(5);
        AppFixture.launchMain();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertTrue(Math.abs(alarm.getTriggerAtMs() - fiveDays) < TimeUnit.MINUTES.toMillis(1));
        // The shadow PendingIntent keeps the intent it wraps, so the test reads it and sends it
        // itself instead of waiting for the alarm.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MyAlarmReceiver.class.getName(), fired.getComponent().getClassName());

        app.sendBroadcast(fired);
        // Runs the receiver queued by the broadcast before the notification is read.
        shadowOf(Looper.getMainLooper()).idle();
        Notification reminder = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(MyAlarmReceiver.NOTIFICATION_ID_REMINDER);
        assertEquals("Call Recorder", reminder.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(SplashActivity.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}

/*
 * Turns the reminder alarm's broadcast into a notification. onReceive builds a PendingIntent for
 * SplashActivity and posts it under a fixed id.
 */
package com.dalbeto.common;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.dalbeto.callrecorder.R;
import com.dalbeto.callrecorder.activity.SplashActivity;

/**
 * Fires five days after the last launch (MainActivity.SetAlarm) and reminds the user of the app
 * with a notification that opens it.
 */
public class MyAlarmReceiver extends BroadcastReceiver {

    /**
     * Because the id is fixed, each reminder replaces the previous one instead of stacking.
     */
    public static final int NOTIFICATION_ID_REMINDER = 4642;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent splashIntent = new Intent(context, SplashActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every alarm.
        // Tapping opens the splash, so the usual start-up screens run first.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, splashIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.reminder_text))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // setAutoCancel in the builder removes the notification once it is tapped.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID_REMINDER, builder.build());
    }
}

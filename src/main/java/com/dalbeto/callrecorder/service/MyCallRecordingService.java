package com.dalbeto.callrecorder.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Runs while call recording is switched on. It follows the phone state and the outgoing-call
 * broadcast, and starts CallRecordingService with the number and the direction when a call goes
 * off-hook.
 */
public class MyCallRecordingService extends Service {

    /**
     * The format of every stored call date: an 11-character date, a space, then the time, as the
     * history rows split it.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH);

    private String number;
    private boolean incoming;
    private boolean inCall;

    private final BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
                number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                incoming = false;
                return;
            }
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                incoming = true;
            } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state) && !inCall) {
                inCall = true;
                Intent recordingIntent = new Intent(context, CallRecordingService.class);
                recordingIntent.putExtra("number", number);
                recordingIntent.putExtra("incoming", incoming);
                startService(recordingIntent);
            } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                inCall = false;
                incoming = false;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        registerReceiver(callReceiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(callReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

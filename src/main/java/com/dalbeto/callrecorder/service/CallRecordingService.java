/*
 * Records call audio and adds the finished call to a stored history. onCreate registers a
 * PHONE_STATE receiver on mHandler and starts a thread that runs run(), which sets up the
 * MediaRecorder and starts writing a timestamped .3gp file. onStartCommand stores the number and
 * the call direction from the intent extras. Each broadcast replaces the call-state listener; an
 * idle state while recording is set posts a notification, stops the recorder, appends a HistoryVo
 * to the JSON list and stops the service. The fields are set by different callbacks and are all
 * read together in addToHistory.
 */
package com.dalbeto.callrecorder.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dalbeto.callrecorder.R;
import com.dalbeto.callrecorder.activity.MainActivity;
import com.dalbeto.log.CustomLogHandler;
import com.dalbeto.vo.HistoryVo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Starts recording as soon as it is created and stops on the next idle call state while recording
 * is set, then adds the call to the history and stops itself.
 */
public class CallRecordingService extends Service implements Runnable {

    /**
     * Set from the start intent's extras; they stay null and false if no intent with extras
     * arrives before hang-up.
     */
    String phoneNumber;
    boolean incoming;
    /**
     * recordingPath and callStart are set in run() when recording begins, and both are read again
     * in addToHistory.
     */
    String recordingPath;
    long callStart;

    /**
     * The pattern gives year_month_day_hour_minute_second, so file names differ only between
     * recordings started in different seconds.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
    MediaRecorder recorder;
    /**
     * One flag for each instance, so a finished instance's listeners no longer act on later
     * calls. The listener notifies and stops only while it is true.
     */
    private boolean recording = false;
    /** The call state listener last registered, removed when replaced and at destroy. */
    private PhoneStateListener phoneListener;

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter intentToReceiveFilter = new IntentFilter();
        intentToReceiveFilter.addAction(INCOMING_CALL_ACTION);
        // Broadcasts are delivered on mHandler's thread, the one that constructed the service, and
        // not on the recording thread.
        registerReceiver(myCallStateReceiver, intentToReceiveFilter, null, mHandler);

        // The recorder is set up off the thread that runs onCreate.
        Thread aThread = new Thread(this);
        aThread.start();

    }

    @Override
    public void onDestroy() {
        // The receiver and the current listener are both removed, so no callback reaches this
        // instance after destroy.
        unregisterReceiver(myCallStateReceiver);
        if (phoneListener != null) {
            ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service with a null intent, which is why the
        // intent and its extras are checked before use.
        super.onStart(intent, startId);

        if (intent != null && intent.getExtras() != null) {
            // getString returns null when "number" is missing, and getBoolean returns false when
            // "incoming" is missing.
            phoneNumber = intent.getExtras().getString("number");
            incoming = intent.getExtras().getBoolean("incoming");
        }

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void run() {
        /**
         * For Voice Recording
         */
        // Looper.prepare() throws if called twice on one thread. run() runs once on a fresh
        // thread, so it is called once.
        Looper.prepare();
        recorder = new MediaRecorder();
        recorder.reset();
        // MediaRecorder needs this order: source, then format, then encoder, then output file,
        // then prepare and start.
        recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_CALL);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // The start time is taken when recording begins, and it gives both the file name and, in
        // addToHistory, the call date and duration.
        callStart = System.currentTimeMillis();
        recordingPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + (simpleDateFormat.format(new Date(callStart))) + ".3gp";
        recorder.setOutputFile(recordingPath);
        try {
            recorder.prepare();
            recorder.start();
            // The flag turns true only after start() succeeds, so a failed start never leads to
            // stop() or a history entry.
            recording = true;
        } catch (Exception e) {
            e.printStackTrace();
            // Nothing is recorded, so hang-up adds no call: the recorder is freed and the service
            // stops, and the next call starts a new one.
            recorder.release();
            stopSelf();
        }
    }

    /**
     * stop() must come before release(); the recorder cannot be used after release, and clearing
     * the flag stops later idle states from repeating the work.
     */
    void stopRecording(){
        recorder.stop();
        recorder.release();
        recording = false;
    }

    /**
     * Appends the finished call to the history that the tabs show, with the contact's name and
     * photo when the contacts know the number.
     */
    void addToHistory() {
        HistoryVo historyVo = new HistoryVo();
        // The current time in milliseconds serves as the entry's id, which the list screen uses to
        // find entries.
        historyVo.setId(System.currentTimeMillis());
        historyVo.setRecordingPath(recordingPath);
        historyVo.setContactNumber(phoneNumber);
        historyVo.setCallDateTime(MyCallRecordingService.DATE_FORMAT.format(new Date(callStart)));
        // Whole seconds give minutes and seconds with no hour field: 125 s becomes "02:05", and
        // 3725 s becomes "62:05".
        long seconds = (System.currentTimeMillis() - callStart) / 1000;
        historyVo.setCallDuration(String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60));
        historyVo.setIncoming(incoming);
        try {
            if (!TextUtils.isEmpty(phoneNumber)) {
                // PhoneLookup is queried with the encoded number, and only the first row's name
                // and photo URI are used.
                Cursor cursor = getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber)),
                        new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_URI}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        historyVo.setContactName(cursor.getString(0));
                        historyVo.setContactImage(cursor.getString(1));
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
            // A failed lookup is only logged, and the entry is still saved without a name or
            // photo.
            CustomLogHandler.printErrorlog(e);
        }
        SharedPreferences preferences = getSharedPreferences("CallRecordingPro", MODE_PRIVATE);
        Gson gson = new Gson();
        // The default "[]" parses to an empty list the first time, so add() has a list to append
        // to.
        ArrayList<HistoryVo> historyVos = gson.fromJson(preferences.getString("CallDetailsPro", "[]"), new TypeToken<ArrayList<HistoryVo>>() {
        }.getType());
        historyVos.add(historyVo);
        // The whole list is read, extended and written back, and commit() writes synchronously.
        preferences.edit().putString("CallDetailsPro", gson.toJson(historyVos)).commit();
    }

    public static final int NOTIFICATION_ID_RECEIVED = 4641;
    /**
     * The PHONE_STATE broadcast covers every call state change, not only incoming calls.
     */
    private String INCOMING_CALL_ACTION = "android.intent.action.PHONE_STATE"; // phone state changes

    private final BroadcastReceiver myCallStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // A new listener is registered on every PHONE_STATE broadcast, in place of the one
            // before.
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (phoneListener != null) {
                telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            }
            // The replaced listener was unregistered above, so only the newest one receives call
            // states.
            phoneListener = new MyPhoneStateListener(context);
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        class MyPhoneStateListener extends PhoneStateListener {
            private Context context;
            MyPhoneStateListener(Context context) {
                this.context = context;
            }
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        // This check keeps an idle state that arrives before recording starts, or
                        // after it stops, from ending anything.
                        if(recording) {
                            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                                    .setSmallIcon(R.mipmap.ic_launcher)
                                    .setContentTitle(getString(R.string.app_name))
                                    .setOngoing(false)
                                    .setContentText("Phone call is recorded");
                            mBuilder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
                            // Tapping the notification opens MainActivity and dismisses the
                            // notification; the fixed id makes each new notice replace the last.
                            mBuilder.setAutoCancel(true);
                            Intent notificationIntent = new Intent(context, MainActivity.class);
                            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            mBuilder.setContentIntent(pendingIntent);
                            mNotificationManager.notify(NOTIFICATION_ID_RECEIVED, mBuilder.build());
                            stopRecording();
                            addToHistory();
                            // stopSelf() leads to onDestroy, which unregisters the receiver and
                            // this listener.
                            stopSelf();
                        }
                        break;
                }
            }
        }
    };

    /**
     * Created when the service object is constructed, so it is bound to that thread's looper.
     */
    private final Handler mHandler = new Handler();
}

/*
 * Drives call recording end to end under Robolectric. MyCallRecordingService is created as a
 * watcher, and phone-state broadcasts plus the shadow TelephonyManager simulate calls. The
 * CallRecordingService that the watcher starts is captured and run here, and the test waits until
 * it records or stops itself. An idle state then ends the call, and the stored history is read
 * through AppFixture. A contacts provider resolves one number, and a MediaRecorder shadow whose
 * prepare throws covers calls that cannot be recorded.
 */
package com.dalbeto.callrecorder.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.dalbeto.AppFixture;
import com.dalbeto.vo.HistoryVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CallRecordingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The phone's contacts, knowing one number. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor takes the caller's projection while the row has two values, read as name
            // then photo URI. MatrixCursor rejects a row of any other length, so a match needs a
            // two-column projection.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only the last path segment is compared, so the lookup URI must end in the raw
            // number. Any other number gets an empty cursor, as the second call below does.
            if (uri.getLastPathSegment().equals("+15550100")) {
                cursor.addRow(new Object[]{"Alice", "content://com.android.contacts/contacts/1/photo"});
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private void phoneState(String state, String number) {
        // Any state string other than idle or ringing maps to the off-hook call state.
        int callState = state.equals(TelephonyManager.EXTRA_STATE_IDLE) ? TelephonyManager.CALL_STATE_IDLE
                : state.equals(TelephonyManager.EXTRA_STATE_RINGING) ? TelephonyManager.CALL_STATE_RINGING : TelephonyManager.CALL_STATE_OFFHOOK;
        // Sets the shadow's call state and also broadcasts the same state and number as extras.
        // Idling the main looper afterwards runs the receivers before the helper returns.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(callState, number);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Takes the call off-hook and runs the CallRecordingService that the watcher starts, until it records. */
    private CallRecordingService offHook() throws InterruptedException {
        // The number is null here. Outgoing numbers come from the earlier new-outgoing-call
        // broadcast, and incoming ones from the ringing state.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CallRecordingService.class.getName(), started.getComponent().getClassName());
        // startCommand with flags 0 and start id 1 runs onStartCommand for a first start.
        CallRecordingService service = Robolectric.buildService(CallRecordingService.class, started).create().startCommand(0, 1).get();
        // Sleeps rather than idling the looper, so it waits on work off the main thread. It stops
        // once the service has stopped itself or its recorder is recording, or else after 250 × 20
        // ms = 5 s, and returns the service in every case.
        for (int i = 0; i < 250 && !shadowOf(service).isStoppedBySelf()
                && (service.recorder == null || shadowOf(service.recorder).getState() != ShadowMediaRecorder.STATE_RECORDING); i++) {
            Thread.sleep(20);
        }
        return service;
    }

    private void assertRecorded(CallRecordingService service, HistoryVo call, String number, boolean incoming) throws Exception {
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(number, call.getContactNumber());
        assertEquals(incoming, call.isIncoming());
        assertFalse(call.isFavourite());
        assertTrue(call.getRecordingPath().endsWith(".3gp"));
        assertEquals(shadowOf(service.recorder).getOutputPath(), call.getRecordingPath());
        // Parsing and reformatting with the service's DATE_FORMAT must give back the same string,
        // so the stored date is exactly in that format.
        assertEquals(call.getCallDateTime(), MyCallRecordingService.DATE_FORMAT.format(MyCallRecordingService.DATE_FORMAT.parse(call.getCallDateTime())));
        // Two digits, a colon and two digits, such as 01:05.
        assertTrue(call.getCallDuration().matches("\\d\\d:\\d\\d"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Phone call is recorded", shadowOf(notifications).getNotification(CallRecordingService.NOTIFICATION_ID_RECEIVED)
                .extras.getString("android.text"));
        // Cleared so that the next call's assertRecorded cannot pass on this call's notification.
        notifications.cancelAll();
    }

    @Test
    public void everyCallIsRecordedAndAddedToTheHistory() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Robolectric.buildService(MyCallRecordingService.class).create();

        // The outgoing number is sent before the call goes off-hook, since offHook passes no
        // number.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "+15550100"));
        CallRecordingService outgoing = offHook();
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        ArrayList<HistoryVo> history = AppFixture.stored();
        assertEquals(1, history.size());
        assertRecorded(outgoing, history.get(0), "+15550100", false);
        assertEquals("Alice", history.get(0).getContactName());
        assertEquals("content://com.android.contacts/contacts/1/photo", history.get(0).getContactImage());

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+15550199");
        CallRecordingService incoming = offHook();
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        history = AppFixture.stored();
        assertEquals(2, history.size());
        assertRecorded(incoming, history.get(1), "+15550199", true);
        assertNull(history.get(1).getContactName());
        // The second call gets its own id, is flagged incoming and has no contact name, as the
        // provider knows only the first number.
        assertTrue(history.get(1).getId() != history.get(0).getId());
    }

    /** A recorder whose voice-call source can't be had. */
    @Implements(MediaRecorder.class)
    public static class UnavailableRecorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void prepare() {
            // The failure comes from prepare, before any recording starts.
            throw new IllegalStateException("voice call source unavailable");
        }
    }

    @Test
    @Config(shadows = UnavailableRecorder.class)
    public void callThatCannotBeRecordedIsNotAdded() throws Exception {
        Robolectric.buildService(MyCallRecordingService.class).create();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+15550199");
        // The service must give up by stopping itself. Ending the call then stores nothing and
        // posts no recorded notification.
        CallRecordingService service = offHook();
        assertTrue(shadowOf(service).isStoppedBySelf());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertTrue(AppFixture.stored().isEmpty());
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(CallRecordingService.NOTIFICATION_ID_RECEIVED));
    }

    @Test
    public void stoppedWatcherStartsNoRecording() {
        ServiceController<MyCallRecordingService> watcher = Robolectric.buildService(MyCallRecordingService.class).create();
        // After destroy, ringing and off-hook broadcasts must start no service.
        watcher.destroy();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+15550199");
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertNull(shadowOf(app).getNextStartedService());
    }
}

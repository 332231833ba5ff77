/*
 * Robolectric tests of MainActivity as the user sees it: the agreement dialog, the four history
 * tabs, the recording switch and the toolbar menu. Most tests start through AppFixture.launchMain,
 * which marks the agreement as accepted. They check results through the next started activity or
 * service, the stored preferences and the views in the lists.
 */
package com.dalbeto.callrecorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbeto.AppFixture;
import com.dalbeto.callrecorder.R;
import com.dalbeto.callrecorder.service.MyCallRecordingService;
import com.dalbeto.vo.HistoryVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The items sit in the Toolbar's own menu, so they are reached through the Toolbar view.
     */
    private static Menu menu(MainActivity main) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * Triggers an item as a tap would and returns the intent it started, or null when nothing
     * started.
     */
    private static Intent select(MainActivity main, int itemId) {
        menu(main).performIdentifierAction(itemId, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void userAgreementShowsUntilAgreed() {
        // No "agreed" preference is stored yet, so the dialog opens, and declining it finishes the
        // activity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppFixture.answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());

        // Declining stored nothing, so a fresh launch asks again. Accepting keeps the activity
        // open and stores "agreed".
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        AppFixture.answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(main.isFinishing());
        assertTrue(AppFixture.preferences().getBoolean("agreed", false));
    }

    @Test
    public void tabsListTheirCallsNewestFirst() throws Exception {
        ArrayList<HistoryVo> calls = AppFixture.storeFour();
        MainActivity main = AppFixture.launchMain().get();
        RecyclerView all = AppFixture.tab(main, 0);
        // Calls are stored oldest first and shown newest first; call 2 has no name and shows as
        // "Unknown".
        assertEquals(Arrays.asList("Dee", "Cid", "Unknown", "Ann"), AppFixture.names(all));
        View row = all.getChildAt(0);
        HistoryVo dee = calls.get(3);
        assertEquals(dee.getContactNumber(), ((TextView) row.findViewById(R.id.tv_contact_number)).getText().toString());
        assertEquals(dee.getCallDuration(), ((TextView) row.findViewById(R.id.tv_call_duration)).getText().toString());
        // The row splits the stored date into the first 11 characters, a line break, then the text
        // from index 12, which skips the space.
        assertEquals(dee.getCallDateTime().substring(0, 11) + "\n" + dee.getCallDateTime().substring(12),
                ((TextView) row.findViewById(R.id.tv_call_date_time)).getText().toString());
        // Dee is incoming and Cid, in the second row, outgoing; each icon is checked by the
        // drawable resource it was created from.
        assertEquals(R.drawable.incoming_call, shadowOf(((ImageView) row.findViewById(R.id.iv_in_out_image)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.outgoing_call, shadowOf(((ImageView) all.getChildAt(1).findViewById(R.id.iv_in_out_image)).getDrawable()).getCreatedFromResId());

        // Outgoing holds calls 3 and 1, Incoming 4 and 2, Favourite only 1, each still newest
        // first.
        assertEquals(Arrays.asList("Cid", "Ann"), AppFixture.names(AppFixture.tab(main, 1)));
        assertEquals(Arrays.asList("Dee", "Unknown"), AppFixture.names(AppFixture.tab(main, 2)));
        assertEquals(Arrays.asList("Ann"), AppFixture.names(AppFixture.tab(main, 3)));
    }

    @Test
    public void recordingSwitchStartsAndStopsTheServiceAndIsRestored() {
        MainActivity main = AppFixture.launchMain().get();
        // On a fresh install recordingFlag is unset, yet the service starts and the switch is on.
        assertEquals(MyCallRecordingService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        SwitchCompat recording = (SwitchCompat) menu(main).findItem(R.id.action_on_off).getActionView().findViewById(R.id.recording_on_off);
        assertTrue(recording.isChecked());

        // Turning the switch off stores false and stops the service.
        recording.performClick();
        assertFalse(AppFixture.preferences().getBoolean("recordingFlag", true));
        assertEquals(MyCallRecordingService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());

        // A new launch reads the stored false: the switch starts unchecked and no service starts.
        // Turning it on stores true and starts the service.
        main = AppFixture.launchMain().get();
        recording = (SwitchCompat) menu(main).findItem(R.id.action_on_off).getActionView().findViewById(R.id.recording_on_off);
        assertFalse(recording.isChecked());
        assertNull(shadowOf(main).getNextStartedService());
        recording.performClick();
        assertTrue(AppFixture.preferences().getBoolean("recordingFlag", false));
        assertEquals(MyCallRecordingService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void menuItemsOpenTheirScreens() throws Exception {
        MainActivity main = AppFixture.launchMain().get();
        // Robolectric does not check for a handler by default, so the market link is started as it
        // is.
        assertEquals("market://details?id=com.dalbeto.callrecorder", select(main, R.id.menu_item_rate_us).getDataString());
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(browser, web);
        // With handler checking on and only an http browser registered, the market link has no
        // handler, and the rate item ends up starting the web store link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals("http://play.google.com/store/apps/details?id=com.dalbeto.callrecorder", select(main, R.id.menu_item_rate_us).getDataString());
        // Checking is turned off again so the later items can start without a registered handler.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        Intent share = select(main, R.id.menu_item_share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text names the app and ends with the store id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Call Recorder"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.dalbeto.callrecorder"));

        ComponentName gmail = new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/html");
        // A compose activity accepting text/html is registered under that package; the feedback
        // intent must then target that component directly.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(gmail);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(gmail, filter);
        Intent feedback = select(main, R.id.menu_item_feedback);
        assertEquals(gmail, feedback.getComponent());
        // The subject joins "Feedback", the app name and the version name.
        assertEquals("Feedback Call Recorder 1.0", feedback.getStringExtra(Intent.EXTRA_SUBJECT));

        // Privacy policy starts a view intent, and Settings opens SettingsActivity.
        assertEquals(Intent.ACTION_VIEW, select(main, R.id.action_privacy_policy).getAction());
        assertEquals(SettingsActivity.class.getName(), select(main, R.id.action_settings).getComponent().getClassName());
    }
}

/*
 * Drives the settings screen under Robolectric. It checks that the list holds three entries and
 * that tapping the third starts a view intent for the publisher's store search page. It also
 * checks that the toolbar's home item finishes the activity.
 */
package com.dalbeto.callrecorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void moreAppsOpensThePublishersStorePageAndUpReturns() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        assertEquals(3, list.getCount());
        // Position and id 2 pick the third row. The main looper was idled first so that the list's
        // rows exist as children.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals("http://play.google.com/store/search?q=pub:Sample+Publisher", shadowOf(settings).getNextStartedActivity().getDataString());

        settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(settings.isFinishing());
    }
}

/*
 * Counts launches of MainActivity until the rate dialog appears, and checks how each answer
 * changes later prompting. A positive answer opens the store listing and stops prompts, neutral
 * restarts the five-launch count, and negative stops prompts.
 */
package com.dalbeto.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import com.dalbeto.AppFixture;
import com.dalbeto.callrecorder.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    /** Launches the main screen until the rate prompt shows, and returns after how many launches. */
    private static int launchesUntilPrompt() {
        // The count of dialogs already shown is the baseline for spotting a new one. A result of
        // -1 means none appeared within ten launches.
        int shown = ShadowDialog.getShownDialogs().size();
        for (int launches = 1; launches <= 10; launches++) {
            AppFixture.launchMain();
            if (ShadowDialog.getShownDialogs().size() > shown) {
                return launches;
            }
        }
        return -1;
    }

    @Test
    public void promptAfterFiveLaunchesOpensTheStorePage() {
        assertEquals(5, launchesUntilPrompt());
        MainActivity main = AppFixture.launchMain().get();
        AppFixture.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.dalbeto.callrecorder", shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals(-1, launchesUntilPrompt());
    }

    @Test
    public void laterAsksAgainAndNeverStopsIt() {
        assertEquals(5, launchesUntilPrompt());
        AppFixture.answer(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(5, launchesUntilPrompt());
        AppFixture.answer(DialogInterface.BUTTON_NEGATIVE);
        // After the negative answer, ten more launches must show no new dialog.
        assertEquals(-1, launchesUntilPrompt());
    }
}

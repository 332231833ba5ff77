/*
 * Robolectric tests of LockActivity in both modes. Each test gets its intent from the screen that
 * launches the lock: SplashActivity through AppFixture.startFromSplash, or SettingsActivity
 * through a click on its first row. The test builds the lock screen from that intent, types and
 * clicks, then checks the preferences, the last toast and the next started activity.
 */
package com.dalbeto.callrecorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.dalbeto.AppFixture;
import com.dalbeto.callrecorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LockActivityTest {

    /**
     * Fills the field and presses OK, which runs submitPassword.
     */
    private static void submit(LockActivity lock, String password) {
        ((EditText) lock.findViewById(R.id.et_password)).setText(password);
        lock.findViewById(R.id.btn_ok).performClick();
    }

    /**
     * Going on to MainActivity shows up as finishing plus a started intent aimed at MainActivity.
     */
    private static void assertOpensMain(LockActivity lock) {
        assertTrue(lock.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordSetAtFirstLaunchIsAskedForAtTheNext() throws Exception {
        // On a first launch the splash opens the lock in set mode with fromSplash.
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, AppFixture.startFromSplash()).setup().get();
        submit(lock, "");
        assertEquals(lock.getString(R.string.empty_password), ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());
        // An empty entry stores nothing and keeps the screen open.
        assertFalse(AppFixture.preferences().getBoolean("isPasswordSet", false));
        submit(lock, "2580");
        assertTrue(AppFixture.preferences().getBoolean("isPasswordSet", false));
        assertOpensMain(lock);

        // The second launch also goes through the splash; with isPasswordSet stored, the lock now
        // asks for the password instead of setting one.
        Intent next = AppFixture.startFromSplash();
        assertFalse(next.getBooleanExtra("shouldAsForPass", true));
        lock = Robolectric.buildActivity(LockActivity.class, next).setup().get();
        submit(lock, "1111");
        assertEquals(lock.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());
        // A wrong password neither finishes the screen nor starts anything.
        assertNull(shadowOf(lock).getNextStartedActivity());
        submit(lock, "2580");
        assertOpensMain(lock);
    }

    @Test
    public void firstLaunchCanSkipThePassword() throws Exception {
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, AppFixture.startFromSplash()).setup().get();
        // Skip is visible here because both flags are set. Pressing it stores nothing and still
        // goes on to MainActivity.
        lock.findViewById(R.id.btn_skip).performClick();
        assertFalse(AppFixture.preferences().getBoolean("isPasswordSet", false));
        assertOpensMain(lock);
    }

    @Test
    public void settingsSwitchSetsAndClearsTheLock() {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) settings.get().findViewById(android.R.id.list);
        // With no password set, a click on the first settings row opens the lock in set mode, and
        // without fromSplash.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = shadowOf(settings.get()).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("shouldAsForPass", false));
        assertFalse(intent.getBooleanExtra("fromSplash", true));

        // pause and resume bracket the lock screen, as if it covered Settings and then closed.
        settings.pause();
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, intent).setup().get();
        // Opened from Settings, the skip button stays hidden.
        assertFalse(lock.findViewById(R.id.btn_skip).isShown());
        submit(lock, "2580");
        assertTrue(lock.isFinishing());
        // From Settings a saved password only finishes the screen; no next activity is started.
        assertNull(shadowOf(lock).getNextStartedActivity());
        settings.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppFixture.preferences().getBoolean("isPasswordSet", false));

        // A second click, with a password now set, clears isPasswordSet without opening the lock.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(AppFixture.preferences().getBoolean("isPasswordSet", true));
    }
}

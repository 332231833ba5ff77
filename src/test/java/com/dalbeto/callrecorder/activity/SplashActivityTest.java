/*
 * Launches the app through the splash screen and checks where it sends the user: to LockActivity
 * with both password-offer flags set on a first launch, or straight to MainActivity once the
 * stored "shouldAsForPass" preference is false.
 */
package com.dalbeto.callrecorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dalbeto.AppFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstLaunchOpensLockActivityOfferingToSetAPassword() throws Exception {
        Intent next = AppFixture.startFromSplash();
        assertEquals(LockActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("shouldAsForPass", false));
        assertTrue(next.getBooleanExtra("fromSplash", false));
    }

    @Test
    public void laterLaunchWithoutPasswordOpensMainActivity() throws Exception {
        // commit writes the preference synchronously, so the splash reads false on its next start.
        AppFixture.preferences().edit().putBoolean("shouldAsForPass", false).commit();
        assertEquals(MainActivity.class.getName(), AppFixture.startFromSplash().getComponent().getClassName());
    }
}

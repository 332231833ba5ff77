package com.dalbeto.callrecorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstLaunchOpensLockActivityOfferingToSetAPassword() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The ad stand-in fails on the main looper, then the splash waits one second.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity shadow = shadowOf(splash);
        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            next = shadow.getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(LockActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("shouldAsForPass", false));
        assertTrue(next.getBooleanExtra("fromSplash", false));
        assertTrue(splash.isFinishing());
    }
}

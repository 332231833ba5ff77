/*
 * Robolectric tests of start-up auto-cleaning and of two helpers. The cleaning tests store calls
 * in the preferences and put the "autocleaning" choice in the default preferences. They then
 * launch MainActivity through AppFixture and read back what stayed, so CommonUtils is checked the
 * way the app runs it.
 */
package com.dalbeto.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.dalbeto.AppFixture;
import com.dalbeto.vo.HistoryVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    /**
     * Ages in hours, newest first: 2 h, 30 h, 50 h, 8 days, 15 days and 31 days. Each choice from
     * "2" to "5" keeps one call more than the last, so every boundary falls between two
     * neighbouring ages.
     */
    private static final int[] HOURS_AGO = {2, 30, 50, 8 * 24, 15 * 24, 31 * 24};

    /** Launches with an auto-cleaning choice and returns how many of the six calls are left. */
    private static int keptAfterLaunch(String choice) throws Exception {
        ArrayList<HistoryVo> calls = new ArrayList<>();
        for (int i = 0; i < HOURS_AGO.length; i++) {
            // Index i is also the id, so the recordings are files 0.3gp to 5.3gp, and the list
            // runs newest to oldest.
            calls.add(AppFixture.call(i, "c" + i, false, false, HOURS_AGO[i]));
        }
        AppFixture.store(calls);
        // The choice goes in the default preferences, apart from the call list in
        // "CallRecordingPro".
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("autocleaning", choice).commit();
        AppFixture.launchMain();
        ArrayList<HistoryVo> kept = AppFixture.stored();
        for (int i = 0; i < calls.size(); i++) {
            // Since age rises with the index, the calls kept must be the first kept.size() ones.
            // Each kept call must still have its file, and each removed call must have lost it.
            assertEquals(i < kept.size(), new File(calls.get(i).getRecordingPath()).exists());
        }
        return kept.size();
    }

    @Test
    public void autoCleaningAtLaunchRemovesCallsOlderThanTheChoice() throws Exception {
        // Each call of keptAfterLaunch stores a fresh list of six and recreates their files, so
        // the order of these checks does not matter.
        assertEquals(6, keptAfterLaunch("1"));
        assertEquals(1, keptAfterLaunch("6"));
        assertEquals(2, keptAfterLaunch("2"));
        assertEquals(3, keptAfterLaunch("3"));
        assertEquals(4, keptAfterLaunch("4"));
        assertEquals(5, keptAfterLaunch("5"));
    }

    @Test
    public void dateThatDoesNotParseDoesNotStopTheLaunch() throws Exception {
        HistoryVo call = AppFixture.call(1, "Ann", false, false, 2);
        // The date cannot be parsed, and "6" is the choice that keeps the fewest calls; the call
        // must still survive and the activity must keep running.
        call.setCallDateTime("not a date at all");
        AppFixture.store(new ArrayList<>(Arrays.asList(call)));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("autocleaning", "6").commit();
        assertFalse(AppFixture.launchMain().get().isFinishing());
        assertEquals(1, AppFixture.stored().size());
    }

    @Test
    public void deviceNameNamesTheMakerOnce() {
        // One model already starts with the maker and one does not; both must give the maker once.
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Acme Phone 3");
        assertEquals("Acme Phone 3", CommonUtils.getDeviceName());
        ShadowBuild.setModel("Phone 3");
        assertEquals("Acme Phone 3", CommonUtils.getDeviceName());
    }

    /**
     * NATIVE graphics mode makes Robolectric draw real pixels, which getPixel needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void roundedShapeIsASameSizeCopyWithTransparentCorners() {
        Bitmap source = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        Bitmap rounded = CommonUtils.getRoundedShape(source);
        assertEquals(100, rounded.getWidth());
        assertEquals(60, rounded.getHeight());
        assertEquals(Color.RED, rounded.getPixel(50, 30));
        assertEquals(Color.TRANSPARENT, rounded.getPixel(0, 0));
        assertEquals(Color.TRANSPARENT, rounded.getPixel(99, 59));
        // Half-way down yet 10 px from the left edge, this pixel is cleared, so the kept round
        // area does not reach the side edges of a wide bitmap.
        assertEquals(Color.TRANSPARENT, rounded.getPixel(10, 30));
        // getRoundedShape recycles its source, so a caller must not use the source after the call.
        assertTrue(source.isRecycled());
    }
}

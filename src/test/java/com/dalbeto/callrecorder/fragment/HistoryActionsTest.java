/*
 * Exercises MainActivity's call-history tabs on four calls that AppFixture stores. A row click
 * opens an action overlay whose play, share, edit and delete buttons start intents or change data,
 * and the tests then compare each tab's names, the stored rows and the recording files on disk.
 * Tab 0 lists the calls in reverse store order (Dee, Cid, Unknown, Ann for indexes 3 to 0). Tab 1
 * holds Cid and Ann, tab 2 holds Dee and Unknown, and favourites tab 3 starts with Ann only.
 */
package com.dalbeto.callrecorder.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.dalbeto.AppFixture;
import com.dalbeto.callrecorder.R;
import com.dalbeto.callrecorder.activity.EditActivity;
import com.dalbeto.callrecorder.activity.MainActivity;
import com.dalbeto.vo.HistoryVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HistoryActionsTest {

    /** Taps a row of the list and then a button of the overlay that opens. */
    private static void act(RecyclerView list, int row, int button) {
        // The overlay is looked up in the list's parent, so it must sit beside the list in the
        // same layout. The asserts require it to show after the row tap and to hide again after
        // the button.
        list.getChildAt(row).performClick();
        View overlay = ((View) list.getParent()).findViewById(R.id.action_container);
        assertTrue(overlay.isShown());
        overlay.findViewById(button).performClick();
        // Advances the main looper by a second of fake time, running anything posted with a delay
        // up to then; the hidden check below depends on this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(overlay.isShown());
    }

    @Test
    public void overlayPlaysSharesAndClosesOnBack() throws Exception {
        ArrayList<HistoryVo> calls = AppFixture.storeFour();
        MainActivity main = AppFixture.launchMain().get();
        RecyclerView all = AppFixture.tab(main, 0);
        // Row 0 of tab 0 is the last stored call, index 3, so play and share must carry its
        // recording as a file URI.
        Uri recording = Uri.fromFile(new File(calls.get(3).getRecordingPath()));

        act(all, 0, R.id.iv_play);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(recording, play.getData());
        assertEquals("audio/*", play.getType());

        act(all, 0, R.id.iv_share);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(recording, share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Reopens the overlay. The first back press only closes it, and just the second one
        // finishes MainActivity.
        all.getChildAt(0).performClick();
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(main.findViewById(R.id.action_container).isShown());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void renamedCallShowsInEveryTabAndIsStored() throws Exception {
        AppFixture.storeFour();
        MainActivity main = AppFixture.launchMain().get();
        // Row 3 of tab 0 is the first stored call, Ann. Its edit button starts EditActivity for a
        // result, with the current name in the "Name" extra.
        act(AppFixture.tab(main, 0), 3, R.id.iv_edit);
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("Ann", edit.intent.getStringExtra("Name"));

        EditActivity editActivity = Robolectric.buildActivity(EditActivity.class, edit.intent).setup().get();
        ((EditText) editActivity.findViewById(R.id.et_name)).setText("Anna");
        editActivity.findViewById(R.id.btn_save).performClick();
        assertTrue(editActivity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editActivity).getResultCode());
        // Robolectric passes no result between activities on its own, so the edit's result intent
        // is handed to MainActivity here, and the looper is then idled for the refresh.
        shadowOf(main).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(editActivity).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // The rename must reach every tab: Ann is last in tab 0, second in tab 1 after Cid and
        // alone in tab 3, and stored index 0 holds the new name.
        assertEquals("Anna", AppFixture.names(AppFixture.tab(main, 0)).get(3));
        assertEquals(Arrays.asList("Cid", "Anna"), AppFixture.names(AppFixture.tab(main, 1)));
        assertEquals(Arrays.asList("Anna"), AppFixture.names(AppFixture.tab(main, 3)));
        assertEquals("Anna", AppFixture.stored().get(0).getContactName());
    }

    @Test
    public void deletedCallLeavesEveryTabStorageAndDisk() throws Exception {
        ArrayList<HistoryVo> calls = AppFixture.storeFour();
        MainActivity main = AppFixture.launchMain().get();
        RecyclerView outgoing = AppFixture.tab(main, 1);
        // Row 0 of tab 1 is Cid, stored index 2. The negative dialog answer must leave all four
        // rows stored.
        act(outgoing, 0, R.id.iv_delete);
        AppFixture.answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(4, AppFixture.stored().size());

        act(outgoing, 0, R.id.iv_delete);
        AppFixture.answer(DialogInterface.BUTTON_POSITIVE);
        // The positive answer removes Cid from tabs 1 and 0, drops one stored row and deletes
        // Cid's recording file.
        assertEquals(Arrays.asList("Ann"), AppFixture.names(outgoing));
        assertEquals(Arrays.asList("Dee", "Unknown", "Ann"), AppFixture.names(AppFixture.tab(main, 0)));
        assertEquals(3, AppFixture.stored().size());
        assertFalse(new File(calls.get(2).getRecordingPath()).exists());
    }

    @Test
    public void favouriteStarIsStoredAndFollowedByTheFavouriteTab() throws Exception {
        AppFixture.storeFour();
        MainActivity main = AppFixture.launchMain().get();
        // Row 0 of tab 0 is Dee, stored index 3. Clicking its star stores the favourite flag and
        // puts Dee ahead of Ann in tab 3.
        View star = AppFixture.tab(main, 0).getChildAt(0).findViewById(R.id.sb_fav_image);
        star.performClick();
        assertTrue(AppFixture.stored().get(3).isFavourite());
        assertEquals(Arrays.asList("Dee", "Ann"), AppFixture.names(AppFixture.tab(main, 3)));

        AppFixture.tab(main, 3).getChildAt(0).findViewById(R.id.sb_fav_image).performClick();
        assertFalse(AppFixture.stored().get(3).isFavourite());
        assertEquals(Arrays.asList("Ann"), AppFixture.names(AppFixture.tab(main, 3)));
    }

    @Test
    public void deleteAllRemovesOnlyTheSelectedTabsCalls() throws Exception {
        ArrayList<HistoryVo> calls = AppFixture.storeFour();
        ActivityController<MainActivity> controller = AppFixture.launchMain();
        MainActivity main = controller.get();
        // Only selects tab 2, so that the toolbar's delete-all acts on it.
        AppFixture.tab(main, 2);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_item_delete_all, 0);
        AppFixture.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(), AppFixture.names(AppFixture.tab(main, 2)));
        // Only tab 2's calls go. Cid and Ann stay in tab 0, two rows stay stored, and Dee's file
        // is deleted while Cid's is kept.
        assertEquals(Arrays.asList("Cid", "Ann"), AppFixture.names(AppFixture.tab(main, 0)));
        assertEquals(2, AppFixture.stored().size());
        assertFalse(new File(calls.get(3).getRecordingPath()).exists());
        assertTrue(new File(calls.get(2).getRecordingPath()).exists());

        // After a rotation the restored pages are the ones refreshed.
        controller.recreate();
        // recreate builds a new MainActivity, so the reference is fetched again. The tab(main, 0)
        // call above left tab 0 selected, and the second delete-all empties it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main = controller.get();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_item_delete_all, 0);
        AppFixture.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(), AppFixture.names(AppFixture.tab(main, 0)));
    }
}

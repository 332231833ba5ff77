package com.dalbeto;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dalbeto.callrecorder.R;
import com.dalbeto.callrecorder.activity.MainActivity;
import com.dalbeto.callrecorder.activity.SplashActivity;
import com.dalbeto.callrecorder.service.MyCallRecordingService;
import com.dalbeto.vo.HistoryVo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Stored call history, as the app keeps it, and the app started as a user starts it. */
public class AppFixture {

    private static final long HOUR = 60 * 60 * 1000L;

    /** A call made hoursAgo hours ago, with a recording file that exists. */
    public static HistoryVo call(long id, String name, boolean incoming, boolean favourite, int hoursAgo) throws IOException {
        HistoryVo vo = new HistoryVo();
        vo.setId(id);
        vo.setContactName(name);
        vo.setContactNumber("+1555000" + id);
        vo.setCallDuration("01:0" + id);
        vo.setIncoming(incoming);
        vo.setFavourite(favourite);
        vo.setCallDateTime(MyCallRecordingService.DATE_FORMAT.format(new Date(System.currentTimeMillis() - hoursAgo * HOUR)));
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), id + ".3gp");
        file.createNewFile();
        vo.setRecordingPath(file.getPath());
        return vo;
    }

    /**
     * Oldest first, as the service appends them: 1 outgoing "Ann" (favourite), 2 incoming with no
     * name, 3 outgoing "Cid", 4 incoming "Dee".
     */
    public static ArrayList<HistoryVo> storeFour() throws IOException {
        ArrayList<HistoryVo> calls = new ArrayList<>(Arrays.asList(call(1, "Ann", false, true, 4),
                call(2, null, true, false, 3), call(3, "Cid", false, false, 2), call(4, "Dee", true, false, 1)));
        store(calls);
        return calls;
    }

    public static void store(ArrayList<HistoryVo> calls) {
        preferences().edit().putString("CallDetailsPro", new Gson().toJson(calls)).commit();
    }

    public static ArrayList<HistoryVo> stored() {
        return new Gson().fromJson(preferences().getString("CallDetailsPro", "[]"), new TypeToken<ArrayList<HistoryVo>>() {
        }.getType());
    }

    /** MainActivity after the user agreement, shown and idle. */
    public static ActivityController<MainActivity> launchMain() {
        preferences().edit().putBoolean("agreed", true).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return controller;
    }

    /** The list of a tab (0 All, 1 Outgoing, 2 Incoming, 3 Favourite), selected and laid out. */
    public static RecyclerView tab(MainActivity main, int index) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        pager.setCurrentItem(index, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The page shown, as FragmentPagerAdapter tags it; after a recreation it is the restored one.
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + index);
        return (RecyclerView) page.getView().findViewById(R.id.rv_history);
    }

    public static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_contact_name)).getText().toString());
        }
        return names;
    }

    /** Presses a button of the dialog on screen. */
    public static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Starts SplashActivity as the launcher does and returns the screen it opens. */
    public static Intent startFromSplash() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The ad stand-in fails on the main looper, then the splash waits one second.
        shadowOf(Looper.getMainLooper()).idle();
        // The splash finishes right after it starts the next screen.
        for (int i = 0; i < 50 && !splash.isFinishing(); i++) {
            Thread.sleep(100);
        }
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    public static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("CallRecordingPro", Context.MODE_PRIVATE);
    }
}

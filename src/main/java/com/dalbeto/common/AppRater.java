/*
 * Keeps a launch counter and a stop flag in the "AppRater" preferences. Each appLaunched call adds
 * one to the counter and may open the dialog, and the dialog's button handler rewrites those same
 * preferences. Once the stop flag is set, launches are neither counted nor prompted again.
 */
package com.dalbeto.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.dalbeto.Utils.CommonUtils;
import com.dalbeto.callrecorder.R;

/**
 * Counts the app's launches and, from LAUNCHES_UNTIL_PROMPT on, offers to rate the app until the
 * user rates it or declines for good. "Later" starts the count again.
 */
public class AppRater {

    /**
     * With 5, the first prompt can come on the fifth counted launch; after "Later" resets the
     * count to 0, it comes back five launches on.
     */
    private static final int LAUNCHES_UNTIL_PROMPT = 5;
    private final AppCompatActivity activity;
    private final SharedPreferences preferences;

    public AppRater(AppCompatActivity activity) {
        this.activity = activity;
        preferences = activity.getSharedPreferences("AppRater", Context.MODE_PRIVATE);
    }

    /**
     * showPrompt only gates the dialog, so the launch is counted either way. Example: with 4
     * stored, a call with false stores 5 and shows nothing, then a call with true stores 6 and
     * shows the dialog.
     */
    public void appLaunched(boolean showPrompt) {
        if (preferences.getBoolean("dontShowAgain", false)) {
            return;
        }
        int launchCount = preferences.getInt("launchCount", 0) + 1;
        preferences.edit().putInt("launchCount", launchCount).commit();
        if (showPrompt && launchCount >= LAUNCHES_UNTIL_PROMPT) {
            showRateDialog();
        }
    }

    private void showRateDialog() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closing the dialog without a button matches none of these cases, so the count
                // stays at or above the threshold and the next launch prompts again.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The stop flag is committed before rateThisApp runs, so it is kept
                        // whatever that call does.
                        preferences.edit().putBoolean("dontShowAgain", true).commit();
                        CommonUtils.rateThisApp(activity);
                        break;
                    case DialogInterface.BUTTON_NEUTRAL:
                        preferences.edit().putInt("launchCount", 0).commit();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        preferences.edit().putBoolean("dontShowAgain", true).commit();
                        break;
                }
            }
        };
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.rate_title, activity.getString(R.string.app_name)))
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_us, dialogClickListener)
                .setNeutralButton(R.string.rate_later, dialogClickListener)
                .setNegativeButton(R.string.rate_never, dialogClickListener).show();
    }
}

/*
 * Shows the app's preference screen inside this activity, and the up button closes the activity.
 * PrefsFragment loads the preferences XML and handles the app-lock switch: turning it on opens
 * LockActivity, and turning it off writes false directly. A "more apps" entry opens a store
 * search. The lock flag lives in the "CallRecordingPro" file, while the switch's own value is kept
 * by the preference framework; onResume copies the first into the second, so the switch always
 * reflects "CallRecordingPro".
 */
package com.dalbeto.callrecorder.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.dalbeto.callrecorder.R;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Static so the static PrefsFragment can reach it. It is set in onCreate before the fragment
     * is added, and the fragment's listener and onResume depend on that.
     */
    private static SharedPreferences preferences=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        preferences = getSharedPreferences("CallRecordingPro", MODE_PRIVATE);
        pushFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            retValue=true;
        } else {
            retValue=super.onOptionsItemSelected(item);
        }

        return retValue;
    }

    private void pushFragment() {
        // Begin the transaction
        FragmentManager mFragmentManager = getFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        // Replace the contents of the container with the new fragment
        PrefsFragment mPrefsFragment = new PrefsFragment();
        mFragmentTransaction.replace(R.id.fragment_container, mPrefsFragment);
        mFragmentTransaction.commit();

    }

    public static class PrefsFragment extends PreferenceFragment {

        private SwitchPreference lockApp;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preference);
            lockApp = (SwitchPreference) findPreference("isPasswordSet");

            // Switching on opens LockActivity in asking mode and does not write the
            // "CallRecordingPro" flag here; switching off clears the flag directly. Returning true
            // lets the switch keep its new state until onResume syncs it.
            lockApp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(final Preference preference, final Object newValue) {

                    boolean value = (Boolean) newValue;
                    if (value) {
                        Intent intent=new Intent(getActivity(),LockActivity.class);
                        intent.putExtra("shouldAsForPass",true);
                        intent.putExtra("fromSplash",false);
                        startActivity(intent);
                    }else {
                        preferences.edit().putBoolean("isPasswordSet",false).commit();
                    }
                    return true;
                }


            });

            Preference myPref = findPreference(getString(R.string.MoreApps));
            myPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    String url= "http://play.google.com/store/search?q=pub:Sample+Publisher";
                    String uri= "market://search?q=pub:Sample+Publisher";

                    // The web search address is tried first; the market scheme is used only when
                    // no app can handle the web address.
                    try{
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url)));
                    }catch (ActivityNotFoundException ex) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(uri)));
                    }
                    return true;
                }
            });
        }

        @Override
        public void onResume() {
            // If the lock was switched on but "CallRecordingPro" still holds false when the user
            // returns, this turns the switch back off.
            final boolean isPasswordSet = preferences.getBoolean("isPasswordSet", false);
            PreferenceManager preferenceManager = getPreferenceManager();
            preferenceManager.getSharedPreferences().edit().putBoolean("isPasswordSet", isPasswordSet).commit();
            lockApp.setChecked(isPasswordSet);
            super.onResume();
        }
    }
}

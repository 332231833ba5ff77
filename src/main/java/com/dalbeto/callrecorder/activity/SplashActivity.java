/*
 * Shows a full-screen interstitial ad at startup, then moves on to LockActivity or MainActivity.
 * The ad listener drives the flow: a loaded ad is shown and closing it continues, while a load
 * failure continues after a one-second wait on a background thread. startMainActivity picks the
 * next screen from flags in the "CallRecordingPro" preferences and then finishes this activity.
 */
package com.dalbeto.callrecorder.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.dalbeto.callrecorder.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class SplashActivity extends Activity {

    private static final String TAG = SplashActivity.class.getSimpleName();
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_layout);
        // Mobile Ads is initialized before any ad is requested.
        MobileAds.initialize(getApplicationContext(), getString(R.string.app_id));
        showInterstitialAd();
    }

    private void showInterstitialAd() {

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.intertial_ad_unit_id));
        requestNewInterstitial();
    }

    private void requestNewInterstitial() {

        AdRequest.Builder mBuilder = new AdRequest.Builder();
        AdRequest adRequest = mBuilder.build();
        mInterstitialAd.loadAd(adRequest);

        // Each path leads to startMainActivity: closing a shown ad, or waiting after a failed
        // load.
        mInterstitialAd.setAdListener(new AdListener() {
              @Override
              public void onAdClosed() {
                  startMainActivity();
                  Log.d(TAG,"======onAdClosed====");
              }

            @Override
            public void onAdLoaded() {
                mInterstitialAd.show();
                Log.d(TAG,"======onAdLoaded====");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                startWaitingThread();
                Log.d(TAG, "======onAdFailedToLoad====");
            }
        });
    }

    private void startWaitingThread() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // isFinishing is checked here and again in startMainActivity after the wait, so
                // leaving during that second does not open the next screen.
                if(!isFinishing()){
                    try {
                        Thread.sleep(1000L);
                        startMainActivity();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * shouldAsForPass defaults to true, so on first run LockActivity opens in asking mode and the
     * flag is then saved as false. Later runs open LockActivity only when isPasswordSet is true,
     * and MainActivity otherwise. finish removes the splash from the back stack.
     */
    private void startMainActivity(){
        if(!isFinishing()) {
            boolean isPasswordSet;
            SharedPreferences preferences = getSharedPreferences("CallRecordingPro", MODE_PRIVATE);
            isPasswordSet = preferences.getBoolean("isPasswordSet", false);
            Intent intent;
            boolean shouldAsForPass = preferences.getBoolean("shouldAsForPass", true);
            if (shouldAsForPass) {
                intent = new Intent(getBaseContext(), LockActivity.class);
                intent.putExtra("shouldAsForPass", shouldAsForPass);
                intent.putExtra("fromSplash", true);
                preferences.edit().putBoolean("shouldAsForPass", false).commit();

            } else if (isPasswordSet) {
                intent = new Intent(getBaseContext(), LockActivity.class);
                intent.putExtra("fromSplash", true);
                intent.putExtra("shouldAsForPass", false);
            } else {
                intent = new Intent(getBaseContext(), MainActivity.class);
            }
            startActivity(intent);
            finish();
        }
    }
}

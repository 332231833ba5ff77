/*
 * Stand-in for the ad service's InterstitialAd (play-services ads): no ad is ever served, so each
 * load fails with "no fill". The failure is posted to the main thread, as the caller may set its
 * listener right after loadAd.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private static final int ERROR_CODE_NO_FILL = 3;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }

    public void show() {
    }
}

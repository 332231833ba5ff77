/*
 * Stand-in for the ad service's AdListener (play-services ads): the callbacks an ad reports to.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}

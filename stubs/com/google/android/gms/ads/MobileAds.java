/*
 * Stand-in for the ad service's MobileAds (play-services ads), which is not built here: no ad is
 * ever served, so there is nothing to initialize.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}

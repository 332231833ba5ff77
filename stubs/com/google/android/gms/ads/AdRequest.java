/*
 * Stand-in for the ad service's AdRequest (play-services ads): a request with nothing in it, as
 * no ad is ever served.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

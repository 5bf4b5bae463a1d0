/*
 * Stand-in for the Google Mobile Ads LoadAdError (not in the served play-services-ads-lite
 * 19.0.1): why an ad request gave no ad.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}

/*
 * Stand-in for the Google Mobile Ads FullScreenContentCallback (not in the served
 * play-services-ads-lite 19.0.1): told when a full-screen ad shows, fails to show or is dismissed.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}

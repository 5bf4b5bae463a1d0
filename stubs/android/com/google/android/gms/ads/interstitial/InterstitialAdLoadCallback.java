/*
 * Stand-in for the Google Mobile Ads InterstitialAdLoadCallback (not in the served
 * play-services-ads-lite 19.0.1): the outcome of InterstitialAd.load.
 */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}

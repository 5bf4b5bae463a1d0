/*
 * Stand-in for the Google Mobile Ads interstitial API (com.google.android.gms.ads.interstitial,
 * not in the served play-services-ads-lite 19.0.1). An ad service is not part of this build: every
 * request answers, on the main thread, that no ad was filled (AdRequest.ERROR_CODE_NO_FILL), so no
 * interstitial is ever loaded or shown.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {
    static final String DOMAIN = "com.google.android.gms.ads";

    public static void load(Context context, String adUnitId, AdRequest adRequest, final InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", DOMAIN));
            }
        });
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);
}

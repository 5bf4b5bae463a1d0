/*
 * Remotely tuned values of the interstitial ads: the ad sound volume, and whether the next
 * request is the first of the session (a time-based interstitial is then shown at once). The
 * remote configuration service is not part of this build (its SDK is not served), so the values
 * are the app's defaults: full volume, the SDK's own default.
 */
package com.bradanor.mobilemet.utils;

public class RCValues {
    private static RCValues instance;

    /** Cleared by the router once the first interstitial was requested. */
    public boolean firstInterstitialRequest = true;

    private float interstitialAdVolume = 1.0f;

    public static synchronized RCValues getInstance() {
        if (instance == null) {
            instance = new RCValues();
        }
        return instance;
    }

    /**
     * @return The volume of interstitial ads, 0 (muted) to 1.
     */
    public Float getInterstitialAdVolume() {
        return interstitialAdVolume;
    }
}

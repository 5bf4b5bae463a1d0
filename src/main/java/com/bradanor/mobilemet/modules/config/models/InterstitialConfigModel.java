package com.bradanor.mobilemet.modules.config.models;

import java.util.Locale;

/**
 * One interstitial ad from the "interstitialAd" data of the UI config. frequency is a number with
 * a unit: "300s" shows an interstitial at most every 300 seconds, "5v" every 5 page views.
 */
public class InterstitialConfigModel {
    public final String id;
    public final String network;
    public final String key;
    public final int frequencyValue;
    private final String frequencyUnit;

    public InterstitialConfigModel(String id, String network, String key, String frequency) {
        this.id = id;
        this.network = network;
        this.key = key;
        String f = frequency.trim().toLowerCase(Locale.US);
        int digits = 0;
        while (digits < f.length() && Character.isDigit(f.charAt(digits))) {
            digits++;
        }
        this.frequencyValue = digits == 0 ? 0 : Integer.parseInt(f.substring(0, digits));
        this.frequencyUnit = f.substring(digits).trim();
    }

    public boolean isTimeBased() {
        return frequencyUnit.startsWith("s");
    }

    public boolean isViewsBased() {
        return frequencyUnit.startsWith("v");
    }
}

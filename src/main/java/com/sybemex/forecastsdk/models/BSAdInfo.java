/*
 * Holds a fixed description of one advertising banner: a key string, an ad network enum and a size
 * enum. The constructors turn plain strings into the enums, comparing case-insensitively and
 * falling back to UNKNOWN. getAdSizeAsString maps the size back to a lowercase string.
 */
package com.sybemex.forecastsdk.models;

/**
 * Contains information about an advertising banner
 */

public class BSAdInfo {
    private final BSAdNetwork adNetwork;
    private final String adNetworkKey;
    private final BSAdSize adSize;

    public BSAdInfo(String baronKey) {
        this("dfp", baronKey, "banner");
    }

    public BSAdInfo(String baronKey, String adNetworkKey) {
        this("dfp", baronKey, adNetworkKey);
    }

    /**
     * A null third argument throws NullPointerException at the first size comparison.
     */
    public BSAdInfo(String baronKey, String adNetworkKey, String adNetworkSize) {
        this.adNetworkKey = adNetworkKey;

        if ("dfp".equalsIgnoreCase(baronKey)) {
            adNetwork = BSAdNetwork.DFP;
        } else if ("admob".equalsIgnoreCase(baronKey)) {
            adNetwork = BSAdNetwork.ADMOB;
        } else {
            adNetwork = BSAdNetwork.UNKNOWN;
        }

        // Size mapping ignores case: "Square" gives SQUARE, "banner" gives BANNER, and any other
        // text, such as "leaderboard", gives UNKNOWN.
        if (adNetworkSize.equalsIgnoreCase("banner")) {
            adSize = BSAdSize.BANNER;
        } else if (adNetworkSize.equalsIgnoreCase("square")) {
            adSize = BSAdSize.SQUARE;
        } else {
            adSize = BSAdSize.UNKNOWN;
        }
    }

    public static enum BSAdNetwork {
        DFP,
        ADMOB,
        UNKNOWN;

        private BSAdNetwork() {
        }
    }

    public static enum BSAdSize {
        BANNER,
        SQUARE,
        UNKNOWN;

        private BSAdSize() {

        }
    }

    public String getAdNetworkKey() {
        return adNetworkKey;
    }

    /**
     * UNKNOWN and null both map to "unknown", so callers only ever see one of three lowercase
     * strings.
     */
    private String adSizeToString() {
        if (adSize == null) {
            return "unknown";
        } else if (adSize == BSAdSize.BANNER) {
            return "banner";
        } else if (adSize == BSAdSize.SQUARE) {
            return "square";
        } else {
            return "unknown";
        }
    }

    public String getAdSizeAsString(){
        return adSizeToString();
    }

}

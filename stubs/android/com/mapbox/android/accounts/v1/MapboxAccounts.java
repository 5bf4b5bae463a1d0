/*
 * Stand-in for com.mapbox.android.accounts.v1.MapboxAccounts (mapbox-android-accounts is not served).
 * Mapbox 9.2's AccountsManager calls only these two: it asks once for an end-user id, keeps it in its
 * preferences, and asks for a maps SKU token built from that id whenever the hour-long token expires.
 */
package com.mapbox.android.accounts.v1;

import java.util.UUID;

public final class MapboxAccounts {

    private MapboxAccounts() {
    }

    /** A new random id for this installation's user. */
    public static String obtainEndUserId() {
        return UUID.randomUUID().toString();
    }

    /** A token for the maps SKU: the issue time (base 36) followed by the user id it belongs to. */
    public static String obtainMapsSkuUserToken(String endUserId) {
        return "100" + Long.toString(System.currentTimeMillis(), 36) + endUserId;
    }
}

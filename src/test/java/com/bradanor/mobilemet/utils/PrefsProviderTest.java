/*
 * Checks the per-install key pair kept in the preferences database under the host name and
 * keystore key, and how that pair is replaced. geocode makes a signed connector request, which the
 * stub server refuses once the key is revoked. storedKey reads the stored pair back as key and
 * secret. The first test replaces a refused key by passing the refused key to resetAccessKey. The
 * second test revokes both the install key and the shared key, then pings the forecast SDK. It
 * waits until the stored key becomes the server's shared key, and finally shows that forecasts
 * load for a newly added favourite.
 */
package com.bradanor.mobilemet.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Pair;

import com.bradanor.mobilemet.AppTestBase;
import com.bradanor.mobilemet.R;
import com.bradanor.webapi.BaronTextProducts;
import com.bradanor.webapi.BaronWebConnector;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.SdkTestBase;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.models.BSWeatherLocationModel;

import org.junit.Test;

import stubs.server.Keys;

/**
 * Per-install keys as the application keeps them: the keystore host issues one at the first start,
 * the connector signs with it, and a key the server refuses (or the alerts server purged) is
 * replaced by resetAccessKey.
 */
public class PrefsProviderTest extends AppTestBase {
    private static String geocode(BaronWebConnector connector) throws Exception {
        // A working key must return Denver as the first result's city. data[0] throws if the
        // server returns no results.
        return connector.fetchJson("reports/geocode/address.json", "location=Denver",
                BaronTextProducts.GeocodeLookupResult.class).geocode.data[0].city;
    }

    private static Pair<String, String> storedKey() {
        return app().getPrefsDatabase().getAuth(app().getString(R.string.hostName), app().getString(R.string.baronKeystoreKey));
    }

    @Test
    public void theFirstStartIssuesTheInstallKeyAndAKeyTheServerRefusesIsReplaced() throws Exception {
        Pair<String, String> first = storedKey();
        // The stored secret must be the one the stub server issued for that key.
        assertEquals(Keys.secret(first.first), first.second);
        BaronWebConnector connector = app().getBaronWebConnector();
        assertEquals(first.second, connector.getPrivateAccessKeySecret());
        assertEquals("Denver", geocode(connector));

        Keys.revoke(first.first);
        try {
            geocode(connector);
            fail("a revoked key was accepted");
        } catch (BaronWebConnector.RequestFailedException e) {
            assertTrue(e.invalidAccessKey());
            // The exception carries the refused key, which is passed to resetAccessKey to be
            // replaced.
            app().resetAccessKey(e.getAccessKey());
        }
        Pair<String, String> second = storedKey();
        assertNotEquals(first.first, second.first);
        // The same connector object is reused and now signs with the new secret, so the
        // replacement reaches it without a new connector.
        assertEquals(second.second, connector.getPrivateAccessKeySecret());
        assertEquals("Denver", geocode(connector));
    }

    @Test
    public void aKeyTheAlertsServerPurgedIsReplacedOnTheSubscriberAndForTheForecasts() throws Exception {
        launch();
        assertTrue(BaronForecast.getInstance().isBaronAlertsActive());
        String purged = storedKey().first;
        Keys.revoke(purged);
        Keys.revoke(SdkTestBase.serverApi("sharedAccessKey"));

        BaronForecast.getInstance().ping();
        // The stored key must both differ from the purged one and equal the server's shared key.
        await(() -> !storedKey().first.equals(purged) && storedKey().first.equals(SdkTestBase.serverApi("sharedAccessKey")));
        SdkTestBase.serverLocations();

        BSWeatherLocationModel added = (BSWeatherLocationModel) BSFavLocManager.getInstance().addLocation(40.7128, -74.0060, "new-york", "New York");
        // Both callbacks set the flag so the wait also ends on failure. The forecast assertion
        // then tells the two outcomes apart.
        boolean[] fetched = {false};
        BSFavLocManager.getInstance().fetchWeatherForLocations(new CompletionHandler() {
            @Override
            public void onSuccess() {
                fetched[0] = true;
            }

            @Override
            public void onFailure(Throwable error) {
                fetched[0] = true;
            }
        });
        await(() -> fetched[0]);
        assertFalse(added.getDailyForecasts().isEmpty());
    }
}

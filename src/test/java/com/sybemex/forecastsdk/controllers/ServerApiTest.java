/*
 * Exercises ServerApi and the SDK's alert calls against the local alerts server: registration,
 * activation and deactivation round trips, token and key updates, the request signature, and what
 * happens when a key is purged or was issued outside the registration. Keys revoked through
 * Keys.revoke or issued by issueKey make the server reject or accept calls, and serverApi reads
 * ServerApi's private key fields to see which key the SDK holds afterwards.
 */
package com.sybemex.forecastsdk.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.sybemex.forecastsdk.models.BSFavoriteLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;

import org.junit.Test;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stubs.server.Keys;

/** Registration and key management on the alerts server, and the rules they rest on. */
public class ServerApiTest extends SdkTestBase {

    @Test
    public void registersActivatesDeactivatesAndUpdatesTokenKeysAndPings() throws Exception {
        enableAlerts();
        // A second enable on an already active registration must also succeed.
        Result.call(sdk::enableAlerts).check();
        String subscriber = sdk.getSubscriptionID();
        assertTrue(sdk.isBaronAlertsActive());
        Result.call(RegistrationUtils::deactivateOnServer).check();
        assertFalse(sdk.isBaronAlertsActive());
        Result.call(sdk::toggleAlerts).check();
        assertTrue(sdk.isBaronAlertsActive());
        // Toggling back on reuses the same subscriber instead of creating a new one.
        assertEquals(subscriber, sdk.getSubscriptionID());

        SharedPreferences prefs = app.getSharedPreferences("com.sybemex.forecastsdk.forecast", Context.MODE_PRIVATE);
        // With the flag removed, the await below can detect the new token's upload, which is
        // expected to set it to true.
        prefs.edit().remove("firebase_token").commit();
        sdk.setDeviceToken("new-token");
        await(() -> prefs.getBoolean("firebase_token", false));
        Result active = Result.call(r -> ServerApi.getInstance().activate(r)).check();
        assertEquals("new-token", active.data.getJSONObject("subscriber").getString("delivery_token"));

        String[] key = issueKey();
        // Keys issued here replace the ones obtained during registration.
        Result.call(r -> sdk.updateAccessKeys(key[0], key[1], r)).check();
        assertEquals(key[0], serverApi("sharedAccessKey"));

        BSLocationModel home = new BSFavoriteLocationModel(34.73, -86.59, null, "Home");
        BSFavLocManager.getInstance().addLocation(home);
        Result.call(home::initOnServer).check();
        home.setNickName("Office");
        // The rename alone is not sent; the ping is expected to sync the changed label, so the
        // server is polled until it reads Office.
        sdk.ping();
        await(() -> serverLocations().getJSONObject(0).getString("label").equals("Office"));
    }

    @Test
    public void signsEveryCallAsAGetOfItsPathAndTime() throws Exception {
        String[] key = issueKey();
        sdk.setAlertKeys(key[0], key[1]);
        Method sig = ServerApi.class.getDeclaredMethod("getFullSig", String.class, String.class);
        sig.setAccessible(true);
        // The query starts with "ts=", so the timestamp runs from index 3 to the first ampersand.
        String query = (String) sig.invoke(ServerApi.getInstance(), "subscriber/42", "");
        String ts = query.substring(3, query.indexOf('&'));
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key[1].getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        // Recomputes the signature independently: HMAC-SHA1 keyed with the secret over "GET", the
        // path under /v2/ with the key, and the ts parameter, one per line, then URL-safe Base64
        // with every "=" written as %3D.
        String expected = Base64.getUrlEncoder().encodeToString(
                mac.doFinal(("GET\n/v2/" + key[0] + "/subscriber/42\nts=" + ts).getBytes(StandardCharsets.UTF_8)));
        assertEquals("ts=" + ts + "&sig=" + expected.replace("=", "%3D"), query);
    }

    @Test
    public void aPurgedKeyIsReplacedAndAMismatchedKeyReRegisters() throws Exception {
        enableAlerts();
        String purged = serverApi("sharedAccessKey");
        Keys.revoke(purged);
        // Any call made with the revoked key is expected to obtain a new key by itself.
        serverLocations();
        assertNotEquals(purged, serverApi("sharedAccessKey"));

        String[] foreign = issueKey();
        // A key issued outside this registration; the next call should replace it with another
        // while alerts stay active.
        sdk.setAlertKeys(foreign[0], foreign[1]);
        serverLocations();
        assertNotEquals(foreign[0], serverApi("sharedAccessKey"));
        assertTrue(sdk.isBaronAlertsActive());
    }

    @Test
    public void withRegenerationDisabledAPurgedKeyGoesToTheHost() throws Exception {
        enableAlerts();
        boolean[] purged = {false};
        BaronForecast.disableAccessKeyRegenerate = true;
        // With regeneration off, the purge is expected to reach this handler and the stored key to
        // stay as it was.
        BaronForecast.purgedKeyHandler = () -> purged[0] = true;
        String key = serverApi("sharedAccessKey");
        Keys.revoke(key);
        // No check here, since the call is expected to fail on the revoked key.
        Result.call(r -> ServerApi.getInstance().retrieveLocations(r));
        assertTrue(purged[0]);
        assertEquals(key, serverApi("sharedAccessKey"));
    }
}

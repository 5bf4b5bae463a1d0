/*
 * Runs the auth client's key exchange and the SDK's signed requests against the local test server.
 * requestAuth turns AuthAPIClient's callback into a blocking value. The first test checks that a
 * good open secret yields a key whose secret matches Keys.secret, and that a bad one yields an
 * Error carrying the server's message. The second signs a METAR request with the base class's key
 * but a different secret, and expects outcome to return an Error rather than throw.
 */
package com.bradanor.velocityweather.Core.Client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Core.WeatherApiTestBase;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import stubs.server.Keys;

/** The shared-key exchange of AuthAPIClient, the SDK's signed requests and its delivery of a refusal. */
@RunWith(RobolectricTestRunner.class)
public class AuthAndServerSigningTest extends WeatherApiTestBase {

    /**
     * Both callbacks complete the same future, with a String array of key and secret on success or
     * with the Error itself, so callers cast to the type they expect. If neither fires within 20
     * seconds, get throws TimeoutException and the test fails.
     */
    private static Object requestAuth(String appKey, String openSecret) throws Exception {
        CompletableFuture<Object> done = new CompletableFuture<>();
        new AuthAPIClient().requestAuth(appKey, openSecret, new AuthAPIClient.Callback() {
            @Override
            public void onResponse(String baronKey, String baronSecret) {
                done.complete(new String[]{baronKey, baronSecret});
            }

            @Override
            public void onError(Error error) {
                done.complete(error);
            }
        });
        return done.get(20, TimeUnit.SECONDS);
    }

    @Test
    public void sharedKeyExchange() throws Exception {
        String[] pair = (String[]) requestAuth("mobilemet-local-app", "mobilemet-local-open-secret");
        // The pair is consistent only if the returned secret is the one Keys.secret derives from
        // the returned key.
        assertEquals(pair[1], Keys.secret(pair[0]));
        assertEquals("Invalid key and secret", ((Error) requestAuth("mobilemet-local-app", "wrong")).getMessage());
    }

    @Test
    public void signedRequestsAreAnsweredAndARefusalReachesTheCaller() throws Exception {
        // Goes through the default client the base class sets up; a search at radius 100 returns
        // station KORD first.
        assertEquals("KORD", result(VelocityWeatherAPI.observation().getMETAR(new LatLng(41.98, -87.9), 100f)).get(0).station.stationId);
        TextProductRequest<?> request = VelocityWeatherAPI.observation().getMETAR("KORD");
        // A fresh APIClient with the right key but a wrong secret produces a different sig for the
        // same request, which the server refuses.
        APIClient wrongSecret = new APIClient(new Credential());
        wrongSecret.setKeyAndSecret(key, "not-the-secret");
        request.setAPIClient(wrongSecret);
        assertTrue(outcome(request) instanceof Error);
    }
}

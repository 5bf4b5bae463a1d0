/*
 * Runs an SDK-driven test against a local weather API server. The server starts once, on the first
 * test of any subclass, and a shared key and secret are requested from it. Before every test, the
 * system properties, the SDK hosts, the key pair and the measurement system are all pointed at
 * that server. `await`, `outcome` and `result` turn the SDK's callback-style requests into
 * blocking calls that wait at most 20 seconds.
 */
package com.bradanor.velocityweather.Core;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;

import org.json.JSONObject;
import android.app.Application;

import org.junit.Before;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import stubs.server.weather.WeatherServer;

/**
 * Starts the local weather API server once, provisions a key from it and points the SDK's hosts
 * and keys at it before each test. The weather SDK runs alone, on a plain Application.
 */
@Config(application = Application.class)
public abstract class WeatherApiTestBase {
    /**
     * Static, so the server, key and secret live for the whole test run and are shared by every
     * subclass.
     */
    protected static WeatherServer server;
    protected static String key;
    protected static String secret;

    @Before
    public void pointSdkAtServer() throws Exception {
        // The null check means only the first test starts the server and requests a key pair;
        // later tests reuse the same key and secret.
        if (server == null) {
            // Every address below is built from url(), so no port number is written anywhere else
            // in the tests.
            server = new WeatherServer().start(0);
            HttpURLConnection post = (HttpURLConnection) new URL(server.url() + "/v1/mobilemet-local-app/sharedkey").openConnection();
            post.setDoOutput(true);
            try (OutputStream out = post.getOutputStream()) {
                out.write("{\"open_shared_key_secret\":\"mobilemet-local-open-secret\"}".getBytes(StandardCharsets.UTF_8));
            }
            // The "\A" delimiter makes the Scanner return the whole response body as one token,
            // which is then parsed as the issued key pair.
            JSONObject issued = new JSONObject(new Scanner(post.getInputStream(), "UTF-8").useDelimiter("\\A").next());
            key = issued.getString("key");
            secret = issued.getString("secret");
        }
        // These settings are reapplied before each test. The three API hosts get the "/v1/"
        // suffix, while the static host gets the bare server url.
        for (String setting : new String[]{"mobilemet.weatherApi", "mobilemet.weatherMaps", "mobilemet.weatherSecure"}) {
            System.setProperty(setting, server.url() + "/v1/");
        }
        System.setProperty("mobilemet.weatherStatic", server.url());
        SDKConfiguration.setAPIHost(server.url() + "/v1/");
        SDKConfiguration.setMapsHost(server.url() + "/v1/");
        SDKConfiguration.setSharedAccessKeyAndSecret(key, secret);
        // Setting Imperial here means each test starts in Imperial units, whatever an earlier test
        // switched to.
        SDKConfiguration.measurementSystem = SDKConfiguration.Measurement.Imperial;
    }

    /** Something that delivers its outcome to a callback. */
    protected interface Call {
        @SuppressWarnings("rawtypes")
        void start(APICallback callback);
    }

    /** Waits for the call's response or error. */
    protected static Object await(Call call) throws Exception {
        // Both callbacks complete the same future, so the caller receives either a response or an
        // error object and has to check which one it got.
        CompletableFuture<Object> done = new CompletableFuture<>();
        call.start(new APICallback<Object>() {
            @Override
            public void onResponse(Object response) {
                done.complete(response);
            }

            @Override
            public void onError(Error error) {
                done.complete(error);
            }
        });
        // If neither callback fires within 20 seconds, get throws a TimeoutException and the test
        // fails.
        return done.get(20, TimeUnit.SECONDS);
    }

    /** Waits for the request's response or error. */
    @SuppressWarnings("unchecked")
    protected static Object outcome(TextProductRequest<?> request) throws Exception {
        // The cast to APIModel lets executeAsync be used as the Call method reference, which takes
        // a raw APICallback.
        return await(((TextProductRequest<APIModel>) request)::executeAsync);
    }

    /** The request's response; an error fails the test. */
    @SuppressWarnings("unchecked")
    protected static <T extends APIModel> T result(TextProductRequest<T> request) throws Exception {
        Object outcome = outcome(request);
        // An error outcome becomes an AssertionError carrying its message, so callers of result
        // only ever see a typed response.
        if (outcome instanceof Error) {
            throw new AssertionError("request failed: " + ((Error) outcome).getMessage());
        }
        return (T) outcome;
    }
}

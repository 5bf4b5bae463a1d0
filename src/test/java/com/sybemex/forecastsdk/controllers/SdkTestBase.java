package com.sybemex.forecastsdk.controllers;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sybemex.forecastsdk.core.BaseApplication;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.interfaces.PostCompletionHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Consumer;

import stubs.server.Json;
import stubs.server.alerts.AlertsServer;
import stubs.server.weather.WeatherServer;

/**
 * The SDK as a fresh process sees it, against the local alerts and weather servers: each test
 * starts with no SDK singleton, an initialized BaronForecast and the app's keys.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public abstract class SdkTestBase {
    static final String APP_KEY = "mobilemet-local-app";
    static final String OPEN_SECRET = "mobilemet-local-open-secret";
    private static WeatherServer weather;

    Application app;
    final BaronForecast sdk = BaronForecast.getInstance();

    @Before
    public void startSdk() throws Exception {
        if (weather == null) {
            weather = new WeatherServer().start(0);
            System.setProperty("mobilemet.api", weather.url());
            System.setProperty("mobilemet.weatherApi", weather.url() + "/v1/");
            System.setProperty("mobilemet.alertsApi", new AlertsServer().start(0).url() + "/v2/");
        }
        app = RuntimeEnvironment.getApplication();
        BaronForecast.disableAccessKeyRegenerate = false;
        BaronForecast.purgedKeyHandler = null;
        restart();
    }

    /** A new process: no SDK singleton (stored data stays), then the host's start-up configuration. */
    void restart() throws Exception {
        Field units = BaronForecast.class.getDeclaredField("units");
        units.setAccessible(true);
        units.set(sdk, BaronForecast.BSForecastUnits.Standard);
        dropSingletons();
        sdk.initialize(app);
        sdk.setAppKey(APP_KEY);
        sdk.setAlertSharedSecret(OPEN_SECRET);
    }

    /** Drops the SDK's singletons, which outlive a test in Robolectric's class loader (stored data stays). */
    public static void dropSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{ServerApi.class, BSFavLocManager.class, BSDeviceManager.class,
                BSActiveLocationManager.class, BSAlertSubscriptionManager.class, StartupManager.class, GPSManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Runs the main looper until done holds (30 s at most). */
    static void await(Condition done) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** A private String field of ServerApi (its keys). */
    public static String serverApi(String name) throws Exception {
        Field f = ServerApi.class.getDeclaredField(name);
        f.setAccessible(true);
        return (String) f.get(ServerApi.getInstance());
    }

    /** The locations the alerts server holds for the subscriber. */
    public static JSONArray serverLocations() throws Exception {
        return Result.call(r -> ServerApi.getInstance().retrieveLocations(r)).check().data.getJSONArray("locations");
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** A key and secret issued to the app by the key provisioning of the weather API. */
    static String[] issueKey() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(weather.url() + "/v1/" + APP_KEY + "/sharedkey").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"open_shared_key_secret\":\"" + OPEN_SECRET + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        Map<String, Object> key = Json.object(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        return new String[]{(String) key.get("key"), (String) key.get("secret")};
    }

    /** A device token, then registration and activation on the alerts server, as the host's toggle does. */
    void enableAlerts() throws Exception {
        Result.call(r -> ServerApi.getInstance().generateDeviceToken(r));
        Result.call(sdk::enableAlerts).check();
    }

    /** Records one completion of an SDK call. */
    static final class Result implements CompletionHandler, PostCompletionHandler {
        volatile boolean done;
        Throwable error;
        JSONObject data;

        @Override
        public void onSuccess() {
            done = true;
        }

        @Override
        public void onSuccess(JSONObject data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onFailure(Throwable e) {
            error = e;
            done = true;
        }

        /** Starts an SDK call with a new Result as its handler and waits for the completion. */
        static Result call(Consumer<Result> start) throws Exception {
            Result result = new Result();
            start.accept(result);
            await(() -> result.done);
            return result;
        }

        Result check() {
            assertNull(String.valueOf(error), error);
            return this;
        }
    }
}

package com.bradanor.mobilemet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.home.activities.MobileMetActivity;
import com.bradanor.mobilemet.modules.intro.activities.LandingPageActivity;
import com.bradanor.mobilemet.utils.config.SybeMexConfig;
import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.sybemex.forecastsdk.controllers.SdkTestBase;

import org.junit.AfterClass;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.server.StubServer;
import stubs.server.alerts.AlertsServer;
import stubs.server.connector.ConnectorServer;
import stubs.server.weather.WeatherServer;

/**
 * The app as it starts here: the local replacements of its servers run (the connector on the port
 * its host resources name), the settings point the SDKs at them, and the manifest's
 * SybeMexApplication starts before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StubServer weather;
    protected static StubServer alerts;
    protected static StubServer connector;

    @BeforeClass
    public static void startServers() throws Exception {
        SdkTestBase.dropSingletons();
        weather = new WeatherServer().start(0);
        alerts = new AlertsServer().start(0);
        connector = new ConnectorServer().start(8182);
        for (String setting : new String[]{"weatherApi", "weatherMaps", "weatherSecure"}) {
            System.setProperty("mobilemet." + setting, weather.url() + "/v1/");
        }
        System.setProperty("mobilemet.weatherStatic", weather.url());
        System.setProperty("mobilemet.api", weather.url());
        System.setProperty("mobilemet.alertsApi", alerts.url() + "/v2/");
        // The weather SDK reads its hosts once per class loader.
        SDKConfiguration.setAPIHost(weather.url() + "/v1/");
        SDKConfiguration.setMapsHost(weather.url() + "/v1/");
    }

    @AfterClass
    public static void stopServers() {
        weather.stop();
        alerts.stop();
        connector.stop();
    }

    /**
     * A new process: the SDK's singletons and the app's opened config archives, which outlive a
     * test in Robolectric's class loader, are dropped (stored data stays) before the application of
     * the next test starts, so each test's start runs the start-up against its own servers.
     */
    @After
    public void endProcess() throws Exception {
        SdkTestBase.dropSingletons();
        for (String name : new String[]{"uiZipFile", "secondarySplashZipFile"}) {
            Field zip = SybeMexConfig.class.getDeclaredField(name);
            zip.setAccessible(true);
            zip.set(null, null);
        }
    }

    protected static SybeMexApplication app() {
        return (SybeMexApplication) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, its clock going on 100 ms a turn, until done holds (60 s at most). */
    protected static void await(Condition done) throws Exception {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    /**
     * Launches the app as its launcher icon does and follows the landing screen into the main
     * screen, accepting the terms there through their dialog.
     */
    protected static MobileMetActivity launch() throws Exception {
        return launch(null);
    }

    /**
     * Launches the app with a launch intent (a push's, the widget's or a link's); a landing screen
     * that finishes is paused, stopped and destroyed, as the system does.
     */
    protected static MobileMetActivity launch(Intent intent) throws Exception {
        ActivityController<LandingPageActivity> started = Robolectric.buildActivity(LandingPageActivity.class, intent).setup();
        LandingPageActivity landing = started.get();
        if (landing.isFinishing()) {
            started.pause().stop().destroy();
        }
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(landing).getNextStartedActivity()) != null);
        MobileMetActivity main = Robolectric.buildActivity(MobileMetActivity.class, next[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog terms = ShadowDialog.getLatestDialog();
        if (terms instanceof AlertDialog && terms.isShowing()) {
            ((AlertDialog) terms).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return main;
    }

    /** The device's GPS reports a fix at this point, now (by the clock and the looper's clock) and 20 m accurate. */
    protected static void deviceFix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    /** Stores a UI config (ui.zip) as a download would: assets/ui2.json with from replaced by to. */
    protected static void downloadedUiConfig(String from, String to) throws Exception {
        try (InputStream in = app().getAssets().open("ui2.json");
             ZipOutputStream zip = new ZipOutputStream(app().openFileOutput("ui.zip", 0))) {
            zip.putNextEntry(new ZipEntry("ui.json"));
            zip.write(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace(from, to).getBytes(StandardCharsets.UTF_8));
        }
    }

    protected interface Condition {
        boolean holds() throws Exception;
    }
}

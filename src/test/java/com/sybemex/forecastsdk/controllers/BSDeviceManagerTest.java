/*
 * Feeds simulated GPS fixes through the Robolectric location manager and checks their effect. The
 * device location is registered with the alerts server and gets forecasts, a time zone and a
 * 10-minute update alarm. The location stored on the server is updated only after a move of more
 * than 500 m. The second test fires the update alarm before any registration and checks that it
 * starts location requests and that the next fix gives the device valid coordinates.
 */
package com.sybemex.forecastsdk.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.sybemex.forecastsdk.models.BSDeviceLocationModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.concurrent.TimeUnit;

/** The device's own location, from the location manager's fixes to the alerts server. */
public class BSDeviceManagerTest extends SdkTestBase {
    /**
     * This is the shadow of the system location manager; it receives the simulated fixes and
     * records location requests.
     */
    private ShadowLocationManager gps;
    /**
     * This is the shadow of the alarm manager; it is used to inspect and fire the scheduled update
     * alarm.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void grantLocation() {
        // Fine location has to be granted before GPSManager asks for updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private void fix(double lat, int minute) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(-87.6298);
        fix.setTime(System.currentTimeMillis());
        // The elapsed-realtime stamp puts consecutive fixes the given number of minutes apart; the
        // longitude is always -87.6298.
        fix.setElapsedRealtimeNanos(TimeUnit.MINUTES.toNanos(minute));
        gps.simulateLocation(fix);
        // Idling the looper delivers the fix to the registered listeners before the call returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static double serverLatitude() throws Exception {
        // location_value holds a GeoJSON string whose coordinates are ordered longitude then
        // latitude, so index 1 is the latitude.
        return new JSONObject(serverLocations().getJSONObject(0).getString("location_value")).getJSONArray("coordinates").getDouble(1);
    }

    @Test
    public void fixesRefreshTheDeviceLocationAndMovesPast500mReachTheServer() throws Exception {
        // issueKey returns the key at index 0 and the secret at index 1.
        String[] velocity = issueKey();
        sdk.setForecastKeys(velocity[0], velocity[1]);
        enableAlerts();
        BSDeviceManager.getInstance().load();
        GPSManager.getInstance().startRequestedLocationUpdates(false);

        fix(41.8781, 1);
        BSDeviceLocationModel device = BSDeviceManager.getInstance().getValidDeviceLocation();
        // Registration, daily forecasts, the time zone and the alarm all come from separate
        // asynchronous steps, so all four are waited on together.
        await(() -> device.isRegisteredOnServer() && !device.getDailyForecasts().isEmpty()
                && device.getTimezone().getID().equals("America/Chicago") && alarms.peekNextScheduledAlarm() != null);
        assertEquals("mobile", serverLocations().getJSONObject(0).getString("label"));
        assertEquals("Current Location", BSDeviceManager.getInstance().getCurrentLocationDisplayName());
        // The alarm repeats every 10 minutes, which is 600000 ms.
        assertEquals(10 * 60 * 1000, alarms.peekNextScheduledAlarm().interval);

        // The latitude changes from 41.8781 to 41.8841, a difference of 0.006°, or about 667 m at
        // roughly 111 km per degree. That is past 500 m, so the server is expected to receive the
        // new latitude.
        fix(41.8841, 3);
        await(() -> serverLatitude() == 41.8841);
        // This move is only 0.001°, about 111 m, so it stays under 500 m.
        fix(41.8851, 5);
        long settled = System.currentTimeMillis() + 500;
        // Waits 500 ms of wall-clock time, giving any upload the chance to happen before the
        // server's latitude is checked.
        await(() -> System.currentTimeMillis() > settled);
        assertEquals(41.8851, device.getLatitude(), 1e-9);
        // The device model takes the new latitude locally, while the server keeps the last value
        // that was sent.
        assertEquals(41.8841, serverLatitude(), 1e-9);
    }

    @Test
    public void theAlarmRestartsTrackingWhileTheDeviceIsNotRegistered() throws Exception {
        LocationUpdateTimer.setAlarm(app);
        // No fix has arrived yet, so there is no GPS position before the alarm fires.
        assertFalse(GPSManager.getInstance().hasGPS());
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Firing the alarm while no device is registered is expected to start GPS location
        // requests.
        await(() -> !gps.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        fix(41.8781, 1);
        assertTrue(GPSManager.getInstance().hasGPS());
        assertTrue(BSDeviceManager.getInstance().getValidDeviceLocation().hasValidCoordinates());
    }
}

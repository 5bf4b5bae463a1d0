/*
 * Checks that BaronForecast passes unit and key settings into SDKConfiguration and notifies update
 * listeners, and that the units and the alert keys are still there after a simulated restart.
 */
package com.sybemex.forecastsdk.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.bradanor.velocityweather.Core.Units;

import org.junit.Test;

import java.util.Collections;

/** The SDK's configuration through BaronForecast, and what of it outlives the process. */
public class BaronForecastTest extends SdkTestBase {

    @Test
    public void configuresKeysAndHostsAndKeepsUnitsAndKeysAcrossRestarts() throws Exception {
        // A one-element array lets the lambda count calls; the listener is removed before the
        // count is read, so exactly the one unit change is counted.
        int[] told = {0};
        BaronForecastListener listener = () -> told[0]++;
        sdk.addUpdateListener(listener);
        sdk.setForecastUnits(BaronForecast.BSForecastUnits.Metric);
        sdk.removeUpdateListener(listener);
        assertEquals(1, told[0]);
        assertEquals(SDKConfiguration.Measurement.Metric, SDKConfiguration.measurementSystem);

        sdk.setForecastKeys("velocity-key", "velocity-secret");
        sdk.setAlertKeys("alerts-key", "alerts-secret");
        assertEquals("velocity-key", SDKConfiguration.getSharedAccessKey());
        // The host list should be the single weather address SdkTestBase puts in the system
        // property for the local server.
        assertEquals(Collections.singletonList(System.getProperty("mobilemet.weatherApi")), SDKConfiguration.getAPIHosts());
        assertTrue(sdk.isUsingVelocity() && sdk.isUsingAlerts());
        // The explicit save stores the alert keys; restart puts the in-memory units back to
        // Standard, so Celsius afterwards has to come from storage.
        ServerApi.getInstance().save();

        restart();
        assertEquals(Units.Celsius, sdk.getTemperatureUnits());
        ServerApi.getInstance().load();
        assertTrue(sdk.isUsingVelocity());
        assertEquals("alerts-key", serverApi("sharedAccessKey"));
    }
}

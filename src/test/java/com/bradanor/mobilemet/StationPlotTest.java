package com.bradanor.mobilemet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.Sensor;
import com.bradanor.velocityweather.Map.Layers.Sensors.Basic.BasicSensorsLayer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.robolectric.annotation.Config;

import stubs.robolectric.PlayServicesShadows.ShadowBitmapDescriptorFactory;

/**
 * The sensors product's station plot (Google map variant) carries the icon of its METAR's weather
 * code from the app's wxcodes table, by day and by night.
 */
@Config(instrumentedPackages = "com.google.android.gms.maps.model.BitmapDescriptorFactory", shadows = ShadowBitmapDescriptorFactory.class)
public class StationPlotTest extends AppTestBase {
    /** The layer as a Google map would hold it, drawing with the app's resources. */
    static class Plots extends BasicSensorsLayer {
        @Override
        protected Context getContext() {
            return app();
        }

        @Override
        public Marker addMarker(MarkerOptions options) {
            return null;
        }

        String plot(String weatherCode, boolean daylight) {
            addSensorMarker(new Sensor(new LatLng(41.98, -87.9), "KORD"),
                    com.bradanor.velocityweather.Core.Models.Observation.Condition.builder(DataValue.build(22.8, "C")).weatherCodeValue(weatherCode).daylight(daylight).build());
            return shadowOf(ShadowBitmapDescriptorFactory.lastBitmap).getDescription();
        }
    }

    @Test
    public void aStationPlotShowsTheIconOfItsWeatherCodeByDayAndByNight() throws Exception {
        launch();
        String day = new Plots().plot("9003", true);
        assertTrue(day, day.contains("drawable/ic_partly_cloudy_1x"));
        String night = new Plots().plot("9003", false);
        assertTrue(night, night.contains("drawable/ic_night_mostly_clear_1x"));
    }
}

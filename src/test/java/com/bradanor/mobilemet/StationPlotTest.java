package com.bradanor.mobilemet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.Sensor;
import com.bradanor.velocityweather.Map.Layers.Sensors.Basic.BasicSensorsLayer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The sensors product's station plot (Google map variant) carries the icon of its METAR's weather
 * code from the app's wxcodes table, by day and by night.
 */
@Config(instrumentedPackages = "com.google.android.gms.maps.model.BitmapDescriptorFactory", shadows = StationPlotTest.MarkerIcons.class)
public class StationPlotTest extends AppTestBase {
    /** Google Maps' icon factory needs Play services' map code: this keeps what the plot hands it. */
    @Implements(BitmapDescriptorFactory.class)
    public static class MarkerIcons {
        static String drawn;

        @Implementation
        protected static BitmapDescriptor fromBitmap(Bitmap image) {
            drawn = shadowOf(image).getDescription();
            return null;
        }
    }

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
            return MarkerIcons.drawn;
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

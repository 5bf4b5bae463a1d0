/*
 * Requests daily and hourly point forecasts for Chicago through VelocityWeatherAPI, checking
 * units, values and time boundaries. The locale tag's "ms" extension, ussystem or metric, decides
 * both the temperature unit and the wind speed unit. The day and night parts of a daily forecast
 * meet without a gap. The first hourly period starts on the hour before the requested time, and
 * each period carries a daylight flag set against sunrise.
 */
package com.bradanor.velocityweather.Core.Methods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecast;
import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecastArray;
import com.bradanor.velocityweather.Core.Models.Forecasts.HourlyForecastArray;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Core.WeatherApiTestBase;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;
import java.util.Date;

/** Daily and hourly point forecasts from the nearest forecast record, in the locale's units. */
@RunWith(RobolectricTestRunner.class)
public class PointForecastTest extends WeatherApiTestBase {
    private static final LatLng CHICAGO = new LatLng(41.88, -87.63);

    @Test
    public void dailyForecastsInTheLocaleUnits() throws Exception {
        Date date = Date.from(Instant.parse("2025-06-21T17:00:00Z"));
        // Point, date, count and locale; asking for three days returns three.
        DailyForecastArray days = result(VelocityWeatherAPI.pointForecast().getPointForecastBasic(CHICAGO, date, 3, "en-US-u-ms-ussystem"));
        assertEquals(3, days.size());
        DailyForecast first = days.get(0);
        assertEquals("F", first.temperatureMax.getUnits());
        assertEquals(75.2, first.temperatureMax.getSourceValue(), 0.01);
        assertEquals("13", first.daytimeForecast.weatherCodeValue);
        // The day part runs 06:00-18:00 Chicago time.
        assertEquals(Instant.parse("2025-06-21T11:00:00Z"), first.daytimeForecast.validBegin.toInstant());
        // The night part begins where the day part ends, so together they cover the day with no
        // gap or overlap.
        assertEquals(first.daytimeForecast.validEnd, first.nighttimeForecast.validBegin);
        assertEquals("mph", first.daytimeForecast.windSpeed.getUnits());

        DailyForecastArray metric = result(VelocityWeatherAPI.pointForecast().getUDFDBasic(CHICAGO, date, 1, "en-US-u-ms-metric"));
        // The same maximum in Celsius: 24 × 9/5 + 32 = 75.2, the Fahrenheit value above, so only
        // the unit changes.
        assertEquals(24, metric.get(0).temperatureMax.getSourceValue(), 0.01);
        assertEquals("km/h", metric.get(0).daytimeForecast.windSpeed.getUnits());
        // The overload without count and locale returns a single DailyForecast, whose weather code
        // matches the first day of the array.
        DailyForecast single = result(VelocityWeatherAPI.pointForecast().getPointForecastBasic(CHICAGO, date));
        assertEquals(first.daytimeForecast.weatherCodeValue, single.daytimeForecast.weatherCodeValue);
    }

    @Test
    public void hourlyForecastsFollowTheDayAndTheSun() throws Exception {
        // A start of 09:30 UTC yields periods beginning at 09:00, 10:00 and 11:00, because the
        // first period is the hour that contains the start.
        HourlyForecastArray hours = result(VelocityWeatherAPI.pointForecast().getPointForecastHourly(CHICAGO,
                Date.from(Instant.parse("2025-06-21T09:30:00Z")), 3));
        assertEquals(3, hours.size());
        assertEquals(Instant.parse("2025-06-21T09:00:00Z"), hours.get(0).validBegin.toInstant());
        // Sunrise is at 10:15 UTC.
        assertFalse(hours.get(1).daylight);
        // The 10:00 period begins before the 10:15 sunrise and is dark; the 11:00 period begins
        // after it and is light.
        assertTrue(hours.get(2).daylight);
        // The low of the day comes at 06:00 local time.
        assertEquals(15, hours.get(2).temperature.getSourceValue(), 0.01);
        // 06:00 Chicago summer time is 11:00 UTC, so the 09:00 period is warmer than the low
        // reached at 11:00.
        assertTrue(hours.get(0).temperature.getSourceValue() > hours.get(2).temperature.getSourceValue());
        assertEquals("13", hours.get(2).weatherCodeValue);
    }
}

/*
 * Queries NWS alerts and geocoding through VelocityWeatherAPI against the test server, checking
 * counts, order and fields of the parsed arrays. Each request is resolved by the base class's
 * result helper, which returns the parsed model. The alert checks cover a point, a point filtered
 * by type, a region and the whole globe. The geocode checks cover city search, reverse lookup, a
 * polygon, ZIP, city name, IP address, and UTC offsets in and out of daylight saving time.
 */
package com.bradanor.velocityweather.Core.Methods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.PlacemarkArray;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.UTCOffset;
import com.bradanor.velocityweather.Core.Models.NWS.AlertArray;
import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygonArray;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Core.WeatherApiTestBase;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;
import java.util.Arrays;
import java.util.Date;

/** NWS alerts at a point and as polygons; geocoding and UTC offsets. */
@RunWith(RobolectricTestRunner.class)
public class AlertsAndGeocodeTest extends WeatherApiTestBase {

    @Test
    public void alertsAtAPointAndPolygonsInARegion() throws Exception {
        LatLng choctaw = new LatLng(35.46, -97.30);
        // Both alerts for this point come back, the warning ahead of the watch; passing "watch" as
        // the type keeps only one.
        AlertArray all = result(VelocityWeatherAPI.nwsAlerts().getAlerts(choctaw));
        assertEquals(2, all.size());
        assertEquals("Tornado Warning", all.get(0).type);
        assertEquals("Severe Thunderstorm Watch", all.get(1).type);
        assertEquals(1, result(VelocityWeatherAPI.nwsAlerts().getAlerts("watch", choctaw)).size());

        // The region is given by its north-west corner (27, -81) and its south-east corner (25,
        // -80).
        AlertPolygonArray florida = result(VelocityWeatherAPI.nwsAlerts().getPolyAlerts(new LatLng(27, -81), new LatLng(25, -80)));
        assertEquals(2, florida.size());
        assertEquals("SV.W", florida.get(0).code);
        // The first polygon has five points and an end time later than now, so it is still in
        // force when the test runs.
        assertEquals(5, florida.get(0).points.size());
        assertTrue(florida.get(0).validEnd.after(new Date()));
        // The expired warning is left out of the whole-globe report.
        assertEquals(6, result(VelocityWeatherAPI.nwsAlerts().getPolyAlerts()).size());
    }

    @Test
    public void geocodingAndUtcOffset() throws Exception {
        APIGeocode geocode = VelocityWeatherAPI.geocode();
        // Two cities match the name; adding "CA" as the second argument puts the Canadian one
        // first.
        PlacemarkArray londons = result(geocode.getCities("London"));
        assertEquals(2, londons.size());
        assertEquals("United Kingdom", londons.get(0).country);
        assertEquals("Canada", result(geocode.getCities("London", "CA")).get(0).country);
        assertEquals("Evanston", result(geocode.getCities(new LatLng(42.05, -87.69))).get(0).city);
        // The four corners bound a box from 41.5 to 42.1 north and 88.5 to 87.5 west. Four cities
        // come back, the first with its full name and rank 6.
        PlacemarkArray inShape = result(geocode.getCities(Arrays.asList(new LatLng(41.5, -88.5), new LatLng(41.5, -87.5),
                new LatLng(42.1, -87.5), new LatLng(42.1, -88.5))));
        assertEquals(4, inShape.size());
        assertEquals("Chicago, IL, United States", inShape.get(0).fullName);
        assertEquals(6, inShape.get(0).rank);
        // The ZIP code is passed as an int, and the city name as "City,ST" with no space.
        assertEquals("Naperville", result(geocode.getGeocodeByZip(60540)).get(0).city);
        assertEquals("IL", result(geocode.getGeocodeByCityName("Chicago,IL")).get(0).state.getShortName());
        assertEquals("Chicago", result(geocode.getGeocodeByIpAddress()).get(0).city);

        LatLng chicago = new LatLng(41.88, -87.63);
        // The same point at two instants gives two answers: summer yields -05:00 with isDst set,
        // and winter yields -06:00 with CST and no DST. The offset therefore follows the date
        // passed in, not today's.
        UTCOffset summer = result(geocode.getUTCOffset(chicago, Date.from(Instant.parse("2025-06-21T12:00:00Z"))));
        assertEquals("-05:00", summer.utcOffset);
        assertTrue(summer.isDst);
        assertEquals("America/Chicago", summer.zoneInfoName);
        UTCOffset winter = result(geocode.getUTCOffset(chicago, Date.from(Instant.parse("2025-01-15T12:00:00Z"))));
        assertEquals("-06:00", winter.utcOffset);
        assertFalse(winter.isDst);
        assertEquals("CST", winter.timeZoneAbbreviation);
    }
}

/*
 * Asks the server's astronomy methods about the moon and the sun on one fixed day, at Chicago and
 * at a high-Arctic point. Times are compared with a tolerance, through assertNear, rather than
 * exactly. The sun test chains two calls: the noon time from the Chicago sun events is passed to
 * getSunPosition, so that call depends on the first result.
 */
package com.bradanor.velocityweather.Core.Methods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bradanor.velocityweather.Core.Models.Astronomy.MoonEvent;
import com.bradanor.velocityweather.Core.Models.Astronomy.MoonEventArray;
import com.bradanor.velocityweather.Core.Models.Astronomy.MoonPhase;
import com.bradanor.velocityweather.Core.Models.Astronomy.SunEvents;
import com.bradanor.velocityweather.Core.Models.Astronomy.SunPosition;
import com.bradanor.velocityweather.Core.WeatherApiTestBase;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;
import java.util.Date;

/** Moon phase and events, sun events and position, computed by the server for a date and place. */
@RunWith(RobolectricTestRunner.class)
public class AstronomyTest extends WeatherApiTestBase {
    /**
     * Noon UTC on the day every test here uses; CHICAGO is the place for the place-bound calls.
     */
    private static final Date SOLSTICE = Date.from(Instant.parse("2025-06-21T12:00:00Z"));
    private static final LatLng CHICAGO = new LatLng(41.88, -87.63);

    private static void assertNear(String expected, Date actual, long minutes) {
        // The gap is taken in absolute milliseconds, so early and late both count; a margin of 60
        // minutes allows 3,600,000 ms either way.
        long off = Math.abs(actual.getTime() - Instant.parse(expected).toEpochMilli());
        assertTrue(actual + " is not within " + minutes + " min of " + expected, off <= minutes * 60000);
    }

    @Test
    public void moonPhaseAndEvents() throws Exception {
        MoonPhase phase = result(new APIAstronomy().getMoonPhase(SOLSTICE));
        assertEquals(MoonPhase.WANING_CRESCENT, phase.type);
        assertNear("2025-05-27T03:02:00Z", phase.lastNewMoon, 60);
        // The third argument is assertEquals' delta, so any value from 18 to 24 passes.
        assertEquals(21, phase.illuminated.getSourceValue(), 3);

        MoonEventArray events = result(new APIAstronomy().getMoonEvents(SOLSTICE, CHICAGO));
        // Three events come back in the order rise, transit, set; only the rise time is checked,
        // to within 20 minutes.
        assertEquals(3, events.size());
        assertEquals(MoonEvent.RISE, events.get(0).type);
        assertEquals(MoonEvent.TRANSIT, events.get(1).type);
        assertEquals(MoonEvent.SET, events.get(2).type);
        assertNear("2025-06-21T06:55:00Z", events.get(0).time, 20);
    }

    @Test
    public void sunEventsAndPosition() throws Exception {
        SunEvents chicago = result(new APIAstronomy().getSunEvents(SOLSTICE, CHICAGO));
        assertEquals(SunEvents.REGULAR, chicago.type);
        assertNear("2025-06-21T10:15:00Z", chicago.riseTime, 3);
        assertNear("2025-06-22T01:29:00Z", chicago.setTime, 3);
        // Dawn must come before rise and dusk after set, as twilight brackets a regular day.
        assertTrue(chicago.dawnTime.before(chicago.riseTime) && chicago.duskTime.after(chicago.setTime));

        SunEvents svalbard = result(new APIAstronomy().getSunEvents(SOLSTICE, new LatLng(78.2, 15.6)));
        // At 78.2° north the sun does not set on this day, so the type is POLAR_DAY and there is
        // no rise time.
        assertEquals(SunEvents.POLAR_DAY, svalbard.type);
        assertNull(svalbard.riseTime);

        SunPosition noon = result(new APIAstronomy().getSunPosition(chicago.noonTime, CHICAGO));
        // At solar noon the sun is due south (azimuth 180, within 1) and at its elevation of 71.6,
        // within 0.3.
        assertEquals(71.6, noon.elevation.getSourceValue(), 0.3);
        assertEquals(180, noon.azimuth.getSourceValue(), 1);
        assertTrue(noon.daylight);
    }
}

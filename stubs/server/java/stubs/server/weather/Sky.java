/*
 * Stand-in for the weather API server: the astronomy it computes from a time and a place with the
 * standard low-precision formulas (the Astronomical Almanac's sun, Meeus' main lunar terms).
 * Sun position, sun rise/set/noon/civil twilight, the moon's phase and last new moon, moon
 * rise/set/transit. The horizon altitudes, the synodic month and the phase windows are the
 * inputs kept in weather/astronomy.json.
 */
package stubs.server.weather;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Sky {
    private final double sunHorizon;
    private final double twilight;
    private final double synodicMonth;
    private final List<Map<String, Object>> phases;

    Sky(Map<String, Object> inputs) {
        Map<?, ?> horizon = (Map<?, ?>) inputs.get("horizon_deg");
        sunHorizon = ((Number) horizon.get("sun")).doubleValue();
        twilight = ((Number) horizon.get("civil_twilight")).doubleValue();
        synodicMonth = ((Number) inputs.get("synodic_month_days")).doubleValue();
        phases = Store.list(inputs.get("phases"));
    }

    private static double sin(double deg) {
        return Math.sin(Math.toRadians(deg));
    }

    private static double cos(double deg) {
        return Math.cos(Math.toRadians(deg));
    }

    private static double norm(double deg) {
        double d = deg % 360;
        return d < 0 ? d + 360 : d;
    }

    /** Days since J2000.0. */
    private static double days(Instant t) {
        return t.toEpochMilli() / 86400000.0 + 2440587.5 - 2451545.0;
    }

    /** {ecliptic longitude, right ascension, declination, equation of time in minutes} of the sun. */
    private static double[] sun(Instant t) {
        double d = days(t);
        double g = 357.529 + 0.98560028 * d;
        double q = norm(280.459 + 0.98564736 * d);
        double l = norm(q + 1.915 * sin(g) + 0.020 * sin(2 * g));
        double e = 23.439 - 0.00000036 * d;
        double ra = norm(Math.toDegrees(Math.atan2(cos(e) * sin(l), cos(l))));
        double dec = Math.toDegrees(Math.asin(sin(e) * sin(l)));
        double eqt = q - ra;
        eqt = eqt > 180 ? eqt - 360 : eqt < -180 ? eqt + 360 : eqt;
        return new double[]{l, ra, dec, 4 * eqt};
    }

    /** {ecliptic longitude, right ascension, declination, horizontal parallax} of the moon. */
    private static double[] moon(Instant t) {
        double c = days(t) / 36525;
        double lp = 218.3164477 + 481267.88123421 * c;
        double d = 297.8501921 + 445267.1114034 * c;
        double m = 357.5291092 + 35999.0502909 * c;
        double mp = 134.9633964 + 477198.8675055 * c;
        double f = 93.2720950 + 483202.0175233 * c;
        double lon = norm(lp + 6.289 * sin(mp) + 1.274 * sin(2 * d - mp) + 0.658 * sin(2 * d) + 0.214 * sin(2 * mp)
                - 0.186 * sin(m) - 0.114 * sin(2 * f));
        double lat = 5.128 * sin(f) + 0.280 * sin(mp + f) + 0.277 * sin(mp - f) + 0.173 * sin(2 * d - f);
        double km = 385000.56 - 20905.355 * cos(mp) - 3699.111 * cos(2 * d - mp) - 2955.968 * cos(2 * d) - 569.925 * cos(2 * mp);
        double e = 23.439;
        double ra = norm(Math.toDegrees(Math.atan2(sin(lon) * cos(e) - Math.tan(Math.toRadians(lat)) * sin(e), cos(lon))));
        double dec = Math.toDegrees(Math.asin(sin(lat) * cos(e) + cos(lat) * sin(e) * sin(lon)));
        return new double[]{lon, ra, dec, Math.toDegrees(Math.asin(6378.14 / km))};
    }

    /** Local hour angle in degrees, -180..180, of a body at right ascension ra. */
    private static double hourAngle(Instant t, double lon, double ra) {
        double h = norm(280.46061837 + 360.98564736629 * days(t) + lon - ra);
        return h > 180 ? h - 360 : h;
    }

    private static double altitude(double lat, double dec, double hourAngle) {
        return Math.toDegrees(Math.asin(sin(lat) * sin(dec) + cos(lat) * cos(dec) * cos(hourAngle)));
    }

    /** {elevation, azimuth from north} of the sun in degrees. */
    static double[] sunPosition(Instant t, double lat, double lon) {
        double[] s = sun(t);
        double h = hourAngle(t, lon, s[1]);
        double az = Math.toDegrees(Math.atan2(sin(h), cos(h) * sin(lat) - Math.tan(Math.toRadians(s[2])) * cos(lat)));
        return new double[]{altitude(lat, s[2], h), norm(az + 180)};
    }

    boolean daylight(Instant t, double lat, double lon) {
        return sunPosition(t, lat, lon)[0] > sunHorizon;
    }

    /** The calendar day of t in local mean time at lon. */
    private static LocalDate localDay(Instant t, double lon) {
        return t.plusSeconds(Math.round(lon * 240)).atOffset(ZoneOffset.UTC).toLocalDate();
    }

    private static Instant plusMinutes(Instant t, double minutes) {
        return t.plusMillis(Math.round(minutes * 60000));
    }

    /** Solar noon on the local day of t. */
    private static Instant noon(Instant t, double lon) {
        Instant base = localDay(t, lon).atTime(12, 0).toInstant(ZoneOffset.UTC);
        Instant noon = plusMinutes(base, -4 * lon);
        for (int i = 0; i < 2; i++) {
            noon = plusMinutes(base, -4 * lon - sun(noon)[3]);
        }
        return noon;
    }

    /** Minutes from noon to the sun crossing altitude h0 (rising side), or NaN when it never does. */
    private static double halfArc(Instant noon, double lat, double h0) {
        double minutes = 360;
        for (int i = 0; i < 3; i++) {
            double dec = sun(plusMinutes(noon, -minutes))[2];
            double c = (sin(h0) - sin(lat) * sin(dec)) / (cos(lat) * cos(dec));
            if (c < -1 || c > 1) {
                return c < -1 ? Double.POSITIVE_INFINITY : Double.NaN;
            }
            minutes = 4 * Math.toDegrees(Math.acos(c));
        }
        return minutes;
    }

    /** Sun events of the local day of t: type, and dawn, rise, noon, set, dusk where they happen. */
    Map<String, Object> sunEvents(Instant t, double lat, double lon) {
        Instant noon = noon(t, lon);
        double arc = halfArc(noon, lat, sunHorizon);
        double twilightArc = halfArc(noon, lat, twilight);
        Map<String, Object> out = new LinkedHashMap<>();
        String type;
        if (Double.isInfinite(arc)) {
            type = "Polar day";
        } else if (Double.isNaN(arc)) {
            type = Double.isNaN(twilightArc) ? "Polar night" : "Polar twilight";
        } else {
            type = "Regular";
        }
        out.put("type", type);
        if (!Double.isNaN(twilightArc) && !Double.isInfinite(twilightArc)) {
            out.put("dawn", Store.ISO.format(plusMinutes(noon, -twilightArc)));
        }
        if ("Regular".equals(type)) {
            out.put("rise", Store.ISO.format(plusMinutes(noon, -arc)));
        }
        out.put("noon", Store.ISO.format(noon));
        if ("Regular".equals(type)) {
            out.put("set", Store.ISO.format(plusMinutes(noon, arc)));
        }
        if (!Double.isNaN(twilightArc) && !Double.isInfinite(twilightArc)) {
            out.put("dusk", Store.ISO.format(plusMinutes(noon, twilightArc)));
        }
        return out;
    }

    /** Moon elongation from the sun in degrees, 0..360 (0 new, 180 full). */
    private static double elongation(Instant t) {
        return norm(moon(t)[0] - sun(t)[0]);
    }

    /** Phase name, last new moon and illuminated percentage at t. */
    Map<String, Object> moonPhase(Instant t) {
        double e = elongation(t);
        Instant newMoon = t.minusMillis(Math.round(e / 360 * synodicMonth * 86400000));
        for (int i = 0; i < 4; i++) {
            double off = elongation(newMoon);
            off = off > 180 ? off - 360 : off;
            newMoon = newMoon.minusMillis(Math.round(off / 360 * synodicMonth * 86400000));
        }
        if (newMoon.isAfter(t)) {
            newMoon = newMoon.minusMillis(Math.round(synodicMonth * 86400000));
        }
        String type = "No data";
        for (Map<String, Object> phase : phases) {
            double from = ((Number) phase.get("from_deg")).doubleValue();
            double to = ((Number) phase.get("to_deg")).doubleValue();
            if (from <= to ? e >= from && e < to : e >= from || e < to) {
                type = (String) phase.get("type");
                break;
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("phase", type);
        out.put("last_new_moon", Store.ISO.format(newMoon));
        out.put("illuminated", value(Math.round((1 - cos(e)) / 2 * 1000) / 10.0, "%"));
        out.put("age", value(Math.round(Duration.between(newMoon, t).toMinutes() / 144.0) / 10.0, "days"));
        return out;
    }

    /** Moon rise, set and transit on the local day of t, in time order, found every ten minutes. */
    List<Map<String, Object>> moonEvents(Instant t, double lat, double lon) {
        Instant start = plusMinutes(localDay(t, lon).atStartOfDay().toInstant(ZoneOffset.UTC), -4 * lon);
        List<Map<String, Object>> events = new ArrayList<>();
        double[] prev = null;
        for (int step = 0; step <= 144; step++) {
            Instant at = start.plusSeconds(step * 600L);
            double[] m = moon(at);
            double h = hourAngle(at, lon, m[1]);
            // The apparent horizon of the moon: parallax less refraction and semi-diameter.
            double[] now = {altitude(lat, m[2], h) - (0.7275 * m[3] - 0.5667), h};
            if (prev != null) {
                if (prev[0] < 0 != now[0] < 0) {
                    events.add(event(now[0] >= 0 ? "Rise" : "Set", at, prev[0], now[0]));
                }
                if (prev[1] < 0 && now[1] >= 0 && now[1] - prev[1] < 180) {
                    events.add(event("Transit", at, prev[1], now[1]));
                }
            }
            prev = now;
        }
        return events;
    }

    /** An event at the zero crossing between two samples ten minutes apart, the later at 'at'. */
    private static Map<String, Object> event(String type, Instant at, double before, double after) {
        double fraction = before / (before - after);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("type", type);
        out.put("time", Store.ISO.format(plusMinutes(at, -10 + 10 * fraction)));
        return out;
    }

    static Map<String, Object> value(double value, String units) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("value", value);
        out.put("units", units);
        return out;
    }
}

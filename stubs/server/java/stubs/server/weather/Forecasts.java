/*
 * Stand-in for the weather API server: point forecasts. The forecast record nearest the point
 * (weather/forecasts.json: per place a run of days in metric units, each with its high, low,
 * dew point, pressure and a day and a night part) gives the days; the server lays them on the
 * calendar from the requested date in the place's time zone, converts the units the locale asks
 * for and derives the rest: humidity from temperature and dew point, heat index and wind chill,
 * cloud text, the forecast text, and for hourly forecasts the temperature through the day and
 * daylight from the sun's elevation.
 */
package stubs.server.weather;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings("unchecked")
final class Forecasts {
    private static final String[] COMPASS = {"north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest"};

    private final Map<String, Object> codes;
    private final Sky sky;

    Forecasts(Map<String, Object> file, Sky sky) {
        this.codes = (Map<String, Object>) file.get("weather_codes");
        this.sky = sky;
    }

    /** Units of one response: the locale's measurement system ("…-u-ms-ussystem" is imperial). */
    static final class Units {
        final boolean imperial;

        Units(String locale) {
            imperial = locale != null && locale.contains("ussystem");
        }

        String temp() {
            return imperial ? "F" : "C";
        }

        double temp(double c) {
            return round(imperial ? c * 9 / 5 + 32 : c, 1);
        }

        String speed() {
            return imperial ? "mph" : "km/h";
        }

        double speed(double ms) {
            return round(imperial ? ms * 2.2369363 : ms * 3.6, 1);
        }

        String depth() {
            return imperial ? "in" : "cm";
        }

        double depth(double mm) {
            return round(imperial ? mm / 25.4 : mm / 10, 2);
        }

        String pressure() {
            return imperial ? "inHg" : "hPa";
        }

        double pressure(double hpa) {
            return round(imperial ? hpa * 0.0295299830714 : hpa, 2);
        }
    }

    static double round(double value, int places) {
        double f = Math.pow(10, places);
        return Math.round(value * f) / f;
    }

    private static double num(Object o) {
        return ((Number) o).doubleValue();
    }

    /** Relative humidity (%) from temperature and dew point (Magnus). */
    static double humidity(double tempC, double dewC) {
        return round(100 * Math.exp(17.625 * dewC / (243.04 + dewC)) / Math.exp(17.625 * tempC / (243.04 + tempC)), 0);
    }

    /** Heat index (C) by the Rothfusz regression, or the temperature when below 80 F. */
    static double heatIndex(double tempC, double rh) {
        double t = tempC * 9 / 5 + 32;
        if (t < 80) {
            return tempC;
        }
        double hi = -42.379 + 2.04901523 * t + 10.14333127 * rh - 0.22475541 * t * rh - 0.00683783 * t * t
                - 0.05481717 * rh * rh + 0.00122874 * t * t * rh + 0.00085282 * t * rh * rh - 0.00000199 * t * t * rh * rh;
        return (hi - 32) * 5 / 9;
    }

    /** Wind chill (C) by the NWS formula, or the temperature above 10 C or under 4.8 km/h of wind. */
    static double windChill(double tempC, double windMs) {
        double kmh = windMs * 3.6;
        if (tempC > 10 || kmh < 4.8) {
            return tempC;
        }
        double v = Math.pow(kmh, 0.16);
        return 13.12 + 0.6215 * tempC - 11.37 * v + 0.3965 * tempC * v;
    }

    static String cloudText(double percent) {
        return percent < 10 ? "Clear" : percent < 30 ? "Mostly Clear" : percent < 60 ? "Partly Cloudy"
                : percent < 90 ? "Mostly Cloudy" : "Cloudy";
    }

    private String codeText(String code) {
        Object text = codes.get(code);
        return text == null ? "Unknown" : (String) text;
    }

    /** The place's day record for a local date: the run of days repeats along the calendar. */
    private static Map<String, Object> day(Map<String, Object> place, LocalDate date) {
        List<Map<String, Object>> days = Store.list(place.get("days"));
        return days.get((int) Math.floorMod(date.toEpochDay(), (long) days.size()));
    }

    /** One day or night part in the shape the daily parser reads. */
    private Map<String, Object> part(Map<String, Object> day, String which, double tempC, Instant begin, Instant end, Units u, boolean daytime) {
        Map<String, Object> p = (Map<String, Object>) day.get(which);
        List<?> wind = (List<?>) p.get("wind");
        double dew = num(day.get("dew_point"));
        double rh = humidity(tempC, dew);
        double speed = num(wind.get(0));
        double dir = num(wind.get(1));
        String code = (String) p.get("code");
        double pop = num(p.get("pop"));

        Map<String, Object> out = new LinkedHashMap<>();
        out.put("valid_begin", Store.ISO.format(begin));
        out.put("valid_end", Store.ISO.format(end));
        out.put("temperature", temperature(tempC, dew, rh, speed, u));
        out.put("description", codeText(code));
        out.put("text", String.format(Locale.US, "%s. %s %.0f %s. %s wind %.0f %s. Chance of precipitation %.0f%%.",
                codeText(code), daytime ? "High" : "Low", u.temp(tempC), u.temp(),
                Character.toUpperCase(compass(dir).charAt(0)) + compass(dir).substring(1), u.speed(speed), u.speed(), pop));
        Map<String, Object> cloud = Sky.value(num(p.get("cloud")), "%");
        cloud.put("text", cloudText(num(p.get("cloud"))));
        out.put("cloud_cover", cloud);
        out.put("relative_humidity", Sky.value(rh, "%"));
        out.put("weather_code", code(code));
        out.put("wind", wind(speed, dir, num(wind.get(2)), u));
        Map<String, Object> accumulation = new LinkedHashMap<>();
        accumulation.put("snow", u.depth(num(p.get("snow"))));
        accumulation.put("liquid", u.depth(num(p.get("rain"))));
        accumulation.put("units", u.depth());
        Map<String, Object> precipitation = new LinkedHashMap<>();
        precipitation.put("accumulation", accumulation);
        precipitation.put("probability", Sky.value(pop, "%"));
        out.put("precipitation", precipitation);
        List<?> pressure = (List<?>) day.get("pressure");
        Map<String, Object> pr = new LinkedHashMap<>();
        pr.put("avg", u.pressure(num(pressure.get(0))));
        pr.put("max", u.pressure(num(pressure.get(1))));
        pr.put("min", u.pressure(num(pressure.get(2))));
        pr.put("units", u.pressure());
        out.put("pressure", pr);
        return out;
    }

    private static String compass(double dir) {
        return COMPASS[(int) Math.round(((dir % 360) + 360) % 360 / 45) % 8];
    }

    private Map<String, Object> code(String code) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("value", code);
        out.put("text", codeText(code));
        return out;
    }

    private static Map<String, Object> temperature(double tempC, double dew, double rh, double windMs, Units u) {
        Map<String, Object> t = Sky.value(u.temp(tempC), u.temp());
        t.put("dew_point", u.temp(dew));
        t.put("heat_index", u.temp(heatIndex(tempC, rh)));
        t.put("wind_chill", u.temp(windChill(tempC, windMs)));
        return t;
    }

    private static Map<String, Object> wind(double speed, double dir, double gust, Units u) {
        Map<String, Object> w = new LinkedHashMap<>();
        w.put("speed", u.speed(speed));
        w.put("speed_units", u.speed());
        w.put("dir", dir);
        w.put("dir_units", "degrees");
        w.put("gust", u.speed(gust));
        return w;
    }

    /** n days from the local day of 'from': high/low, and a day part 06-18 and a night part 18-06. */
    List<Map<String, Object>> daily(Map<String, Object> place, Instant from, int n, Units u) {
        ZoneId zone = ZoneId.of((String) place.get("time_zone"));
        LocalDate first = from.atZone(zone).toLocalDate();
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            LocalDate date = first.plusDays(i);
            Map<String, Object> day = day(place, date);
            Instant six = date.atTime(6, 0).atZone(zone).toInstant();
            Instant eighteen = date.atTime(18, 0).atZone(zone).toInstant();
            Instant nextSix = date.plusDays(1).atTime(6, 0).atZone(zone).toInstant();
            Map<String, Object> d = new LinkedHashMap<>();
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("max", u.temp(num(day.get("max"))));
            t.put("min", u.temp(num(day.get("min"))));
            t.put("units", u.temp());
            d.put("valid_begin", Store.ISO.format(six));
            d.put("temperature", t);
            Map<String, Object> daytime = part(day, "day", num(day.get("max")), six, eighteen, u, true);
            d.put("description", daytime.get("description"));
            d.put("daytime", daytime);
            d.put("nighttime", part(day, "night", num(day.get("min")), eighteen, nextSix, u, false));
            out.add(d);
        }
        return out;
    }

    /** Temperature (C) at a local time: low at 06, high at 15, cosine between, on to the next low. */
    private static double temperatureAt(Map<String, Object> place, ZonedDateTime t) {
        double hour = t.getHour() + t.getMinute() / 60.0;
        LocalDate date = t.toLocalDate();
        if (hour < 6) {
            date = date.minusDays(1);
            hour += 24;
        }
        double min = num(day(place, date).get("min"));
        double max = num(day(place, date).get("max"));
        if (hour <= 15) {
            return min + (max - min) * (1 - Math.cos(Math.PI * (hour - 6) / 9)) / 2;
        }
        double nextMin = num(day(place, date.plusDays(1)).get("min"));
        return max - (max - nextMin) * (1 - Math.cos(Math.PI * (hour - 15) / 15)) / 2;
    }

    /** n hours from the hour of 'from', each in the shape the hourly parser reads. */
    List<Map<String, Object>> hourly(Map<String, Object> place, Instant from, int n, Units u) {
        ZoneId zone = ZoneId.of((String) place.get("time_zone"));
        double[] pos = Geo.position(place);
        Instant start = from.truncatedTo(ChronoUnit.HOURS);
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            Instant begin = start.plusSeconds(3600L * i);
            ZonedDateTime local = begin.atZone(zone);
            int hour = local.getHour();
            LocalDate date = hour < 6 ? local.toLocalDate().minusDays(1) : local.toLocalDate();
            Map<String, Object> day = day(place, date);
            Map<String, Object> p = (Map<String, Object>) day.get(hour >= 6 && hour < 18 ? "day" : "night");
            double temp = temperatureAt(place, local);
            double dew = Math.min(temp, num(day.get("dew_point")));
            double rh = humidity(temp, dew);
            List<?> wind = (List<?>) p.get("wind");

            Map<String, Object> h = new LinkedHashMap<>();
            h.put("valid_begin", Store.ISO.format(begin));
            h.put("valid_end", Store.ISO.format(begin.plusSeconds(3600)));
            h.put("daylight", sky.daylight(begin, pos[1], pos[0]));
            h.put("temperature", temperature(temp, dew, rh, num(wind.get(0)), u));
            Map<String, Object> cloud = Sky.value(num(p.get("cloud")), "%");
            cloud.put("text", cloudText(num(p.get("cloud"))));
            h.put("cloud_cover", cloud);
            h.put("relative_humidity", Sky.value(rh, "%"));
            h.put("weather_code", code((String) p.get("code")));
            h.put("wind", wind(num(wind.get(0)), num(wind.get(1)), num(wind.get(2)), u));
            Map<String, Object> precipitation = new LinkedHashMap<>();
            precipitation.put("probability", Sky.value(num(p.get("pop")), "%"));
            h.put("precipitation", precipitation);
            h.put("pressure", Sky.value(u.pressure(num(((List<?>) day.get("pressure")).get(0))), u.pressure()));
            out.add(h);
        }
        return out;
    }
}

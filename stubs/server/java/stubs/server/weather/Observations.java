/*
 * Stand-in for the weather API server: what it works out for each surface observation (METAR,
 * CWOP, buoy, ship) from the measured values in the data files: relative humidity, heat index
 * and wind chill, daylight from the sun's elevation at the station and time, and for METARs the
 * flight category (FAA ceiling and visibility limits) and the raw METAR text.
 */
package stubs.server.weather;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings("unchecked")
final class Observations {
    private static final DateTimeFormatter METAR_TIME = DateTimeFormatter.ofPattern("ddHHmm'Z'").withZone(ZoneOffset.UTC);

    private Observations() {
    }

    private static double num(Map<?, ?> m, String key) {
        Object v = m == null ? null : m.get(key);
        return v instanceof Number ? ((Number) v).doubleValue() : Double.NaN;
    }

    /** Adds the derived values to each record; metar adds the flight category and raw text. */
    static List<Map<String, Object>> derive(List<Map<String, Object>> records, Sky sky, boolean metar) {
        for (Map<String, Object> r : records) {
            Map<String, Object> temperature = (Map<String, Object>) r.get("temperature");
            Map<?, ?> wind = (Map<?, ?>) r.get("wind");
            double t = num(temperature, "value");
            double dew = num(temperature, "dew_point");
            if (!Double.isNaN(t) && !Double.isNaN(dew)) {
                double rh = Forecasts.humidity(t, dew);
                r.put("relative_humidity", Sky.value(rh, "%"));
                temperature.put("heat_index", Forecasts.round(Forecasts.heatIndex(t, rh), 1));
                temperature.put("wind_chill", Forecasts.round(Forecasts.windChill(t, wind == null ? 0 : num(wind, "speed")), 1));
            }
            Instant time = Store.recordTime(r);
            double[] pos = Geo.position(r);
            if (time != null && pos != null) {
                r.put("daylight", sky.daylight(time, pos[1], pos[0]));
            }
            if (metar) {
                r.put("flight_category", flightCategory(r));
                r.put("raw_text", rawText(r, time));
            }
        }
        return records;
    }

    /** VFR, MVFR, IFR or LIFR from the ceiling (m) and visibility (km). */
    static String flightCategory(Map<String, Object> r) {
        double ceilingFt = r.get("ceiling") instanceof Map ? num((Map<?, ?>) r.get("ceiling"), "value") / 0.3048 : Double.POSITIVE_INFINITY;
        double visMi = r.get("visibility") instanceof Map ? num((Map<?, ?>) r.get("visibility"), "value") / 1.609344 : Double.POSITIVE_INFINITY;
        if (ceilingFt < 500 || visMi < 1) {
            return "LIFR";
        }
        if (ceilingFt < 1000 || visMi < 3) {
            return "IFR";
        }
        if (ceilingFt <= 3000 || visMi <= 5) {
            return "MVFR";
        }
        return "VFR";
    }

    /** The METAR text of a report: station, time, wind (kt), visibility (SM), weather, sky, temperature/dew point, altimeter. */
    static String rawText(Map<String, Object> r, Instant time) {
        StringBuilder sb = new StringBuilder(WeatherServer.id(r));
        if (time != null) {
            sb.append(' ').append(METAR_TIME.format(time));
        }
        Map<?, ?> wind = (Map<?, ?>) r.get("wind");
        if (wind != null) {
            long kt = Math.round(num(wind, "speed") * 1.943844);
            sb.append(String.format(Locale.US, " %03d%02d", Math.round(num(wind, "dir") / 10) * 10 % 360, kt));
            if (!Double.isNaN(num(wind, "gust"))) {
                sb.append(String.format(Locale.US, "G%02d", Math.round(num(wind, "gust") * 1.943844)));
            }
            sb.append("KT");
        }
        if (r.get("visibility") instanceof Map) {
            double mi = num((Map<?, ?>) r.get("visibility"), "value") / 1.609344;
            sb.append(mi >= 10 ? " 10SM" : mi >= 1 ? String.format(Locale.US, " %dSM", Math.round(mi)) : " 1/2SM");
        }
        if (r.get("wx") != null) {
            sb.append(' ').append(r.get("wx"));
        }
        double cover = r.get("cloud_cover") instanceof Map ? num((Map<?, ?>) r.get("cloud_cover"), "value") : 0;
        String layer = cover < 10 ? "CLR" : cover < 30 ? "FEW" : cover < 60 ? "SCT" : cover < 90 ? "BKN" : "OVC";
        if (!"CLR".equals(layer)) {
            double ceiling = r.get("ceiling") instanceof Map ? num((Map<?, ?>) r.get("ceiling"), "value") : 1500;
            layer += String.format(Locale.US, "%03d", Math.round(ceiling / 0.3048 / 100));
        }
        sb.append(' ').append(layer);
        Map<?, ?> temperature = (Map<?, ?>) r.get("temperature");
        if (temperature != null && !Double.isNaN(num(temperature, "value"))) {
            sb.append(' ').append(metarTemp(num(temperature, "value"))).append('/').append(metarTemp(num(temperature, "dew_point")));
        }
        if (r.get("pressure") instanceof Map) {
            sb.append(String.format(Locale.US, " A%04d", Math.round(num((Map<?, ?>) r.get("pressure"), "value") * 0.0295299830714 * 100)));
        }
        return sb.toString();
    }

    private static String metarTemp(double c) {
        long t = Math.round(c);
        return (t < 0 ? "M" : "") + String.format(Locale.US, "%02d", Math.abs(t));
    }
}

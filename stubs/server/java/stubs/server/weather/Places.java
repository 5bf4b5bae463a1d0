/*
 * Stand-in for the weather API server: geocoding and UTC offsets over the places in
 * weather/places.json. city/name, city/nearest, city/shape, geocode/city, geocode/address,
 * geocode/zip and geocode/ipaddress answer placemarks in the order of the match, each ranked by
 * its size class (the order of magnitude of its population: 6 for a city of millions);
 * utcoffset/datetime answers the offset, DST flag and abbreviation of the nearest place's time
 * zone at the given instant (or the nautical zone of the longitude far from every place).
 */
package stubs.server.weather;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import stubs.server.StubServer.Response;

final class Places {
    /** Beyond this distance from every place a point gets the nautical time zone of its longitude. */
    private static final double NEAR_KM = 300;

    private Places() {
    }

    static Response answer(Store store, String product, List<String> op, WeatherServer.Query q, Instant now) throws IOException {
        List<Map<String, Object>> places = store.records("places.json", now);
        String what = product + "/" + String.join("/", op);
        List<Map<String, Object>> found;
        switch (what) {
            case "city/name":
            case "geocode/city":
                found = byName(places, q.get("name"), q.get("country_code"));
                break;
            case "city/nearest":
                found = WeatherServer.byDistance(places, q.required("lat"), q.required("lon"), NEAR_KM);
                break;
            case "city/shape":
                found = inShape(places, q.get("shape"));
                break;
            case "geocode/address":
                found = byZip(places, q.get("location"));
                break;
            case "geocode/zip":
                found = byZip(places, q.get("zip"));
                break;
            case "geocode/ipaddress":
                found = byAddress(places, q.request.header("X-Forwarded-For"));
                break;
            case "utcoffset/datetime":
                return WeatherServer.data("utcoffset", offset(places, q.required("lat"), q.required("lon"), q.time("utc", now)));
            default:
                return null;
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> place : found) {
            out.add(placemark(place, (int) Math.max(1, Math.floor(Math.log10(Math.max(1, population(place)))))));
        }
        return WeatherServer.data("geocode", out);
    }

    private static String code(Object part) {
        return part instanceof Map ? (String) ((Map<?, ?>) part).get("code") : null;
    }

    private static String name(Object part) {
        return part instanceof Map ? (String) ((Map<?, ?>) part).get("name") : null;
    }

    private static long population(Map<String, Object> place) {
        return place.get("population") == null ? 0 : ((Number) place.get("population")).longValue();
    }

    /** Places whose name starts with the query's city part ("Chicago" or "Chicago, IL"), largest first. */
    private static List<Map<String, Object>> byName(List<Map<String, Object>> places, String query, String country) {
        if (query == null || query.trim().isEmpty()) {
            throw new IllegalArgumentException("missing parameter name");
        }
        String[] parts = query.split(",");
        String city = parts[0].trim().toLowerCase(Locale.ROOT);
        String region = parts.length > 1 ? parts[1].trim() : null;
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : places) {
            String state = code(p.get("state"));
            if (((String) p.get("name")).toLowerCase(Locale.ROOT).startsWith(city)
                    && (country == null || country.equalsIgnoreCase(code(p.get("country"))))
                    && (region == null || region.equalsIgnoreCase(state) || region.equalsIgnoreCase(name(p.get("state")))
                    || region.equalsIgnoreCase(code(p.get("country"))) || region.equalsIgnoreCase(name(p.get("country"))))) {
                out.add(p);
            }
        }
        out.sort(Comparator.comparingLong(Places::population).reversed());
        return out;
    }

    private static List<Map<String, Object>> byZip(List<Map<String, Object>> places, String zip) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : places) {
            if (p.get("zip") instanceof List && ((List<?>) p.get("zip")).contains(zip)) {
                out.add(p);
            }
        }
        return out;
    }

    /** The place serving the caller's address (this server listens on loopback, so 127.0.0.1 unless forwarded). */
    private static List<Map<String, Object>> byAddress(List<Map<String, Object>> places, String forwarded) {
        String address = forwarded == null ? "127.0.0.1" : forwarded.split(",")[0].trim();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : places) {
            if (p.get("ip_prefixes") instanceof List) {
                for (Object prefix : (List<?>) p.get("ip_prefixes")) {
                    if (address.startsWith((String) prefix)) {
                        out.add(p);
                        return out;
                    }
                }
            }
        }
        return out;
    }

    /** Places inside the shape "lon,lat|lon,lat|..."; with fewer than three points, the nearest to the first. */
    private static List<Map<String, Object>> inShape(List<Map<String, Object>> places, String shape) {
        if (shape == null || shape.isEmpty()) {
            throw new IllegalArgumentException("missing parameter shape");
        }
        List<double[]> ring = new ArrayList<>();
        for (String point : shape.split("\\|")) {
            String[] xy = point.split(",");
            ring.add(new double[]{Double.parseDouble(xy[0].trim()), Double.parseDouble(xy[1].trim())});
        }
        if (ring.size() < 3) {
            List<Map<String, Object>> near = WeatherServer.byDistance(places, ring.get(0)[1], ring.get(0)[0], NEAR_KM);
            return near.isEmpty() ? near : near.subList(0, 1);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : places) {
            double[] pos = Geo.position(p);
            if (Geo.inRing(pos[1], pos[0], ring)) {
                out.add(p);
            }
        }
        out.sort(Comparator.comparingLong(Places::population).reversed());
        return out;
    }

    private static Map<String, Object> placemark(Map<String, Object> place, int rank) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("name", place.get("name"));
        out.put("state", place.get("state"));
        out.put("country", place.get("country"));
        out.put("coordinates", place.get("coordinates"));
        out.put("rank", rank);
        StringBuilder full = new StringBuilder((String) place.get("name"));
        if (code(place.get("state")) != null) {
            full.append(", ").append(code(place.get("state")));
        }
        full.append(", ").append(name(place.get("country")));
        out.put("full_name", full.toString());
        out.put("time_zone", place.get("time_zone"));
        return out;
    }

    /** The UTC offset at an instant for the nearest place's zone, or the longitude's nautical zone. */
    private static Map<String, Object> offset(List<Map<String, Object>> places, double lat, double lon, Instant at) {
        List<Map<String, Object>> near = WeatherServer.byDistance(places, lat, lon, NEAR_KM);
        ZoneId zone;
        if (near.isEmpty()) {
            int hours = (int) Math.round(lon / 15);
            zone = ZoneId.of(hours == 0 ? "Etc/GMT" : "Etc/GMT" + (hours > 0 ? "-" : "+") + Math.abs(hours));
        } else {
            zone = ZoneId.of((String) near.get(0).get("time_zone"));
        }
        ZoneOffset offset = zone.getRules().getOffset(at);
        boolean dst = zone.getRules().isDaylightSavings(at);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("time_zone", zone.getId());
        out.put("utc_offset", "Z".equals(offset.getId()) ? "+00:00" : offset.getId());
        out.put("dst", dst);
        out.put("abbreviation", TimeZone.getTimeZone(zone).getDisplayName(dst, TimeZone.SHORT, Locale.US));
        out.put("utc", Store.ISO.format(at));
        return out;
    }
}

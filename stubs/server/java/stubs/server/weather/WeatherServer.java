/*
 * Stand-in for the weather data API (its report, map, static and secure hosts), which can't be
 * reached from here. One server answers them all, each under its own path namespace:
 *   POST /v1/{appKey}/sharedkey                     key provisioning (stubs.server.Keys)
 *   GET  /legends/{code}/{config}/legend.json       product legends (unsigned)
 *   GET  /charts/{chart}/{name}.png                 significant weather chart images (unsigned)
 *   GET  /v1/{key}/{path}?...&sig=..&ts=..          everything else, signed, where path is
 *        reports/{metar|cwop}/{nearest|radius|station/{id}}, reports/buoy/{all|region|station/{id}},
 *        reports/ship/{all|region|radius|nearest}, reports/lightning/region,
 *        reports/earthquake/{all|region|radius}, reports/lsr/{all|region},
 *        reports/stormvector/[baron/|nws/]{all|region|station/{site}}, stormvector/[baron/|nws/]radius,
 *        reports/shearmarker/all, reports/alert/{type}/point, reports/alert/poly/region,
 *        reports/tropical/{cone_forecast|tropical_history|spaghetti_plot|hurricane_hunter}[/us]/all,
 *        reports/astronomy/{moon/phase|moon/events|sun/events|sun/position},
 *        reports/pointforecast/{basic|udfd|hourly},
 *        reports/city/{name|nearest|shape}, reports/geocode/{city|address|zip|ipaddress},
 *        reports/utcoffset/datetime, reports/forecast/marine/us/{all|point|zones/all|zones/id/{office}},
 *        reports/{airsigmet|airmets_and_sigmets|aircraft_report|airport|area_forecasts|notam|notams|
 *        sigwx_chart|taf|tfr|volcanic_eruption|winds_and_temperatures_aloft}/{all|point|radius|region|station/{id}},
 *        meta/tiles/product-instances/{code}/{config}, point/{code}/{config}/{time},
 *        tms/1.0.0/{code}+{config}+{time}/{z}/{x}/{y}.png, wms/{code}/{config}, {map style}/{z}/{x}/{y}.png
 *        (a trailing .json is optional)
 * A request without sig and ts is refused with 401, one whose signature does not match the key's
 * secret with 403. JSON reports come as {"<product>": {"meta": {...}, "data": ...}}: an object
 * for one record (nearest, station, a single point forecast...), an array otherwise. The records
 * live in the data files under weather/; the server does the work each path names (nearest,
 * radius in great-circle km, region box, point in polygon, max_age in seconds (minutes for
 * METAR and CWOP), time_start/time_end, min_magnitude) and computes astronomy, point forecasts,
 * the derived observation values and the product instances.
 */
package stubs.server.weather;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import stubs.server.Json;
import stubs.server.Keys;
import stubs.server.StubServer;

public class WeatherServer extends StubServer {
    /** The basins the "us" region of the tropical reports covers. */
    private static final List<String> US_BASINS = Arrays.asList("AL", "EP", "CP");

    private final Store store;
    private final Sky sky;
    private final Forecasts forecasts;

    public WeatherServer() {
        try {
            store = new Store();
            sky = new Sky(store.object("astronomy.json", Instant.now()));
            forecasts = new Forecasts(store.object("forecasts.json", Instant.now()), sky);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public WeatherServer start(int port) throws IOException {
        super.start(port);
        return this;
    }

    @Override
    protected Response handle(Request request) throws Exception {
        String[] seg = request.path.replaceAll("/{2,}", "/").replaceFirst("^/", "").split("/");
        Instant now = Instant.now();
        if (seg.length == 4 && "legends".equals(seg[0]) && "legend.json".equals(seg[3])) {
            return legend(seg[1], seg[2]);
        }
        if (seg.length == 3 && "charts".equals(seg[0]) && seg[2].endsWith(".png")) {
            // Each chart request gets the same plain white 512×384 PNG, whatever the chart and
            // name in the path, where the real service returns the chart's own image.
            return new Response(200, "image/png", Png.plain(512, 384, 0xFFFFFFFF));
        }
        if (seg.length < 3 || !"v1".equals(seg[0])) {
            return null;
        }
        if (seg.length == 3 && "sharedkey".equals(seg[2])) {
            return "POST".equals(request.method) ? Keys.sharedKey(seg[1], request)
                    : Response.error(405, "sharedkey takes a POST");
        }
        String sig = request.query.get("sig");
        String ts = request.query.get("ts");
        if (sig == null || ts == null) {
            return Response.error(401, "a signed request is required: sig and ts are missing");
        }
        if (!Keys.signed(seg[1], sig, ts)) {
            return Response.error(403, "invalid signature for access key " + seg[1]);
        }
        List<String> path = new ArrayList<>(Arrays.asList(seg).subList(2, seg.length));
        int last = path.size() - 1;
        path.set(last, path.get(last).replaceFirst("\\.json$", ""));
        return route(path, new Query(request), now);
    }

    /** The query parameters of a request, read as the paths need them. */
    static final class Query {
        final Map<String, String> params;
        final Request request;

        Query(Request request) {
            this.params = request.query;
            this.request = request;
        }

        String get(String name) {
            return params.get(name);
        }

        double num(String name, double fallback) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? fallback : Double.parseDouble(v);
        }

        double required(String name) {
            String v = params.get(name);
            if (v == null || v.isEmpty()) {
                throw new IllegalArgumentException("missing parameter " + name);
            }
            return Double.parseDouble(v);
        }

        Instant time(String name, Instant fallback) {
            Instant t = Store.time(params.get(name));
            return t == null ? fallback : t;
        }
    }

    private Response route(List<String> p, Query q, Instant now) throws IOException {
        try {
            switch (p.get(0)) {
                case "reports":
                    return reports(p.subList(1, p.size()), q, now);
                case "stormvector":
                    return stormVectors(p.subList(1, p.size()), q, now);
                case "meta":
                    return p.size() == 5 && "tiles".equals(p.get(1)) && "product-instances".equals(p.get(2))
                            ? Products.instances(store, p.get(3), p.get(4), (int) q.num("limit", 0), now) : null;
                case "point":
                    return p.size() == 4 ? Products.point(store, p.get(1), p.get(2), q, now) : null;
                case "tms":
                    return p.size() == 6 ? Products.tile(store, p.get(2)) : null;
                case "wms":
                    return p.size() == 3 ? Products.wms(store, p.get(1), p.get(2), q) : null;
                default:
                    return p.size() == 4 && p.get(3).endsWith(".png") ? Products.mapImage(store, p.get(0)) : null;
            }
        } catch (IllegalArgumentException e) {
            return Response.error(400, e.getMessage());
        }
    }

    private Response reports(List<String> p, Query q, Instant now) throws IOException {
        if (p.size() < 2) {
            return null;
        }
        String product = p.get(0);
        List<String> op = p.subList(1, p.size());
        switch (product) {
            case "metar":
                return collection(product, Observations.derive(list("metar.json", now), sky, true), op, q, now, 60);
            case "cwop":
                return collection(product, Observations.derive(list("cwop.json", now), sky, false), op, q, now, 60);
            case "buoy":
                return collection(product, Observations.derive(list("buoys.json", now), sky, false), op, q, now, 1);
            case "ship":
                return collection(product, Observations.derive(list("ships.json", now), sky, false), op, q, now, 1);
            case "lightning":
                return collection(product, list("lightning.json", now), op, q, now, 1);
            case "earthquake":
                return collection(product, list("earthquakes.json", now), op, q, now, 1);
            case "lsr":
                return collection(product, list("lsr.json", now), op, q, now, 1);
            case "stormvector":
                return stormVectors(op, q, now);
            case "alert":
                return alerts(op, q, now);
            case "tropical":
                return tropical(op, q, now);
            case "astronomy":
                return astronomy(op, q);
            case "forecast":
                return op.size() >= 3 && "marine".equals(op.get(0)) && "us".equals(op.get(1))
                        ? marine(op.subList(2, op.size()), q, now) : null;
            case "pointforecast":
                return pointForecast(op, q, now);
            case "shearmarker":
                return collection(product, list("shearmarkers.json", now), op, q, now, 1);
            case "city":
            case "geocode":
            case "utcoffset":
                return Places.answer(store, product, op, q, now);
            case "notams":
                product = "notam";
                // fall through: the region form of the NOTAM report is spelt in the plural
            default:
                String aviation = Json.write(store.object("aviation.json", now).get(product)).replace("{server}", url());
                return "null".equals(aviation) ? null : collection(product, Store.list(Json.parse(aviation)), op, q, now, 1);
        }
    }

    private List<Map<String, Object>> list(String file, Instant now) throws IOException {
        return store.records(file, now);
    }

    /** The JSON envelope of every report. */
    static Response data(String product, Object data) {
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("count", data instanceof List ? ((List<?>) data).size() : 1);
        Map<String, Object> inner = new LinkedHashMap<>();
        inner.put("meta", meta);
        inner.put("data", data);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put(product, inner);
        return Response.json(body);
    }

    /**
     * The common query forms over a list of records: all, region, radius, nearest, point,
     * station/{id}, after the filters the parameters ask for (max_age in units of ageUnit
     * seconds, time_start/time_end, min_magnitude, and for point queries the time 'from').
     */
    static Response collection(String product, List<Map<String, Object>> records, List<String> op, Query q,
                               Instant now, int ageUnit) {
        List<Map<String, Object>> kept = new ArrayList<>();
        double maxAge = q.num("max_age", 0);
        Instant start = q.time("time_start", null);
        Instant end = q.time("time_end", null);
        double minMagnitude = q.num("min_magnitude", Double.NEGATIVE_INFINITY);
        for (Map<String, Object> r : records) {
            Instant t = Store.recordTime(r);
            if (maxAge > 0 && (t == null || t.isBefore(now.minusSeconds((long) (maxAge * ageUnit))))) {
                continue;
            }
            if ((start != null && (t == null || t.isBefore(start))) || (end != null && (t == null || t.isAfter(end)))) {
                continue;
            }
            if (r.get("magnitude") instanceof Map
                    && ((Number) ((Map<?, ?>) r.get("magnitude")).get("value")).doubleValue() < minMagnitude) {
                continue;
            }
            kept.add(r);
        }
        String form = op.get(0);
        switch (form) {
            case "all":
                return data(product, kept);
            case "region":
                double n = q.required("n_lat");
                double s = q.required("s_lat");
                double w = q.required("w_lon");
                double e = q.required("e_lon");
                return data(product, filter(kept, r -> Geo.touchesBox(r, n, s, w, e)));
            case "radius":
            case "nearest": {
                double lat = q.required("lat");
                double lon = q.required("lon");
                double radius = "radius".equals(form) ? q.required("radius") : q.num("within_radius", Double.POSITIVE_INFINITY);
                List<Map<String, Object>> near = byDistance(kept, lat, lon, radius);
                if ("radius".equals(form)) {
                    return data(product, near);
                }
                return near.isEmpty() ? Response.error(404, "no " + product + " report near " + lat + "," + lon)
                        : data(product, near.get(0));
            }
            case "point": {
                double lat = q.required("lat");
                double lon = q.required("lon");
                Instant from = q.time("from", now);
                return data(product, filter(kept, r -> Geo.contains(r, lat, lon) && validAt(r, from)));
            }
            case "station": {
                if (op.size() < 2) {
                    return null;
                }
                for (Map<String, Object> r : kept) {
                    if (op.get(1).equalsIgnoreCase(id(r))) {
                        return data(product, r);
                    }
                }
                return Response.error(404, "no " + product + " report for station " + op.get(1));
            }
            default:
                return null;
        }
    }

    /** A record's identifier: its station's id, or its own. */
    static String id(Map<String, Object> r) {
        if (r.get("station") instanceof Map) {
            return (String) ((Map<?, ?>) r.get("station")).get("id");
        }
        return r.get("id") == null ? null : String.valueOf(r.get("id"));
    }

    static List<Map<String, Object>> filter(List<Map<String, Object>> records, Predicate<Map<String, Object>> keep) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : records) {
            if (keep.test(r)) {
                out.add(r);
            }
        }
        return out;
    }

    /** Records within radius km of the point, nearest first. */
    static List<Map<String, Object>> byDistance(List<Map<String, Object>> records, double lat, double lon, double radius) {
        List<Map<String, Object>> out = new ArrayList<>();
        Map<Map<String, Object>, Double> distance = new java.util.IdentityHashMap<>();
        for (Map<String, Object> r : records) {
            double[] p = Geo.position(r);
            if (p != null) {
                double d = Geo.distanceKm(lat, lon, p[1], p[0]);
                if (d <= radius) {
                    distance.put(r, d);
                    out.add(r);
                }
            }
        }
        out.sort(Comparator.comparing(distance::get));
        return out;
    }

    /** True when the record has no validity window or its window holds t. */
    private static boolean validAt(Map<String, Object> r, Instant t) {
        Instant begin = Store.time(r.get("valid_begin"));
        Instant end = Store.time(r.get("valid_end"));
        return (begin == null || !t.isBefore(begin)) && (end == null || !t.isAfter(end));
    }

    /** Storm vectors: [baron|nws/] all | region | radius | station/{radar site}. */
    private Response stormVectors(List<String> op, Query q, Instant now) throws IOException {
        List<Map<String, Object>> records = list("stormvectors.json", now);
        if (!op.isEmpty() && ("baron".equals(op.get(0)) || "nws".equals(op.get(0)))) {
            String source = op.get(0);
            records = filter(records, r -> source.equals(r.get("source")));
            op = op.subList(1, op.size());
        }
        if (op.size() == 2 && "station".equals(op.get(0))) {
            String site = op.get(1);
            return data("stormvector", filter(records, r -> site.equalsIgnoreCase((String) r.get("radar"))));
        }
        return op.isEmpty() ? null : collection("stormvector", records, op, q, now, 1);
    }

    /** NWS alerts still in force: {type}/point for a place, poly/region for a box. */
    private Response alerts(List<String> op, Query q, Instant now) throws IOException {
        if (op.size() != 2) {
            return null;
        }
        List<Map<String, Object>> records = filter(list("alerts.json", now), r -> {
            Instant end = Store.time(r.get("valid_end"));
            return end == null || end.isAfter(now);
        });
        String type = op.get(0).replaceFirst("-poly$", "");
        if (!"all".equals(type) && !"poly".equals(type)) {
            records = filter(records, r -> type.equalsIgnoreCase((String) r.get("significance"))
                    || type.equalsIgnoreCase((String) r.get("code")));
        }
        return collection("alert", records, op.subList(1, 2), q, now, 1);
    }

    /** Tropical products: {product}[/us]/all, kept within max_age seconds of their issue. */
    private Response tropical(List<String> op, Query q, Instant now) throws IOException {
        if (op.size() < 2 || !"all".equals(op.get(op.size() - 1))) {
            return null;
        }
        Object records = store.object("tropical.json", now).get(op.get(0));
        if (records == null) {
            return null;
        }
        List<Map<String, Object>> list = Store.list(records);
        if (op.size() == 3 && "us".equals(op.get(1))) {
            list = filter(list, r -> US_BASINS.contains(r.get("basin")));
        }
        return collection(op.get(0), list, op.subList(op.size() - 1, op.size()), q, now, 1);
    }

    /** moon/phase, moon/events, sun/events, sun/position for the date (and place). */
    private Response astronomy(List<String> op, Query q) {
        if (op.size() != 2) {
            return null;
        }
        Instant date = q.time("date", null);
        if (date == null) {
            throw new IllegalArgumentException("missing or unreadable parameter date");
        }
        String what = op.get(0) + "/" + op.get(1);
        if ("moon/phase".equals(what)) {
            return data("moon_phase", sky.moonPhase(date));
        }
        double lat = q.required("lat");
        double lon = q.required("lon");
        switch (what) {
            case "moon/events":
                return data("moon_events", sky.moonEvents(date, lat, lon));
            case "sun/events":
                return data("sun_events", sky.sunEvents(date, lat, lon));
            case "sun/position": {
                double[] pos = Sky.sunPosition(date, lat, lon);
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("elevation", Sky.value(Forecasts.round(pos[0], 2), "degrees"));
                out.put("azimuth", Sky.value(Forecasts.round(pos[1], 2), "degrees"));
                out.put("daylight", sky.daylight(date, lat, lon));
                return data("sun_position", out);
            }
            default:
                return null;
        }
    }

    /** US marine forecasts (all, point) and zones (zones/all, zones/id/{office}). */
    private Response marine(List<String> op, Query q, Instant now) throws IOException {
        Map<String, Object> marine = store.object("marine.json", now);
        List<Map<String, Object>> zones = Store.list(marine.get("zones"));
        if ("zones".equals(op.get(0))) {
            if (op.size() == 3 && "id".equals(op.get(1))) {
                String office = op.get(2);
                return data("marine_zones", filter(zones, z -> office.equalsIgnoreCase((String) ((Map<?, ?>) z.get("nws_office")).get("id"))));
            }
            return op.size() == 2 && "all".equals(op.get(1)) ? data("marine_zones", zones) : null;
        }
        return collection("marine_forecast", Store.list(marine.get("forecasts")), op, q, now, 1);
    }

    /**
     * Daily (basic, and the US forecast udfd) and hourly point forecasts from the nearest
     * forecast record: the day of utc alone, or days days from it; hours hours.
     */
    private Response pointForecast(List<String> op, Query q, Instant now) throws IOException {
        List<Map<String, Object>> places = byDistance(Store.list(store.object("forecasts.json", now).get("places")),
                q.required("lat"), q.required("lon"), Double.POSITIVE_INFINITY);
        Instant from = q.time("utc", now);
        Forecasts.Units units = new Forecasts.Units(q.get("locale"));
        switch (op.get(0)) {
            case "basic":
            case "udfd": {
                List<Map<String, Object>> days = forecasts.daily(places.get(0), from, (int) q.num("days", 1), units);
                return data("pointforecast_" + op.get(0), q.get("days") == null ? days.get(0) : days);
            }
            case "hourly":
                return data("pointforecast_hourly", forecasts.hourly(places.get(0), from, (int) q.num("hours", 24), units));
            default:
                return null;
        }
    }

    /** The legend of a product, found by its code (or the code's leading part) and config. */
    private Response legend(String code, String config) throws IOException {
        Map<String, Object> product = Products.find(store, code, config, true);
        if (product == null || product.get("legend") == null) {
            return Response.error(404, "no legend for " + code + "/" + config);
        }
        return Response.json(product.get("legend"));
    }
}

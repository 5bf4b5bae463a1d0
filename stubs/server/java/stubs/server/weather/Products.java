/*
 * Stand-in for the weather API server: the gridded products of weather/products.json. Their
 * instances are laid on the clock from each product's interval and delay (observed products) or
 * its model runs and forecast steps (forecast products); tiles, WMS frames and map images are a
 * plain PNG in the product's legend colour; a point query reads the value at a place from the
 * source the product names (the nearest METAR, the alerts in force, the nearest storm cell).
 */
package stubs.server.weather;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.server.Json;
import stubs.server.StubServer.Response;

@SuppressWarnings("unchecked")
final class Products {
    private static final String[] CARDINAL = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};

    private Products() {
    }

    /** The product with this code and config; with byPrefix, also one whose code starts with it. */
    static Map<String, Object> find(Store store, String code, String config, boolean byPrefix) throws IOException {
        List<Map<String, Object>> products = Store.list(store.object("products.json", Instant.now()).get("products"));
        for (Map<String, Object> p : products) {
            if (code.equals(p.get("code")) && config.equals(p.get("config"))) {
                return p;
            }
        }
        if (byPrefix) {
            for (Map<String, Object> p : products) {
                if (((String) p.get("code")).startsWith(code) && config.equals(p.get("config"))) {
                    return p;
                }
            }
        }
        return null;
    }

    private static long num(Map<String, Object> m, String key) {
        return ((Number) m.get(key)).longValue();
    }

    /**
     * The newest instances first, as a JSON array of {time, created}; forecast products list
     * their runs, each with the valid_times of its steps. limit (when above 0) caps the count.
     */
    static Response instances(Store store, String code, String config, int limit, Instant now) throws IOException {
        Map<String, Object> product = find(store, code, config, false);
        if (product == null) {
            return Response.error(404, "no product " + code + "/" + config);
        }
        Map<String, Object> forecast = (Map<String, Object>) product.get("forecast");
        long interval = 60 * num(forecast != null ? forecast : product, "interval_minutes");
        long delay = 60 * num(forecast != null ? forecast : product, "delay_minutes");
        long count = num(forecast != null ? forecast : product, "count");
        long newest = (now.getEpochSecond() - delay) / interval * interval;
        List<Object> out = new ArrayList<>();
        for (long i = 0; i < count && (limit <= 0 || i < limit); i++) {
            Instant time = Instant.ofEpochSecond(newest - i * interval);
            Map<String, Object> instance = new LinkedHashMap<>();
            instance.put("time", Store.ISO.format(time));
            instance.put("created", Store.ISO.format(time.plusSeconds(delay)));
            if (forecast != null) {
                List<String> valid = new ArrayList<>();
                for (long s = 0; s <= num(forecast, "steps"); s++) {
                    valid.add(Store.ISO.format(time.plusSeconds(60 * s * num(forecast, "step_minutes"))));
                }
                instance.put("valid_times", valid);
            }
            out.add(instance);
        }
        return Response.json(out);
    }

    /** The colour of a product's image: its legend's middle entry, half transparent. */
    private static int colour(Map<String, Object> product) {
        if (product == null || !(product.get("legend") instanceof Map)) {
            return 0xC8C8C8FF;
        }
        List<Map<String, Object>> palettes = Store.list(((Map<?, ?>) product.get("legend")).get("palettes"));
        List<Map<String, Object>> entries = Store.list(palettes.get(0).get("entries"));
        String rgba = ((String) entries.get(entries.size() / 2).get("color")).replace("#", "");
        return (int) (Long.parseLong(rgba.substring(0, 6), 16) << 8) | 0x80;
    }

    /** A TMS tile of layer "code+config+time". */
    static Response tile(Store store, String layer) throws IOException {
        String[] parts = layer.split("\\+");
        Map<String, Object> product = parts.length == 3 ? find(store, parts[0], parts[1], false) : null;
        if (product == null) {
            return Response.error(404, "no product layer " + layer);
        }
        return new Response(200, "image/png", Png.plain(256, 256, colour(product)));
    }

    /** A WMS GetMap frame of the size asked for. */
    static Response wms(Store store, String code, String config, WeatherServer.Query q) throws IOException {
        Map<String, Object> product = find(store, code, config, false);
        if (product == null) {
            return Response.error(404, "no product " + code + "/" + config);
        }
        if (!"GetMap".equals(q.get("request")) || q.get("bbox") == null) {
            return Response.error(400, "a GetMap request with a bbox is required");
        }
        int width = (int) Math.min(2048, q.required("width"));
        int height = (int) Math.min(2048, q.required("height"));
        return new Response(200, "image/png", Png.plain(width, height, colour(product)));
    }

    /** A base-map image tile of one of the map styles. */
    static Response mapImage(Store store, String code) throws IOException {
        List<?> styles = (List<?>) store.object("products.json", Instant.now()).get("map_styles");
        if (!styles.contains(code)) {
            return null;
        }
        return new Response(200, "image/png", Png.plain(256, 256, 0xE8E4DCFF));
    }

    /** The product's value at lat/lon, in one of the shapes the point-query parser reads. */
    static Response point(Store store, String code, String config, WeatherServer.Query q, Instant now) throws IOException {
        Map<String, Object> product = find(store, code, config, false);
        if (product == null || !(product.get("point") instanceof Map)) {
            return Response.error(404, "no point data for " + code + "/" + config);
        }
        Map<String, Object> source = (Map<String, Object>) product.get("point");
        double lat = q.required("lat");
        double lon = q.required("lon");
        double within = source.get("within_km") == null ? Double.POSITIVE_INFINITY : ((Number) source.get("within_km")).doubleValue();
        Map<String, Object> out = new LinkedHashMap<>();
        switch ((String) source.get("source")) {
            case "alerts": {
                List<String> types = new ArrayList<>();
                for (Map<String, Object> a : store.records("alerts.json", now)) {
                    Instant end = Store.time(a.get("valid_end"));
                    if ((end == null || end.isAfter(now)) && Geo.contains(a, lat, lon)) {
                        types.add((String) a.get("type"));
                    }
                }
                out.put("text", types.isEmpty() ? "No alerts" : String.join(", ", types));
                return Response.json(out);
            }
            case "metar":
            case "stormvector": {
                List<Map<String, Object>> near = WeatherServer.byDistance(
                        store.records(source.get("source") + ("metar".equals(source.get("source")) ? ".json" : "s.json"), now),
                        lat, lon, within);
                String field = (String) source.get("field");
                Map<String, Object> value = near.isEmpty() ? null : (Map<String, Object>) near.get(0).get(field);
                if (value == null) {
                    out.put("text", "No data");
                } else if ("wind".equals(field)) {
                    double dir = ((Number) value.get("dir")).doubleValue();
                    out.put("from_cardinal_direction", CARDINAL[(int) Math.round(dir / 22.5) % 16]);
                    out.put("from_direction", Math.round(dir));
                    out.put("magnitude", value.get("speed"));
                    out.put("magnitude_units", value.get("speed_units"));
                } else {
                    out.put("value", value.get("value"));
                    out.put("units", value.get("units"));
                }
                return Response.json(out);
            }
            default:
                return Response.error(500, "unknown point source in products.json: " + Json.write(source));
        }
    }
}

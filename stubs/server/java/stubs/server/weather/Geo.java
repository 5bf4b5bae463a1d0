/*
 * Stand-in for the weather API server: the geometry its queries need. Great-circle distance,
 * the lat/lon box of a region query (which may cross the antimeridian), point in polygon, and
 * the position of a record (GeoJSON order [lon, lat], as the clients read it).
 */
package stubs.server.weather;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Geo {
    static final double EARTH_RADIUS_KM = 6371.0088;

    private Geo() {
    }

    /** Haversine distance in kilometres. */
    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** True when lat/lon lies in the box; a west edge east of the east edge wraps the antimeridian. */
    static boolean inBox(double lat, double lon, double north, double south, double west, double east) {
        if (lat > north || lat < south) {
            return false;
        }
        return west <= east ? lon >= west && lon <= east : lon >= west || lon <= east;
    }

    /** Ray casting over a ring of [lon, lat] points. */
    static boolean inRing(double lat, double lon, List<double[]> ring) {
        boolean inside = false;
        for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
            double[] a = ring.get(i);
            double[] b = ring.get(j);
            if ((a[1] > lat) != (b[1] > lat) && lon < (b[0] - a[0]) * (lat - a[1]) / (b[1] - a[1]) + a[0]) {
                inside = !inside;
            }
        }
        return inside;
    }

    /** A [lon, lat] pair, or null when the value is not one. */
    static double[] pair(Object value) {
        if (value instanceof List && ((List<?>) value).size() >= 2
                && ((List<?>) value).get(0) instanceof Number && ((List<?>) value).get(1) instanceof Number) {
            List<?> l = (List<?>) value;
            return new double[]{((Number) l.get(0)).doubleValue(), ((Number) l.get(1)).doubleValue()};
        }
        return null;
    }

    /** Every ring (list of at least three [lon, lat] pairs) nested anywhere in a coordinates value. */
    static List<List<double[]>> rings(Object coordinates) {
        List<List<double[]>> rings = new ArrayList<>();
        if (!(coordinates instanceof List)) {
            return rings;
        }
        List<double[]> ring = new ArrayList<>();
        for (Object o : (List<?>) coordinates) {
            double[] p = pair(o);
            if (p != null) {
                ring.add(p);
            } else {
                rings.addAll(rings(o));
            }
        }
        if (ring.size() >= 3) {
            rings.add(ring);
        }
        return rings;
    }

    /** The shapes of a record, as rings: its geometry, its cone polygon, or its observations' geometries. */
    @SuppressWarnings("unchecked")
    static List<List<double[]>> shapes(Map<String, Object> record) {
        Object geometry = record.get("geometry");
        if (geometry instanceof Map) {
            return rings(((Map<?, ?>) geometry).get("coordinates"));
        }
        List<List<double[]>> rings = rings(record.get("cone_polygon"));
        if (record.get("observations") instanceof List) {
            for (Object o : (List<?>) record.get("observations")) {
                if (o instanceof Map) {
                    rings.addAll(shapes((Map<String, Object>) o));
                }
            }
        }
        return rings;
    }

    /** True when the point lies in one of the record's shapes. */
    static boolean contains(Map<String, Object> record, double lat, double lon) {
        for (List<double[]> ring : shapes(record)) {
            if (inRing(lat, lon, ring)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Where a record stands, as [lon, lat]: its coordinates, its station's or volcano's, its first
     * track point, or the first vertex of its shape; null when it has none.
     */
    @SuppressWarnings("unchecked")
    static double[] position(Map<String, Object> record) {
        double[] p = pair(record.get("coordinates"));
        if (p != null) {
            return p;
        }
        for (String key : new String[]{"station", "volcano"}) {
            if (record.get(key) instanceof Map) {
                p = pair(((Map<String, Object>) record.get(key)).get("coordinates"));
                if (p != null) {
                    return p;
                }
            }
        }
        if (record.get("points") instanceof List && !((List<?>) record.get("points")).isEmpty()
                && ((List<?>) record.get("points")).get(0) instanceof Map) {
            return position((Map<String, Object>) ((List<?>) record.get("points")).get(0));
        }
        List<List<double[]>> shapes = shapes(record);
        return shapes.isEmpty() ? null : shapes.get(0).get(0);
    }

    /**
     * True when the record's position or any vertex of its shapes lies in the box, or a shape
     * covers the box's centre.
     */
    static boolean touchesBox(Map<String, Object> record, double north, double south, double west, double east) {
        double midLon = west <= east ? (west + east) / 2 : (west + east + 360) / 2;
        if (contains(record, (north + south) / 2, midLon > 180 ? midLon - 360 : midLon)) {
            return true;
        }
        for (List<double[]> ring : shapes(record)) {
            for (double[] p : ring) {
                if (inBox(p[1], p[0], north, south, west, east)) {
                    return true;
                }
            }
        }
        double[] p = position(record);
        return p != null && inBox(p[1], p[0], north, south, west, east);
    }
}

/*
 * Stand-in for the forecast SDK's alerts server (alerts-v2), which can't be reached from here. It
 * answers the calls ServerApi makes under /v2/{key}/subscriber/..., each signed with
 * ts and sig = HMAC-SHA1(secret of key, "GET\n" + path + "\nts=" + ts), whatever the method. It keeps
 * in memory the subscribers, their locations, each location's alert-type subscriptions and the
 * notices delivered to them. Alert types come from alerts/alert_types.json; the alert records of
 * alerts/alerts.json, and those posted to the plain path POST /alerts, become notices for every
 * active subscriber with an active location inside the alert's area subscribed to the alert's type.
 * Key errors carry the SDK's codes in the JSON body: {"error_code": 800103} with status 401 when the
 * key was purged (revoked) or never issued, {"error_code": 403101} with status 403 when the key is not
 * the subscriber's. Other errors are {"code": status, "message": ...}.
 */
package stubs.server.alerts;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubs.server.Json;
import stubs.server.Keys;
import stubs.server.Signature;
import stubs.server.StubServer;

public final class AlertsServer extends StubServer {
    static final long KEY_PURGED = 800103;
    static final long KEY_MISMATCH = 403101;
    private static final List<String> SUBSCRIBER_FIELDS = Arrays.asList(
            "delivery_token", "delivery_type", "application_appkey", "device_id", "language_code", "status");

    private final List<Map<String, Object>> alertTypes = new ArrayList<>();
    private final List<Map<String, Object>> alerts = new ArrayList<>();
    private final Map<String, Subscriber> subscribers = new LinkedHashMap<>();

    private static final class Subscriber {
        final String id = UUID.randomUUID().toString();
        String key;
        String secret;
        final Map<String, Object> fields = new LinkedHashMap<>();
        final Map<String, Location> locations = new LinkedHashMap<>();
        /** Alert id -> the notice of that alert. */
        final Map<String, Map<String, Object>> notices = new LinkedHashMap<>();

        Map<String, Object> view() {
            Map<String, Object> view = new LinkedHashMap<>();
            view.put("subscriber_id", id);
            view.putAll(fields);
            List<Object> locs = new ArrayList<>();
            for (Location l : locations.values()) {
                locs.add(l.view());
            }
            view.put("locations", locs);
            return view;
        }
    }

    private static final class Location {
        final String id = UUID.randomUUID().toString();
        String label;
        boolean active = true;
        String value;
        double lon;
        double lat;
        /** alert_type_id -> subscribed. */
        final Map<String, Boolean> subscribed = new LinkedHashMap<>();

        Map<String, Object> view() {
            Map<String, Object> view = new LinkedHashMap<>();
            view.put("location_id", id);
            view.put("label", label);
            view.put("active", active);
            view.put("location_type", "geojson");
            view.put("location_value", value);
            return view;
        }
    }

    /** A request the client got wrong: answered with its status, 400 unless given. */
    private static final class BadRequest extends Exception {
        final int status;

        BadRequest(String message) {
            this(400, message);
        }

        BadRequest(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public AlertsServer() {
        try {
            for (Object o : (List<?>) Json.object(resource("alerts/alert_types.json")).get("alert_types")) {
                alertTypes.add(map(o));
            }
            for (Object o : (List<?>) Json.object(resource("alerts/alerts.json")).get("alerts")) {
                postAlert(map(o));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Issues an alert record (id, code, type, content, issue_time, expire_time, template_values and
     * area, a GeoJSON Polygon or MultiPolygon) and delivers it; also served as POST /alerts.
     */
    public synchronized Map<String, Object> postAlert(Map<String, Object> alert) {
        if (typeForCode(alert.get("code")) == null) {
            throw new IllegalArgumentException("no alert type with alert_type_xid " + alert.get("code"));
        }
        if (!(alert.get("area") instanceof Map)) {
            throw new IllegalArgumentException("alert without an area");
        }
        Map<String, Object> record = new LinkedHashMap<>(alert);
        record.putIfAbsent("id", UUID.randomUUID().toString());
        alerts.add(record);
        deliver();
        return record;
    }

    @Override
    protected synchronized Response handle(Request request) throws Exception {
        try {
            return route(request);
        } catch (BadRequest e) {
            return Response.error(e.status, e.getMessage());
        } catch (IllegalArgumentException | ClassCastException e) {
            return Response.error(400, String.valueOf(e.getMessage()));
        }
    }

    private Response route(Request request) throws Exception {
        if (request.path.equals("/alerts") && request.method.equals("POST")) {
            return Response.json(201, wrap("alert", postAlert(Json.object(request.bodyText()))));
        }
        List<String> parts = new ArrayList<>(Arrays.asList(request.path.split("/")));
        parts.removeIf(String::isEmpty);
        if (parts.size() < 3 || !parts.get(0).equals("v2") || !parts.get(2).equals("subscriber")) {
            return null;
        }
        String key = parts.get(1);
        String secret = Keys.secret(key);
        if (secret == null) {
            return keyError(401, KEY_PURGED, "access key purged");
        }
        if (!signed(request, secret)) {
            return Response.error(401, "invalid signature");
        }
        Map<String, Object> body = request.body.length == 0 ? new LinkedHashMap<>() : Json.object(request.bodyText());
        List<String> rest = parts.subList(3, parts.size());
        String call = request.method + " " + String.join("/", rest.isEmpty() ? rest : rest.subList(1, rest.size()));
        if (rest.isEmpty()) {
            return call.equals("POST ") ? register(key, secret, body) : null;
        }
        Subscriber s = subscribers.get(rest.get(0));
        if (s == null) {
            return Response.error(404, "no such subscriber: " + rest.get(0));
        }
        if (call.equals("PUT ") && body.containsKey("old_access_key")) {
            if (!sameSig(Signature.sign(s.secret, s.key), (String) body.get("old_access_key"))) {
                return keyError(403, KEY_MISMATCH, "old access key does not match the subscriber");
            }
            s.key = key;
            s.secret = secret;
        } else if (!key.equals(s.key)) {
            return keyError(403, KEY_MISMATCH, "access key does not match the subscriber");
        }
        switch (call) {
            case "PUT ":
                update(s, body);
                return Response.json(wrap("subscriber", s.view()));
            case "POST ping":
                sync(s, body);
                return Response.json(wrap("subscriber", s.view()));
            case "GET notices":
                return Response.json(wrap("notices", new ArrayList<>(s.notices.values())));
            case "GET alert_types":
                return Response.json(wrap("alert_types", alertTypes));
            case "GET locations":
                return Response.json(wrap("locations", s.view().get("locations")));
            case "POST locations": {
                List<Object> added = new ArrayList<>();
                for (Object o : list(body.get("locations"))) {
                    added.add(addLocation(s, map(o)).view());
                }
                deliver();
                return Response.json(201, wrap("locations", added));
            }
            case "PUT locations/subscriptions": {
                List<Object> profiles = new ArrayList<>();
                for (Object o : list(body.get("subscription_profiles"))) {
                    Location l = location(s, map(o).get("location_id"));
                    setSubscriptions(l, map(o).get("subscriptions"));
                    profiles.add(profile(l));
                }
                deliver();
                return Response.json(wrap("subscription_profiles", profiles));
            }
            default:
                break;
        }
        if (rest.size() == 4 && call.startsWith("GET locations/subscriptions/")) {
            return Response.json(wrap("subscription_profile", profile(location(s, rest.get(3)))));
        }
        if (rest.size() == 3 && rest.get(1).equals("locations")) {
            Location l = location(s, rest.get(2));
            if (request.method.equals("PUT")) {
                setLocation(l, body);
                deliver();
                return Response.json(wrap("location", l.view()));
            }
            if (request.method.equals("DELETE")) {
                s.locations.remove(l.id);
                return Response.json(wrap("location", l.view()));
            }
        }
        return null;
    }

    /** Registers a subscriber under key; a device already registered for the app is re-bound to it. */
    private Response register(String key, String secret, Map<String, Object> body) throws BadRequest {
        Subscriber s = null;
        for (Subscriber known : subscribers.values()) {
            if (body.get("device_id") != null && body.get("device_id").equals(known.fields.get("device_id"))
                    && String.valueOf(body.get("application_appkey")).equals(String.valueOf(known.fields.get("application_appkey")))) {
                s = known;
            }
        }
        if (s == null) {
            s = new Subscriber();
            s.fields.put("status", "inactive");
            subscribers.put(s.id, s);
        }
        s.key = key;
        s.secret = secret;
        update(s, body);
        for (Object o : list(body.getOrDefault("locations", new ArrayList<>()))) {
            addLocation(s, map(o));
        }
        deliver();
        return Response.json(201, wrap("subscriber", s.view()));
    }

    /** Sets the subscriber fields the body holds. */
    private void update(Subscriber s, Map<String, Object> body) throws BadRequest {
        Object status = body.get("status");
        if (status != null && !status.equals("active") && !status.equals("inactive")) {
            throw new BadRequest("status must be active or inactive");
        }
        for (String field : SUBSCRIBER_FIELDS) {
            if (body.get(field) != null) {
                s.fields.put(field, body.get(field));
            }
        }
        deliver();
    }

    /** A ping's locations: those the server knows take the label, point and subscriptions sent. */
    private void sync(Subscriber s, Map<String, Object> body) throws BadRequest {
        for (Object o : list(body.getOrDefault("locations", new ArrayList<>()))) {
            Location l = s.locations.get(String.valueOf(map(o).get("location_id")));
            if (l != null) {
                setLocation(l, map(o));
                if (map(o).get("subscriptions") != null) {
                    setSubscriptions(l, map(o).get("subscriptions"));
                }
            }
        }
        update(s, body);
    }

    private Location addLocation(Subscriber s, Map<String, Object> fields) throws BadRequest {
        Location l = new Location();
        setLocation(l, fields);
        for (Map<String, Object> type : alertTypes) {
            l.subscribed.put(String.valueOf(type.get("alert_type_id")), true);
        }
        s.locations.put(l.id, l);
        return l;
    }

    /** Sets label, active and the GeoJSON Point in location_value, where the fields hold them. */
    private static void setLocation(Location l, Map<String, Object> fields) throws BadRequest {
        if (fields.get("location_type") != null && !"geojson".equals(fields.get("location_type"))) {
            throw new BadRequest("location_type must be geojson");
        }
        Object value = fields.get("location_value");
        if (value != null) {
            String text = value instanceof String ? (String) value : Json.write(value);
            Map<String, Object> point = map(Json.parse(text));
            List<Object> at = list(point.get("coordinates"));
            if (!"Point".equals(point.get("type")) || at.size() < 2) {
                throw new BadRequest("location_value must be a GeoJSON Point");
            }
            l.lon = ((Number) at.get(0)).doubleValue();
            l.lat = ((Number) at.get(1)).doubleValue();
            l.value = text;
        } else if (l.value == null) {
            throw new BadRequest("location without location_value");
        }
        if (fields.get("label") != null) {
            l.label = String.valueOf(fields.get("label"));
        }
        if (fields.get("active") != null) {
            l.active = Boolean.parseBoolean(String.valueOf(fields.get("active")));
        }
    }

    private void setSubscriptions(Location l, Object subscriptions) throws BadRequest {
        Map<String, Boolean> changes = new LinkedHashMap<>();
        for (Object o : list(subscriptions)) {
            String typeId = String.valueOf(map(o).get("alert_type_id"));
            if (!l.subscribed.containsKey(typeId)) {
                throw new BadRequest("no alert type " + typeId);
            }
            changes.put(typeId, Boolean.parseBoolean(String.valueOf(map(o).get("is_subscribed"))));
        }
        l.subscribed.putAll(changes);
    }

    private Map<String, Object> profile(Location l) {
        List<Object> subscriptions = new ArrayList<>();
        for (Map<String, Object> type : alertTypes) {
            Map<String, Object> sub = new LinkedHashMap<>(type);
            sub.put("is_subscribed", l.subscribed.get(String.valueOf(type.get("alert_type_id"))));
            subscriptions.add(sub);
        }
        Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("location_id", l.id);
        profile.put("subscriptions", subscriptions);
        return profile;
    }

    private static Location location(Subscriber s, Object id) throws BadRequest {
        Location l = s.locations.get(String.valueOf(id));
        if (l == null) {
            throw new BadRequest(404, "no such location: " + id);
        }
        return l;
    }

    private Map<String, Object> typeForCode(Object code) {
        for (Map<String, Object> type : alertTypes) {
            if (type.get("alert_type_xid").equals(code)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Makes or extends the notices: each alert reaches an active subscriber once, naming every active
     * location of the subscriber inside its area that is subscribed to its type.
     */
    private void deliver() {
        for (Map<String, Object> alert : alerts) {
            String typeId = String.valueOf(typeForCode(alert.get("code")).get("alert_type_id"));
            for (Subscriber s : subscribers.values()) {
                if (!"active".equals(s.fields.get("status"))) {
                    continue;
                }
                for (Location l : s.locations.values()) {
                    if (!l.active || !Boolean.TRUE.equals(l.subscribed.get(typeId))
                            || !covers(map(alert.get("area")), l.lon, l.lat)) {
                        continue;
                    }
                    Map<String, Object> notice = s.notices.computeIfAbsent(String.valueOf(alert.get("id")), id -> notice(alert));
                    @SuppressWarnings("unchecked")
                    List<Object> names = (List<Object>) map(notice.get("alert")).get("locations");
                    if (!names.contains(l.label)) {
                        names.add(l.label);
                    }
                }
            }
        }
    }

    private static Map<String, Object> notice(Map<String, Object> alert) {
        Map<String, Object> delivered = new LinkedHashMap<>(alert);
        delivered.remove("area");
        delivered.remove("content");
        delivered.put("locations", new ArrayList<>());
        Map<String, Object> notice = new LinkedHashMap<>();
        notice.put("id", UUID.randomUUID().toString());
        notice.put("content", alert.getOrDefault("content", alert.get("type")));
        notice.put("alert", delivered);
        return notice;
    }

    /** True when the GeoJSON Polygon or MultiPolygon area holds the point (even-odd rule over all rings). */
    private static boolean covers(Map<String, Object> area, double lon, double lat) {
        List<Object> polygons = list(area.get("coordinates"));
        if ("Polygon".equals(area.get("type"))) {
            polygons = List.of(polygons);
        }
        for (Object polygon : polygons) {
            boolean inside = false;
            for (Object ring : list(polygon)) {
                List<Object> points = list(ring);
                for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
                    double xi = number(points.get(i), 0), yi = number(points.get(i), 1);
                    double xj = number(points.get(j), 0), yj = number(points.get(j), 1);
                    if ((yi > lat) != (yj > lat) && lon < (xj - xi) * (lat - yi) / (yj - yi) + xi) {
                        inside = !inside;
                    }
                }
            }
            if (inside) {
                return true;
            }
        }
        return false;
    }

    private static double number(Object point, int index) {
        return ((Number) list(point).get(index)).doubleValue();
    }

    /** True when ts is recent and sig is the HMAC-SHA1 the client makes of "GET\n" + path + "\nts=" + ts. */
    private static boolean signed(Request request, String secret) {
        String ts = request.query.get("ts");
        String sig = request.query.get("sig");
        try {
            if (sig == null || Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(ts)) > Signature.MAX_SKEW) {
                return false;
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return sameSig(Signature.sign(secret, "GET\n" + request.path + "\nts=" + ts), sig);
    }

    /** Compares two Base64 signatures whatever alphabet (standard or URL-safe) and padding each uses. */
    private static boolean sameSig(String expected, String given) {
        return given != null && plain(expected).equals(plain(given));
    }

    private static String plain(String base64) {
        return base64.replace(' ', '+').replace('-', '+').replace('_', '/').replaceAll("=+$", "");
    }

    private static Response keyError(int status, long code, String message) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("error_code", code);
        body.put("message", message);
        return Response.json(status, body);
    }

    private static Map<String, Object> wrap(String name, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(name, value);
        return map;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        if (!(o instanceof Map)) {
            throw new IllegalArgumentException("expected a JSON object");
        }
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        if (!(o instanceof List)) {
            throw new IllegalArgumentException("expected a JSON array");
        }
        return (List<Object>) o;
    }
}

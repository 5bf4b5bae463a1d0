/*
 * Stand-in for the app's own web services that its connector (com.bradanor.webapi.BaronWebConnector)
 * calls, which can't be reached from here: the keystore host (POST /{appKey}/sharedkey, through
 * stubs.server.Keys), the address geocoder (GET /{key}/reports/geocode/address.json?location=, from
 * the place records the weather server keeps, weather/places.json) and the photo upload host (POST
 * multipart /{key}/ugc/upload/{bucket} with a "json" and a "file" part). Uploads are kept in memory and served
 * back at the url the upload answer gives (GET /ugc/files/{bucket}/{id}), their JSON through uploads(bucket). Signed calls carry sig and
 * ts (stubs.server.Signature); an unknown, revoked or wrongly signed key gets 403.
 */
package stubs.server.connector;

import stubs.server.Json;
import stubs.server.Keys;
import stubs.server.StubServer;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConnectorServer extends StubServer {
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern PART_TYPE = Pattern.compile("(?i)content-type:\\s*([^;\\s]+)");

    /** An upload: its content type, bytes and the JSON sent with it. */
    private static final class Stored {
        final String type;
        final byte[] data;
        final Map<String, Object> info;

        Stored(String type, byte[] data, Map<String, Object> info) {
            this.type = type;
            this.data = data;
            this.info = info;
        }
    }

    private final Map<String, Stored> uploads = new ConcurrentHashMap<>();

    @Override
    protected Response handle(Request request) throws Exception {
        String[] parts = request.path.substring(1).split("/", 2);
        if (parts.length < 2) {
            return null;
        }
        String key = parts[0];
        String rest = parts[1];
        if ("POST".equals(request.method) && rest.equals("sharedkey")) {
            return Keys.sharedKey(key, request);
        }
        if ("GET".equals(request.method) && key.equals("ugc") && rest.startsWith("files/")) {
            Stored stored = uploads.get(rest.substring("files/".length()));
            return stored == null ? null : new Response(200, stored.type, stored.data);
        }
        boolean geocode = "GET".equals(request.method) && rest.equals("reports/geocode/address.json");
        boolean upload = "POST".equals(request.method) && rest.startsWith("ugc/upload/");
        if (!geocode && !upload) {
            return null;
        }
        if (!Keys.signed(key, request.query.get("sig"), request.query.get("ts"))) {
            return Response.error(403, "invalid access key");
        }
        return geocode ? geocode(request.query.get("location")) : upload(request, rest.substring("ugc/upload/".length()));
    }

    /** The JSON sent with each upload stored in bucket. */
    public List<Map<String, Object>> uploads(String bucket) {
        List<Map<String, Object>> infos = new ArrayList<>();
        uploads.forEach((id, stored) -> {
            if (id.startsWith(bucket + "/")) {
                infos.add(stored.info);
            }
        });
        return infos;
    }

    /**
     * Places whose name or zip code is the first part of location, and whose state or country (code
     * or name) is each other part.
     */
    private Response geocode(String location) throws Exception {
        if (location == null || location.trim().isEmpty()) {
            return Response.error(400, "location is required");
        }
        String[] terms = location.split(",");
        String first = terms[0].trim();
        List<Object> data = new ArrayList<>();
        for (Object o : (List<?>) Json.object(resource("weather/places.json")).get("records")) {
            Map<?, ?> place = (Map<?, ?>) o;
            List<?> zips = place.get("zip") instanceof List ? (List<?>) place.get("zip") : List.of();
            boolean match = first.equalsIgnoreCase((String) place.get("name")) || zips.contains(first);
            for (int i = 1; i < terms.length && match; i++) {
                match = matches(terms[i].trim(), place.get("state")) || matches(terms[i].trim(), place.get("country"));
            }
            if (match) {
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("city", place.get("name"));
                entry.put("state", code(place.get("state")));
                entry.put("country", code(place.get("country")));
                entry.put("postal", zips.contains(first) ? first : zips.isEmpty() ? null : zips.get(0));
                entry.put("coordinates", place.get("coordinates"));
                data.add(entry);
            }
        }
        return Response.json(Map.of("geocode", Map.of("data", data)));
    }

    private static boolean matches(String term, Object part) {
        return part instanceof Map && (term.equalsIgnoreCase((String) ((Map<?, ?>) part).get("code"))
                || term.equalsIgnoreCase((String) ((Map<?, ?>) part).get("name")));
    }

    private static String code(Object part) {
        return part instanceof Map ? (String) ((Map<?, ?>) part).get("code") : null;
    }

    /** Stores the "file" part under bucket and answers with the stored object and its url. */
    private Response upload(Request request, String bucket) {
        String contentType = request.header("Content-Type");
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return Response.error(400, "multipart/form-data expected");
        }
        Map<String, Object[]> form = multipart(request.body, contentType.substring(at + "boundary=".length()));
        Object[] file = form.get("file");
        Object[] json = form.get("json");
        if (file == null || json == null) {
            return Response.error(400, "json and file parts are required");
        }
        Map<String, Object> info = Json.object(new String((byte[]) json[1], StandardCharsets.UTF_8));
        String id = UUID.randomUUID().toString();
        byte[] data = (byte[]) file[1];
        uploads.put(bucket + "/" + id, new Stored((String) file[0], data, info));

        Map<String, Object> original = new LinkedHashMap<>();
        original.put("size", data.length);
        original.put("url", "http://" + request.header("Host") + "/ugc/files/" + bucket + "/" + id);
        Map<String, Object> object = new LinkedHashMap<>();
        object.put("name", info.get("name") != null ? info.get("name") : id);
        object.put("type", file[0]);
        object.put("bucket", bucket);
        object.put("id", id);
        object.put("posted", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
        object.put("content", Map.of("original", original));
        return Response.json(201, Map.of("object", object));
    }

    /** The parts of a multipart body by name, each as {content type, bytes}. */
    private static Map<String, Object[]> multipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.UTF_8);
        Map<String, Object[]> parts = new LinkedHashMap<>();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0 && pos + delimiter.length + 2 <= body.length && body[pos + delimiter.length] != '-') {
            int start = pos + delimiter.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), start);
            int next = headerEnd < 0 ? -1 : indexOf(body, delimiter, headerEnd + 4);
            if (next < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            Matcher name = PART_NAME.matcher(headers);
            Matcher type = PART_TYPE.matcher(headers);
            if (name.find()) {
                parts.put(name.group(1), new Object[]{type.find() ? type.group(1) : "text/plain",
                        Arrays.copyOfRange(body, headerEnd + 4, next - 2)});
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}

/*
 * Stand-in for the weather API server: its records, read from the data files under
 * weather/ (stubs/server/data/weather). Times in the files are written relative to the moment of
 * the request ("now", "now-25m", "now+1d6h") so that the records are always recent; each read
 * hands out a fresh copy with those times made absolute and each "station": "<id>" replaced by
 * that station's record from stations.json.
 */
package stubs.server.weather;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.Json;
import stubs.server.StubServer;

final class Store {
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    private static final Pattern RELATIVE = Pattern.compile("now((?:[+-](?:\\d+[smhd])+)*)");
    private static final Pattern TERM = Pattern.compile("([+-]?)(\\d+)([smhd])");

    private final Map<String, Object> files = new HashMap<>();
    private final Map<String, Map<String, Object>> stations = new HashMap<>();

    Store() throws IOException {
        for (Object o : (List<?>) ((Map<?, ?>) raw("stations.json")).get("records")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> station = (Map<String, Object>) o;
            stations.put(((String) station.get("id")).toUpperCase(), station);
        }
    }

    private synchronized Object raw(String file) throws IOException {
        Object value = files.get(file);
        if (value == null) {
            value = Json.parse(StubServer.resource("weather/" + file));
            files.put(file, value);
        }
        return value;
    }

    /** A file's content with its times resolved against now and its stations joined. */
    Object read(String file, Instant now) throws IOException {
        return resolve(raw(file), now);
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> object(String file, Instant now) throws IOException {
        return (Map<String, Object>) read(file, now);
    }

    /** The "records" of a file (each data file is an object: its comment, then its records). */
    List<Map<String, Object>> records(String file, Instant now) throws IOException {
        return list(object(file, now).get("records"));
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Object value) {
        List<Map<String, Object>> list = new ArrayList<>();
        if (value instanceof List) {
            for (Object o : (List<?>) value) {
                list.add((Map<String, Object>) o);
            }
        }
        return list;
    }

    private Object resolve(Object value, Instant now) {
        if (value instanceof Map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object v = e.getValue();
                if ("station".equals(e.getKey()) && v instanceof String && stations.containsKey(((String) v).toUpperCase())) {
                    v = stations.get(((String) v).toUpperCase());
                }
                copy.put((String) e.getKey(), resolve(v, now));
            }
            return copy;
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object o : (List<?>) value) {
                copy.add(resolve(o, now));
            }
            return copy;
        }
        if (value instanceof String && ((String) value).startsWith("now")) {
            Instant t = relative((String) value, now);
            return t == null ? value : ISO.format(t);
        }
        return value;
    }

    /** "now", "now-25m", "now+1d6h" against now; null when the text is not of that form. */
    static Instant relative(String text, Instant now) {
        Matcher m = RELATIVE.matcher(text);
        if (!m.matches()) {
            return null;
        }
        Instant t = now;
        boolean minus = false;
        Matcher term = TERM.matcher(m.group(1));
        while (term.find()) {
            minus = term.group(1).isEmpty() ? minus : "-".equals(term.group(1));
            long n = Long.parseLong(term.group(2)) * ("s".equals(term.group(3)) ? 1 : "m".equals(term.group(3)) ? 60
                    : "h".equals(term.group(3)) ? 3600 : 86400);
            t = minus ? t.minusSeconds(n) : t.plusSeconds(n);
        }
        return t;
    }

    /** Parses the times the clients send and the files hold ("…ss'Z'" or "…ss.SSS'Z'"); null if neither. */
    static Instant time(Object text) {
        if (!(text instanceof String)) {
            return null;
        }
        try {
            return Instant.parse((String) text);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** The time a record was issued or observed: its issuetime, or else its time. */
    static Instant recordTime(Map<String, Object> record) {
        Instant t = time(record.get("issuetime"));
        return t != null ? t : time(record.get("time"));
    }
}

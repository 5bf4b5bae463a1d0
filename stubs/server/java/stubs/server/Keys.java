/*
 * Stand-in for the remote key provisioning (the "sharedkey" call of the weather, alerts and keystore
 * hosts), which can't be reached from here. The app keys allowed to ask for keys, each with its open
 * shared secret, are listed in keys/apps.json; every key issued gets a random secret and is
 * remembered, so that each local server can check the signature of a request made with it. An app
 * may also name a private access key: a request made with it is signed with the secret of one of
 * the keys issued to that app (the app's installs sign their forecast calls so).
 * One store serves every server started in the same process.
 */
package stubs.server;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Keys {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Map<String, Object>> ISSUED = new ConcurrentHashMap<>();
    private static Map<String, String> apps;
    /** private access key -> app key, from keys/apps.json. */
    private static final Map<String, String> PRIVATE_KEYS = new HashMap<>();

    private Keys() {
    }

    /** app key -> open shared secret, from keys/apps.json. */
    private static synchronized Map<String, String> apps() throws IOException {
        if (apps == null) {
            Map<String, String> loaded = new HashMap<>();
            for (Object o : Json.array(StubServer.resource("keys/apps.json"))) {
                Map<?, ?> app = (Map<?, ?>) o;
                loaded.put((String) app.get("app_key"), (String) app.get("open_shared_key_secret"));
                if (app.get("private_access_key") != null) {
                    PRIVATE_KEYS.put((String) app.get("private_access_key"), (String) app.get("app_key"));
                }
            }
            apps = loaded;
        }
        return apps;
    }

    private static String random(int bytes) {
        byte[] raw = new byte[bytes];
        RANDOM.nextBytes(raw);
        StringBuilder sb = new StringBuilder();
        for (byte b : raw) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * Answers POST .../{appKey}/sharedkey with a JSON body holding open_shared_key_secret (and
     * optionally context and parent_access_key): 201 with a new key and secret, or 403 when the app
     * key is unknown or the open secret is wrong.
     */
    public static StubServer.Response sharedKey(String appKey, StubServer.Request request) throws IOException {
        Map<String, Object> body = request.body.length == 0 ? new HashMap<>() : Json.object(request.bodyText());
        String openSecret = apps().get(appKey);
        if (openSecret == null || !openSecret.equals(body.get("open_shared_key_secret"))) {
            return StubServer.Response.error(403, "invalid application key or open shared key secret");
        }
        Map<String, Object> key = new LinkedHashMap<>();
        key.put("app_key", appKey);
        key.put("key", random(10));
        key.put("secret", random(20));
        key.put("enabled", true);
        key.put("created", java.time.Instant.now().toString());
        key.put("context", body.get("context"));
        key.put("parent_access_key", body.get("parent_access_key"));
        ISSUED.put((String) key.get("key"), key);
        return StubServer.Response.json(201, key);
    }

    /** The secret of an issued key, or null when the key was never issued or was revoked. */
    public static String secret(String key) {
        Map<String, Object> issued = key == null ? null : ISSUED.get(key);
        return issued == null || !Boolean.TRUE.equals(issued.get("enabled")) ? null : (String) issued.get("secret");
    }

    /**
     * True when sig and ts sign the issued key with its secret, or sign an app's private access key
     * with the secret of a key issued to that app.
     */
    public static boolean signed(String key, String sig, String ts) throws IOException {
        if (Signature.valid(key, secret(key), sig, ts)) {
            return true;
        }
        apps();
        String app = PRIVATE_KEYS.get(key);
        for (Map<String, Object> issued : ISSUED.values()) {
            if (app != null && app.equals(issued.get("app_key")) && Signature.valid(key, secret((String) issued.get("key")), sig, ts)) {
                return true;
            }
        }
        return false;
    }

    /** Disables a key, as the servers do when a key is purged. */
    public static void revoke(String key) {
        Map<String, Object> issued = ISSUED.get(key);
        if (issued != null) {
            issued.put("enabled", false);
        }
    }
}

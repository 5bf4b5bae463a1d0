/*
 * Stand-in support for the local server replacements: checks the request signatures that the
 * clients compute. The form is the one Core.Client.Credential uses: Base64 of
 * HMAC-SHA1(secret, key + ":" + ts), with '/' as '_' and '+' as '-', padding kept, and ts in
 * epoch seconds rounded to ten minutes.
 */
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class Signature {
    /** How far a request's ts may lie from this server's clock, in seconds. */
    public static final long MAX_SKEW = 20 * 60;

    private Signature() {
    }

    /** HMAC-SHA1 of message under secret, Base64 with the URL-safe replacements the clients make. */
    public static String sign(String secret, String message) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] raw = mac.doFinal(message.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(raw).replace('/', '_').replace('+', '-');
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** True when sig signs key + ":" + ts under secret and ts is within MAX_SKEW of now. */
    public static boolean valid(String key, String secret, String sig, String ts) {
        if (key == null || secret == null || sig == null || ts == null) {
            return false;
        }
        long seconds;
        try {
            seconds = Long.parseLong(ts);
        } catch (NumberFormatException e) {
            return false;
        }
        if (Math.abs(System.currentTimeMillis() / 1000 - seconds) > MAX_SKEW) {
            return false;
        }
        return sign(secret, key + ":" + ts).equals(sig);
    }
}

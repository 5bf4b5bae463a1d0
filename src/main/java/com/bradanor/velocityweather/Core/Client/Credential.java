/*
 * Produces time-bounded HMAC-SHA1 signatures for a shared access key and secret. currentTimestamp
 * rounds the clock to the nearest ten minutes, in seconds, and computeHmac signs "key:timestamp"
 * with the secret. getSignature and getBaronSignature cache the last result and return it either
 * as a query fragment or as a BaronSignature. Both getters share the timestamp, lastSignature and
 * lastHash fields and are synchronized on this instance, so the check-and-recompute step never
 * interleaves across threads.
 */
package com.bradanor.velocityweather.Core.Client;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Utilities.Preconditions;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.Objects;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class create a signature for Velocity API.
 */
public class Credential implements ICredential {
    /**
     * Rounded seconds of the cached signature; this is 0 until the first call.
     */
    private long timestamp;
    private String lastSignature;
    /**
     * Objects.hash of the key and secret that produced lastSignature, used to detect that a
     * different pair was passed.
     */
    private int lastHash;

    /**
     * Returns the rounded current timestamp
     */
    long currentTimestamp(){

        // Rounds the current time to the nearest 10 min and removes the millis
        // ex: Current time is :
        //       3:04:17 -> 3:00:00
        //       6:00:00 -> 6:00:00
        //       6:10:00 -> 6:10:00
        //       6:11:00 -> 6:10:00
        //       6:18:00 -> 6:20:00
        //       6:20:00 -> 6:20:00
        final long currentTime = System.currentTimeMillis();
        final long time = 10 * 60 * 1000;
        // Offset into the current ten-minute window, from 0 to 599999 ms.
        final long rounded = currentTime % time;
        // At or past the halfway mark the rest of the window is added, and otherwise the offset is
        // subtracted, so an offset of exactly 300000 ms rounds up; the result is a whole multiple
        // of 600000 ms, so the division by 1000 below loses nothing.
        final long roundedTime =
                currentTime - (rounded >= time / 2 ? -(time - rounded) : rounded);

        //returns the value in seconds
        return roundedTime / 1000;
    }


    /**
     * Class that return the timestamp and its signature
     */
    public class BaronSignature {
        /**
         * Both fields are set only in the constructor and have no setters, so a returned
         * BaronSignature stays fixed even after the cache refreshes.
         */
        private String signature;
        private long timestamp;

        public BaronSignature(final String signature,
                              final long timestamp) {
            this.signature = signature;
            this.timestamp = timestamp;
        }

        /**
         * Return the signature of the timestamp for Velocity
         */
        public String getSig() {
            return this.signature;
        }

        /**
         * Return the current rounded timestamp of the signature for Velocity
         */
        public long getTs(){
            return this.timestamp;
        }
    }

    /**
     * Function that can create baron signature and timestamp of the signature from the shared access
     * key and its secret
     * @param sharedAccessKey The URL encoded key.
     * @param sharedAccessKeySecret The URL encoded key  secret.
     * @return The baron signature (timestamp/and its signature).
     * @throws SignatureException if the algorithm for computing hmac cannot be instantaited.
     */
    public synchronized @NonNull BaronSignature getBaronSignature(@NonNull final String sharedAccessKey, @NonNull final String sharedAccessKeySecret)
            throws SignatureException {
        final long currentTimestamp = currentTimestamp();
        final int hash = Objects.hash(sharedAccessKey, sharedAccessKeySecret);
        // The signature is recomputed when the ten-minute window has moved, on the first call, or
        // when a different key/secret pair arrives; otherwise repeated calls within a window reuse
        // it and do no HMAC work.
        if (currentTimestamp != this.timestamp || this.lastSignature == null || hash != this.lastHash) {
            this.timestamp = currentTimestamp;
            this.lastSignature = computeHmac(sharedAccessKey, sharedAccessKeySecret, this.timestamp);
            this.lastHash = hash;
        }

        return new BaronSignature(this.lastSignature, this.timestamp);
    }

    /**
     * Function that can create baron signature and timestamp of the signature from the shared access
     * key and its secret
     * @param sharedAccessKey The URL encoded key.
     * @param sharedAccessKeySecret The URL encoded key  secret.
     * @return The baron signature.
     * @throws SignatureException if the algorithm for computing hmac cannot be instantaited.
     */
    @Override
    public synchronized @NonNull String getSignature(@NonNull final String sharedAccessKey, @NonNull final String sharedAccessKeySecret)
            throws SignatureException {
        final long currentTimestamp = currentTimestamp();
        final int hash = Objects.hash(sharedAccessKey, sharedAccessKeySecret);
        // This is the same cache test on the same fields as getBaronSignature, so a signature
        // computed by either getter is reused by the other.
        if (currentTimestamp != this.timestamp || this.lastSignature == null || hash != this.lastHash) {
            this.timestamp = currentTimestamp;
            this.lastSignature = computeHmac(sharedAccessKey, sharedAccessKeySecret, this.timestamp);
            this.lastHash = hash;
        }

        // Example: signature "abc" at 1200 s yields "sig=abc&ts=1200", which APIClient appends
        // after "?" or "&".
        return "sig=" + this.lastSignature + "&ts=" + this.timestamp;
    }

    /**
     * Computes a signature passing sharedAccessKey, and timestamp as part of the url. Timestamp
     * will be the rounded number of seconds since January 1, 1970, 00:00:00 GMT. Uses HmacSHA-1
     * as algorithm to compute the signature.
     * @param sharedAccessKey The URL encoded key.
     * @param sharedAccessKeySecret The URL encoded key  secret.
     * @param timestamp The rounded timestamp.
     * @return The computed signature.
     * @throws SignatureException if the algorithm for computing hmac cannot be instantaited.
     */
    String computeHmac(@NonNull final String sharedAccessKey, @NonNull final String sharedAccessKeySecret, final long timestamp)
            throws SignatureException {

        Preconditions.checkNotEmpty(sharedAccessKey, "key cannot be empty");
        Preconditions.checkNotEmpty(sharedAccessKeySecret, "secret cannot be empty");

        try {
            final Charset charset = Charset.forName("UTF-8");

            //get an hmac_sha1 key from the raw key bytes
            final SecretKeySpec signingKey = new SecretKeySpec(sharedAccessKeySecret.getBytes(charset), "HmacSHA1");

            //get an hmac_sha1 Mac instance and initialize with the signing key
            final Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);

            //compute the hmac on input data bytes, calculate over key:timestamp
            final String input = sharedAccessKey + ":" + timestamp;
            // NO_WRAP keeps the output on one line so that it fits in a query string, and the
            // replacements below leave any "=" padding in place.
            final String encoded = Base64.encodeToString(mac.doFinal(input.getBytes(charset)), Base64.NO_WRAP);

            //replaces slashes by underscores and pluses by dashes
            return encoded.replace("/", "_").replace("+", "-");

        } catch (final  NoSuchAlgorithmException e) {
            // Both checked failures become SignatureException, which APIClient catches so that it
            // can fall back to an unsigned URL.
            throw new SignatureException(new StringBuilder("Failed to generate HMAC : ").append(e.getMessage()).toString());
        } catch (final InvalidKeyException e) {
            throw new SignatureException(new StringBuilder("Failed to generate HMAC : ").append(e.getMessage()).toString());
        }
    }
}

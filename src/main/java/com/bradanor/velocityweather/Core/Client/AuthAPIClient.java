/*
 * Exchanges an open app key and secret for a key/secret pair by means of an asynchronous JSON
 * POST. requestAuth builds the endpoint from a fixed base plus the app key, puts the secret in a
 * JSON body and sends it. A response that has both fields goes to Callback.onResponse, and every
 * other outcome goes through reportError to Callback.onError. The method returns at once, and
 * results arrive only through the callback.
 */
package com.bradanor.velocityweather.Core.Client;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.Client.Operations.JSONObjectOperation;
import com.bradanor.velocityweather.Utilities.Preconditions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests a pair of key/secret for Velocity from an open key/secret pair.
 */
public class AuthAPIClient {
    public interface Callback{
        void onResponse(@NonNull String baronKey, @NonNull String baronSecret);
        void onError(@NonNull Error error);
    }

    /**
     * Function that parse an open key/secret pair
     * and returns on the callback the baron key/secret associated.
     *
     * @param openAppKey The open key to send to baron api
     * @param openSharedSecret The open shared secret to send to baron api
     * @param callback A callback listener
     */
    public void requestAuth(@NonNull final String openAppKey,
                            @NonNull final String openSharedSecret,
                            @NonNull final Callback callback) {
        Preconditions.checkNotNull(openAppKey, "appKey cannot be null");
        Preconditions.checkNotNull(openSharedSecret, "openSharedSecret cannot be null");
        Preconditions.checkNotNull(callback, "callback cannot be null");

        // The app key becomes a path segment placed before "/sharedkey".
        final String url = String.format("%s%s/sharedkey", System.getProperty("mobilemet.weatherSecure", "https://secure.velocityweather.com/v1/"), openAppKey);

        JSONObject json = null;
        try {
            // Built through put so the secret is escaped properly in the body
            json = new JSONObject();
            json.put("open_shared_key_secret", openSharedSecret);
        } catch (final JSONException ignored) {
            // A failed put leaves no body, and the null check below turns that into an error
            // instead of posting.
            json = null;
        }

        if (json == null) {
            reportError("Invalid key and secret", callback);
            return;
        }

        // APICallback is used as a raw type, so the response arrives as an Object and is cast
        // below.
        new JSONObjectOperation().postJsonRequestAsync(url, json, new APICallback() {
            @Override
            public void onResponse(@NonNull Object out) {
                final JSONObject response = (JSONObject) out;
                try {
                    // getString throws when a field is missing, which routes the call to the
                    // incorrect-response error instead of passing nulls on.
                    final String key = response.getString("key");
                    final String secret = response.getString("secret");
                    callback.onResponse(key, secret);
                } catch (JSONException e) {
                    reportError("AuthAPI client returns an incorrect response", callback);
                }
            }

            @Override
            public void onError(@NonNull Error error) {
                // Every transport or server error produces the same message, and the original
                // error is dropped.
                reportError("Invalid key and secret", callback);
            }
        });
    }

    private void reportError(@NonNull String error, @NonNull Callback callback) {
        Preconditions.checkNotNull(error, "message cannot be null");
        Preconditions.checkNotNull(callback, "callback cannot be null");
        callback.onError(new Error(error));
    }
}

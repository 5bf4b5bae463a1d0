/*
 * Fetches (GET) or posts to a URL and delivers the response body as a JSONObject.
 */
package com.bradanor.velocityweather.Core.Client.Operations;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Utilities.Preconditions;

import org.json.JSONObject;

public class JSONObjectOperation extends HttpOperation {
    public void executeAsync(@NonNull String url, @NonNull APICallback callback) {
        Preconditions.checkNotNull(url, "url cannot be null");
        Preconditions.checkNotNull(callback, "callback cannot be null");
        requestAsync(url, null, JSONObject::new, callback);
    }

    /**
     * POSTs the JSON body and delivers the JSON object the server answers with.
     */
    public void postJsonRequestAsync(@NonNull String url, @NonNull JSONObject body, @NonNull APICallback callback) {
        Preconditions.checkNotNull(url, "url cannot be null");
        Preconditions.checkNotNull(body, "body cannot be null");
        Preconditions.checkNotNull(callback, "callback cannot be null");
        requestAsync(url, body.toString(), JSONObject::new, callback);
    }
}

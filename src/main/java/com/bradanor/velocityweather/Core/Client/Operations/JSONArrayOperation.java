/*
 * Fetches a URL and delivers the response body as a JSONArray.
 */
package com.bradanor.velocityweather.Core.Client.Operations;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Utilities.Preconditions;

import org.json.JSONArray;

public class JSONArrayOperation extends HttpOperation {
    public void executeAsync(@NonNull String url, @NonNull APICallback<JSONArray> callback) {
        Preconditions.checkNotNull(url, "url cannot be null");
        Preconditions.checkNotNull(callback, "callback cannot be null");
        // JSONArray::new parses the UTF-8 body on the background thread. A body that is not a JSON
        // array throws there and reaches the callback as an Error.
        requestAsync(url, null, JSONArray::new, callback);
    }
}

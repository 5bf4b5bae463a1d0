/*
 * Fetches a text product, the JSON document of a reports/... path, and delivers it as a
 * JSONObject for TextProductRequest to look for its data.
 */
package com.bradanor.velocityweather.Core.Client.Operations;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Utilities.Preconditions;

import org.json.JSONObject;

public class TextProductOperation extends HttpOperation {
    public void executeAsync(@NonNull String url, @NonNull APICallback callback) {
        Preconditions.checkNotNull(url, "url cannot be null");
        Preconditions.checkNotNull(callback, "callback cannot be null");
        requestAsync(url, null, JSONObject::new, callback);
    }
}

/*
 * Adapts the raw JSON response of a legend request into a Legend for the caller's callback. It
 * parses the response's palettes array with the code and config captured at construction; a null
 * parse result or a missing palettes key becomes an Error, so each response ends in one call to
 * the wrapped callback.
 */
package com.bradanor.velocityweather.Core.Methods;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.Legend;

import org.json.JSONException;
import org.json.JSONObject;

class LegendCallback implements APICallback {
    final APICallback callback;
    final String productCode;
    final String productConfig;

    LegendCallback(String productCode, String productConfig, APICallback callback) {
        this.productCode = productCode;
        this.productConfig = productConfig;
        this.callback = callback;
    }

    @Override
    public void onError(@NonNull Error error) { APIBase.onError(callback, error); }

    @Override
    public void onResponse(@NonNull Object response) {
        // The cast relies on the operation delivering a JSONObject, as the typed callback in
        // performRequestURL does.
        JSONObject jsonResponse = (JSONObject)response;
        try {
            Legend legend = APIMiscellaneous.parseLegend(jsonResponse.getJSONArray("palettes"), productCode, productConfig);
            if (legend != null) {
                APIBase.onResponse(callback, legend);
            } else {
                APIBase.onError(callback, new Error("parserLegends returns empty arrray"));
            }
        } catch (JSONException e) {
            APIBase.onError(callback, new Error(e.getMessage()));
        }
    }
}

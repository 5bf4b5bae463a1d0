/*
 * Turns the JSON bodies ServerApi builds into the text it sends.
 */
package com.sybemex.forecastsdk.controllers;

import org.json.JSONObject;

class JsonConversion {
    private JsonConversion() {
    }

    static String jsonObjectToString(JSONObject jsonObject) {
        return jsonObject.toString();
    }
}

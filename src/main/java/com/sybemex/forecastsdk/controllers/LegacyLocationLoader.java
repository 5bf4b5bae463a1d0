/*
 * Reads favorite locations saved in the v1 format from a private preferences file into the
 * locations field. The saved text is nested: an outer object whose locations member is itself a
 * JSON string. It is therefore parsed twice with the same Gson instance, the second time as a list
 * whose BSLocationModel_v1 elements are built by LegacyLocationDeserializer.
 */
package com.sybemex.forecastsdk.controllers;

import android.content.Context;
import android.content.SharedPreferences;

import com.sybemex.forecastsdk.models.Legacy.BSLocationModel_v1;
import com.sybemex.forecastsdk.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class LegacyLocationLoader {
    private static final String klogTag = "BSCombo! LegacyLocLoader";
    private static class SaveDataObject_v1 implements Serializable {
        public String version;
        public String locations;
        public String activeLocation;
    };

    /**
     * Stays null until load_v1_models finishes a parse, and is left untouched when no saved data
     * exists.
     */
    List<BSLocationModel_v1> locations;

    /**
     * Returns quietly when the key is absent. Any exception during parsing is logged and then
     * rethrown to the caller rather than swallowed.
     */
    public void load_v1_models(Context context) {
        try {
            Logger.iLog(klogTag, "Begin Loading v1 models", context);
            SharedPreferences prefs = context.getSharedPreferences("BaronFavLocations", Context.MODE_PRIVATE);
            String jsonData = prefs.getString("locations", null);
            if (jsonData == null) {
                return;
            }
            Logger.iLog(klogTag, "Legacy locations shared prefs found", context);

            LegacyLocationDeserializer customDeserializer = LegacyLocationDeserializer.instance;
            GsonBuilder customGsonBuilder = new GsonBuilder();
            customGsonBuilder.registerTypeAdapter(BSLocationModel_v1.class, customDeserializer);

            Gson customGson = customGsonBuilder.create();

            // First pass: only the outer wrapper is read here, and its locations member is still
            // raw JSON text.
            SaveDataObject_v1 saveObj = customGson.fromJson(jsonData, SaveDataObject_v1.class);
            Type parseType = new TypeToken<List<BSLocationModel_v1>>() {}.getType();

            jsonData = saveObj.locations;
            // Second pass: the inner text is parsed as a list, with the registered deserializer
            // building each element.
            locations = customGson.fromJson(jsonData, parseType);
            Logger.iLog(klogTag, "Done Loading v1 - " + locations.size(), context);

            return;
        } catch(Exception e) {
            Logger.iLog(klogTag, "Exception Loading V1 - " + e.toString(), context);
            throw e;
        }
    }
}

/*
 * Reads the JSON data files bundled with the SDK (Nexrad.json, Sensors.json, ...) from the class
 * path. A missing or unreadable file gives an empty object.
 */
package com.bradanor.velocityweather.Utilities;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public final class FileHelper {
    private FileHelper() {
    }

    @NonNull
    public static JSONObject getJSONDataFromFile(@NonNull String fileName) {
        try (InputStream in = FileHelper.class.getClassLoader().getResourceAsStream(fileName)) {
            if (in == null) {
                Log.e("Missing data file " + fileName);
                return new JSONObject();
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            Log.e(e.getMessage());
            return new JSONObject();
        }
    }
}

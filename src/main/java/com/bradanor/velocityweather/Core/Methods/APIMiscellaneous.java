/*
 * Fetches and builds map-overlay reference data: a product legend downloaded as JSON, and radar
 * and sensor site lists read from bundled JSON files. requestLegend trims the product code, builds
 * the legend URL and passes it with a LegendCallback to performRequestURL, which runs the fetch
 * asynchronously. LegendCallback later calls parseLegend to turn the response's palettes into a
 * Legend. The two site readers work synchronously and share no state with the legend path.
 */
package com.bradanor.velocityweather.Core.Methods;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.Client.Operations.JSONObjectOperation;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.Legend;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.Radar;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.RadarArray;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.Sensor;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.SensorArray;
import com.bradanor.velocityweather.Utilities.ColorHelper;
import com.bradanor.velocityweather.Utilities.FileHelper;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APIMiscellaneous extends APIBase{

    /**
     * Requests a {@link Legend} for a specified product.
     * @param productCode the product code for the legend to be returned
     * @param productConfig the product configuration for the legend to be returned
     * @param callback The callback object which responses or errors will be delivered
     */
    public void requestLegend(String productCode, String productConfig, @NonNull APICallback<Legend> callback) {
        Preconditions.checkNotNull(callback, "callback cannot be null");
        Preconditions.checkNotNull(productCode, "productCode cannot be null");
        Preconditions.checkNotNull(productConfig, "productConfig cannot be null");

        // Keeps only the leading part that fits the pattern (three letters or digits, a dash, one,
        // an 'x', four, a dash, one) and drops the rest, so "ab1-cx2345-dfoo" becomes
        // "ab1-cx2345-d"; codes not starting that way pass through unchanged.
        if (productCode.matches("([a-zA-Z0-9]{3}-[a-zA-Z0-9]x[a-zA-Z0-9]{4}-[a-zA-Z0-9])(.*)")) {
            productCode = productCode.replaceAll("([a-zA-Z0-9]{3}-[a-zA-Z0-9]x[a-zA-Z0-9]{4}-[a-zA-Z0-9])(.*)","$1");
        }

        // Setting the mobilemet.weatherStatic system property sends legend fetches to another
        // host; the trimmed code and the config become path segments.
        String requestURL = String.format("%s/legends/%s/%s/legend.json", System.getProperty("mobilemet.weatherStatic", "https://static.velocityweather.com"), productCode, productConfig);
        // The wrapper keeps the trimmed code and config so the parsed Legend carries the same
        // identifiers used in the URL.
        APICallback<JSONObject> internalCallback = new LegendCallback(productCode, productConfig, callback);

        performRequestURL(requestURL, internalCallback);
    }

    @NonNull
    public RadarArray getNexradRadars() {
        // Each NEXRAD row is read as [name, longitude, latitude], the reverse coordinate order of
        // the rows in Sensors.json.
        JSONArray radars = FileHelper.getJSONDataFromFile("Nexrad.json").optJSONArray("NEXRAD");
        RadarArray retVal = new RadarArray();

        for (int i = 0; i < radars.length(); i++) {
            try {
                JSONArray it = radars.getJSONArray(i);
                LatLng coord = new LatLng(it.getDouble(2), it.getDouble(1));
                String name = it.getString(0);

                Radar radar = new Radar(coord,name);
                retVal.add(radar);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return retVal;
    }

    /**
     * Package-private so LegendCallback can call it; returns null rather than an empty Legend when
     * no palette yields an entry, and the callback reports that as an error.
     */
    static Legend parseLegend(JSONArray json, String productCode, String productConfig) {
        Preconditions.checkNotNull(json, "json cannot be null");
        Preconditions.checkNotNull(productCode, "productCode cannot be null");
        Preconditions.checkNotNull(productConfig, "productConfig cannot be null");

        List<Legend.LegendPalette> palettes = new ArrayList<>();

        // A malformed palette is skipped; the remaining palettes are still parsed.
        for (int i = 0; i < json.length(); ++i) {
            try {
                JSONObject paletteJSON = json.getJSONObject(i);
                JSONArray palette = paletteJSON.getJSONArray("entries");
                List<Legend.LegendEntry> entries = new ArrayList<>();

                for (int j = 0; j < palette.length(); ++j) {
                    try {
                        JSONObject object = palette.getJSONObject(j);
                        String strColor = object.getString("color");
                        String value = object.getString("value");
                        int color = ColorHelper.colorFromRGBA(strColor);

                        entries.add(new Legend.LegendEntry(color, value));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Palettes whose entries all failed are dropped, so a Legend never holds an empty
                // palette.
                if (!entries.isEmpty()) {
                    palettes.add(new Legend.LegendPalette(entries));
                }
            } catch(JSONException e) {
                e.printStackTrace();
            }
        }

        if (palettes.size() == 0) { return null; }

        return new Legend(productCode, productConfig, palettes);
    }

    @NonNull
    public SensorArray getSensors() {
        String sensorJSON = "Sensors.json";
        // Rows are [name, latitude, longitude, priority]; priority is optional and optInt yields 0
        // when it is absent or not numeric.
        JSONArray sensors = FileHelper.getJSONDataFromFile(sensorJSON).optJSONArray("stations");
        SensorArray retVal = new SensorArray();

        for (int i = 0; i < sensors.length(); i++) {
            try {
                JSONArray it = sensors.getJSONArray(i);
                LatLng coord = new LatLng(it.getDouble(1),it.getDouble(2));
                String name = it.getString(0);
                Sensor sensor = new Sensor(coord, name);
                sensor.priority = it.optInt(3);
                retVal.add(sensor);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return retVal;
    }

    public void performRequestURL(@NonNull String requestURL, @NonNull APICallback<JSONObject> callback) {
        Preconditions.checkNotNull(requestURL, "url cannot be null");
        Preconditions.checkNotNull(callback, "callback cannot be null");

        // A new operation is made per call; the result or error reaches callback asynchronously.
        new JSONObjectOperation().executeAsync(requestURL, callback);
    }
}

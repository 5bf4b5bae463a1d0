package com.sybemex.forecastsdk.ui.maps;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.SparseArray;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.utils.Logger;
import com.sybemex.forecastsdk.utils.Util;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Utility class to parse productConfig.json into the table of map products.
 */
class MapProductParser {

    // Read the product config. This will see first if a newer config has been downloaded to disk and if so return that. Otherwise
    // it will fall back to loading the baked in config that the library ships with, and then finally it will fall back to the
    // basic system default config. It will never return null.
    ProductEntryTable getProductConfig(Context context) {

        int packageVersion = getPackageVersion(context);

        // Try downloaded productconfig first
        ProductEntryTable result = loadUpdatedConfig(context, packageVersion);
        if (result == null) {

            // Then baked in productconfig
            Logger.dLog(TAG, "Loading buildin config", context);
            result = loadBuildinConfig(context, packageVersion);
            if (result == null) {

                // Finally the basic system default to ensure at the least we have something and it is never null.
                result = new ProductEntryTable();
            }
        }
        return result;
    }

    // attempts to find the updated productConfig file and returns if one is found otherwsie it returns null
    protected ProductEntryTable loadUpdatedConfig(Context context, int initialVersion) {
        try {

            // try to open FileIO for the productconfig.json
            File file = new File (context.getFilesDir() + "/productConfig.json");
            if (file.exists() && file.lastModified()/1000L > initialVersion) {

                // If there was an updated productconfig then return it
                int fileVersion = (int)(file.lastModified()/1000L);
                Logger.dLog(TAG, String.format(Locale.US,"Updated productconfig (%d) newer than package version (%d)", fileVersion, initialVersion), context);
                FileInputStream input = context.openFileInput("productConfig.json");
                ProductEntryTable config = loadConfig(context,input,fileVersion);
                try { input.close(); } catch (IOException e) {}
                return config;
            } else {
                Logger.dLog(TAG,"No updated productconfig found", context);
            }
        } catch (FileNotFoundException e) {
            Logger.dLog(TAG,"No updated productconfig found", context);
        }
        return null;
    }

    // attempts to find the baked in productConfig file and returns if one is found otherwsie it returns null
    protected ProductEntryTable loadBuildinConfig(Context context, int productPackageVersion) {
        ProductEntryTable result = null;
        try {
            AssetManager assets = context.getResources().getAssets();

            // open the asset and parse it
            InputStream input = assets.open("productConfig.json");
            result = loadConfig(context, input, productPackageVersion);
            input.close();
        } catch (IOException e) {}
        return result;
    }

    // attempts to load product config file from stream, or null if failed
    protected ProductEntryTable loadConfig(Context context, InputStream inputStream, int version) {

        Logger.dLog(TAG, "Initialize Configuration", context);
        try {

            // Use Json to parse buffer contents
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            JsonParser productParser = new JsonParser();
            JsonElement resultElement = productParser.parse(inputStreamReader);


            // Running id counter shared by the products and their UTC variants
            final int[] productID = {0};

            // the below objects will be updated after
            SparseArray<MapProductEntry> productArray = new SparseArray<>();
            ArrayList<MapLayerSelectionDialog.MapOverlayOption> productList = new ArrayList<>();
            ArrayList<MapLayerSelectionDialog.MapOverlayOption> severeWeatherList = new ArrayList<>();

            // Only a json object is accepted; anything else yields null
            if (resultElement.isJsonObject()) {

                // Deterime whether phone or tablet based on the tablet mode resource
                JsonObject format;
                if (context.getResources().getBoolean(R.bool.tablet_mode)) {

                    // Prefer tablet over default/phone
                    if (resultElement.getAsJsonObject().has("tablet")) {
                        format = resultElement.getAsJsonObject().getAsJsonObject("tablet");
                    } else if (resultElement.getAsJsonObject().has("primary")) {
                        format = resultElement.getAsJsonObject();
                     } else {
                        return null;
                    }
                } else  {

                    // Prefer phone over default
                    if (resultElement.getAsJsonObject().has("phone")) {
                        format = resultElement.getAsJsonObject().getAsJsonObject("phone");
                    } else if (resultElement.getAsJsonObject().has("primary")) {
                        format = resultElement.getAsJsonObject();
                    } else {
                        return null;
                    }
                }

                // Determined which device, now get the primary list of products to parse
                JsonArray primary = format.getAsJsonArray("primary");
                if (primary == null) {
                    return null;
                }

                // Go through all product in the primary list
                int defaultProduct = 0;
                boolean defaultFound = false;
                for (JsonElement arrayItem : primary) {

                    JsonObject object = arrayItem.getAsJsonObject();

                    // Parse the product and save all the proucts in the product list used by the map controller and paging adapter
                    MapProductEntry product = parseProduct(object, MapProductEntry.ProductType.OVERLAY, productID);
                    if (product != null) {

                        MapLayerSelectionDialog.MapOverlayOption option = new MapLayerSelectionDialog.MapOverlayOption(product.displayName, product.id, product.transparency);

                        productArray.append(product.id, product);
                        productList.add(option);

                        // Select first default in the list
                        if (!defaultFound && product.defaultProduct) {
                            Logger.dLog(TAG, String.format("Select Default Product %s", product.displayName), context);
                            defaultProduct = product.id;
                            defaultFound = true;
                        }
                    }
                }

                // If a secondary set of products were specified then repeat the parsing
                JsonArray secondary = format.getAsJsonArray("secondary");
                if (secondary != null) {
                    for (JsonElement arrayItem : secondary) {

                        JsonObject object = arrayItem.getAsJsonObject();

                        // Parse the product and save all the proucts in the product list used by the map controller and paging adapter
                        MapProductEntry product = parseProduct(object, MapProductEntry.ProductType.SEVERE, productID);
                        if (product != null) {

                            MapLayerSelectionDialog.MapOverlayOption option = new MapLayerSelectionDialog.MapOverlayOption(product.displayName, product.id, product.transparency);

                            productArray.append(product.id, product);
                            severeWeatherList.add(option);
                        }
                    }
                }

                MapLayerSelectionDialog.MapOverlayOption[] products = productList.toArray(new MapLayerSelectionDialog.MapOverlayOption[0]);
                MapLayerSelectionDialog.MapOverlayOption[] severeWeather = severeWeatherList.toArray(new MapLayerSelectionDialog.MapOverlayOption[0]);

                return new ProductEntryTable(version, productArray, products, severeWeather, defaultProduct);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * @param context - context whose package file is checked
     * @return - package version, the package file's modification time in seconds
     */
    protected int getPackageVersion (Context context) {
        File aFile = new File(context.getPackageResourcePath());
        return (int)(aFile.lastModified()/1000L);
    }


    /**
     * @param object
     * @param type - overlay or severe
     * @param productID - running id counter, advanced for each product and variant
     * @return Product, or null if the entry could not be parsed
     */
    protected MapProductEntry parseProduct(JsonObject object, MapProductEntry.ProductType type, final int productID[])
    {
        // Process generic fields common to all product types and add generic product mapping to productArray
        try {
            String label = Util.Json.get_required_string(object, "label");
            String code = Util.Json.get_required_string(object, "code");
            String config = Util.Json.get_optional_string(object, "config", "Standard-Mercator");
            float opacity = Util.Json.get_optional_float(object,"opacity",0.65f);
            boolean defaultProduct = Util.Json.get_optional_boolean(object, "default", false);
            boolean animate = Util.Json.get_optional_boolean(object, "animate", false);
            String legend = legendName(code);

            int interval = Util.Json.get_optional_int(object, "interval", 0);
            int transparency =  (int)((1.0f - opacity) * 100f + 0.5);

            // Assign the next sequential product id
            int i = productID[0]++;

            // Figure out the duration of animation if user set it to product
            int numberOfFrames = 5;
            int secondsOfData = 0;
            if (object.has("frames")) {
                JsonElement frames = object.get("frames");
                if (frames.isJsonPrimitive()) {
                    numberOfFrames = Math.max(1, frames.getAsInt());
                } else if (frames.isJsonArray()) {
                    JsonArray array = frames.getAsJsonArray();
                    numberOfFrames = 5;
                    if (array.size() > 0) numberOfFrames = Math.max(0, array.get(0).getAsInt());
                    if (array.size() > 1) secondsOfData = Math.max(0, array.get(1).getAsInt());
                    if (numberOfFrames == 0 && secondsOfData == 0) numberOfFrames = 5;
                }
            }

            // Parse info about autocenter to center on specified location when product is selected
            double autoCenterLocationLat = -1000;
            double autoCenterLocationLon  = -1000;
            int autoCenterLocationZoomLevel  = 0;
            if (object.has("autocenter")) {
                JsonObject autocenter = object.get("autocenter").getAsJsonObject();
                if (autocenter.has("coordinates")) {
                    JsonArray coordinates = autocenter.getAsJsonArray("coordinates");
                    autoCenterLocationLon = coordinates.get(0).getAsDouble();
                    autoCenterLocationLat = coordinates.get(1).getAsDouble();
                }
                autoCenterLocationZoomLevel = Util.Json.get_optional_int(autocenter, "zoomlevel", 0);
            }

            // Parse info about UTC variants that can be selected from within product
            SparseArray<MapOverlayVariant> utcVaraints = null;
            if (object.has("config_utc_offset")) {
                utcVaraints = parseUTCOffsets (object.getAsJsonArray("config_utc_offset"), config, productID);
            }

            // Products whose code starts with "alert" are flagged as alerts
            boolean alert = code.startsWith("alert");
            return new MapProductEntry(i, label, code, config, legend, transparency, interval, numberOfFrames, secondsOfData, autoCenterLocationLat, autoCenterLocationLon, autoCenterLocationZoomLevel, defaultProduct, type, animate, alert, utcVaraints);
        } catch (IllegalArgumentException error) {

            Logger.dLog(TAG, "Failed to parse config", null);

        }
        // Unable to add product to list, no problem, just move to next.
        return null;
    }


    // Parse the UTC variants
    protected SparseArray<MapOverlayVariant> parseUTCOffsets (JsonArray offsets, String projection, final int productID[]) {
        if (offsets == null || offsets.size() == 0) return null;
        SparseArray<MapOverlayVariant> variants = new SparseArray<>();
        for (JsonElement arrayItem : offsets) {
            int utc = arrayItem.getAsInt();

            // Each variant takes the next sequential id from the shared counter
            int i = productID[0]++;

            String variantProjection = utc < 0 ? String.format(Locale.US, "ZMinus%d-%s", -utc, projection) : utc > 0 ? String.format(Locale.US, "ZPlus%d-%s", utc, projection) : String.format(Locale.US, "Z-%s", projection);
            MapOverlayVariant variant = new MapOverlayVariant(utc, variantProjection, i);
            variants.append(utc, variant);

        }
        return variants.size() == 0 ? null : variants;
    }

    /**
     * @param code
     * @return Legend resource name from product code
     */
    protected String legendName(String code) {
        return "legend_" + code.toLowerCase(Locale.US).replace('-', '_');
    }

    static final String TAG = "ProductConfigParser";
}

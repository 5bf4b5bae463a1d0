/*
 * Colours and icons of the SDK's map layers: storm vector colours by vector type (the types
 * StormVectorParser gives), hurricane colours by classification code (TD, SD, TS, SS, HU, TY,
 * STY; any other code reads 0, which the layers replace by their default colour), NWS alert
 * colours by VTEC code (phenomenon.significance, such as TO.W), and the drawables of the point
 * markers and of the weather codes.
 */
package com.bradanor.velocityweather.Core;

import android.graphics.Color;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.mobilemet.utils.weather.WeatherImageLookupTable;
import com.bradanor.velocityweather.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class Resources {
    private Resources() {
    }

    public static final Map<String, Integer> vectorColors = Collections.unmodifiableMap(colors(
            "Storm", "#00FF00",
            "Hail", "#00FFFF",
            "Extreme Hail", "#FF00FF",
            "High winds", "#FFA500",
            "Tornado Low", "#FFFF00",
            "Tornado High", "#FF0000",
            "TVS", "#FF0000",
            "MESO", "#FFFF00",
            "Severe Hail", "#FF00FF",
            "NWS Hail", "#00FFFF"));

    public static final Map<String, Integer> hurricaneColors = Collections.unmodifiableMap(
            new HashMap<String, Integer>(colors(
                    "TD", "#5EBAFF",
                    "SD", "#5EBAFF",
                    "TS", "#00FAF4",
                    "SS", "#00FAF4",
                    "HU", "#FFC140",
                    "TY", "#FF8F20",
                    "STY", "#FF6060")) {
                @Override
                public Integer get(@Nullable Object key) {
                    Integer color = super.get(key);
                    return color != null ? color : 0;
                }
            });

    public static final Map<String, Integer> alertColors = Collections.unmodifiableMap(colors(
            "TO.W", "#FF0000",
            "SV.W", "#FFA500",
            "FF.W", "#8B0000",
            "EW.W", "#FF8C00",
            "MA.W", "#FFA500",
            "TO.A", "#FFFF00",
            "SV.A", "#DB7093",
            "FF.A", "#2E8B57",
            "FA.W", "#00FF00",
            "FA.Y", "#00FF7F",
            "FL.W", "#00FF00",
            "HU.W", "#DC143C",
            "TR.W", "#B22222",
            "BZ.W", "#FF4500",
            "WS.W", "#FF69B4",
            "IS.W", "#8B008B",
            "HW.W", "#DAA520",
            "EH.W", "#C71585",
            "HT.Y", "#FF7F50",
            "FW.W", "#FF1493",
            "WW.Y", "#7B68EE"));

    @NonNull
    private static Map<String, Integer> colors(String... keysAndColors) {
        Map<String, Integer> map = new HashMap<>();
        for (int i = 0; i < keysAndColors.length; i += 2) {
            map.put(keysAndColors[i], Color.parseColor(keysAndColors[i + 1]));
        }
        return map;
    }

    @DrawableRes
    public static int getPositiveLightningStrikeImageId() {
        return R.drawable.vw_lightning_positive;
    }

    @DrawableRes
    public static int getNegativeLightningStrikeImageId() {
        return R.drawable.vw_lightning_negative;
    }

    @DrawableRes
    public static int getShipImageId() {
        return R.drawable.vw_ship;
    }

    @DrawableRes
    public static int getSheerMarkerUpperImageId() {
        return R.drawable.vw_shear_marker_upper;
    }

    @DrawableRes
    public static int getSheerMarkerLowerImageId() {
        return R.drawable.vw_shear_marker_lower;
    }

    /**
     * The icon of a weather code by day or night, from the app's wxcodes table
     * (WeatherImageLookupTable, loaded at the app's start); 0, which MediaManager turns into no
     * bitmap so the station plot leaves the icon out, for a missing or unknown code.
     */
    @DrawableRes
    public static int getConditionImageId(@Nullable String weatherCode, boolean daylight) {
        if (weatherCode == null || !weatherCode.matches("\\d+")) return 0;
        WeatherImageLookupTable.WeatherImageIds ids = WeatherImageLookupTable.get(Integer.parseInt(weatherCode));
        return Math.max(0, daylight ? ids.dayStandard : ids.nightStandard);
    }
}

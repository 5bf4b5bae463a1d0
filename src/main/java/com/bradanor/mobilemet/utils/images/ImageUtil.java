/*
 * Resolves display resources for weather data: a background image URL from a condition code, the
 * app-wide bucket ID and day or night; a string resource ID for a moon phase; a drawable resource
 * ID for a numeric condition code; and an LND or PRT tag from the screen rotation. Every method is
 * static and keeps no state of its own. The only outside state read is the bucket ID from the
 * BaronForecast singleton, so calls can come in any order. Unknown inputs fall back to the na
 * drawable or the moon_unknown string instead of failing, except where a null is dereferenced.
 */
package com.bradanor.mobilemet.utils.images;

import android.content.Context;
import android.view.Surface;
import android.view.WindowManager;

import com.bradanor.mobilemet.R;
import com.bradanor.velocityweather.Core.Models.Astronomy.MoonPhase;
import com.sybemex.forecastsdk.controllers.BaronForecast;

import java.util.HashMap;

/**
 * This class is used to lookup weather icons, moon phase names and background image URLs.
 *
 */
public class ImageUtil {

    /**
     * Get the URL of the background image for the condition, the bucket and the time of day.
     * */
    public static String getBackgroundURLForCondition(String condition, boolean isDay, Context context) {

        // The branch below always overwrites this value, so only the exact words DAY or NIGHT ever
        // reach the file name or the KTVN comparison.
        String timeOfDay = "DAY";

        // Time of Day
        if (isDay) {
            timeOfDay = "DAY";
        } else {
            timeOfDay = "NIGHT";
        }

        // Bucket ID
        String bucketID = BaronForecast.getInstance().getBucketID();

        // Assigned only in the three branches that build a file name (WBBH, WHNT and the final
        // else). Every other bucket branch returns a fixed URL directly.
        String backgroundImageURL;

        // Map each condition code to the code of the background image it shares.
        HashMap<String, String> windowsConversionHashMap = new HashMap<String, String>() {
            {
                // Keys are condition codes as four-character strings and values are the code whose
                // background file is reused. For example, 2019, 2020, 0019 and 0020 all map to
                // 0018. Identity entries such as 0011 to 0011 leave the code unchanged, just as an
                // unlisted code would be. The map is built anew on every call.
                put("9107", "9103");
                put("9106", "9104");
                put("0011", "0011");
                put("2012", "0012");
                put("2019", "0018");
                put("2028", "0026");
                put("2020", "0018");
                put("2029", "0026");
                put("2030", "0026");
                put("2014", "0012");
                put("2026", "0026");
                put("2024", "0024");
                put("2025", "0024");
                put("2022", "0021");
                put("2013", "0012");
                put("2023", "0021");
                put("2018", "0018");
                put("2017", "0011");
                put("2027", "0027");
                put("2016", "0011");
                put("2021", "0021");
                put("9000", "9000");
                put("9005", "9004");
                put("0012", "0012");
                put("9102", "9102");
                put("0004", "0004");
                put("0003", "0003");
                put("9103", "9103");
                put("0019", "0018");
                put("0028", "0026");
                put("0020", "0018");
                put("0029", "0026");
                put("0030", "0026");
                put("0006", "0006");
                put("0002", "0002");
                put("9101", "9101");
                put("9200", "0024");
                put("9002", "9002");
                put("9004", "9004");
                put("9003", "9002");
                put("0014", "0012");
                put("0026", "0026");
                put("0024", "0024");
                put("0025", "0024");
                put("0022", "0021");


                put("0013", "0012");
                put("0023", "0021");
                put("0018", "0018");
                put("0005", "0005");


                put("0017", "0011");
                put("0027", "0027");
                put("0016", "0011");
                put("9001", "9000");
                put("0021", "0021");
                put("9201", "9201");
                put("9105", "9103");
                put("9104", "9104");
                put("9100", "9100");

            }
        };

        // A code absent from the map passes through unchanged, so an unlisted code such as 1234
        // asks for a file named with 1234 itself.
        String backgroundConditionCode = condition;
        if (windowsConversionHashMap.get(condition) != null) {
            backgroundConditionCode = windowsConversionHashMap.get(condition);
        }

        // A null bucket ID throws NullPointerException at this first comparison. Matching is
        // case-insensitive, so wrcb takes the same branch as WRCB. The branches from here through
        // KTAL each return one fixed image per bucket, ignoring both the condition and the time of
        // day.
        if (bucketID.equalsIgnoreCase("WRCB")) {
            return "https://s3.amazonaws.com/mobile-apps-mobilemet-tiles/WRCB/blue3.png";
        } else if (bucketID.equalsIgnoreCase("WJBF")) {
            return "https://s3.amazonaws.com/mobile-apps-mobilemet-tiles/WJBF/blue.png";
        } else if (bucketID.equalsIgnoreCase("WRIC")) {
            return "https://s3.amazonaws.com/mobile-apps-mobilemet-tiles/WRIC/currents_background.jpg";
        } else if (bucketID.equalsIgnoreCase("KETK")) {
            return "https://s3.amazonaws.com/mobile-apps-mobilemet-tiles/KETK/blue.png";
        } else if (bucketID.equalsIgnoreCase("KTMF")) {
            return "https://s3.amazonaws.com/mobile-apps-mobilemet-tiles/KTMF/blue.png";
        } else if (bucketID.equalsIgnoreCase("UF")) {
            return "https://s3.amazonaws.com/mobile-apps-mobilemet-tiles/UF/blue.png";
        } else if (bucketID.equalsIgnoreCase("Foothills")) {
            return "https://s3.amazonaws.com/mobile-apps-mobilemet-tiles/Foothills/blue.png";
        } else if (bucketID.equalsIgnoreCase("KARD")) {
            // KARD, WGMB and WOOD, like KTAL below, use differently formed addresses and file
            // names than the buckets above. Each is returned exactly as written.
            return "https://mobile-apps-mobilemet-tiles.s3.amazonaws.com/KARD/background_currents_android.jpg";
        } else if (bucketID.equalsIgnoreCase("WGMB")) {
            return "https://mobile-apps-mobilemet-tiles.s3.amazonaws.com/WGMB/background-LND_iPhone.png";
        } else if (bucketID.equalsIgnoreCase("WOOD")) {
            return "https://mobile-apps-mobilemet-tiles.s3.amazonaws.com/WOOD/background-LND_iPhone.png";
        } else if (bucketID.equalsIgnoreCase("WKBN")) {
            return "https://mobile-apps-mobilemet-tiles.s3.amazonaws.com/WKBN/blue.png";
        } else if (bucketID.equalsIgnoreCase("KTAL")) {
            return "https://currents-forecast-sdk-us-east-1.s3.amazonaws.com/KTAL/background_image.jpg";
        } else if (bucketID.equalsIgnoreCase("KTVN")) {
            // KTVN chooses between two fixed files by time of day only. The condition code, raw or
            // converted, is not used.
            if (timeOfDay.equalsIgnoreCase("DAY")) {
                return "https://s3.amazonaws.com/mobile-apps-mobilemet-tiles/KTVN/day_blue.png";
            } else {
                return "https://s3.amazonaws.com/mobile-apps-mobilemet-tiles/KTVN/night_blue.jpg";
            }
        } else if (bucketID.equalsIgnoreCase("WBBH")) {
            // WBBH builds the name from the raw condition, skipping the conversion map, and uses
            // the PRT tag. For example, condition 2019 at night gives
            // background-2019_PRT_NIGHT_iPhone.png inside the WBBH folder.
            backgroundImageURL = "https://s3.amazonaws.com/mobile-apps-mobilemet-tiles/" + bucketID + "/" + ("background-" + condition + "_PRT" + "_" + timeOfDay + "_" + "iPhone") + ".png";
        } else if (bucketID.equalsIgnoreCase("WHNT")) {
            // WHNT also uses the raw condition but with the LND tag, so 2019 by day gives
            // background-2019_LND_DAY_iPhone.png.
            backgroundImageURL = "https://s3.amazonaws.com/mobile-apps-mobilemet-tiles/" + bucketID + "/" + ("background-" + condition + "_LND" + "_" + timeOfDay + "_" + "iPhone") + ".png";
        } else {
            // Every other bucket uses the converted code. A bucket ID X with condition 2019 at
            // night gives X/background-0018_LND_NIGHT_iPhone.png. The bucket ID is inserted with
            // its original case, unlike the case-insensitive comparisons above.
            backgroundImageURL = "https://s3.amazonaws.com/mobile-apps-mobilemet-tiles/" + bucketID + "/" + ("background-" + backgroundConditionCode + "_LND" + "_" + timeOfDay + "_" + "iPhone") + ".png";
        }

        return (backgroundImageURL);
    }


    /**
     * Get the moon phase for a given corresponding MoonPhase.type.
     * Phase starts with: New; ends with: Waning Crescent
     *
     */
    public static int getBaronMoonName(MoonPhase moonPhase) {
        // Matching is exact and case-sensitive on moonPhase.type, and a null moonPhase or null
        // type throws NullPointerException. The result is a string resource ID, to be turned into
        // text through Android resources, not the text itself.
        if (moonPhase.type.equals("New")) {
            return R.string.moon_new;
        } else if (moonPhase.type.equals("Waxing Crescent")) {
            return R.string.moon_waxing_crescent;
        } else if (moonPhase.type.equals("First Quarter")) {
            return R.string.moon_first_quarter;
        } else if (moonPhase.type.equals("Waxing Gibbous")) {
            return R.string.moon_waxing_gibbous;
        } else if (moonPhase.type.equals("Full")) {
            return R.string.moon_full;
        } else if (moonPhase.type.equals("Waning Gibbous")) {
            return R.string.moon_waning_gibbous;
        } else if (moonPhase.type.equals("Last Quarter")) {
            return R.string.moon_last_quarter;
        } else if (moonPhase.type.equals("Waning Crescent")) {
            return R.string.moon_waning_crescent;
        }
        // Any other type, including a different case or spacing such as "new" or "Full Moon",
        // yields the moon_unknown string.
        return R.string.moon_unknown;
    }

    /**
     * Get the Weather Icon based on the condition code String and day or night.
     */
    public static int getSybeMexIcon(String condition, boolean isNight) {
        // Delegates to the int overload, so string codes and numeric codes resolve through one
        // table.
        try {
            // Integer.parseInt drops leading zeros, so a string code such as 0014 reaches the int
            // overload as 14 (rain), and 2019 arrives as 2019.
            return (getSybeMexIcon(Integer.parseInt(condition), isNight));
        } catch (Exception e) {
            // A null or non-numeric code such as 12a makes parseInt throw. Because any exception
            // is caught here, the result is the na drawable rather than an error.
            return R.drawable.na;
        }
    }


    /**
     * Get the rotation based on the current window orientation.
     */
    public static String getRotation(Context context) {
        // Reads the rotation of the default display at call time, so the result follows the
        // device's current orientation rather than any cached value.
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        // The quarter turns (ROTATION_90, and ROTATION_270 through default) map to LND, and the
        // upright and upside-down rotations (0 and 180) map to PRT. Java switch matches by value,
        // so the default label placed before case ROTATION_0 does not stop ROTATION_0 from
        // returning PRT.
        switch (rotation) {
            case Surface.ROTATION_90:
                return "LND";
            case Surface.ROTATION_180:
                return "PRT";
            default:
                return "LND";
            case Surface.ROTATION_0:
                return "PRT";
        }
    }

    /**
     * Get the Weather Icon based on the condition code.
     *
     */
    public static int getSybeMexIcon(int condition, boolean isNight) {
        // Codes 2–30 are current conditions, 2012–2030 their chance-of forms, and the 9000s
        // another group. Most cases choose an ic_night_ drawable when isNight is true and the day
        // drawable otherwise. Several codes share a drawable: 19 and 28 both give freezing
        // drizzle, and 20 and 29 give freezing rain.
        switch (condition) {
            // Code 0 breaks out of the switch and reaches the na drawable, as does any code
            // without a case, such as 1, 15 or 2015.
            case 0:
                break;

            // CURRENT CONDITIONS
            case 2:
                // Codes 2 through 6 return one drawable each whatever isNight is.
                return (R.drawable.ic_haze_1x);
            case 3:
                return (R.drawable.ic_fog_1x);

            case 4:
                return (R.drawable.ic_dust_1x);

            case 5:
                return (R.drawable.ic_smoke_fire_1x);

            case 6:
                return (R.drawable.ic_frost_1x);

            case 11:
                if (isNight) {
                    return (R.drawable.ic_night_blowing_snow_1x);
                } else {
                    return (R.drawable.ic_blowing_snow_1x);
                }

            case 12:
                // From here through 29, each current-condition code returns its night drawable
                // when isNight is true and its day drawable otherwise.
                if (isNight) {
                    return (R.drawable.ic_night_drizzle_1x);
                } else {
                    return (R.drawable.ic_drizzle_1x);
                }

            case 13:
                if (isNight) {
                    return (R.drawable.ic_night_rain_showers_1x);
                } else {
                    return (R.drawable.ic_rain_showers_1x);
                }

            case 14:
                if (isNight) {
                    return (R.drawable.ic_night_rain_1x);
                } else {
                    return (R.drawable.ic_rain_1x);
                }

            case 16:
                if (isNight) {
                    return (R.drawable.ic_night_snow_showers_1x);
                } else {
                    return (R.drawable.ic_snow_showers_1x);
                }

            case 17:
                if (isNight) {
                    return (R.drawable.ic_night_snow_1x);
                } else {
                    return (R.drawable.ic_snow_1x);
                }

            case 18:
                if (isNight) {
                    return (R.drawable.ic_night_sleet_1x);
                } else {
                    return (R.drawable.ic_sleet_1x);
                }

            case 19:
                if (isNight) {
                    return (R.drawable.ic_night_freezing_drizzle_1x);
                } else {
                    return (R.drawable.ic_freezing_drizzle_1x);
                }

            case 20:
                if (isNight) {
                    return (R.drawable.ic_night_freezing_rain_1x);
                } else {
                    return (R.drawable.ic_freezing_rain_1x);
                }

            case 21:
            	if (isNight) {
                    return (R.drawable.ic_night_thunderstorm_1x);
                } else {
                    return (R.drawable.ic_thunderstorm_1x);
                }

            case 22:
                if (isNight) {
                    return (R.drawable.ic_night_rain_and_thunder_1x);
                } else {
                    return (R.drawable.ic_rain_and_thunder_1x);
                }

            case 23:
                if (isNight) {
                    return (R.drawable.ic_night_rain_showers_and_thunder_1x);
                } else {
                    return (R.drawable.ic_rain_showers_and_thunder_1x);
                }

            case 24:
                if (isNight) {
                    return (R.drawable.ic_night_rain_and_snow_1x);
                } else {
                    return (R.drawable.ic_rain_and_snow_1x);
                }

            case 25:
                if (isNight) {
                    return (R.drawable.ic_night_rain___snow_showers_1x);
                } else {
                    return (R.drawable.ic_rain_and_snow_showers_1x);
                }

            case 26:
                if (isNight) {
                    return (R.drawable.ic_night_rain_and_sleet_1x);
                } else {
                    return (R.drawable.ic_rain_and_sleet_1x);
                }

            case 27:
                if (isNight) {
                    return (R.drawable.ic_night_snow_and_sleet_1x);
                } else {
                    return (R.drawable.ic_snow_and_sleet_1x);
                }

            // 28 and 29 return the same pairs as 19 (freezing drizzle) and 20 (freezing rain).
            case 28:
                if (isNight) {
                    return (R.drawable.ic_night_freezing_drizzle_1x);
                } else {
                    return (R.drawable.ic_freezing_drizzle_1x);
                }

            case 29:
                if (isNight) {
                    return (R.drawable.ic_night_freezing_rain_1x);
                } else {
                    return (R.drawable.ic_freezing_rain_1x);
                }

            case 30:
            	// same icon by day and by night
                return (R.drawable.ic_freezing_rain_and_sleet_1x);


            // CHANCE OF
            case 2012:
                // Each chance-of code is 2000 above the current-condition code it mirrors; for
                // example, 2012 pairs with 12 (drizzle) and 2014 with 14 (rain).
                if (isNight) {
                    return (R.drawable.ic_night_chance_of_drizzle_1x);
                } else {
                    return (R.drawable.ic_chance_of_drizzle_1x);
                }
            case 2013:
                if (isNight) {
                    return (R.drawable.ic_night_chance_of_rain_showers_1x);
                } else {
                    return (R.drawable.ic_chance_of_rain_showers_1x);
                }
            case 2014:
                if (isNight) {
                    return (R.drawable.ic_night_chance_of_rain_1x);
                } else {
                    return (R.drawable.ic_chance_of_rain_1x);
                }
            case 2016:
                if (isNight) {
                    return (R.drawable.ic_night_chance_of_snow_showers_1x);
                } else {
                    return (R.drawable.ic_chance_of_snow_showers_1x);
                }
            case 2017:
                if (isNight) {
                    return (R.drawable.ic_night_chance_of_snow_1x);
                } else {
                    return (R.drawable.ic_chance_of_snow_1x);
                }
            case 2018:
                if (isNight) {
                    return (R.drawable.ic_night_chance_of_sleet_1x);
                } else {
                    return (R.drawable.ic_chance_of_sleet_1x);
                }
            case 2019:
                if (isNight) {
                    return (R.drawable.ic_night_chance_of_freezing_rain_1x);
                } else {
                    return (R.drawable.ic_chance_of_freezing_rain_1x);
                }
            case 2020:
                if (isNight) {
                    return (R.drawable.ic_night_chance_of_freezing_rain_1x);
                } else {
                    return (R.drawable.ic_chance_of_freezing_rain_1x);
                }
            case 2021:
                if (isNight) {
                    return (R.drawable.ic_night_chance_of_thunderstorms_1x);
                } else {
                    return (R.drawable.ic_chance_of_thunderstorms_1x);
                }
            case 2022:
                if (isNight) {
                    return (R.drawable.ic_night_chance_of_rain_thunderstorm_1x);
                } else {
                    return (R.drawable.ic_chance_of_rain_thunderstorm_1x);
                }
            case 2023:
                if (isNight) {
                    return (R.drawable.ic_night_rain_showers_and_thunder_1x);
                } else {
                    return (R.drawable.ic_rain_showers_and_thunder_1x);
                }

            case 2024:
                if (isNight) {
                    return (R.drawable.ic_night_chance_of_rain_and_snow_1x);
                } else {
                    return (R.drawable.ic_chance_of_rain_and_snow_1x);
                }

            case 2025:
                if (isNight) {
                    return (R.drawable.ic_night_chance_of_rain___snow_showers_1x);
                } else {
                    return (R.drawable.ic_chance_of_rain_and_snow_showers_1x);
                }

            case 2026:
                if (isNight) {
                    return (R.drawable.ic_night_chance_of_rain___sleet_1x);
                } else {
                    return (R.drawable.ic_chance_of_rain_and_sleet_1x);
                }

            case 2027:
                if (isNight) {
                    return (R.drawable.ic_night_chance_of_snow_and_sleet_1x);
                } else {
                    return (R.drawable.ic_chance_of_snow_and_sleet_1x);
                }

            // 2019, 2020, 2028 and 2029 all return the chance-of freezing rain pair.
            case 2028:
                if (isNight) {
                    return (R.drawable.ic_night_chance_of_freezing_rain_1x);
                } else {
                    return (R.drawable.ic_chance_of_freezing_rain_1x);
                }
            case 2029:
                if (isNight) {
                    return (R.drawable.ic_night_chance_of_freezing_rain_1x);
                } else {
                    return (R.drawable.ic_chance_of_freezing_rain_1x);
                }
            // Unlike code 30, which ignores isNight, its chance-of form 2030 has separate night
            // and day drawables.
            case 2030:
                if (isNight) {
                    return (R.drawable.ic_night_chance_of_freezing_rain_and_sleet_1x);
                } else {
                    return (R.drawable.ic_chance_of_freezing_rain_and_sleet_1x);
                }
            // 9000 and 9001 return the same clear/sunny pair. 9003 differs from 9002 only by day,
            // giving partly cloudy instead of mostly clear.
            case 9000:
                if (isNight) {
                    return (R.drawable.ic_night_clear_1x);
                } else {
                    return (R.drawable.ic_sunny_1x);
                }
            case 9001:
                if (isNight) {
                    return (R.drawable.ic_night_clear_1x);
                } else {
                    return (R.drawable.ic_sunny_1x);
                }
            case 9002:
                if (isNight) {
                    return (R.drawable.ic_night_mostly_clear_1x);
                } else {
                    return (R.drawable.ic_mostly_clear_1x);
                }
            case 9003:
                if (isNight) {
                    return (R.drawable.ic_night_mostly_clear_1x);
                } else {
                    return (R.drawable.ic_partly_cloudy_1x);
                }
            case 9004:
                if (isNight) {
                    return (R.drawable.ic_night_mostly_cloudy_1x);
                } else {
                    return (R.drawable.ic_mostly_cloudy_1x);
                }
            case 9005:
                if (isNight) {
                    return (R.drawable.ic_night_cloudy_1x);
                } else {
                    return (R.drawable.ic_cloudy_1x);
                }

            // 9100 is the only code in the 9100s with separate night and day drawables.
            case 9100:
                if (isNight) {
                    return (R.drawable.ic_night_windy_1x);
                } else {
                    return (R.drawable.ic_windy_1x);
                }

            // 9101 through 9105 ignore isNight and return one drawable each.
            case 9101:
                return (R.drawable.ic_humid);

            case 9102:
                return (R.drawable.ic_dry_1x);

            case 9103:
                return (R.drawable.ic_freezing_1x);

            case 9104:
                return (R.drawable.ic_very_hot_1x);

            case 9105:
                return (R.drawable.ic_very_cold_1x);

            // 9106 and 9107 reuse the clear/sunny pair of 9000.
            case 9106:
                if (isNight) {
                    return (R.drawable.ic_night_clear_1x);
                } else {
                    return (R.drawable.ic_sunny_1x);
                }

            case 9107:
                if (isNight) {
                    return (R.drawable.ic_night_clear_1x);
                } else {
                    return (R.drawable.ic_sunny_1x);
                }

            // 9200 reuses the rain-and-snow pair of code 24. 9201 has its own pair.
            case 9200:
                if (isNight) {
                    return (R.drawable.ic_night_rain_and_snow_1x);
                } else {
                    return (R.drawable.ic_rain_and_snow_1x);
                }

            case 9201:
                if (isNight) {
                    return (R.drawable.ic_night_thunder_and_frozen_precipitation_1x);
                } else {
                    return (R.drawable.ic_thunder_and_frozen_precipitation_1x);
                }
        }
        // Reached only by code 0 and by codes without a case, since every listed case returns.
        return R.drawable.na;
    }
}

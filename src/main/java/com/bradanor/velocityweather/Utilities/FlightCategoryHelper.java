/*
 * Derives the flight category (Condition.VFR, MVFR, IFR, LIFR) of a METAR or TAF from its ceiling,
 * the lowest broken (BKN), overcast (OVC) or vertical-visibility (VV) layer in the raw text, and
 * from the visibility in statute miles, using the usual limits:
 * LIFR below 500 ft or 1 mi, IFR below 1000 ft or 3 mi, MVFR up to 3000 ft or 5 mi, VFR above.
 */
package com.bradanor.velocityweather.Utilities;

import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Observation.Condition;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FlightCategoryHelper {
    private static final Pattern CEILING = Pattern.compile("\\b(?:BKN|OVC|VV)(\\d{3})");

    private FlightCategoryHelper() {
    }

    /**
     * @param rawText           the raw METAR or TAF text; without it only the visibility counts
     * @param visibilityInMiles the visibility in statute miles; 0 or less means unknown
     */
    public static int getFlightCategory(@Nullable String rawText, double visibilityInMiles) {
        int ceiling = Integer.MAX_VALUE;
        if (rawText != null) {
            Matcher matcher = CEILING.matcher(rawText);
            while (matcher.find()) {
                ceiling = Math.min(ceiling, Integer.parseInt(matcher.group(1)) * 100);
            }
        }
        double visibility = visibilityInMiles > 0 ? visibilityInMiles : Double.MAX_VALUE;

        if (ceiling < 500 || visibility < 1) return Condition.LIFR;
        if (ceiling < 1000 || visibility < 3) return Condition.IFR;
        if (ceiling <= 3000 || visibility <= 5) return Condition.MVFR;
        return Condition.VFR;
    }
}

/*
 * Provides the common location type that favourites and the device location extend, adding a
 * plain-text summary of today's forecast on top of the alert-aware parent. The summary reads
 * forecast data the parent already holds through getDailyForecasts and getTodayForecast and
 * fetches nothing itself. The constructors only chain into the parent. The lat/lon forms converge
 * on the LatLng form, with the nickname doubling as the actual name.
 */
package com.sybemex.forecastsdk.models;

import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecast;
import com.sybemex.forecastsdk.models.Legacy.BSLocationModel_v1;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Holds base data regarding individual location (state, country, address, etc).
 */
public class BSLocationModel extends BSAlertsLocationModel {

    /**
     * Helper function to generate a plain text forecast of today's weather for this location
     * @return the string of the forecast
     */
    public String generateEmailForecast() {
        String emailTextStart = "";
        String emailTextEndOfLine = "\n";
        String emailTextHeading = "Today's Forecast for ";
        String emailText;
        String toReturn = "";
        DailyForecast.Forecast todayForecast = null;
        List<DailyForecast> dailyForecasts = getDailyForecasts();
        // The daily list wins when it has entries. Only a null or empty list falls back to the
        // separate today forecast, and then only to its daytime part.
        if (dailyForecasts == null || getDailyForecasts().size() <= 0) {
            if (getTodayForecast() != null && getTodayForecast().daytimeForecast != null) {
                todayForecast = getTodayForecast().daytimeForecast;
            }
        } else {
            // Index 0 is taken as today. Its daytime half is preferred, and the nighttime half is
            // used only when there is no daytime half.
            DailyForecast currentDayForecast = getDailyForecasts().get(0);
            if (currentDayForecast.daytimeForecast != null) {
                todayForecast = currentDayForecast.daytimeForecast;
            } else if (currentDayForecast.nighttimeForecast != null) {
                todayForecast = currentDayForecast.nighttimeForecast;
            }
        }

        // Without any usable forecast the method returns an empty string, not null.
        if (todayForecast == null) {
            return toReturn;
        }

        String precipOdds = todayForecast.precipitationProbability.getDescription();
        // For an actual name of Springfield, the text so far is "Today's Forecast for Springfield
        // is: " followed by two newlines.
        emailText = emailTextStart +
                emailTextHeading +
                getActualName() +
                " is: " +
                emailTextEndOfLine +
                emailTextEndOfLine;

        // Only the first non-null of description, text and weather code text is added. If all
        // three are null, the result is just the heading.
        if (todayForecast.description != null) {
            emailText += todayForecast.description + emailTextEndOfLine;
        } else if (todayForecast.text != null) {
            emailText += todayForecast.text + emailTextEndOfLine;
        } else if (todayForecast.weatherCodeText != null) {
            emailText += todayForecast.weatherCodeText + emailTextEndOfLine;
            // The precipitation line is appended only in the weather code branch, so a forecast
            // with a description or text never shows it.
            if (precipOdds != null) {
                emailText += emailTextEndOfLine + "Chance of precipitation: " + precipOdds;
            }
        }

        return emailText;
    }

    /**
     * Initializes a LocationModel based on the given lat/lon with no name
     * @param latitude
     * @param longitude
     */
    public BSLocationModel(double latitude, double longitude) {
        this(latitude, longitude,
                null, null);
    }

    /**
     * Initializes a LocationModel based on the given lat/lon and name
     * @param latitude
     * @param longitude
     * @param uuid
     * @param nickname
     */
    public BSLocationModel(double latitude, double longitude, String uuid, String nickname) {
        this(new com.google.android.gms.maps.model.LatLng(latitude, longitude), uuid, nickname, nickname);
    }

    /**
     * Initializes a LocationModel based on the given Coordinate and name
     * @param coordinate
     * @param uuid
     * @param nickName
     * @param actualName
     */
    public BSLocationModel(LatLng coordinate, String uuid, String nickName, String actualName) {
        super(coordinate, uuid, nickName, actualName);
    }

    public BSLocationModel(JsonObject locationJsonObject, JsonDeserializationContext context) {
        super(locationJsonObject, context);
    }

    public BSLocationModel(BSLocationModel_v1 oldLocationModel_v1) {
        super(oldLocationModel_v1);
    }
}

/*
 * Turns one JSON object into an AreaForecastsZone: the station id and name come from an optional
 * station object, and each entry of an optional forecasts array becomes one AreaForecast. parse
 * wraps the items of a whole JSON array in an AreaForecastZonesArray.
 */
package com.bradanor.velocityweather.Core.Parsers.Aviation;

import com.bradanor.velocityweather.Core.Models.Aviation.AreaForecastZonesArray;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Aviation.AreaForecast;
import com.bradanor.velocityweather.Core.Models.Aviation.AreaForecastsZone;
import com.bradanor.velocityweather.Core.Parsers.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AreaForecastsZoneParser extends Parser {

   /**
    * Never returns null itself. A missing station leaves identifier and name unset, and a missing
    * forecasts array leaves forecasts unset, while an empty array yields an empty list.
    */
   @Override
   public @Nullable AreaForecastsZone parseDataItem(@NonNull JSONObject json) {
      AreaForecastsZone.Builder builder = AreaForecastsZone.builder();

      JSONObject station = json.optJSONObject("station");
      if (null != station) {
         builder.identifier(station.optString("id", null));
         builder.name(station.optString("name", null));
      }

      JSONArray forecasts = json.optJSONArray("forecasts");
      if (null != forecasts) {
         int forecastCount = forecasts.length();
         List<AreaForecast> forecastList = new ArrayList<>();

         for (int i = 0; i < forecastCount; i++) {
            // Each entry is guarded on its own, so losing it does not stop the loop: a non-object
            // entry (child is null, so getString throws), a missing raw_text or issuetime, or a
            // failure in getBaronDateParse drops only that entry after printing the stack trace.
            try {
               JSONObject child = forecasts.optJSONObject(i);
               AreaForecast.Builder forecastBuilder = AreaForecast.builder();
               forecastBuilder.rawText(child.getString("raw_text"));
               forecastBuilder.issueTime(getBaronDateParse(child.getString("issuetime")));
               forecastList.add(forecastBuilder.build());
            } catch (Exception ex) {
               ex.printStackTrace();
            }
         }

         builder.forecasts(forecastList);
      }

      return builder.build();
   }

   /**
    * Wraps the parsed items in a AreaForecastZonesArray, the type the list requests deliver.
    */
   @NonNull
   @Override
   public AreaForecastZonesArray parse(@NonNull JSONArray array) {
      return new AreaForecastZonesArray(super.parse(array));
   }
}

/*
 * Builds a NOTAMStation from one JSON object, reading name, id and coordinates from its station
 * object and one NOTAM per object in its notams array. parse wraps the items of a whole array in a
 * NOTAMArray. Each NOTAM field is copied as a string, and no times are parsed.
 */
package com.bradanor.velocityweather.Core.Parsers.Aviation;

import com.bradanor.velocityweather.Core.Models.Aviation.NOTAMArray;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Aviation.NOTAM;
import com.bradanor.velocityweather.Core.Models.Aviation.NOTAMStation;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NOTAMStationParser extends Parser {

   @Override
   public @Nullable NOTAMStation parseDataItem(@NonNull JSONObject source) {
      NOTAMStation.Builder builder = NOTAMStation.builder();

      JSONObject station = source.optJSONObject("station");
      // Without a station object the whole item is rejected with null.
      if (null == station) {
         return null;
      }

      builder.name(station.optString("name", null));
      builder.identifier(station.optString("id", null));

      JSONArray coordinates = station.optJSONArray("coordinates");

      if (null != coordinates) {
         // Coordinates arrive longitude first, so [-97.5, 35.2] becomes LatLng(35.2, -97.5); a
         // missing entry reads as NaN.
         builder.coordinate(new LatLng(coordinates.optDouble(1), coordinates.optDouble(0)));
      }

      JSONArray notams = source.optJSONArray("notams");
      if (null != notams) {
         List<NOTAM> notamList = new ArrayList<>();

         for (int i = 0; i < notams.length(); i++) {
            JSONObject notamObject = notams.optJSONObject(i);
            // Entries that are not objects are skipped rather than failing the whole station.
            if (null == notamObject) {
               continue;
            }
            NOTAM.Builder notamBuilder = NOTAM.builder();
            // Missing keys become null through the explicit fallback rather than an empty string.
            notamBuilder.identifier(notamObject.optString("id", null));
            notamBuilder.issuetime(notamObject.optString("issuetime", null));
            notamBuilder.validBegin(notamObject.optString("valid_begin", null));
            notamBuilder.rawText(notamObject.optString("raw_text", null));
            notamBuilder.validEnd(notamObject.optString("valid_end", null));
            notamList.add(notamBuilder.build());
         }

         // An array with no usable entries stores null rather than an empty list.
         builder.notams((notamList.isEmpty() ? null : notamList));
      }

      return builder.build();
   }

   /**
    * Wraps the parsed items in a NOTAMArray, the type the list requests deliver.
    */
   @NonNull
   @Override
   public NOTAMArray parse(@NonNull JSONArray array) {
      return new NOTAMArray(super.parse(array));
   }
}

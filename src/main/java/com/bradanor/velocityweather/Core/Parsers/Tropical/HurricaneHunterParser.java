/*
 * Parses aircraft reconnaissance tracks. parseDataItem requires an aircraft id and a points array,
 * turns each point object into a HurricaneHunterPoint through parsePoint, and returns null if no
 * point survives. Mission metadata and the issue time are then copied on as optional fields. The
 * single-object parse delegates to parseDataItem, and the array parse wraps the inherited APIList
 * in a HurricaneHunterArray.
 */
package com.bradanor.velocityweather.Core.Parsers.Tropical;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunter;
import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunterArray;
import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunterPoint;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HurricaneHunterParser extends Parser
{

    /**
     * Only "coordinates" is strictly required here, and a missing array throws JSONException. A
     * bad time surfaces as ParseException from the date helper. Both exceptions pass to the
     * caller, which skips the point.
     */
    private HurricaneHunterPoint parsePoint(final HurricaneHunterPoint.Type type,
                                            @NonNull final JSONObject jsonPoint)
            throws ParseException, JSONException
    {
        Preconditions.checkNotNull(jsonPoint, "jsonPoint cannot be null");

        final JSONArray coordinates = jsonPoint.getJSONArray("coordinates");
        final String time = jsonPoint.optString("time");

        // Coordinates are [longitude, latitude]. optDouble gives NaN for a missing or non-numeric
        // entry instead of throwing.
        final LatLng latLng = new LatLng(coordinates.optDouble(1), coordinates.optDouble(0));
        final Date date = getBaronDateParse(time);

        final HurricaneHunterPoint point = new HurricaneHunterPoint(
                type, latLng, date);

        // These two fields fall back to an empty string when absent, while the other text fields
        // below use null.
        point.weatherType = jsonPoint.optString("weather_type");
        point.comments = jsonPoint.optString("comments");

        final JSONObject altitude = jsonPoint.optJSONObject("altitude");
        if (altitude != null)
        {
            point.altitude = DataValue.build(
                    altitude.optDouble("value"), altitude.optString("units", null));
        }

        final JSONObject wind = jsonPoint.optJSONObject("wind");
        if (wind != null)
        {
            final JSONObject windSpeed = wind.optJSONObject("speed");
            if (windSpeed != null)
            {
                point.windSpeed = DataValue.build(
                        windSpeed.optDouble("value"), windSpeed.optString("units", null));
            }

            final JSONObject windDirection = wind.optJSONObject("direction");
            if (windDirection != null)
            {
                point.windDirection = DataValue.build(
                        windDirection.optDouble("value"), windDirection.optString("units", null));
            }

            // The wind report is read whenever a wind object exists, even if speed and direction
            // are missing.
            point.windReport = wind.optString("report", null);
        }

        final JSONObject temperature = jsonPoint.optJSONObject("temperature");
        if (temperature != null)
        {
            point.temperature = DataValue.build(
                    temperature.optDouble("value"), temperature.optString("units", null));
        }

        final JSONObject turbulence = jsonPoint.optJSONObject("turbulence");
        if (turbulence != null)
        {
            point.turbulenceFrequency = turbulence.optString("frequency", null);
            point.turbulenceLocation = turbulence.optString("location", null);
            point.turbulenceType = turbulence.optString("type", null);
        }

        return point;
    }

    @Nullable
    @Override
    public HurricaneHunter parseDataItem(@NonNull final JSONObject item)
    {
        // A missing aircraft id, or a missing points array, drops the whole item as null.
        final String aircraftId = item.optString("aircraft_id", null);
        if (aircraftId == null)
        {
            return null;
        }

        final JSONArray jsonPoints = item.optJSONArray("points");
        if (jsonPoints == null)
        {
            return null;
        }
        Preconditions.checkNotNull(jsonPoints, "jsonPoint cannot be null");

        final List<HurricaneHunterPoint> points = new ArrayList<>();
        for (int i = 0; i < jsonPoints.length(); i++)
        {
            final JSONObject jsonPoint = jsonPoints.optJSONObject(i);
            if (jsonPoint == null)
            {
                continue;
            }

            try
            {
                // The type follows the raw array index, so only the entry at index 0 becomes
                // AIRPLANE. If that entry is not an object or fails to parse, the track has no
                // AIRPLANE point.
                final HurricaneHunterPoint.Type type = i == 0 ?
                        HurricaneHunterPoint.Type.AIRPLANE : HurricaneHunterPoint.Type.BASE;
                final HurricaneHunterPoint point = parsePoint(type, jsonPoint);
                points.add(point);
            }
            catch (JSONException | ParseException e)
            {
                // A point that fails to parse is logged and skipped; the rest of the track is
                // kept.
                e.printStackTrace();
            }
        }

        // An item whose points were all skipped yields null instead of an empty track.
        if (points.isEmpty())
        {
            return null;
        }

        final HurricaneHunter HH = new HurricaneHunter(aircraftId, points);
        // These metadata strings are null when their keys are absent.
        HH.basin = item.optString("basin", null);
        HH.missionName = item.optString("mission_name", null);
        HH.missionNumber = item.optString("mission_number", null);
        HH.source = item.optString("source", null);

        // A failed issue time parse is logged and leaves issueTime unassigned; the track is still
        // returned.
        final String issuetime = item.optString("issuetime", null);
        try
        {
            HH.issueTime = getBaronDateParse(issuetime);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return HH;
    }

    @Nullable
    @Override
    public HurricaneHunter parse(@NonNull final JSONObject jsonData)
    {
        return parseDataItem(jsonData);
    }

    @NonNull
    @Override
    public HurricaneHunterArray parse(@NonNull final JSONArray jsonArray)
    {
        final APIList apiList = super.parse(jsonArray);
        return new HurricaneHunterArray(apiList);
    }
}

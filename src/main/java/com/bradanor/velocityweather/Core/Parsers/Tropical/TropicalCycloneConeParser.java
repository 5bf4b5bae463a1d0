/*
 * Parses tropical cyclone cone forecasts. parseDataItem requires a name and a points array, turns
 * each point through parsePoint, and returns null when no point parses. It then adds optional
 * source, type, issue time, movement, pressure and the cone polygon to the TropicalConeForecast.
 * The single-object parse delegates to parseDataItem, and the array parse wraps the inherited
 * APIList in a TropicalConeForecastArray.
 */
package com.bradanor.velocityweather.Core.Parsers.Tropical;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalConeForecast;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalConeForecastArray;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCyclonePoint;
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

/**
 * {@link TropicalCycloneConeParser} handles the raw JSON data of tropical cyclone cones.
 */
public class TropicalCycloneConeParser extends Parser
{

    /**
     * The required fields are coordinates, wind, wind.classification with its value and text, and
     * time. Any absent one throws JSONException, and a bad time throws ParseException; both pass
     * to the caller, which skips the point.
     */
    private TropicalCyclonePoint parsePoint(final int index, @NonNull final JSONObject jsonPoint)
            throws ParseException, JSONException
    {
        Preconditions.checkNotNull(jsonPoint, "jsonPoint cannot be null");

        final JSONArray coordinates = jsonPoint.getJSONArray("coordinates");
        final JSONObject windJson = jsonPoint.getJSONObject("wind");
        final JSONObject classification = windJson.getJSONObject("classification");
        final String time = jsonPoint.getString("time");

        // Coordinates are [longitude, latitude], so [-75.0, 25.5] gives latitude 25.5 and
        // longitude -75.0.
        final LatLng latLng = new LatLng(coordinates.getDouble(1), coordinates.getDouble(0));
        // the first point gets type 1, every later point type 2
        final int type = index == 0 ? 1 : 2;
        final Date date = getBaronDateParse(time);

        final String classificationValue = classification.getString("value");
        final String description = classification.getString("text");
        final TropicalCyclonePoint point = new TropicalCyclonePoint(
                latLng, type, date, description, classificationValue);

        final JSONObject coneRadiusJson = jsonPoint.optJSONObject("cone_radius");
        if (coneRadiusJson != null)
        {
            final DataValue radius = DataValue.build(
                    coneRadiusJson.optDouble("value"), coneRadiusJson.optString("units", null));
            point.coneRadius = radius;

            // endPoints is assigned only when cone_radius exists. In that case it is always a
            // list, which is empty when there are no endpoints.
            final List<LatLng> epList = new ArrayList<>();
            final JSONArray endpoints = coneRadiusJson.optJSONArray("endpoints");
            if (endpoints != null)
            {
                for (int k = 0; k < endpoints.length(); k++)
                {
                    // Entries that are not arrays are skipped. Each endpoint pair is [longitude,
                    // latitude] read with optDouble, so a short pair yields NaN instead of an
                    // exception.
                    final JSONArray endpoint = endpoints.optJSONArray(k);
                    if (endpoint != null)
                    {
                        epList.add(new LatLng(
                                endpoint.optDouble(1), endpoint.optDouble(0)));
                    }
                }
            }
            point.endPoints = epList;
        }

        // Sustained wind and gust share the single "units" key on the wind object, and a speed
        // that is absent reads as NaN.
        point.windMaxSustained = DataValue.build(
                windJson.optDouble("max_sustained"), windJson.optString("units", null));
        point.windGust = DataValue.build(
                windJson.optDouble("gust"), windJson.optString("units", null));

        return point;
    }

    @Nullable
    @Override
    public TropicalConeForecast parseDataItem(@NonNull final JSONObject item)
    {
        Preconditions.checkNotNull(item, "item cannot be null");

        // The forecast id comes from the "name" key. Without that key, or without a points array,
        // the item yields null.
        final String id = item.optString("name", null);
        if (id == null)
        {
            return null;
        }

        final JSONArray jsonPoints = item.optJSONArray("points");
        if (jsonPoints == null)
        {
            return null;
        }
        Preconditions.checkNotNull(jsonPoints, "jsonPoints cannot be null");

        final List<TropicalCyclonePoint> points = new ArrayList<>();
        for (int i = 0; i < jsonPoints.length(); i++)
        {
            final JSONObject jsonPoint = jsonPoints.optJSONObject(i);
            if (jsonPoint == null)
            {
                continue;
            }

            try
            {
                final TropicalCyclonePoint point;
                // The raw array index is passed, so if the entry at index 0 is skipped, no point
                // gets the first-point type.
                point = parsePoint(i, jsonPoint);
                points.add(point);
            }
            catch (final ParseException e)
            {
                e.printStackTrace();
            }
            catch (final JSONException e)
            {
                e.printStackTrace();
            }
        }

        // If every point failed to parse, the forecast is dropped as null.
        if (points.isEmpty())
        {
            return null;
        }

        final TropicalConeForecast tcc = new TropicalConeForecast(id, points);
        tcc.source = item.optString("source", null);

        tcc.type = item.optString("type", null);
        // A failed issue time parse is only logged and leaves issueTime unset; the forecast is
        // still returned.
        try
        {
            tcc.issueTime = getBaronDateParse(item.optString("issuetime"));
        }
        catch (final ParseException e)
        {
            e.printStackTrace();
        }

        // Movement direction and speed are each optional and are set only when their object
        // exists.
        final JSONObject jsonMovememt = item.optJSONObject("movement");
        if (jsonMovememt != null)
        {
            final JSONObject directionJson = jsonMovememt.optJSONObject("direction");
            if (directionJson != null)
            {
                tcc.direction = DataValue.build(directionJson.optDouble("value"), directionJson.optString("units", null));
            }

            final JSONObject speedJson = jsonMovememt.optJSONObject("speed");
            if (speedJson != null)
            {
                tcc.speed = DataValue.build(speedJson.optDouble("value"), speedJson.optString("units", null));
            }
        }
        final JSONObject jsonPressure = item.optJSONObject("pressure");
        if (jsonPressure != null)
        {
            tcc.pressure = DataValue.build(jsonPressure.optDouble("value"), jsonPressure.optString("units", null));
        }

        // Polygon vertices are [longitude, latitude] pairs kept in array order. A non-array entry
        // or a missing coordinate throws inside the loop, and only that vertex is skipped.
        // polygonPoints stays unassigned when cone_polygon is absent.
        final JSONArray jsonPolygon = item.optJSONArray("cone_polygon");
        if (jsonPolygon != null)
        {
            final List<LatLng> polygonPoints = new ArrayList<>();
            for (int i = 0; i < jsonPolygon.length(); i++)
            {
                try
                {
                    final JSONArray latLngOrder = jsonPolygon.getJSONArray(i);
                    final LatLng latLng = new LatLng(latLngOrder.getDouble(1), latLngOrder.getDouble(0));
                    polygonPoints.add(latLng);
                }
                catch (final JSONException e)
                {
                    e.printStackTrace();
                }
            }

            tcc.polygonPoints = polygonPoints;
        }

        return tcc;
    }

    @Nullable
    @Override
    public TropicalConeForecast parse(@NonNull final JSONObject jsonData)
    {
        Preconditions.checkNotNull(jsonData, "jsonData cannot be null");
        return parseDataItem(jsonData);
    }

    @NonNull
    @Override
    public TropicalConeForecastArray parse(@NonNull final JSONArray jsonArray)
    {
        Preconditions.checkNotNull(jsonArray, "jsonArray cannot be null");
        final APIList apiList = super.parse(jsonArray);
        return new TropicalConeForecastArray(apiList);
    }
}

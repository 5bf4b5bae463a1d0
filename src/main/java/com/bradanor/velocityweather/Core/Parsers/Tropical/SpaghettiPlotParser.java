/*
 * Parses spaghetti plots, where each item holds named, colored models and each model holds a list
 * of timed positions. parsePoints filters a points array down to the entries with valid
 * coordinates and time. parseDataItem keeps only models that have a name, a color it can parse and
 * at least one such point, and it returns null if none remain. The array parse wraps the inherited
 * APIList in a SpaghettiPlotArray.
 */
package com.bradanor.velocityweather.Core.Parsers.Tropical;

import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlot;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotArray;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotModel;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotPoint;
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
 * {@link SpaghettiPlotParser} handles the raw JSON data of spaghetti plots.
 */
public class SpaghettiPlotParser extends Parser
{




    @NonNull
    private List<SpaghettiPlotPoint> parsePoints(@NonNull final JSONArray jsonPoints)
    {
        Preconditions.checkNotNull(jsonPoints, "jsonPoints cannot be null");

        final List<SpaghettiPlotPoint> points = new ArrayList<>();
        for (int i = 0; i < jsonPoints.length(); i++)
        {
            final JSONObject jsonPoint = jsonPoints.optJSONObject(i);
            if (jsonPoint == null)
            {
                continue;
            }
            Preconditions.checkNotNull(jsonPoint, "jsonPoint cannot be null");

            SpaghettiPlotPoint point = null;
            try
            {
                // Missing coordinates or time, or a time that cannot be parsed, leaves point null,
                // so the entry is skipped without logging. Coordinates are [longitude, latitude].
                final JSONArray coordinates = jsonPoint.getJSONArray("coordinates");
                final LatLng latLng = new LatLng(coordinates.getDouble(1), coordinates.getDouble(0));
                final Date date = getBaronDateParse(jsonPoint.getString("time"));
                point = new SpaghettiPlotPoint(latLng, date);
            }
            catch (final JSONException | ParseException ignored)
            { }

            if (point != null)
            {
                points.add(point);
            }
        }

        return points;
    }

    @Nullable
    @Override
    public SpaghettiPlot parseDataItem(@NonNull final JSONObject item)
    {
        Preconditions.checkNotNull(item, "item cannot be null");

        // Without a models array the item yields null.
        final JSONArray jsonModels = item.optJSONArray("models");
        if (jsonModels == null)
        {
            return null;
        }

        final List<SpaghettiPlotModel> models = new ArrayList<>();
        for (int i = 0; i < jsonModels.length(); i++)
        {
            final JSONObject jsonModel = jsonModels.optJSONObject(i);
            if (jsonModel == null)
            {
                continue;
            }
            Preconditions.checkNotNull(jsonModel, "jsonPoint cannot be null");

            SpaghettiPlotModel model = null;
            try
            {
                final String name = jsonModel.getString("name");
                // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB"; for example,
                // "#FF0000" gives opaque red. An unrecognized string throws
                // IllegalArgumentException, which is caught below so the model is dropped.
                final int color = Color.parseColor(jsonModel.getString("color"));

                final List<SpaghettiPlotPoint> points = parsePoints(jsonModel.getJSONArray("points"));
                // A model with no usable points is dropped instead of being kept empty.
                if (points.size() >= 1)
                {
                    model = new SpaghettiPlotModel(name, color, points);
                }
            }
            catch (final JSONException | IllegalArgumentException | IndexOutOfBoundsException ignored)
            { }

            if (model != null)
            {
                models.add(model);
            }
        }
        // When no models survive, the result is null, not an empty plot.
        if (models.size() < 1)
        {
            return null;
        }

        final SpaghettiPlot plot = new SpaghettiPlot(models);
        // Name and type become empty strings when absent. A failed issue time parse is logged and
        // leaves issueTime unset.
        plot.name = item.optString("name");
        plot.type = item.optString("type");
        try
        {
            plot.issueTime = getBaronDateParse(item.optString("issuetime"));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return plot;
    }

    @Nullable
    @Override
    public SpaghettiPlot parse(@NonNull final JSONObject jsonData)
    {
        Preconditions.checkNotNull(jsonData, "jsonData cannot be null");
        return parseDataItem(jsonData);
    }

    @NonNull
    @Override
    public SpaghettiPlotArray parse(@NonNull final JSONArray jsonArray)
    {
        Preconditions.checkNotNull(jsonArray, "jsonArray cannot be null");
        final APIList apiList = super.parse(jsonArray);
        return new SpaghettiPlotArray(apiList);
    }
}

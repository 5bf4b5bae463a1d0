/*
 * Builds storm vector models from JSON. parseDataItem reads position, id and movement as required
 * fields, tries the issue time, then copies optional measurement blocks into a StormVector.Builder
 * before building. getStormType picks a label from the "type" string or, when that key is absent,
 * from the "flags" object. The single-object parse delegates to parseDataItem, and the array parse
 * wraps the APIList from the inherited array parsing in a StormVectorArray.
 */
package com.bradanor.velocityweather.Core.Parsers.StormVectors;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.StormVectors.StormVector;
import com.bradanor.velocityweather.Core.Models.StormVectors.StormVectorArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link StormVectorParser} handles JSON responses containing {@link StormVector}s either as a array or a single item.
 */
public class StormVectorParser extends Parser
{
    /**
     * Any non-null "type" alone decides the label, and strings it does not know map to "Storm".
     * The flags are read only when "type" is absent.
     */
    String getStormType(final JSONObject object)
    {
        String type = object.optString("type", null);
        if (type != null)
        {
            switch (type)
            {
                case "Hail":
                    return "Hail";
                case "Tornado - High Probability":
                    return "Tornado High";
                case "Tornado - Low Probability":
                    return "Tornado Low";
                case "Extreme Hail":
                    return "Extreme Hail";
                case "High Winds":
                    // The returned label has a lowercase "w", unlike the input string.
                    return "High winds";
                default:
                    return "Storm";
            }
        }
        final JSONObject flags = object.optJSONObject("flags");
        if (flags != null)
        {
            final boolean nwsHail = flags.optBoolean("hail");
            final boolean meso = flags.optBoolean("meso");
            final boolean severeHail = flags.optBoolean("severe_hail");
            final boolean tvs = flags.optBoolean("tvs");
            // Flags are tested in the priority order tvs, meso, severe_hail, hail, so
            // {"meso":true,"severe_hail":true} gives "MESO". A missing flag reads as false, so an
            // empty flags object ends at "Storm".
            if (tvs)
            {
                return "TVS";
            }
            if (meso)
            {
                return "MESO";
            }
            if (severeHail)
            {
                return "Severe Hail";
            }
            if (nwsHail)
            {
                return "NWS Hail";
            }
        }
        return "Storm";
    }

    @Override
    @Nullable
    public StormVector parseDataItem(@NonNull final JSONObject object)
    {
        // A JSONException from any required field aborts the whole item and returns null. The
        // required fields are coordinates, id, and the value and units of both movement heading
        // and movement speed.
        try
        {
            final JSONArray coordinates = object.getJSONArray("coordinates");
            final String id = object.getString("id");
            // Coordinates are ordered longitude then latitude, so index 1 feeds the latitude
            // argument of LatLng. For example, [-97.5, 35.2] becomes latitude 35.2 and longitude
            // -97.5.
            final StormVector.Builder builder = StormVector.builder(new LatLng(
                    coordinates.getDouble(1), coordinates.getDouble(0)), id, getStormType(object));
            final String issuetime = object.optString("issuetime", null);
            // A bad issue time is only logged; the vector is still built, just without issueTime
            // being called.
            try
            {
                final Date d = getBaronDateParse(issuetime);
                builder.issueTime(d);
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
            final JSONObject movement = object.getJSONObject("movement");

            // Heading and speed are narrowed to float before building, unlike the optional blocks
            // below, which pass the double as it was read.
            builder.heading(
                    DataValue.build((float) movement.getJSONObject("heading").getDouble("value"),
                                    movement.getJSONObject("heading").getString("units"))
            );
            builder.speed(
                    DataValue.build((float) movement.getJSONObject("speed").getDouble("value"),
                                    movement.getJSONObject("speed").getString("units" ))
            );

            // Each optional block is set only when its object is present. Inside a block, a
            // missing value reads as NaN and missing units read as null.
            final JSONObject height = object.optJSONObject("height");
            if (height != null)
            {
                builder.height(DataValue.build(
                        height.optDouble("value"), height.optString("units", null)));
            }
            final JSONObject top = object.optJSONObject("top");
            if (top != null)
            {
                builder.top(DataValue.build(top.optDouble("value"), top.optString("units", null)));
            }
            final JSONObject vil = object.optJSONObject("vil");
            if (vil != null)
            {
                builder.vil(DataValue.build(vil.optDouble("value"), vil.optString("units", null)));
            }
            final JSONObject dbz = object.optJSONObject("max_reflectivity");
            if (dbz != null)
            {
                builder.maxReflectivity(DataValue.build(
                        dbz.optDouble("value"), dbz.optString("units", null)));
            }
            // Hail chance, severe chance and size are each optional and independent within the
            // hail object.
            final JSONObject hail = object.optJSONObject("hail");
            if (hail != null)
            {
                final JSONObject hailChance = hail.optJSONObject("chance");
                if (hailChance != null)
                {
                    builder.hail(DataValue.build(
                            hailChance.optDouble("value"), hailChance.optString("units", null)));
                }

                final JSONObject severeChance = hail.optJSONObject("chance_of_severe");
                if (severeChance != null)
                {
                    builder.severeHail(DataValue.build(severeChance.optDouble("value"),
                            severeChance.optString("units", null)));
                }

                final JSONObject size = hail.optJSONObject("size");
                if (size != null)
                {
                    builder.hailSize(DataValue.build(size.optDouble("value"),
                            size.optString("units", null)));
                }
            }
            final JSONObject shear = object.optJSONObject("shear");
            if (shear != null)
            {
                builder.shearRate(DataValue.build(shear.optDouble("value"),
                        shear.optString("units", null)));
            }

            // bti is always set; an absent or non-numeric "bti" gives NaN.
            builder.bti(object.optDouble("bti"));

            return builder.build();
        }
        catch (JSONException e)
        {
            return null;
        }
    }

    @Nullable
    @Override
    public StormVector parse(@NonNull final JSONObject object)
    {
        return parseDataItem(object);
    }

    @NonNull
    @Override
    public StormVectorArray parse(@NonNull final JSONArray array)
    {
        final APIList apiList = super.parse(array);
        return new StormVectorArray(apiList);
    }
}

/*
 * Turns one JSON object from a point query response into a numeric, text or vector point query,
 * each tagged with the query name given to the constructor. parseDataItem tests sets of keys in a
 * fixed order and builds from the first set that matches, so an object carrying keys of several
 * shapes gets the earliest shape. An object that matches no set yields null.
 */
package com.bradanor.velocityweather.Core.Parsers.PointQuery;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.PointQuery.NumericPointQuery;
import com.bradanor.velocityweather.Core.Models.PointQuery.PointQuery;
import com.bradanor.velocityweather.Core.Models.PointQuery.TextPointQuery;
import com.bradanor.velocityweather.Core.Models.PointQuery.VectorPointQuery;
import com.bradanor.velocityweather.Core.Parsers.Parser;

import org.json.JSONObject;

public class PointQueryParser extends Parser {
    /**
     * This name is copied into every model the parser builds; it never comes from the JSON.
     */
    private final String queryName;

    public PointQueryParser(String queryName) {
        this.queryName = queryName;
    }

    @Nullable
    @Override
    protected PointQuery parseDataItem(@NonNull final JSONObject object) {
        // The prefixed check must run before the plain value/units check, because that check would
        // also match and drop the prefix. optDouble gives NaN for a value that is missing or not
        // numeric.
        if (object.has("value") && object.has("units") && object.has("prefix")) {
            final DataValue value = DataValue.build(
                    object.optDouble("value"), object.optString("units"));
            return new NumericPointQuery(queryName, value, object.optString("prefix"));
        } else if (object.has("value") && object.has("units")) {
            final DataValue value = DataValue.build(
                    object.optDouble("value"), object.optString("units"));
            return new NumericPointQuery(queryName, value);
        }  else if (object.has("text")) {
            return new TextPointQuery(queryName, object.optString("text"));
        } else if (object.has("from_cardinal_direction")
                && object.has("from_direction")
                && object.has("magnitude")
                && object.has("magnitude_units")) {
            final String cardinalDirection = object.optString("from_cardinal_direction");
            final int direction = object.optInt("from_direction");
            final DataValue value = DataValue.build(
                    object.optDouble("magnitude"), object.optString("magnitude_units"));
            return new VectorPointQuery(queryName, cardinalDirection, direction, value);
        } else if (object.has("to_cardinal_direction")
                && object.has("to_direction")
                && object.has("magnitude")
                && object.has("magnitude_units")) {
            final String cardinalDirection = object.optString("to_cardinal_direction");
            final int direction = object.optInt("to_direction");
            final DataValue value = DataValue.build(
                    object.optDouble("magnitude"), object.optString("magnitude_units"));
            return new VectorPointQuery(queryName, cardinalDirection, direction, value);
        } else if (object.has("magnitude") && object.has("magnitude_units")) {
            final DataValue value = DataValue.build(
                    object.optDouble("magnitude"), object.optString("magnitude_units"));
            return new VectorPointQuery(queryName, value);
        } else if (object.has("to_cardinal_direction") && object.has("to_direction")) {
            final String cardinalDirection = object.optString("to_cardinal_direction");
            final int direction = object.optInt("to_direction");
            return new VectorPointQuery(queryName, cardinalDirection, direction);
        } else if (object.has("from_cardinal_direction") && object.has("from_direction")) {
            final String cardinalDirection = object.optString("from_cardinal_direction");
            final int direction = object.optInt("from_direction");
            return new VectorPointQuery(queryName, cardinalDirection, direction);
        }
        return null;
    }
}

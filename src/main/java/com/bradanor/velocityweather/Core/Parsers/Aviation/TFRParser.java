/*
 * Maps one JSON object to a TFR. Scalar fields are copied, the appearance and altitude objects
 * supply colours, widths, altitude bounds and reference points, and the geometry coordinates
 * become a list of LatLng rings. parse wraps the items of a whole array in a TFRArray. No field is
 * required, so the method never returns null itself.
 */
package com.bradanor.velocityweather.Core.Parsers.Aviation;

import com.bradanor.velocityweather.Core.Models.Aviation.TFRArray;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.Aviation.TFR;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TFRParser extends Parser {

	@Nullable
	@Override
	public TFR parseDataItem(@NonNull JSONObject source) {
		TFR.Builder builder = TFR.builder();

		builder.issueTime(source.optString("issuetime", null));
		builder.modified(source.optString("modified", null));
		builder.notamId(source.optString("notam_id", null));

		// optInt gives 0 when id is missing or not numeric.
		builder.identifier(source.optInt("id"));

		builder.type(source.optString("type", null));
		builder.shape(source.optString("shape", null));
		builder.comment(source.optString("comment", null));
		builder.text(source.optString("text", null));
		builder.name(source.optString("name", null));

		JSONObject appearance = source.optJSONObject("appearance");
		if (null != appearance) {
			JSONObject outline = appearance.optJSONObject("outline");
			if (null != outline) {
				builder.outlineColor(outline.optString("color", null));
				builder.outlineWidth(outline.optInt("width"));
			}

			JSONObject fill = appearance.optJSONObject("fill");
			if (null != fill) {
				builder.fillColor(fill.optString("color", null));
				builder.fillPattern(fill.optString("pattern", null));
				// Only the exact string partial gives 0; any other type, including a missing one
				// read as an empty string, gives 1.
				builder.fillType("partial".equals(fill.optString("type")) ? 0 : 1);
			}
		}

		JSONObject altitude = source.optJSONObject("altitude");
		if (null != altitude) {
			JSONObject altitudeMin = altitude.optJSONObject("min");
			if (null != altitudeMin) {
				// Here units use optString without a fallback, so missing units become an empty
				// string rather than null as in the other fields.
				builder.altitudeMin(DataValue.build(altitudeMin.optDouble("value"), altitudeMin.optString("units")));
				// Reference point AGL maps to 0, and anything else, including an absent value,
				// maps to 1.
				builder.altitudeMinReferencePoint("AGL".equals(altitudeMin.optString("reference_point")) ? 0 : 1);
			}

			JSONObject altitudeMax = altitude.optJSONObject("max");
			if (null != altitudeMax) {
				builder.altitudeMax(DataValue.build(altitudeMax.optDouble("value"), altitudeMax.optString("units")));
				builder.altitudeMaxReferencePoint("AGL".equals(altitudeMax.optString("reference_point")) ? 0 : 1);
			}
		}

		JSONObject geometry = source.optJSONObject("geometry");

		if (null != geometry) {
			JSONArray coordinatesCombo = geometry.optJSONArray("coordinates");
			if (null != coordinatesCombo) {
				// Only the first element of coordinates is read, and each of its elements is one
				// ring of [longitude, latitude] pairs. For example,
				// {"coordinates":[[[[-80.1,25.7],[-80.2,25.8]]]]} yields one ring of LatLng(25.7,
				// -80.1) and LatLng(25.8, -80.2).
				JSONArray coordinates = coordinatesCombo.optJSONArray(0);

				if (null != coordinates) {
					List<List<LatLng>> polygons = new ArrayList<>();
					for (int k = 0; k < coordinates.length(); k++) {
						JSONArray coordinateArray = coordinates.optJSONArray(k);
						// Non-array rings and points are skipped, but a ring left with no points
						// is still added to polygons.
						if (null == coordinateArray) {
							continue;
						}

						List<LatLng> coords = new ArrayList<>();

						for (int j = 0; j < coordinateArray.length(); j++) {
							JSONArray coord = coordinateArray.optJSONArray(j);
							if (null == coord) {
								continue;
							}

							coords.add(new LatLng(coord.optDouble(1), coord.optDouble(0)));
						}

						polygons.add(coords);
					}

					builder.polygons(polygons);
				}
			}
		}

		return builder.build();
	}

	/**
	 * Wraps the parsed items in a TFRArray, the type the list requests deliver.
	 */
	@NonNull
	@Override
	public TFRArray parse(@NonNull JSONArray array) {
		return new TFRArray(super.parse(array));
	}
}

/*
 * Turns tropical cyclone history JSON into models. parseDataItem reads a storm's name and its
 * points array, builds one TropicalCyclonePoint per entry through parsePoint, and wraps them with
 * the storm's issue time in a TropicalHistory. Points that fail to parse are skipped instead of
 * failing the whole storm, and a storm with no usable points yields null. parse(JSONObject)
 * handles a single storm. parse(JSONArray) passes the array to the base parser and wraps the
 * resulting list in a TropicalHistoryArray.
 */
package com.bradanor.velocityweather.Core.Parsers.Tropical;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCyclonePoint;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalHistory;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalHistoryArray;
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
 * Parser that converts tropical cyclone history data to a TropicalHistory or TropicalHistoryArray
 */
public class TropicalCycloneHistoryParser extends Parser
{

	/**
	 * Reads one track point. A missing required key (coordinates, wind, classification, time,
	 * value or text) throws JSONException, and the caller then drops the point. Coordinates arrive
	 * longitude first, so [-80.5, 25.2] becomes LatLng(25.2, -80.5).
	 */
	private TropicalCyclonePoint parsePoint(int pointIndex, @NonNull JSONObject jsonPoint) throws ParseException, JSONException
	{
		//check
		Preconditions.checkNotNull(jsonPoint, "jsonPoint cannot be null");

		//GET VALUES
		JSONArray locationArr = jsonPoint.getJSONArray("coordinates");
		JSONObject wind = jsonPoint.getJSONObject("wind");
		JSONObject windClassification = wind.getJSONObject("classification");
		String dateParse = jsonPoint.getString("time");

		//CREATE TROPICAL OBJECT
		LatLng location = new LatLng(locationArr.getDouble(1),locationArr.getDouble(0));
		// The inherited getBaronDateParse throws ParseException on a time string it cannot read,
		// and that also drops the point.
		Date baronDate = getBaronDateParse(dateParse);
		String value = windClassification.getString("value");
		String text = windClassification.getString("text");
		// After construction, max sustained wind and gust are filled from the wind object.
		// optDouble yields NaN when a value is absent, and both values share the optional units
		// string, which defaults to null.
		TropicalCyclonePoint tropPoint = new TropicalCyclonePoint(location, 0,baronDate,text,value);

		//MORE PARAMS
		tropPoint.windMaxSustained = DataValue.build(wind.optDouble("max_sustained"), wind.optString("units", null));
		tropPoint.windGust = DataValue.build(wind.optDouble("gust"), wind.optString("units", null));

		return tropPoint;
	}

	@Override
	@Nullable
	public TropicalHistory parseDataItem(@NonNull JSONObject jsonItem)
	{
		//check
		Preconditions.checkNotNull(jsonItem, "jsonItem cannot be null");

		//GET VALUES
		String tropTitle = jsonItem.optString("name", null);
		if (tropTitle == null) return null;
		JSONArray jsonPoints = jsonItem.optJSONArray("points");
		if (jsonPoints == null) return null;

		Preconditions.checkNotNull(jsonPoints, "jsonPoints cannot be null");

		List<TropicalCyclonePoint> points = new ArrayList<>();

		//PARSE EACH POINT
		for (int i=0; i<jsonPoints.length(); i++)
		{
			JSONObject jsonPoint = jsonPoints.optJSONObject(i);
			// Entries that are not JSON objects are skipped without error.
			if (jsonPoint == null) continue;

			try
			{
				// A point that throws is logged and left out, so one bad entry does not lose the
				// rest of the track.
				TropicalCyclonePoint parsedPoint = parsePoint(i, jsonPoint);
				points.add(parsedPoint);
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		//CREATE OBJECT
		TropicalHistory history = null;
		// With no parsed points the method returns null rather than an empty history.
		if (points.size() > 0)
		{
			history = new TropicalHistory(tropTitle, points);
				try
				{
					// A missing or unreadable issuetime is logged and leaves issueTime unset, but
					// the history is still returned.
					history.issueTime = getBaronDateParse(jsonItem.optString("issuetime"));
				}
				catch (ParseException e){ e.printStackTrace();}

		}
		return history;
	}

	@Override
	@Nullable
	public TropicalHistory parse(@NonNull JSONObject jsonData)
	{
		Preconditions.checkNotNull(jsonData, "jsonData cannot be null");
		return (TropicalHistory) parseDataItem(jsonData);
	}

	@Override
	@NonNull
	public TropicalHistoryArray parse(@NonNull JSONArray jsonArray) {
		Preconditions.checkNotNull(jsonArray, "jsonArray cannot be null");
		// The list the base parser builds from the array elements is wrapped as it is.
		APIList list = super.parse(jsonArray);
		TropicalHistoryArray history = new TropicalHistoryArray(list);
		return history;
	}
}

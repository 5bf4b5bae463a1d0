/*
 * Turns SIGWX chart entries into SIGWX values: the ICAO code and names, then each flight level
 * with its name, min, max and two forecast lists, color and monochrome. parseForecasts turns each
 * forecast's issue time, valid time and image address into a Forecast. parse on an array wraps the
 * base Parser result in a SIGWXArray.
 */
package com.bradanor.velocityweather.Core.Parsers.Aviation;

import com.bradanor.velocityweather.Core.Models.Aviation.SIGWXArray;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Aviation.SIGWX;
import com.bradanor.velocityweather.Core.Parsers.Parser;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SIGWXParser extends Parser {

	@Nullable
	@Override
	public SIGWX parseDataItem(@NonNull JSONObject source) {
		SIGWX.Builder builder = SIGWX.builder();

		builder.icaoCode(source.optString("icao_code", null));
		builder.name(source.optString("name", null));
		builder.abbreviatedName(source.optString("abbreviated_name", null));

		JSONArray flightLevels = source.optJSONArray("flight_levels");
		if (null != flightLevels) {
			List<SIGWX.FlightLevel> flightLevelList = new ArrayList<>();

			for (int i = 0; i < flightLevels.length(); i++) {
				SIGWX.FlightLevel.Builder flightLevelBuilder = SIGWX.FlightLevel.builder();

				JSONObject flightLevel = flightLevels.optJSONObject(i);
				flightLevelBuilder.name(flightLevel.optString("name", null));
				// A missing min or max becomes 0.
				flightLevelBuilder.min(flightLevel.optInt("min", 0));
				flightLevelBuilder.max(flightLevel.optInt("max", 0));

				flightLevelBuilder.colorForecasts(parseForecasts(flightLevel.optJSONArray("color_forecasts")));
				flightLevelBuilder.monochromeForecasts(parseForecasts(flightLevel.optJSONArray("monochrome_forecasts")));

				flightLevelList.add(flightLevelBuilder.build());
			}

			builder.flightLevels(flightLevelList);
		}

		return builder.build();
	}

	private List<SIGWX.FlightLevel.Forecast> parseForecasts(JSONArray forecasts) {
		// A missing forecast list is handed to the builder as null, not as an empty list.
		if (null == forecasts) {
			return null;
		}

		List<SIGWX.FlightLevel.Forecast> forecastList = new ArrayList<>();

		for (int i = 0; i < forecasts.length(); i++) {
			SIGWX.FlightLevel.Forecast.Builder forecastBuilder = SIGWX.FlightLevel.Forecast.builder();
			JSONObject forecast = forecasts.optJSONObject(i);

			String issueTime = forecast.optString("issuetime", null);
			// Each field is parsed in its own try, so a bad issue time is logged and left unset
			// while the valid time and image are still read.
			try {
				forecastBuilder.issueTime(null != issueTime ? getBaronDateParse(issueTime) : null);
			} catch (ParseException ex) {
				ex.printStackTrace();
			}

			String validTime = forecast.optString("valid_time", null);
			try {
				forecastBuilder.validTime(null != validTime ? getBaronDateParse(validTime) : null);
			} catch (ParseException ex) {
				ex.printStackTrace();
			}

			String image = forecast.optString("image", null);
			try {
				// Double quotes are stripped from the address before it becomes a URL; a malformed
				// address is logged and the image is left unset.
				forecastBuilder.imageUrl(null != image ? new URL(image.replaceAll("\"", "")) : null);
			} catch (MalformedURLException ex) {
				ex.printStackTrace();
			}

			forecastList.add(forecastBuilder.build());
		}
		return forecastList;
	}

	/**
	 * Wraps the parsed items in a SIGWXArray, the type the list requests deliver.
	 */
	@NonNull
	@Override
	public SIGWXArray parse(@NonNull JSONArray array) {
		return new SIGWXArray(super.parse(array));
	}
}

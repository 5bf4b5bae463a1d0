/*
 * Decodes one TAF JSON object into a TAF. The station object supplies the required position and
 * identifier and an optional elevation, and the top level supplies raw text, remarks and validity
 * times. Each object in forecasts becomes a TAF.Forecast with wind, visibility, altimeter,
 * temperature and weather values and with lists of sky, icing and turbulence conditions. String
 * codes for change indicators, sky cover and cloud type are turned into numbers or SkyCondition
 * constants, and a flight category is derived for each forecast through FlightCategoryHelper.
 * parse wraps the items of a whole array in a TAFArray.
 */
package com.bradanor.velocityweather.Core.Parsers.Aviation;

import com.bradanor.velocityweather.Core.Models.Aviation.TAFArray;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.Aviation.TAF;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.bradanor.velocityweather.Utilities.FlightCategoryHelper;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TAFParser extends Parser {

	@Nullable
	@Override
	public TAF parseDataItem(@NonNull JSONObject source) {
		TAF taf;
		JSONObject station = source.optJSONObject("station");
		if (null == station) {
			return null;
		}

		JSONArray coordinates = station.optJSONArray("coordinates");
		String identifier = station.optString("id", null);
		// Position and identifier go straight to TAF.builder, so an item missing the coordinates
		// array or the id is dropped with null instead of being built partly.
		if (null == coordinates || null == identifier) {
			return null;
		}

		// Coordinates are stored longitude first, so index 1 is latitude: [-97.5, 35.2] gives
		// LatLng(35.2, -97.5).
		TAF.Builder builder = TAF.builder(new LatLng(coordinates.optDouble(1), coordinates.optDouble(0)), identifier);

		JSONObject elevation = station.optJSONObject("elev");
		if (null != elevation) {
			// A missing elevation value reaches DataValue.build as NaN, and missing units reach it
			// as null.
			builder.elevation(DataValue.build(elevation.optDouble("value"), elevation.optString("units", null)));
		}

		String rawText = source.optString("raw_text", null);

		builder.rawText(rawText);
		builder.remarks(source.optString("remarks", null));
		// Unlike rawText and remarks, these times use optString without a fallback, so a missing
		// key yields an empty string, not null.
		builder.validBegin(source.optString("valid_begin"));
		builder.validEnd(source.optString("valid_end"));
		builder.bulletinTime(source.optString("bulletin_time"));
		builder.issueTime(source.optString("issue_time"));

		JSONArray forecasts = source.optJSONArray("forecasts");

		if (null != forecasts) {
			List<TAF.Forecast> forecastList = new ArrayList<>();

			// Non-object forecast entries are skipped; the rest keep their order in forecastList.
			for (int i = 0; i < forecasts.length(); i++) {
				JSONObject forecast = forecasts.optJSONObject(i);
				if (null == forecast) {
					continue;
				}

				TAF.Forecast.Builder forecastBuilder = TAF.Forecast.builder();

				forecastBuilder.undecodedRawText(forecast.optString("undecoded_raw_text", null));

				JSONObject changeIndicator = forecast.optJSONObject("change_indicator");
				if (null != changeIndicator) {

					// optString gives an empty string when value is missing, so both a missing
					// code and an unknown one land on -1.
					switch (changeIndicator.optString("value")) {
						case "FM":
							forecastBuilder.changeIndicatorValue(2);
							break;
						case "BECMG":
							forecastBuilder.changeIndicatorValue(1);
							break;
						case "TEMPO":
							forecastBuilder.changeIndicatorValue(0);
							break;
						case "PROB":
							forecastBuilder.changeIndicatorValue(3);
							break;
						default:
							forecastBuilder.changeIndicatorValue(-1);
							break;
					}

					// With no fallback, an absent time_becoming becomes an empty string.
					forecastBuilder.changeIndicatorTime(changeIndicator.optString("time_becoming"));

					// The probability object is optional; without it no probability is set, even
					// for a PROB indicator.
					JSONObject probability = changeIndicator.optJSONObject("probability");
					if (null != probability) {
						forecastBuilder.changeIndicatorProbability(DataValue.build(probability.optDouble("value"),
								probability.optString("units", null)));
					}
				}

				JSONObject wind = forecast.optJSONObject("wind");
				if (null != wind) {
					// Each wind DataValue gets NaN for a missing number, while gust alone defaults
					// to 0.0 and is narrowed to float.
					forecastBuilder.windSpeed(DataValue.build(wind.optDouble("speed"), wind.optString("speed_units", null)));
					forecastBuilder.windDirection(DataValue.build(wind.optDouble("dir"), wind.optString("dir_units", null)));
					forecastBuilder.windGust((float) wind.optDouble("gust", 0.0));
					forecastBuilder.windShear(DataValue.build(wind.optDouble("shear"), wind.optString("shear_units", null)));
					forecastBuilder.windShearHeight(DataValue.build(wind.optDouble("shear_height"), wind.optString("shear_height_units", null)));
					forecastBuilder.windShearDirection(DataValue.build(wind.optDouble("shear_dir"), wind.optString("shear_dir_units", null)));
				}

				// The visibility object is read again below for the flight category. Its value is
				// multiplied by 0.0006213, so 8000 gives about 4.97; when the object is missing or
				// has no value, 0.0 is passed instead. The category is therefore computed even for
				// forecasts without visibility.
				JSONObject visibility = forecast.optJSONObject("visibility");
				if (null != visibility) {
					forecastBuilder.visibility(DataValue.build(visibility.optDouble("value"), visibility.optString("units", null)));
				}

				// visibility value converted from meters to statute miles
				forecastBuilder.flightCategory(FlightCategoryHelper.getFlightCategory(forecast.optString("undecoded_raw_text", null),
						(null != visibility ? visibility.optDouble("value", 0.0) * 0.0006213 : 0.0)));

				JSONObject altimeter = forecast.optJSONObject("altimeter");
				if (null != altimeter) {
					forecastBuilder.altimeter(DataValue.build(altimeter.optDouble("value"), altimeter.optString("units", null)));
				}

				// Forecast validity times, like the top-level ones, become an empty string when
				// missing.
				forecastBuilder.validBegin(forecast.optString("valid_begin"));
				forecastBuilder.validEnd(forecast.optString("valid_end"));

				JSONObject temperature = forecast.optJSONObject("temperature");
				if (null != temperature) {
					forecastBuilder.temperatureTime(temperature.optString("valid_time"));
					// All three temperatures share the single units key of the temperature object.
					forecastBuilder.temperatureSurface(DataValue.build(temperature.optDouble("surface"), temperature.optString("units", null)));
					forecastBuilder.temperatureMax(DataValue.build(temperature.optDouble("max"), temperature.optString("units", null)));
					forecastBuilder.temperatureMin(DataValue.build(temperature.optDouble("min"), temperature.optString("units", null)));
				}

				JSONArray skyConditions = forecast.optJSONArray("sky_condition");
				if (null != skyConditions) {
					List<TAF.Forecast.SkyCondition> skyConditionList = new ArrayList<>();

					// Non-object entries are skipped, and every remaining sky condition is added
					// even when its codes are unknown.
					for (int j = 0; j < skyConditions.length(); j++) {
						JSONObject skyCondition = skyConditions.optJSONObject(j);
						if (null == skyCondition) {
							continue;
						}

						TAF.Forecast.SkyCondition.Builder skyConditionBuilder = TAF.Forecast.SkyCondition.builder();

						// A missing sky_cover (read as an empty string) or an unrecognised code
						// maps to NO_DATA rather than failing.
						switch (skyCondition.optString("sky_cover")) {
							case "NSC":
								skyConditionBuilder.skyCover(TAF.Forecast.SkyCondition.NSC);
								break;
							case "SKC":
								skyConditionBuilder.skyCover(TAF.Forecast.SkyCondition.SKC);
								break;
							case "CLR":
								skyConditionBuilder.skyCover(TAF.Forecast.SkyCondition.CLR);
								break;
							case "FEW":
								skyConditionBuilder.skyCover(TAF.Forecast.SkyCondition.FEW);
								break;
							case "SCT":
								skyConditionBuilder.skyCover(TAF.Forecast.SkyCondition.SCT);
								break;
							case "BKN":
								skyConditionBuilder.skyCover(TAF.Forecast.SkyCondition.BKN);
								break;
							case "OVC":
								skyConditionBuilder.skyCover(TAF.Forecast.SkyCondition.OVC);
								break;
							case "OVX":
								skyConditionBuilder.skyCover(TAF.Forecast.SkyCondition.OVX);
								break;
							default:
								skyConditionBuilder.skyCover(TAF.Forecast.SkyCondition.NO_DATA);
								break;
						}

						// Any other cloud_type, including a missing one, uses the same NO_DATA
						// constant as sky cover.
						switch (skyCondition.optString("cloud_type")) {
							case "CB":
								skyConditionBuilder.cloudType(TAF.Forecast.SkyCondition.CB);
								break;
							case "CU":
								skyConditionBuilder.cloudType(TAF.Forecast.SkyCondition.CU);
								break;
							case "TCU":
								skyConditionBuilder.cloudType(TAF.Forecast.SkyCondition.TCU);
								break;
							default:
								skyConditionBuilder.cloudType(TAF.Forecast.SkyCondition.NO_DATA);
								break;
						}

						JSONObject cloudBase = skyCondition.optJSONObject("cloud_base");
						if (null != cloudBase) {
							// Without a cloud_base object the base is left unset rather than set
							// to NaN.
							skyConditionBuilder.base(DataValue.build(cloudBase.optDouble("value"), cloudBase.optString("units", null)));
						}

						skyConditionList.add(skyConditionBuilder.build());
					}

					forecastBuilder.skyConditions(skyConditionList);
				}

				JSONObject weather = forecast.optJSONObject("weather");
				if (null != weather) {
					forecastBuilder.weatherDecoded(weather.optString("decoded", null));
					forecastBuilder.weatherEncoded(weather.optString("encoded", null));
				}

				JSONArray icingConditions = forecast.optJSONArray("icing_condition");
				if (null != icingConditions) {
					List<TAF.Forecast.IcingCondition> icingList = new ArrayList<>();

					for (int j = 0; j < icingConditions.length(); j++) {
						JSONObject icingCondition = icingConditions.optJSONObject(j);
						if (null == icingCondition) {
							continue;
						}

						TAF.Forecast.IcingCondition.Builder icingBuilder = TAF.Forecast.IcingCondition.builder();

						// optInt yields 0 when intensity is missing or not numeric.
						icingBuilder.intensity(icingCondition.optInt("intensity"));

						JSONObject altitude = icingCondition.optJSONObject("altitude");

						// Minimum and maximum altitude are each optional; a missing bound stays
						// unset on the builder.
						if (null != altitude) {
							JSONObject altitudeMin = altitude.optJSONObject("min");
							if (null != altitudeMin) {
								icingBuilder.altitudeMin(DataValue.build(altitudeMin.optDouble("value"),
										altitudeMin.optString("units", null)));
							}

							JSONObject altitudeMax = altitude.optJSONObject("max");
							if (null != altitudeMax) {
								icingBuilder.altitudeMax(DataValue.build(altitudeMax.optDouble("value"),
										altitudeMax.optString("units", null)));
							}
						}

						icingList.add(icingBuilder.build());
					}

					forecastBuilder.icingConditions(icingList);
				}

				JSONArray turbulenceConditions = forecast.optJSONArray("turbulence_condition");
				if (null != turbulenceConditions) {
					List<TAF.Forecast.TurbulenceCondition> turbulenceList = new ArrayList<>();

					for (int j = 0; j < turbulenceConditions.length(); j++) {
						JSONObject turbulenceCondition = turbulenceConditions.optJSONObject(j);
						if (null == turbulenceCondition) {
							continue;
						}

						TAF.Forecast.TurbulenceCondition.Builder turbulenceBuilder = TAF.Forecast.TurbulenceCondition.builder();

						// Turbulence intensity is kept as decoded and encoded strings, unlike
						// icing intensity, which is an integer.
						JSONObject intensity = turbulenceCondition.optJSONObject("intensity");
						if (null != intensity) {
							turbulenceBuilder.intensityDecoded(intensity.optString("decoded", null));
							turbulenceBuilder.intensityEncoded(intensity.optString("encoded", null));
						}

						JSONObject altitude = turbulenceCondition.optJSONObject("altitude");

						// As for icing, each altitude bound is set only when its object is
						// present.
						if (null != altitude) {
							JSONObject altitudeMin = altitude.optJSONObject("min");
							if (null != altitudeMin) {
								turbulenceBuilder.altitudeMin(DataValue.build(altitudeMin.optDouble("value"),
										altitudeMin.optString("units", null)));
							}

							JSONObject altitudeMax = altitude.optJSONObject("max");
							if (null != altitudeMax) {
								turbulenceBuilder.altitudeMax(DataValue.build(altitudeMax.optDouble("value"),
										altitudeMax.optString("units", null)));
							}
						}

						turbulenceList.add(turbulenceBuilder.build());
					}

					forecastBuilder.turbulenceConditions(turbulenceList);
				}

				forecastList.add(forecastBuilder.build());
			}

			// Forecasts is set only when the key holds an array, so an empty array gives an empty
			// list while an absent key leaves it unset.
			builder.forecasts(forecastList);
		}

		taf = builder.build();

		return taf;
	}

	/**
	 * Wraps the parsed items in a TAFArray, the type the list requests deliver.
	 */
	@NonNull
	@Override
	public TAFArray parse(@NonNull JSONArray array) {
		return new TAFArray(super.parse(array));
	}
}

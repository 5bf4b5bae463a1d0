/*
 * Fetches a current observation as a Condition. When the first answer fails, or lacks a
 * temperature, its units or a weather code, it falls back to nearby METAR stations at growing
 * radii. The fallback runs on a background thread that starts one station query per radius and
 * waits on a semaphore until that query's callback sets the shared fields foundCondition and
 * lastError. The fallback location comes from the lat and lon request parameters, which is why
 * both constructors read it.
 */
package com.bradanor.velocityweather.Core.Requests;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.Models.Observation.ConditionArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.concurrent.Semaphore;

import org.json.JSONObject;

public class METARRequest<T extends Condition> extends TextProductRequest
{
	private LatLng location;

	/**
	 * An incomplete condition from the first response. It is delivered only if the station search
	 * finds nothing and ends without an error.
	 */
	private Condition lastParsedCondition;
	private Error lastError;
	private Condition foundCondition;
	private Thread searchThread;

	public METARRequest(@NonNull String path, @Nullable APIParameters parameters, @NonNull Class parserClass) throws IllegalAccessException, InstantiationException {
		super(path, parameters, parserClass);
		readLocation(parameters);
	}

	@Override
	public void executeAsync(@NonNull final APICallback callback) {
		Preconditions.checkNotNull(callback, "callback cannot be null");
		mOperation.executeAsync(getUrl(), new APICallback() {
			@Override
			public void onError(@NonNull Error error) {
				// A failed first request is not reported directly; the station search decides the
				// outcome.
				retryAsync(callback);
			}

			@Override
			@SuppressWarnings("unchecked")
			public void onResponse(@NonNull Object result) {
				JSONObject asObj = (JSONObject) result;
				APIModel model = parseJsonResponse(asObj);
				Condition condition = (Condition) model;
				if(isValidCondition(condition)) {
					handleResult(callback, condition);
				} else {
					lastParsedCondition = condition;
					retryAsync(callback);
				}
			}
		});
	}

	private void retryAsync(@NonNull final APICallback callback)
	{
		// The search blocks while it waits for each query, so it runs on its own thread rather
		// than in the callback.
		new Thread(() -> fetchWithWiderSearch(callback)).start();
	}

	public METARRequest(@NonNull String path, @Nullable APIParameters parameters, @NonNull Parser parser) {
		super(path, parameters, parser);
		readLocation(parameters);
	}

	private void readLocation(APIParameters parameters )
	{
		// Missing parameters or an empty lat or lon leave location null. A non-numeric value makes
		// Double.valueOf throw NumberFormatException.
		if( parameters == null )
			return;

		String lat = parameters.get("lat");
		String lon = parameters.get("lon");
		if( TextUtils.isEmpty(lat) || TextUtils.isEmpty(lon) )
			return ;

		location = new LatLng(Double.valueOf(lat), Double.valueOf(lon));
	}

	private boolean isValidCondition(Condition condition){
		// Valid means a numeric temperature with units, plus both weather code fields present.
		return condition != null
				&& !Double.isNaN(condition.temperature.getSourceValue())
				&& !TextUtils.isEmpty(condition.temperature.getUnits())
				&& !TextUtils.isEmpty(condition.weatherCodeValue)
				&& !TextUtils.isEmpty(condition.weatherCodeText);
	}

	/**
	 * Returns the first valid entry in array order, or null when the array is null or holds no
	 * valid entry.
	 */
	private Condition findValidCondition(ConditionArray array){
		if(array == null) return null;

		Condition valid = null;
		for (Object obj: array) {
			Condition newCondition = (Condition)obj;

			if(isValidCondition(newCondition)) {
				valid = newCondition;
				break;
			}
		}
		return valid;
	}

	// Queries nearby METAR stations with a growing radius until a valid condition is found
	private void fetchWithWiderSearch(APICallback callback)
	{
		// The radii tried are 25, 50, 75 and 100. The loop adds 25 after each query and stops once
		// a valid condition is found or the radius reaches 125.
		float radius = 25F;
		do {
			try {
				final Semaphore semaphore = new Semaphore(1);
				// The only permit is taken here, so the next acquire waits until the callback in
				// fetchAtRadius releases it.
				semaphore.acquire();
				float currentRadius = radius;
				searchThread = new Thread(() -> fetchAtRadius(currentRadius, semaphore));
				searchThread.start();
				// blocks until the request callback releases the permit
				semaphore.acquire();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			radius += 25F;
		} while(foundCondition == null && radius < 101F);

		// Outcomes in order of precedence: a valid station condition, then the last query's error,
		// then the incomplete first condition, then a generic error.
		if(foundCondition != null) {
			handleResult(callback, foundCondition);
		} else if(lastError != null) {
			handleError(callback, lastError);
		} else if(lastParsedCondition != null) {
			handleResult(callback, lastParsedCondition);
		} else {
			handleError(callback, new Error("parser has returned null"));
		}
	}

	private void fetchAtRadius(float radius, Semaphore semaphore){
		VelocityWeatherAPI.observation().getMETAR(location, radius).executeAsync(new APICallback<ConditionArray>() {
			@Override
			public void onError(@NonNull Error error) {
				lastError = error;
				semaphore.release();
			}

			@Override
			public void onResponse(@NonNull ConditionArray result) {
				foundCondition = findValidCondition(result);
				// Clears an error left by an earlier radius, so the final outcome reflects only
				// the last query.
				lastError = null;
				semaphore.release();
			}
		});
	}
}

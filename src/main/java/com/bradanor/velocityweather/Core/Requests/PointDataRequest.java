/*
 * Requests a product value at one coordinate. The constructor builds the path
 * point/code/config/validTime with lat and lon query parameters. executeAsync fetches JSON, parses
 * it with a PointQueryParser made for the product code, and delivers a PointQuery or an error.
 * Cancelling stops the JSON operation.
 */
package com.bradanor.velocityweather.Core.Requests;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Client.Operations.JSONObjectOperation;
import com.bradanor.velocityweather.Core.Models.PointQuery.PointQuery;
import com.bradanor.velocityweather.Core.Parsers.PointQuery.PointQueryParser;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

public class PointDataRequest extends APIProductRequest
{
	@NonNull
	private PointQueryParser pointQueryParser;
	@NonNull
	private JSONObjectOperation jsonOperation;

	public PointDataRequest(@NonNull String productCode, @NonNull String productConfig, @NonNull String validTime, @Nullable String level, @NonNull LatLng coordinate) {
		super(pointPath(productCode, productConfig, validTime), pointParameters(coordinate, level));

		Preconditions.checkNotNull(productCode, "productCode cannot be null");
		Preconditions.checkNotNull(productConfig, "productConfig cannot be null");
		Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
		Preconditions.checkNotNull(validTime, "time cannot be null");

		this.pointQueryParser = new PointQueryParser(productCode);
		this.jsonOperation = new JSONObjectOperation();
	}

	private static String pointPath(String productCode, String productConfig, String validTime) {
		// Product abc, config def and time t give the path point/abc/def/t.
		final String path = "point/" + productCode + "/" + productConfig + "/" + validTime;
		return path;
	}

	private static APIParameters pointParameters(LatLng coordinate, String vertical) {
		APIParameters parameters = new APIParameters();
		// Double.toString keeps full precision, so 35.5 is sent as "35.5".
		parameters.put("lat", Double.toString(coordinate.latitude));
		parameters.put("lon", Double.toString(coordinate.longitude));
		// A null or empty level adds nothing; otherwise the level is sent under the valid_time
		// key.
		if (!TextUtils.isEmpty(vertical)) {
			parameters.put("valid_time", vertical);
		}
		return parameters;
	}

	public void executeAsync(@NonNull final APICallback<PointQuery> callback) {
		Preconditions.checkNotNull(callback, "callback cannot be null");
		jsonOperation.executeAsync(getUrl(), new APICallback() {
			@Override
			public void onError(@NonNull Error error) {
				handleError(callback, error);
			}

			@Override
			public void onResponse(@NonNull Object result) {
				JSONObject asObj = (JSONObject) result;
				// A null parse becomes an error, so unless the request is canceled the caller gets
				// either a model or an error.
				PointQuery model = (PointQuery)pointQueryParser.parse(asObj);
				if(model != null) {
					handleResult(callback, model);
				} else {
					handleError(callback, new Error("parser returned null"));
				}
			}
		});
	}

	@Override
	public void onCancel() {
		jsonOperation.cancel();
	}
}

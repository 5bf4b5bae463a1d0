/*
 * Requests a WMS GetMap image from the API host at wms/code/config, covering a bounding box at a
 * given pixel size.
 */
package com.bradanor.velocityweather.Core.Requests;

import android.graphics.PointF;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.bradanor.velocityweather.Utilities.TextUtils;

import java.util.HashMap;
import java.util.Locale;

public final class WMSProductRequest extends DataProductRequest
{
	public final String code;
	public final String config;
	public final String forecastTime;

	public WMSProductRequest(@NonNull String code,
							 @NonNull String config,
							 @NonNull PointF upperBounds,
							 @NonNull PointF lowerBounds,
							 int imageWidth, // measured in pixels
							 int imageHeight, // measured in pixels
							 String timeString)
	{
		this(code, config, upperBounds, lowerBounds, imageWidth, imageHeight, timeString, null);

	}

	public WMSProductRequest(@NonNull String code,
							 @NonNull String config,
							 @NonNull PointF upperBounds,
							 @NonNull PointF lowerBounds,
							 int imageWidth, // measured in pixels
							 int imageHeight, // measured in pixels
							 String timeString,
							 String forecastTime)
	{
		super(SDKConfiguration.getAPIHostController(),
			  String.format(Locale.US, "wms/%s/%s", code, config),
			  new APIParameters(new HashMap<String, String>(9) {{
										put("version","1.3.0");
										put("service","WMS");
										put("request","GetMap");
										// The crs value tells the server to read the bbox in
										// EPSG:3857 Web Mercator units.
										put("crs","EPSG:3857");
										// Bounds are rounded to whole units and sent in the order
										// lower x, lower y, upper x, upper y. Lower (-100.4, 20.6)
										// and upper (300.5, 400.0) give "-100,21,301,400".
										put("bbox",String.format(Locale.US, "%.0f,%.0f,%.0f,%.0f", lowerBounds.x, lowerBounds.y, upperBounds.x, upperBounds.y));
										put("width",String.valueOf(imageWidth));
										put("height",String.valueOf(imageHeight));
										// layers takes the forecast time when it is non-empty and
										// the time string otherwise, while time always carries the
										// time string.
										put("layers",!TextUtils.isEmpty(forecastTime) ? forecastTime : timeString);
										put("time", timeString);
									}}) );
		this.code = code;
		this.config = config;
		this.forecastTime = forecastTime;

	}
}

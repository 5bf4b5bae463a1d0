/*
 * Requests a TMS tile image from the API host, with code, config and time joined by '+' in the
 * path.
 */
package com.bradanor.velocityweather.Core.Requests;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.Locale;

public final class TileProductRequest extends DataProductRequest
{
	public final String code;
	public final String config;
	public final String forecastTime;

	public TileProductRequest(@NonNull String code, @NonNull String config, int x, int y, int z, @NonNull String timeString) {
		this(code, config, x, y, z, timeString, null);
	}

	public TileProductRequest(@NonNull String code, @NonNull String config, int x, int y, int z, @NonNull String timeString, @Nullable String forecastTime) {
		// Code a, config b, time t with x 1, y 2, z 3 give /tms/1.0.0/a+b+t/1/2/3.png. With
		// non-empty forecast time f the path uses a+b+f and also sends valid_time=t.
		super(SDKConfiguration.getAPIHostController(),
				String.format(Locale.US, "/tms/1.0.0/%s+%s+%s/%d/%d/%d.png",code, config, (forecastTime != null && !forecastTime.isEmpty()) ? forecastTime : timeString, x, y, z),
				(forecastTime == null || forecastTime.isEmpty()) ? new APIParameters() : new APIParameters("valid_time", timeString));

		Preconditions.checkNotNull(code, "code cannot be null");
		Preconditions.checkNotNull(config, "config cannot be null");
		Preconditions.checkNotNull(timeString, "timestamp cannot be null");

		this.code = code;
		this.config = config;
		this.forecastTime = forecastTime;
	}
}

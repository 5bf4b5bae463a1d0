/*
 * Base for requests sent to the API host: it takes that host from SDKConfiguration and passes the
 * path and optional parameters on to ProductRequest.
 */
package com.bradanor.velocityweather.Core.Requests;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.SDKConfiguration;

public abstract class APIProductRequest extends ProductRequest
{
	public APIProductRequest(@NonNull String path, @Nullable APIParameters parameters) {
		super(SDKConfiguration.getAPIHostController(), path, parameters);
	}
}

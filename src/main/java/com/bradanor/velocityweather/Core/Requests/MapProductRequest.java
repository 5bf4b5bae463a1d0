/*
 * Requests one map tile image from the maps host. Code abc with x 1, y 2, z 3 gives the path
 * /abc/1/2/3.png, formatted with Locale.US so the digits stay ASCII.
 */
package com.bradanor.velocityweather.Core.Requests;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.Locale;

public final class MapProductRequest extends DataProductRequest
{
	public MapProductRequest(@NonNull String code, int x, int y, int z) {
		super(SDKConfiguration.getMapsHostController(), String.format(Locale.US, "/%s/%d/%d/%d.png", code, x, y, z), null);
		Preconditions.checkNotNull(code, "code cannot be null");
	}
}

/*
 * Converts a Gson JSON tree element into the legacy BSLocationModel_v1. Because the constructor is
 * private, the public instance is the only one.
 */
package com.sybemex.forecastsdk.controllers;

import com.sybemex.forecastsdk.models.Legacy.BSLocationModel_v1;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

public final class LegacyLocationDeserializer implements JsonDeserializer {

	public static final LegacyLocationDeserializer instance = new LegacyLocationDeserializer();
	
	private LegacyLocationDeserializer() {}
	
	@Override
	public final Object deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
		// Elements from JSON have json tree structure.  Because of this, the only object we're going to get from this is a JsonObject.
		JsonObject jsonObject = element.getAsJsonObject();


		// Unlike the other location deserializers, only the JsonObject is passed, so the model
		// reads every value itself without the Gson context.
		return new BSLocationModel_v1(jsonObject);
	}
}

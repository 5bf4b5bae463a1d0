/*
 * Converts a Gson JSON tree element into a BSFavoriteLocationModel, and leaves all field mapping
 * to that model's constructor. Because the constructor is private, the public instance is the only
 * one.
 */
package com.sybemex.forecastsdk.controllers;

import com.sybemex.forecastsdk.models.BSFavoriteLocationModel;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

public final class FavoriteLocationDeserializer implements JsonDeserializer {

	public static final FavoriteLocationDeserializer instance = new FavoriteLocationDeserializer();
	
	private FavoriteLocationDeserializer() {}
	
	@Override
	public final Object deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
		// Elements from JSON have json tree structure.  Because of this, the only object we're going to get from this is a JsonObject.
		JsonObject jsonObject = element.getAsJsonObject();


		// Gson's getAsJsonObject above throws if the element is not an object. The context goes to
		// the model so it can deserialize nested values.
		return new BSFavoriteLocationModel(jsonObject, context);
	}
}

/*
 * Converts a Gson JSON tree element into a BSDeviceLocationModel, and leaves all field mapping to
 * that model's constructor. Because the constructor is private, the public instance is the only
 * one.
 */
package com.sybemex.forecastsdk.controllers;

import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

public final class DeviceLocationDeserializer implements JsonDeserializer {

	public static final DeviceLocationDeserializer instance = new DeviceLocationDeserializer();
	
	private DeviceLocationDeserializer() {}
	
	@Override
	public final Object deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
		// Elements from JSON have json tree structure.  Because of this, the only object we're going to get from this is a JsonObject.
		JsonObject jsonObject = element.getAsJsonObject();


		// The context is passed on so that the model can deserialize nested values with the same
		// Gson setup.
		return new BSDeviceLocationModel(jsonObject, context);
	}
}

/*
 * Holds one shared location: its coordinates, name, country, state and address, with a flag for
 * each field that its setter raises. initWithLocation and reset clear every flag, so values copied
 * from a location model do not count as updates. didUpdate reports changes to latitude, longitude
 * or name only.
 */
package com.sybemex.forecastsdk.ui.maps;

import com.sybemex.forecastsdk.models.BSLocationModel;

public class MapDataHandler {
	private static final MapDataHandler ourInstance = new MapDataHandler();
	private Double latitude, longitude;
	private String name;
	private String country;
	private String state;
	private String address;

	Boolean latitudeUpdated,longitudeUpdated,nameUpdated,countryUpdated,stateUpdated,addressUpdated;

	public static MapDataHandler getInstance() {
		return ourInstance;
	}

	private MapDataHandler() {
		// The constructor leaves the text fields null, while reset sets them to empty strings.
		latitude = longitude = 0.0;
		latitudeUpdated = longitudeUpdated = nameUpdated = countryUpdated = stateUpdated = addressUpdated = false;
	}

	public void centerInUSA() {
		// The coordinates are assigned directly, so centering does not count as an update.
		this.reset();
		this.latitude = 39.833333;
		this.longitude = -98.583333;
	}

	public Boolean didUpdate() {
		return (latitudeUpdated || longitudeUpdated || nameUpdated);
	}

	public String getAddress() {
		return address;
	}

	public String getCountry() {
		return country;
	}

	public Boolean getCountryUpdated() {
		return countryUpdated;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Boolean getLatitudeUpdated() {
		return latitudeUpdated;
	}

	public Double getLongitude() {
		return longitude;
	}

	public Boolean getLongitudeUpdated() {
		return longitudeUpdated;
	}

	public String getName() {
		return name;
	}

	public Boolean getNameUpdated() {
		return nameUpdated;
	}

	public String getState() {
		return state;
	}

	public Boolean getStateUpdated() {
		return stateUpdated;
	}

	public boolean hasValidCoords() {
		// False when either coordinate is exactly 0.0, the value the constructor and reset use.
		return !(latitude == 0.0 || longitude == 0.0);
	}

	public void initWithLocation(BSLocationModel location) {
		// Start fresh
		this.reset();

		// Set
		this.latitude = location.getLatitude();
		this.longitude = location.getLongitude();
		this.name = location.getActualName();
		this.country = location.getCountry();
		this.state = location.getState();
		this.address = location.getStreetAddress();
	}

	public void reset() {
		// Clears every updated flag and zeroes the coordinates, so hasValidCoords returns false
		// until they are set again.
		latitudeUpdated = longitudeUpdated = nameUpdated = countryUpdated = stateUpdated = addressUpdated = false;
		latitude = longitude = 0.0;
		name = country = state = address = "";
	}

	public void setAddress(String address) {
		this.address = address;
		addressUpdated = true;
	}

	public void setCountry(String country) {
		this.country = country;
		countryUpdated = true;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
		latitudeUpdated = true;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
		longitudeUpdated = true;
	}

	public void setName(String name) {
		this.name = name;
		nameUpdated = true;
	}

	public void setState(String state) {
		this.state = state;
		stateUpdated = true;
	}
}

/*
 * An airport or other landing site with its location, kind and reference data. Instances come
 * from the Builder; every value but the coordinate may be missing.
 */
package com.bradanor.velocityweather.Core.Models.Aviation;

import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.google.android.gms.maps.model.LatLng;

import java.net.URL;

/**
 * Every field is public and final and is set once in the private constructor, so an Airport cannot
 * change after build.
 */
public final class Airport extends APIModel {
    /**
     * Codes of type, from the API's large_airport ... closed; NO_DATA when the type is unknown.
     */
    public static final int LARGE_AIRPORT = 0;
    public static final int MEDIUM_AIRPORT = 1;
    public static final int SMALL_AIRPORT = 2;
    public static final int HELIPORT = 3;
    public static final int SEAPLANE_BASE = 4;
    public static final int BALLOONPORT = 5;
    public static final int CLOSED = 6;
    /**
     * This is the Builder's default type, so an airport built without calling type() reports -1,
     * which is distinct from the seven codes 0 to 6.
     */
    public static final int NO_DATA = -1;

    @Nullable public final String name, identifier;
    @Nullable public final LatLng coordinate;
    @Nullable public final DataValue elevation;
    /**
     * Builder.type stores any int without a check, so values other than the constants above can
     * appear here.
     */
    public final int type;
    /**
     * The builder takes URL objects that are already parsed, so any error from turning text into a
     * URL belongs to the code that builds the airport.
     */
    @Nullable public final URL homePageURL, wikiPageURL;
    @Nullable public final String country, countryCode, region, regionCode, continent, continentCode;
    @Nullable public final String municipality, city, keywords, gps, iata, local;
    /**
     * This is false unless the builder set it, since a boolean field starts as false; a missing
     * value and a plain false look the same.
     */
    public final boolean scheduledService;

    /**
     * Only Builder.build reaches this constructor. It copies each builder field once, so later
     * calls on the same builder do not change an airport that was already built.
     */
    private Airport(Builder b) {
        name = b.name;
        identifier = b.identifier;
        coordinate = b.coordinate;
        elevation = b.elevation;
        type = b.type;
        homePageURL = b.homePageURL;
        wikiPageURL = b.wikiPageURL;
        country = b.country;
        countryCode = b.countryCode;
        region = b.region;
        regionCode = b.regionCode;
        continent = b.continent;
        continentCode = b.continentCode;
        municipality = b.municipality;
        city = b.city;
        keywords = b.keywords;
        gps = b.gps;
        iata = b.iata;
        local = b.local;
        scheduledService = b.scheduledService;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The setters accept null and return the builder for chaining. Calling a setter twice keeps
     * the last value, and one builder can build several airports, each holding the values set up
     * to that point.
     */
    public static final class Builder {
        private String name, identifier;
        private LatLng coordinate;
        private DataValue elevation;
        private int type = NO_DATA;
        private URL homePageURL, wikiPageURL;
        private String country, countryCode, region, regionCode, continent, continentCode;
        private String municipality, city, keywords, gps, iata, local;
        private boolean scheduledService;

        public Builder name(String name) { this.name = name; return this; }
        public Builder identifier(String identifier) { this.identifier = identifier; return this; }
        public Builder coordinate(LatLng coordinate) { this.coordinate = coordinate; return this; }
        public Builder elevation(DataValue elevation) { this.elevation = elevation; return this; }
        public Builder type(int type) { this.type = type; return this; }
        public Builder homePageURL(URL url) { this.homePageURL = url; return this; }
        public Builder wikiPageURL(URL url) { this.wikiPageURL = url; return this; }
        public Builder country(String country) { this.country = country; return this; }
        public Builder countryCode(String countryCode) { this.countryCode = countryCode; return this; }
        public Builder region(String region) { this.region = region; return this; }
        public Builder regionCode(String regionCode) { this.regionCode = regionCode; return this; }
        public Builder continent(String continent) { this.continent = continent; return this; }
        public Builder continentCode(String continentCode) { this.continentCode = continentCode; return this; }
        public Builder municipality(String municipality) { this.municipality = municipality; return this; }
        public Builder city(String city) { this.city = city; return this; }
        public Builder keywords(String keywords) { this.keywords = keywords; return this; }
        public Builder gps(String gps) { this.gps = gps; return this; }
        public Builder iata(String iata) { this.iata = iata; return this; }
        public Builder local(String local) { this.local = local; return this; }
        public Builder scheduledService(boolean scheduledService) { this.scheduledService = scheduledService; return this; }

        /**
         * No value is checked here, so an empty builder gives an airport whose values are all
         * null, with type NO_DATA and scheduledService false.
         */
        public Airport build() {
            return new Airport(this);
        }
    }
}

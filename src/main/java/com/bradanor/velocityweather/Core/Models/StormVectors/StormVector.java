/*
 * Holds one storm vector as an immutable value and derives display text and map geometry from it.
 * Instances are made only through Builder: builder() checks the three required values, the setters
 * fill optional measurements, and build() hands the builder to the private constructor. The
 * constructor copies every field and then, if speed is positive and a heading exists, creates a
 * Fan. Fan projects points along the reversed heading with a great-circle formula to form a cone
 * polygon, an arrow polyline and bounds. getTitle combines the type, two characters of the
 * identifier, a compass label from getWindDirectionDescription and a speed figure.
 */
package com.bradanor.velocityweather.Core.Models.StormVectors;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * A storm vector from the Storm Vectors API.
 */
public final class StormVector extends APIModel {
    /**
     * A primitive, so it is never null in practice; if the builder's bti setter is never called it
     * holds 0.
     */
    @Nullable
    public final double bti;
    /**
     * Required and checked non-null by the Builder; it is also the origin from which every Fan
     * point is projected.
     */
    @NonNull
    public final LatLng coordinate;
    @Nullable
    public final DataValue height;
    /**
     * Required; getTitle reads the characters at indexes 4 and 5, so a title can only be built
     * when it has at least six characters.
     */
    @NonNull
    public final String identifier;
    @Nullable
    public final DataValue maxReflectivity;
    /**
     * A null or zero source value makes getTitle show New, and a null or non-positive one leaves
     * fan null.
     */
    @Nullable
    public final DataValue speed;
    /**
     * Its source value is treated as degrees; both getWindDirectionDescription and Fan reverse it
     * by 180 before use.
     */
    @Nullable
    public final DataValue heading;
    // Available Storm Vector attributes
    @Nullable
    public final DataValue top;
    @Nullable
    public final DataValue vil;
    @Nullable
    public final DataValue hail;
    @Nullable
    public final DataValue severeHail;
    @Nullable
    public final DataValue hailSize;
    @Nullable
    public final DataValue shearRate;
    /**
     * Required; expected to be one of the constants below, and getTitle shows both tornado values
     * simply as Tornado.
     */
    @NonNull
    public final String type;
    @Nullable
    public final java.util.Date issueTime;
    /**
     * Derived in the constructor from coordinate, speed and heading, and null when speed is null
     * or not positive or heading is null.
     */
    @Nullable
    public final Fan fan;

    /**
     * Allowed values of type, gathered again in the Type annotation at the end of the class.
     */
    public static final String HIGHWINDS = "High winds";
    public static final String NWSHAIL = "NWS Hail";
    public static final String SEVEREHAIL = "Severe Hail";
    public static final String EXTREMEHAIL = "Extreme Hail";
    public static final String MESO = "MESO";
    public static final String TVS = "TVS";
    public static final String TORNADOHIGH = "Tornado High";
    public static final String TORNADOLOW = "Tornado Low";
    public static final String STORM = "Storm";
    public static final String HAIL = "Hail";

    /**
     * Create a builder for a {@link StormVector}.
     *
     * @param coordinate the coordinate of the storm vector.
     * @param identifier the identifier of the storm vector.
     * @param type the type of the storm vector.
     * @return a new builder.
     */
    public static Builder builder(@NonNull final LatLng coordinate, @NonNull final String identifier, @NonNull final String type) {
        // The Builder constructor rejects null arguments through Preconditions.checkNotNull before
        // any optional value can be set.
        return new Builder(coordinate, identifier, type);
    }

    /**
     * Compares every stored value except fan, which is derived from coordinate, speed and heading
     * and so agrees whenever those do; bti is boxed for Objects.equals.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final StormVector that = (StormVector) o;
        return
                Objects.equals(identifier, that.identifier) &&
                        Objects.equals(coordinate, that.coordinate) &&
                        Objects.equals(speed, that.speed) &&
                        Objects.equals(heading, that.heading) &&
                        Objects.equals(maxReflectivity, that.maxReflectivity) &&
                        Objects.equals(height, that.height) &&
                        Objects.equals(vil, that.vil) &&
                        Objects.equals(top, that.top) &&
                        Objects.equals(bti, that.bti) &&
                        Objects.equals(hail, that.hail) &&
                        Objects.equals(severeHail, that.severeHail) &&
                        Objects.equals(hailSize, that.hailSize) &&
                        Objects.equals(shearRate, that.shearRate) &&
                        Objects.equals(type, that.type) &&
                        Objects.equals(issueTime, that.issueTime);
    }

    /**
     * Builds a label of the form type, quoted identifier characters, then direction-speed; a Storm
     * with identifier ABCDef12, heading 45 and a converted speed of 40 gives Storm "EF" SW-40.
     */
    public String getTitle() {
        String windSpeed;
        // A missing or zero speed means no motion is known, so the label uses New in place of a
        // direction and speed.
        if (this.speed == null || this.speed.getSourceValue() == 0) {
            windSpeed = "New";
        } else {
            try {
                // Passes Units.KilometerPerHour and Units.MilePerHour to getValue and prints the
                // result with no decimals in US formatting, so the number is rounded.
                windSpeed = String.format(Locale.US, "%s-%.0f", this.getWindDirectionDescription(), this.speed.getValue(Units.KilometerPerHour, Units.MilePerHour));
            } catch (final Exception e) {
                // Used only when getValue throws: the source value is multiplied by 3600 and by
                // 0.000621371192 and then truncated, so 10 gives 22.369 and prints as 22.
                final double kilometerToMile = 0.000621371192;
                final int rawSpeed = (int) (this.speed.getSourceValue() * 60 * 60 * kilometerToMile);
                windSpeed = String.format("%s-%s", this.getWindDirectionDescription(), rawSpeed);
                e.printStackTrace();
            }
        }

        // Throws StringIndexOutOfBoundsException when identifier is shorter than six characters;
        // the two characters are upper-cased before formatting.
        final String char2 = identifier.substring(4, 6);
        return String.format("%s \"%s\" %s",
                TORNADOHIGH.equals(this.type) || TORNADOLOW.equals(this.type) ? "Tornado" : this.type,
                char2.toUpperCase(), windSpeed);
    }

    /**
     * Maps the heading to one of 16 compass labels, each 22.5 degrees wide; a null heading yields
     * N.
     */
    public String getWindDirectionDescription() {
        String desc = "N";
        if (this.heading == null) {
            desc = "N";
        } else {
            // Adding 180 reverses the heading, so a heading of 45 becomes 225, which falls in the
            // SW band.
            final double dir = 180 + this.heading.getSourceValue();

            // The cast to int binds before the remainder, so fractional degrees are truncated
            // first; 370.7 becomes 370, then 10, and maps to N.
            final int direction = (int) dir % 360;

            if (direction < 11.25) {
                desc = "N";
            } else if (direction < 33.75) {
                desc = "NNE";
            } else if (direction < 56.25) {
                desc = "NE";
            } else if (direction < 78.75) {
                desc = "ENE";
            } else if (direction < 101.25) {
                desc = "E";
            } else if (direction < 123.75) {
                desc = "ESE";
            } else if (direction < 146.25) {
                desc = "SE";
            } else if (direction < 168.75) {
                desc = "SSE";
            } else if (direction < 191.25) {
                desc = "S";
            } else if (direction < 213.75) {
                desc = "SSW";
            } else if (direction < 236.25) {
                desc = "SW";
            } else if (direction < 258.75) {
                desc = "WSW";
            } else if (direction < 281.25) {
                desc = "W";
            } else if (direction < 303.75) {
                desc = "WNW";
            } else if (direction < 326.25) {
                desc = "NW";
            } else if (direction < 348.74) {
                desc = "NNW";
            }
        }

        return desc;
    }

    /**
     * Hashes the same fields as equals, so equal storm vectors always produce equal hash codes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(identifier, coordinate, speed, heading, maxReflectivity, height, vil, top, bti, hail, severeHail, hailSize, shearRate, type, issueTime);
    }

    /**
     * Class to store properties about a {@link StormVector}.
     */
    public static final class Builder {
        /**
         * A primitive, so an unset bti builds as 0, while every other optional field stays null
         * unless its setter is called.
         */
        private double bti;
        private final LatLng coordinate;
        private DataValue height;
        private String identifier;
        private DataValue maxReflectivity;
        private DataValue speed;
        private DataValue heading;
        private DataValue top;
        private DataValue vil;
        private DataValue hail;
        private DataValue severeHail;
        private DataValue hailSize;
        private DataValue shearRate;
        private String type;
        private java.util.Date issueTime;

        /**
         * Package-private, so callers go through StormVector.builder; checking the three required
         * values here means build never sees them null.
         */
        Builder(
                final LatLng coordinate,
                final String identifier,
                final String type) {
            this.coordinate = Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
            this.identifier = Preconditions.checkNotNull(identifier, "identifier cannot be null");
            this.type = Preconditions.checkNotNull(type, "type cannot be null");
        }

        /**
         * Set the bti.
         *
         * @param val the value of bti.
         * @return this builder.
         */
        public Builder bti(double val) {
            this.bti = val;
            return this;
        }

        /**
         * Create the {@link StormVector} with the specifications of this builder.
         *
         * @return a newly created {@link StormVector}.
         */
        public StormVector build() {
            // Each call creates a new StormVector from the builder's current values, so one
            // builder can produce several instances.
            return new StormVector(this);
        }

        /**
         * Set the hail.
         *
         * @param hail the value of hail.
         * @return this builder.
         */
        public Builder hail(DataValue hail) {
            this.hail = hail;
            return this;
        }

        /**
         * Set the hail size.
         *
         * @param hailSize the value of hailSize.
         * @return this builder.
         */
        public Builder hailSize(DataValue hailSize) {
            this.hailSize = hailSize;
            return this;
        }

        /**
         * Set the heading.
         *
         * @param val the value of heading.
         * @return this builder.
         */
        public Builder heading(DataValue val) {
            this.heading = val;
            return this;
        }

        /**
         * Set the height.
         *
         * @param val the value of height.
         * @return this builder.
         */
        public Builder height(DataValue val) {
            this.height = val;
            return this;
        }

        /**
         * Set the {@link java.util.Date}.
         * @param val the value of {@link java.util.Date}.
         * @return this builder.
         */
        public Builder issueTime(java.util.Date val) {
            this.issueTime = val;
            return this;
        }

        /**
         * Set the maxReflectivity.
         * @param val the value of maxReflectivity.
         * @return this builder.
         */
        public Builder maxReflectivity(DataValue val) {
            this.maxReflectivity = val;
            return this;
        }

        /**
         * Set the severe Hail.
         *
         * @param severeHail the value of severeHail.
         * @return this builder.
         */
        public Builder severeHail(DataValue severeHail) {
            this.severeHail = severeHail;
            return this;
        }

        /**
         * Set the shear rate.
         * @param val the value of the shearRate.
         * @return this builder.
         */
        public Builder shearRate(DataValue val) {
            this.shearRate = val;
            return this;
        }

        /**
         * Set the speed.
         * @param val the value of speed.
         * @return this builder.
         */
        public Builder speed(DataValue val) {
            this.speed = val;
            return this;
        }

        /**
         * Set the top.
         * @param val the value of the top.
         * @return this builder.
         */
        public Builder top(DataValue val) {
            this.top = val;
            return this;
        }

        /**
         * Set the vil.
         * @param val the value of VIL.
         * @return this builder.
         */
        public Builder vil(DataValue val) {
            this.vil = val;
            return this;
        }
    }

    /**
     * Fields are copied before the fan is created because Fan reads StormVector.this.speed and
     * heading while computing its bounds.
     */
    private StormVector(final Builder builder) {
        coordinate = builder.coordinate;
        identifier = builder.identifier;
        this.speed = builder.speed;
        this.heading = builder.heading;
        this.maxReflectivity = builder.maxReflectivity;
        height = builder.height;
        vil = builder.vil;
        top = builder.top;
        bti = builder.bti;
        hail = builder.hail;
        severeHail = builder.severeHail;
        hailSize = builder.hailSize;
        shearRate = builder.shearRate;
        type = builder.type;
        issueTime = builder.issueTime;

        // Construct our polygon for storm vector fan.

        if (this.speed == null || this.speed.getSourceValue() <= 0 || this.heading == null) {
            this.fan = null;
        } else {
            this.fan = new Fan(coordinate, this.speed, this.heading);
        }
    }

    /**
     * An inner class, so each Fan is tied to its enclosing StormVector. Every point lies source
     * speed * 3600 / 1000 kilometres from a start point, so a source speed of 10 gives 36 km.
     */
    public class Fan {

        @NonNull
        public final LatLng fromPoint;

        @NonNull
        public final LatLng leftConePoint;

        @NonNull
        public final LatLng rightConePoint;

        @NonNull
        public final LatLng toPoint;

        @NonNull
        public final List<LatLng> polygonPoints;

        @NonNull
        public final List<LatLng> arrowPoints;

        @NonNull
        public final LatLngBounds bounds;

        public Fan(
                @NonNull final LatLng coordinate,
                @NonNull final DataValue speed,
                @NonNull final DataValue heading) {
            Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
            Preconditions.checkNotNull(speed, "speed cannot be null");
            Preconditions.checkNotNull(heading, "heading cannot be null");

            this.fromPoint = coordinate;
            // A bearing of heading - 180 points the cone opposite the stored heading, the same
            // reversal getWindDirectionDescription applies.
            this.toPoint = this.destinationPoint(this.fromPoint,
                    (speed.getSourceValue() * 3600 / 1000),
                    heading.getSourceValue() - 180);

            // The left and right edges sit 30 degrees either side of the centre line at the same
            // distance, giving a 60-degree cone.
            this.leftConePoint = this.destinationPoint(this.fromPoint,
                    (speed.getSourceValue() * 3600 / 1000),
                    ((heading.getSourceValue() - 180) - 30));

            this.rightConePoint = this.destinationPoint(this.fromPoint,
                    (speed.getSourceValue() * 3600 / 1000),
                    ((heading.getSourceValue() - 180) + 30));

            // polygon points
            final List<LatLng> polyPoints = new ArrayList<>();
            // Order matters: origin, left edge, points at -20 and -10, centre, +10 and +20, right
            // edge, then origin again, so the outline traces the arc in 10-degree steps and
            // closes; the list has nine points.
            polyPoints.add(this.fromPoint);
            polyPoints.add(this.leftConePoint);
            polyPoints.add(this.destinationPoint(this.fromPoint,
                    (speed.getSourceValue() * 3600 / 1000),
                    ((heading.getSourceValue() - 180) - 20)));
            polyPoints.add(this.destinationPoint(this.fromPoint,
                    (speed.getSourceValue() * 3600 / 1000),
                    ((heading.getSourceValue() - 180) - 10)));
            polyPoints.add(this.toPoint);
            polyPoints.add(this.destinationPoint(this.fromPoint,
                    (speed.getSourceValue() * 3600 / 1000),
                    ((heading.getSourceValue() - 180) + 10)));
            polyPoints.add(this.destinationPoint(this.fromPoint,
                    (speed.getSourceValue() * 3600 / 1000),
                    ((heading.getSourceValue() - 180) + 20)));
            polyPoints.add(this.rightConePoint);
            polyPoints.add(this.fromPoint);
            // Wrapped unmodifiable so callers cannot change the geometry once it is built.
            this.polygonPoints = Collections.unmodifiableList(polyPoints);

            // arrow points
            final List<LatLng> localArrowPoints = new ArrayList<>();
            // Drawn as one polyline: the shaft from origin to tip, out to one barb, back to the
            // tip, then out to the other barb.
            localArrowPoints.add(this.fromPoint);
            localArrowPoints.add(this.toPoint);
            // Barbs are one tenth of the shaft length and use heading ± 30 without the 180
            // reversal, so they point back from the tip toward the origin.
            localArrowPoints.add(this.destinationPoint(this.toPoint,
                    ((speed.getSourceValue() * 3600 / 1000) / 10),
                    heading.getSourceValue() - 30));
            localArrowPoints.add(this.toPoint);
            localArrowPoints.add(this.destinationPoint(this.toPoint,
                    ((speed.getSourceValue() * 3600 / 1000) / 10),
                    heading.getSourceValue() + 30));
            this.arrowPoints = Collections.unmodifiableList(localArrowPoints);

            // Simple fan bounds.
            double minLat = 90.0;
            double maxLng = -180.0;
            double minLng = 179.99;
            double maxLat = -90.0;
            // Tests the enclosing StormVector's fields, not the constructor arguments; for a fan
            // created by the StormVector constructor these conditions always hold.
            if (StormVector.this.speed != null
                    && StormVector.this.speed.getSourceValue() > 0
                    && StormVector.this.heading != null) {
                // Only the origin, the tip and the two cone edges are folded in; the intermediate
                // arc points are not.
                minLat = Math.min(minLat, this.fromPoint.latitude);
                minLng = Math.min(minLng, this.fromPoint.longitude);
                maxLat = Math.max(maxLat, this.fromPoint.latitude);
                maxLng = Math.max(maxLng, this.fromPoint.longitude);

                minLat = Math.min(minLat, this.toPoint.latitude);
                minLng = Math.min(minLng, this.toPoint.longitude);
                maxLat = Math.max(maxLat, this.toPoint.latitude);
                maxLng = Math.max(maxLng, this.toPoint.longitude);

                minLat = Math.min(minLat, this.leftConePoint.latitude);
                minLng = Math.min(minLng, this.leftConePoint.longitude);
                maxLat = Math.max(maxLat, this.leftConePoint.latitude);
                maxLng = Math.max(maxLng, this.leftConePoint.longitude);

                minLat = Math.min(minLat, this.rightConePoint.latitude);
                minLng = Math.min(minLng, this.rightConePoint.longitude);
                maxLat = Math.max(maxLat, this.rightConePoint.latitude);
                maxLng = Math.max(maxLng, this.rightConePoint.longitude);
            }
            this.bounds = new LatLngBounds(new LatLng(minLat, minLng), new LatLng(maxLat, maxLng));
        }

        /**
         * Great-circle destination on a sphere of radius 6371 km: the distance becomes an angle,
         * latitude comes from the spherical law of cosines and the longitude offset from atan2.
         * Bearing is in degrees clockwise from north, and exactly 180 is replaced by 180.1.
         */
        private LatLng destinationPoint(
                final LatLng possiblePoint,
                final double distanceKilometers,
                final double bearing) {
            final double radiusEarthKilometres = 6371;
            final double degreesToRadians = 0.017453292519943295;
            final double radiansToDegrees = 57.29577951308232;
            final double distanceRadians = distanceKilometers / radiusEarthKilometres;
            final double bearingRadians = (bearing == 180 ? 180.1f : bearing) * degreesToRadians;
            final double fromLatRadians = possiblePoint.latitude * degreesToRadians;
            final double fromLonRadians = possiblePoint.longitude * degreesToRadians;

            final double toLatRadians = Math.asin(Math.sin(fromLatRadians) * Math.cos(distanceRadians) +
                    Math.cos(fromLatRadians) * Math.sin(distanceRadians) * Math.cos(bearingRadians));
            final double toLonRadians = Math.atan2(Math.sin(bearingRadians) * Math.sin(distanceRadians) * Math.cos(fromLatRadians),
                            Math.cos(distanceRadians) - Math.sin(fromLatRadians) * Math.sin(toLatRadians)) + fromLonRadians;

            return new LatLng(toLatRadians * radiansToDegrees, (Math.IEEEremainder((toLonRadians + 3 * Math.PI), (2 * Math.PI)) - Math.PI) * radiansToDegrees);
        }
    }

    /**
     * Types possible for a {@link StormVector}.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({
            // Retention is SOURCE, so this list serves only lint and annotation checks at build
            // time and must match the constants declared above.
            HIGHWINDS,
            NWSHAIL,
            SEVEREHAIL,
            EXTREMEHAIL,
            MESO,
            TVS,
            TORNADOHIGH,
            TORNADOLOW,
            STORM,
            HAIL})
    public @interface Type {
    }
}

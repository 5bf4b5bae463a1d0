/*
 * Holds one temporary flight restriction as an immutable value. It carries issue and modification
 * strings, identifiers, display styling (shape, outline, fill), descriptive text, and minimum and
 * maximum altitudes, each with a reference-point code. It also holds polygons given as lists of
 * LatLng points. Instances come only from the nested Builder, whose build() hands itself to the
 * private constructor. Integer codes use the MSL/AGL and SOLID/PARTIAL constants, and equals and
 * hashCode cover every field.
 */
package com.bradanor.velocityweather.Core.Models.Aviation;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.google.android.gms.maps.model.LatLng;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Temporary Flight Restrictions
 */
public final class TFR extends APIModel {

  /**
   * Reference-point codes for altitudeMinReferencePoint and altitudeMaxReferencePoint. An unset
   * int builder field is 0, so a reference point that is never set reads as AGL.
   */
  public static final int MSL = 1;
  public static final int AGL = 0;

  /**
   * Codes for fillType; an unset fillType is 0 and so reads as PARTIAL.
   */
  public static final int SOLID = 1;
  public static final int PARTIAL = 0;

  public final String issueTime;
  public final String modified;
  public final String notamId;
  public final int identifier;
  public final String type;
  public final String shape;
  public final int outlineWidth;
  public final String outlineColor;
  public final String fillPattern;
  public final String fillColor;
  public final int fillType;
  public final String comment;
  public final String text;
  public final String name;
  /**
   * altitudeMin and altitudeMax stay null if never set and are compared through DataValue.equals.
   */
  public final DataValue altitudeMin;
  public final int altitudeMinReferencePoint;
  public final DataValue altitudeMax;
  public final int altitudeMaxReferencePoint;
  /**
   * Never null: an outer read-only list holding read-only views of each polygon's points, and
   * empty when the builder got no polygons.
   */
  public final List<List<LatLng>> polygons;

  private TFR(Builder builder) {
    this.issueTime = builder.issueTime;
    this.modified = builder.modified;
    this.notamId = builder.notamId;
    this.identifier = builder.identifier;
    this.type = builder.type;
    this.shape = builder.shape;
    this.outlineWidth = builder.outlineWidth;
    this.outlineColor = builder.outlineColor;
    this.fillPattern = builder.fillPattern;
    this.fillColor = builder.fillColor;
    this.fillType = builder.fillType;
    this.comment = builder.comment;
    this.text = builder.text;
    this.name = builder.name;
    this.altitudeMin = builder.altitudeMin;
    this.altitudeMinReferencePoint = builder.altitudeMinReferencePoint;
    this.altitudeMax = builder.altitudeMax;
    this.altitudeMaxReferencePoint = builder.altitudeMaxReferencePoint;

    // The outer list is rebuilt in a new ArrayList, so later changes to the builder's outer list
    // do not reach this object. Each inner polygon list is wrapped, not copied, so whoever passed
    // it must not modify it afterwards.
    List<List<LatLng>> local = new ArrayList<>();
    if (builder.polygons != null) {
      // A null polygon entry makes Collections.unmodifiableList throw NullPointerException, so
      // build() fails rather than storing a null polygon.
      for (List<LatLng> polygon : builder.polygons) {
        local.add(Collections.unmodifiableList(polygon));
      }
    }
    // Wrapping after the loop makes even an empty result read-only, so callers cannot add polygons
    // to a built TFR.
    this.polygons = Collections.unmodifiableList(local);
  }

  public static TFR.Builder builder() {
    return new TFR.Builder();
  }

  /**
   * All int fields are compared before any string, DataValue or list field, so objects that differ
   * in a cheap integer return false early. Polygons are compared by the content and order of both
   * polygons and points, using LatLng.equals.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    TFR tfr = (TFR) o;

    if (identifier != tfr.identifier) {
      return false;
    }
    if (outlineWidth != tfr.outlineWidth) {
      return false;
    }
    if (fillType != tfr.fillType) {
      return false;
    }
    if (altitudeMinReferencePoint != tfr.altitudeMinReferencePoint) {
      return false;
    }
    if (altitudeMaxReferencePoint != tfr.altitudeMaxReferencePoint) {
      return false;
    }
    if (issueTime != null ? !issueTime.equals(tfr.issueTime) : tfr.issueTime != null) {
      return false;
    }
    if (modified != null ? !modified.equals(tfr.modified) : tfr.modified != null) {
      return false;
    }
    if (notamId != null ? !notamId.equals(tfr.notamId) : tfr.notamId != null) {
      return false;
    }
    if (type != null ? !type.equals(tfr.type) : tfr.type != null) {
      return false;
    }
    if (shape != null ? !shape.equals(tfr.shape) : tfr.shape != null) {
      return false;
    }
    if (outlineColor != null ? !outlineColor.equals(tfr.outlineColor) : tfr.outlineColor != null) {
      return false;
    }
    if (fillPattern != null ? !fillPattern.equals(tfr.fillPattern) : tfr.fillPattern != null) {
      return false;
    }
    if (fillColor != null ? !fillColor.equals(tfr.fillColor) : tfr.fillColor != null) {
      return false;
    }
    if (comment != null ? !comment.equals(tfr.comment) : tfr.comment != null) {
      return false;
    }
    if (text != null ? !text.equals(tfr.text) : tfr.text != null) {
      return false;
    }
    if (name != null ? !name.equals(tfr.name) : tfr.name != null) {
      return false;
    }
    if (altitudeMin != null ? !altitudeMin.equals(tfr.altitudeMin) : tfr.altitudeMin != null) {
      return false;
    }
    if (altitudeMax != null ? !altitudeMax.equals(tfr.altitudeMax) : tfr.altitudeMax != null) {
      return false;
    }
    return polygons != null ? polygons.equals(tfr.polygons) : tfr.polygons == null;

  }

  /**
   * Folds every field in declaration order, multiplying by 31 and using 0 for null references; int
   * overflow wraps silently. Example with only identifier 7 set: issueTime, modified and notamId
   * give 0, then 31*0+7=7, and each later field multiplies by 31 and adds its hash. The last step
   * adds 1 for the empty polygons list.
   */
  @Override
  public int hashCode() {
    int result = issueTime != null ? issueTime.hashCode() : 0;
    result = 31 * result + (modified != null ? modified.hashCode() : 0);
    result = 31 * result + (notamId != null ? notamId.hashCode() : 0);
    result = 31 * result + identifier;
    result = 31 * result + (type != null ? type.hashCode() : 0);
    result = 31 * result + (shape != null ? shape.hashCode() : 0);
    result = 31 * result + outlineWidth;
    result = 31 * result + (outlineColor != null ? outlineColor.hashCode() : 0);
    result = 31 * result + (fillPattern != null ? fillPattern.hashCode() : 0);
    result = 31 * result + (fillColor != null ? fillColor.hashCode() : 0);
    result = 31 * result + fillType;
    result = 31 * result + (comment != null ? comment.hashCode() : 0);
    result = 31 * result + (text != null ? text.hashCode() : 0);
    result = 31 * result + (name != null ? name.hashCode() : 0);
    result = 31 * result + (altitudeMin != null ? altitudeMin.hashCode() : 0);
    result = 31 * result + altitudeMinReferencePoint;
    result = 31 * result + (altitudeMax != null ? altitudeMax.hashCode() : 0);
    result = 31 * result + altitudeMaxReferencePoint;
    result = 31 * result + (polygons != null ? polygons.hashCode() : 0);
    return result;
  }

  /**
   * Mutable and reusable: setters store their argument unchanged and return this. Unset references
   * stay null and unset ints stay 0. Each build() makes a new TFR from the current values.
   */
  public static final class Builder {

    private String issueTime;
    private String modified;
    private String notamId;
    private int identifier;
    private String type;
    private String shape;
    private int outlineWidth;
    private String outlineColor;
    private String fillPattern;
    private String fillColor;
    private int fillType;
    private String comment;
    private String text;
    private String name;
    private DataValue altitudeMin;
    private int altitudeMinReferencePoint;
    private DataValue altitudeMax;
    private int altitudeMaxReferencePoint;
    private List<List<LatLng>> polygons;

    public Builder altitudeMax(DataValue altitudeMax) {
      this.altitudeMax = altitudeMax;
      return this;
    }

    /**
     * Expects MSL or AGL, but any int is stored without checking; the same holds for
     * altitudeMinReferencePoint.
     */
    public Builder altitudeMaxReferencePoint(int altitudeMaxReferencePoint) {
      this.altitudeMaxReferencePoint = altitudeMaxReferencePoint;
      return this;
    }

    public Builder altitudeMin(DataValue altitudeMin) {
      this.altitudeMin = altitudeMin;
      return this;
    }

    public Builder altitudeMinReferencePoint(int altitudeMinReferencePoint) {
      this.altitudeMinReferencePoint = altitudeMinReferencePoint;
      return this;
    }

    public TFR build() {
      return new TFR(this);
    }

    public Builder comment(String comment) {
      this.comment = comment;
      return this;
    }

    public Builder fillColor(String fillColor) {
      this.fillColor = fillColor;
      return this;
    }

    public Builder fillPattern(String fillPattern) {
      this.fillPattern = fillPattern;
      return this;
    }

    /**
     * Expects SOLID or PARTIAL; the value is stored without checking.
     */
    public Builder fillType(int fillType) {
      this.fillType = fillType;
      return this;
    }

    public Builder identifier(int identifier) {
      this.identifier = identifier;
      return this;
    }

    public Builder issueTime(String issueTime) {
      this.issueTime = issueTime;
      return this;
    }

    public Builder modified(String modified) {
      this.modified = modified;
      return this;
    }

    public Builder name(String name) {
      this.name = name;
      return this;
    }

    public Builder notamId(String notamId) {
      this.notamId = notamId;
      return this;
    }

    public Builder outlineColor(String outlineColor) {
      this.outlineColor = outlineColor;
      return this;
    }

    public Builder outlineWidth(int outlineWidth) {
      this.outlineWidth = outlineWidth;
      return this;
    }

    /**
     * Kept by reference until build(), which copies the outer list and wraps each polygon.
     */
    public Builder polygons(List<List<LatLng>> polygons) {
      this.polygons = polygons;
      return this;
    }

    public Builder shape(String shape) {
      this.shape = shape;
      return this;
    }

    public Builder text(String text) {
      this.text = text;
      return this;
    }

    public Builder type(String type) {
      this.type = type;
      return this;
    }
  }


  /**
   * This and FillType use SOURCE retention, so they are discarded at compile time and have no
   * run-time effect.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface AltitudeReferencePoint {
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface FillType {
  }

}

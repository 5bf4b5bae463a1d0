/*
 * Holds a significant-weather product as three nested immutable value types. SIGWX has identifying
 * strings and a list of FlightLevel. Each FlightLevel has a name, integer max and min, and two
 * lists of Forecast. Each Forecast has issue and valid times and an image URL. Each type is built
 * only through its nested Builder, whose setters chain and whose build() hands the builder to a
 * private constructor. equals and hashCode cover every field, so two trees built from equal inputs
 * compare equal.
 */
package com.bradanor.velocityweather.Core.Models.Aviation;

import com.bradanor.velocityweather.Core.Models.APIModel;

import java.net.URL;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Significant Weather.
 */
public final class SIGWX extends APIModel {

  public final String icaoCode;
  public final String name;
  public final String abbreviatedName;
  /**
   * Never null once built: it is either an empty list or a read-only view of the list the builder
   * received.
   */
  public final List<FlightLevel> flightLevels;

  /**
   * Reads the builder's fields once, so later setter calls on the same builder do not change this
   * object. A list passed in is wrapped rather than copied, so whoever passed it must not modify
   * it after build().
   */
  private SIGWX(SIGWX.Builder builder) {
    this.icaoCode = builder.icaoCode;
    this.name = builder.name;
    this.abbreviatedName = builder.abbreviatedName;

    // A null list from the builder becomes an empty list. List.equals compares contents, so an
    // object built with no list equals one built with an empty list.
    if (builder.flightLevels != null) {
      this.flightLevels = Collections.unmodifiableList(builder.flightLevels);
    } else {
      this.flightLevels = Collections.emptyList();
    }

  }

  public static SIGWX.Builder builder() {
    return new SIGWX.Builder();
  }

  /**
   * Checks the exact class first, then each field null-safely. List comparison is by content and
   * order, so the same flight levels in another order make the objects unequal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    SIGWX that = (SIGWX) o;

    if (icaoCode != null ? !icaoCode.equals(that.icaoCode) : that.icaoCode != null) {
      return false;
    }
    if (name != null ? !name.equals(that.name) : that.name != null) {
      return false;
    }
    if (abbreviatedName != null ? !abbreviatedName.equals(that.abbreviatedName) : that.abbreviatedName != null) {
      return false;
    }
    return flightLevels != null ? flightLevels.equals(that.flightLevels) : that.flightLevels == null;

  }

  /**
   * Combines the fields in the same order that equals checks them, multiplying by 31 and using 0
   * for a null field, so equal objects get equal hashes.
   */
  @Override
  public int hashCode() {
    int result = icaoCode != null ? icaoCode.hashCode() : 0;
    result = 31 * result + (name != null ? name.hashCode() : 0);
    result = 31 * result + (abbreviatedName != null ? abbreviatedName.hashCode() : 0);
    result = 31 * result + (flightLevels != null ? flightLevels.hashCode() : 0);
    return result;
  }

  /**
   * Mutable and reusable: each setter stores its argument unchanged and returns this. Each build()
   * creates a new SIGWX from the current values, and unset fields stay null.
   */
  public static final class Builder {

    private String icaoCode;
    private String name;
    private String abbreviatedName;
    private List<SIGWX.FlightLevel> flightLevels;

    public SIGWX.Builder abbreviatedName(String abbreviatedName) {
      this.abbreviatedName = abbreviatedName;

      return this;
    }

    public SIGWX build() {
      return new SIGWX(this);
    }

    public SIGWX.Builder flightLevels(List<SIGWX.FlightLevel> flightLevels) {
      this.flightLevels = flightLevels;

      return this;
    }

    public SIGWX.Builder icaoCode(String icaoCode) {
      this.icaoCode = icaoCode;

      return this;
    }

    public SIGWX.Builder name(String name) {
      this.name = name;

      return this;
    }

  }

  public static final class FlightLevel {

    public final String name;
    /**
     * Stored as the builder gives them, with no range or ordering check between max and min.
     */
    public final int max;
    public final int min;
    public final List<Forecast> colorForecasts;
    public final List<Forecast> monochromeForecasts;

    /**
     * Applies the same null-to-empty and read-only wrapping rule as SIGWX to each forecast list
     * separately, so one list may be empty while the other is not.
     */
    private FlightLevel(Builder builder) {
      this.name = builder.name;
      this.max = builder.max;
      this.min = builder.min;

      if (builder.colorForecasts != null) {
        this.colorForecasts = Collections.unmodifiableList(builder.colorForecasts);
      } else {
        this.colorForecasts = Collections.emptyList();
      }

      if (builder.monochromeForecasts != null) {
        this.monochromeForecasts = Collections.unmodifiableList(builder.monochromeForecasts);
      } else {
        this.monochromeForecasts = Collections.emptyList();
      }

    }

    public static FlightLevel.Builder builder() {
      return new FlightLevel.Builder();
    }

    /**
     * Compares the int bounds first because they are cheapest, then the name and both lists by
     * content and order.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }

      FlightLevel that = (FlightLevel) o;

      if (max != that.max) {
        return false;
      }
      if (min != that.min) {
        return false;
      }
      if (name != null ? !name.equals(that.name) : that.name != null) {
        return false;
      }
      if (colorForecasts != null ? !colorForecasts.equals(that.colorForecasts) : that.colorForecasts != null) {
        return false;
      }
      return monochromeForecasts != null ? monochromeForecasts.equals(that.monochromeForecasts) : that.monochromeForecasts == null;

    }

    /**
     * Example with name null, max 5, min 2 and both lists empty (an empty List hashes to 1): 0,
     * then 31*0+5=5, then 31*5+2=157, then 31*157+1=4868, then 31*4868+1=150909.
     */
    @Override
    public int hashCode() {
      int result = name != null ? name.hashCode() : 0;
      result = 31 * result + max;
      result = 31 * result + min;
      result = 31 * result + (colorForecasts != null ? colorForecasts.hashCode() : 0);
      result = 31 * result + (monochromeForecasts != null ? monochromeForecasts.hashCode() : 0);
      return result;
    }

    public static final class Builder {

      private String name;
      /**
       * max and min default to 0 if never set; the lists default to null, which the constructor
       * turns into empty lists.
       */
      private int max;
      private int min;
      private List<SIGWX.FlightLevel.Forecast> colorForecasts;
      private List<SIGWX.FlightLevel.Forecast> monochromeForecasts;

      public SIGWX.FlightLevel build() {
        return new SIGWX.FlightLevel(this);
      }

      public SIGWX.FlightLevel.Builder colorForecasts(List<SIGWX.FlightLevel.Forecast> colorForecasts) {
        this.colorForecasts = colorForecasts;

        return this;
      }

      public SIGWX.FlightLevel.Builder max(int max) {
        this.max = max;

        return this;
      }

      public SIGWX.FlightLevel.Builder min(int min) {
        this.min = min;

        return this;
      }

      public SIGWX.FlightLevel.Builder monochromeForecasts(List<SIGWX.FlightLevel.Forecast> monochromeForecasts) {
        this.monochromeForecasts = monochromeForecasts;

        return this;
      }

      public SIGWX.FlightLevel.Builder name(String name) {
        this.name = name;

        return this;
      }

    }

    /**
     * A single forecast image for a flight level. Its builder requires none of the three fields,
     * so any of them may be null.
     */
    public static final class Forecast {

      public final Date issueTime;
      public final Date validTime;
      public final URL imageUrl;

      private Forecast(SIGWX.FlightLevel.Forecast.Builder builder) {
        this.issueTime = builder.issueTime;
        this.validTime = builder.validTime;
        this.imageUrl = builder.imageUrl;

      }

      public static SIGWX.FlightLevel.Forecast.Builder builder() {
        return new SIGWX.FlightLevel.Forecast.Builder();
      }

      /**
       * Date equality compares the millisecond instant, so two distinct Date objects for the same
       * moment match.
       */
      @Override
      public boolean equals(Object o) {
        if (this == o) {
          return true;
        }
        if (o == null || getClass() != o.getClass()) {
          return false;
        }

        SIGWX.FlightLevel.Forecast forecast = (SIGWX.FlightLevel.Forecast) o;

        if (issueTime != null ? !issueTime.equals(forecast.issueTime) : forecast.issueTime != null) {
          return false;
        }
        if (validTime != null ? !validTime.equals(forecast.validTime) : forecast.validTime != null) {
          return false;
        }
        return imageUrl != null ? imageUrl.equals(forecast.imageUrl) : forecast.imageUrl == null;

      }

      @Override
      public int hashCode() {
        int result = issueTime != null ? issueTime.hashCode() : 0;
        result = 31 * result + (validTime != null ? validTime.hashCode() : 0);
        result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
        return result;
      }

      public static final class Builder {

        private Date issueTime;
        private Date validTime;
        private URL imageUrl;

        public SIGWX.FlightLevel.Forecast build() {
          return new SIGWX.FlightLevel.Forecast(this);
        }

        public SIGWX.FlightLevel.Forecast.Builder imageUrl(URL imageUrl) {
          this.imageUrl = imageUrl;

          return this;
        }

        public SIGWX.FlightLevel.Forecast.Builder issueTime(Date issueTime) {
          this.issueTime = issueTime;

          return this;
        }

        public SIGWX.FlightLevel.Forecast.Builder validTime(Date validTime) {
          this.validTime = validTime;

          return this;
        }

      }

    }

  }

}

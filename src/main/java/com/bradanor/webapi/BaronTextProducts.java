/*
 * Defines the Java shapes of JSON payloads for forecasts, observations, alerts, geocoding,
 * uploads, accounts and keys, plus one shared Gson instance that reads and writes them. The static
 * initializer registers custom adapters for three types. Dates and time ranges travel as text in
 * fixed UTC patterns through Util.EvenSimplerDateFormat. Temperatures use a -9999 sentinel for
 * absent readings, which the serializer then leaves out. Every other class is a plain field holder
 * that Gson maps by field name, so renaming a field changes the JSON key it binds to.
 */
package com.bradanor.webapi;

import com.bradanor.webapi.Util.EvenSimplerDateFormat.DateParseException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Every member is static; the only shared state is the gson instance and the xmlDateTimeFormat
 * formatter.
 */
public class BaronTextProducts
{
	/******************************************************************
	 * gson serializer for TemperatureVal; missing values are omitted
	 * 
	 ******************************************************************/
	private static class TemperatureValSerializer implements JsonSerializer
	{

		@Override
		public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context)
		{
			// The cast assumes Gson calls this only for TemperatureVal, which holds because the
			// adapter is registered for that class alone.
			TemperatureVal tv = ((TemperatureVal)src);			
			JsonObject result = new JsonObject();
			
			// A null units field is skipped, so no units key is written.
			if (tv.units != null)
			result.addProperty("units", tv.units);
		
		    // Any value at or below -1000 counts as missing and is left out. For example,
		    // {"value":20} reads with dew_point set to -9999 and writes back without a dew_point
		    // key.
		    if (tv.value > -1000)
		    result.addProperty("value", tv.value);
			
			if (tv.dew_point > -1000 )
			result.addProperty("dew_point", tv.dew_point);
		
			if (tv.heat_index > -1000 )
			result.addProperty("heat_index", tv.heat_index);
			
			if (tv.wind_chill > -1000 )
			result.addProperty("wind_chill", tv.wind_chill);
			
			return result;
		}
	}
	
	/**
	 * Sentinel for an absent temperature reading. It lies below the serializer's -1000 cutoff, so
	 * such values are never emitted; TemperatureLimits also starts min and max at it.
	 */
	public static final Float MISSING_TEMPERATURE_VALUE = -9999f;
	
	
	/******************************************************************
	 * gson deserializer for TemperatureVal; absent values become
	 * MISSING_TEMPERATURE_VALUE
	 * 
	 ******************************************************************/
	private static class TemperatureValDeserializer implements JsonDeserializer
	{

		@Override
		public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
				throws JsonParseException
		{
			try
			{
				// Each float field is set explicitly because an absent key would otherwise leave
				// it at 0, which the serializer would treat and write as a real reading.
				TemperatureVal tv = new TemperatureVal();
				JsonObject obj = json.getAsJsonObject();
				
				JsonElement units = obj.get("units");
				if (units != null)
					tv.units = units.getAsString();
				
				JsonElement value = obj.get("value");
				if (value != null)
					tv.value  = value.getAsFloat();
				else
					tv.value = MISSING_TEMPERATURE_VALUE;
				
				JsonElement dewpoint = obj.get("dew_point");
				if (dewpoint != null)
					tv.dew_point  = dewpoint.getAsFloat();
				else
					tv.dew_point = MISSING_TEMPERATURE_VALUE;
				
				JsonElement heat_index = obj.get("heat_index");
				if (heat_index != null)
					tv.heat_index  = heat_index.getAsFloat();
				else
					tv.heat_index = MISSING_TEMPERATURE_VALUE;

				JsonElement wind_chill = obj.get("wind_chill");
				if (wind_chill != null)
					tv.wind_chill  = wind_chill.getAsFloat();
				else
					tv.wind_chill = MISSING_TEMPERATURE_VALUE;
				
				return tv;
			}
			catch(ClassCastException e)
			{
				// Rewraps a ClassCastException raised while reading the fields as the
				// JsonParseException that Gson expects, keeping the cause.
				throw new JsonParseException("Cannot parse temperature", e);
			}
		}
	}
	
	/******************************************************************
	 * gson deserializer for XmlDate
	 * 
	 ******************************************************************/
	private static class XmlDateDeserializer implements JsonDeserializer
	{

		@Override
		public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
				throws JsonParseException
		{
			try
			{
				// The value must be a JSON string. Its digit fields are parsed through
				// xmlDateTimeFormat, and a DateParseException surfaces as a JsonParseException.
				String txtdate = json.getAsJsonPrimitive().getAsString();
				return new XmlDate(txtdate);
			}
			catch (DateParseException e)
			{
				// Only the exception's text is kept here; the original exception is not attached
				// as the cause.
				throw new JsonParseException(e.toString());
			}
		}
	}
	
	/******************************************************************
	 * gson serializer for XmlDate
	 * 
	 ******************************************************************/
	private static class XmlDateSerializer implements JsonSerializer
	{

		@Override
		public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context)
		{
			XmlDate date = (XmlDate)src;
			// Emits XmlDate.toString, the same pattern the deserializer reads, so values
			// round-trip as text.
			return new JsonPrimitive(date.toString());
		}
	}

	/******************************************************************
	 * gson deserializer for DateTimeRange
	 * 
	 ******************************************************************/
	private static class DateTimeRangeDeserializer implements JsonDeserializer
	{

		@Override
		public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
				throws JsonParseException
		{
			try
			{
				// Expects start_end text; the DateTimeRange(String) constructor locates the two
				// halves.
				String txtrange = json.getAsJsonPrimitive().getAsString();
				return new DateTimeRange(txtrange);
			}
			catch (DateParseException e)
			{
				throw new JsonParseException(e.toString());
			}
		}
	}
	
	/******************************************************************
	 * gson serializer for DateTimeRange
	 * 
	 ******************************************************************/
	private static class DateTimeRangeSerializer implements JsonSerializer
	{

		@Override
		public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context)
		{
			DateTimeRange range = (DateTimeRange)src;
			// Writes start_end through DateTimeRange.toString, the shape DateTimeRange(String)
			// parses back.
			return new JsonPrimitive(range.toString());
		}
	}
	
	/******************************************************************
	 * Shared gson object with the custom type adapters registered.
	 * 
	 ******************************************************************/
	public static Gson gson;

	/**
	 * Static constructor
	 *
	 */
	static
	{
		// Each type gets a serializer and a deserializer registered in separate calls.
		// registerTypeAdapter accepts either interface, so both directions apply to the same class
		// wherever it appears as a field or array element.
		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(DateTimeRange.class, new DateTimeRangeSerializer());
		builder.registerTypeAdapter(DateTimeRange.class, new DateTimeRangeDeserializer());
		builder.registerTypeAdapter(XmlDate.class, new XmlDateSerializer());
		builder.registerTypeAdapter(XmlDate.class, new XmlDateDeserializer());
		builder.registerTypeAdapter(TemperatureVal.class, new TemperatureValSerializer());
		builder.registerTypeAdapter(TemperatureVal.class, new TemperatureValDeserializer());
		// Built once during class initialization; all callers share this instance.
		gson = builder.create();
	} 

	/******************************************************************
	 * Convenience datatypes for serializations
	 * 
	 ******************************************************************/
	public static final Util.EvenSimplerDateFormat xmlDateTimeFormat = new Util.EvenSimplerDateFormat("yyyy-MM-DDTHH:mm:ssZ", TimeZone.getTimeZone("UTC"));
	
	/**
	 * Convenience datatype for <RangeStartTime>_<RangeEndTime> serialization
	 * 
	 * This encodes ranges as start_end concatenations.  The start
	 * and end times exist as objects for convenience.
	 *
	 */
	static public class DateTimeRange implements Comparable<DateTimeRange>
	{
		/**
		 * EvenSimplerDateFormat maps DD to day of month and copies other pattern characters
		 * verbatim when formatting. Each half therefore renders as 16 characters with a space
		 * between date and time. Parsing reads digits only at the token positions and ignores the
		 * separators.
		 */
		private final static Util.EvenSimplerDateFormat formatter = 
				new Util.EvenSimplerDateFormat("yyyy-MM-DD HH:mm", TimeZone.getTimeZone("UTC"));
		
		/**
		 * The Date(Date, Date) constructor stores the given objects as they are, so a caller that
		 * later modifies them changes this range.
		 */
		public Date start;
		public Date end;
				
		public DateTimeRange(Date s, Date e)
		{
			start = s;
			end = e;
		}
		
		@Override
		public String toString()
		{
			return formatter.format(start) + "_" + formatter.format(end);	
		}
		
		@Override
		public int compareTo(DateTimeRange that)
		{
			// Ordering uses the start only and ignores the end. In the TreeMap fields of NDFDExt,
			// two ranges with the same start therefore share one key, and a later put replaces the
			// earlier value.
			return this.start.compareTo(that.start);
		}
		
		public DateTimeRange(String s) throws DateParseException
		{
			// Finds the first underscore, then parses the start from offset 0 and the end from
			// just after the underscore, each at fixed positions. For example, a 33-character
			// string with '_' at index 16 takes the end's minutes from indexes 31 and 32.
			// Characters between the start fields and the underscore are not checked.
			int idx = s.indexOf('_');
			
			// Text without an underscore is rejected with offset -1 before any field is read.
			if (idx == -1)
				throw new DateParseException(s, -1);
			
			this.start = formatter.parse(s, 0);
			this.end = formatter.parse(s, idx+1);
		}
	}

	/**
	 * Convenience datatype for XML date serializations
	 *
	 */
	static public class XmlDate extends Date
	{		
		public XmlDate(String s) throws DateParseException
		{
			// Parses with the shared UTC xmlDateTimeFormat and keeps only the millisecond value.
			// The formatter keeps one calendar per thread, so concurrent parses do not share
			// calendar state. The literal T and Z are skipped because only digit fields are read.
			super(xmlDateTimeFormat.parse(s).getTime());
		}
		@Override
		public String toString()
		{
			// Overriding Date.toString makes concatenation, logging and XmlDateSerializer all
			// produce the pattern form instead of Date's default text.
			return xmlDateTimeFormat.format(this);
		}
	}

	/******************************************************************
	 * Upload content
	 * 
	 ******************************************************************/

	public static class UploadResult
	{
		public static class OriginalContent
		{
			public long size;
			public String url;
		}
	
		public static class Content
		{
			public OriginalContent original;
		}
	
		public static class StoredObject
		{
			public String name;
			public String type;
			public Content content;
			public String bucket;
			public String id;
			/**
			 * Read through XmlDateDeserializer, so a malformed timestamp fails the parse of the
			 * whole upload result.
			 */
			public XmlDate posted;
		}
	
		public StoredObject object;
	}
	
	public static class UploadInfo
	{
		public String text;
		public static class Author
		{
			public String name;
			public String email;
			public String phone;
			
			/**
			 * Leaves phone null. The shared Gson is not set to serialize nulls, so a null phone is
			 * left out of the JSON.
			 */
			public Author(String _name, String _email)
			{
				name = _name;
				email = _email;
				phone = null;
			}
			
			public Author(String _name, String _email, String _phone)
			{
				// Delegates to the two-argument form, then replaces its null phone with the given
				// one.
				this(_name, _email);
				phone = _phone;
			}
		}
		
		public Author author;
		public String name;
		public String[] tags;
		public double coordinates[];
	}
	
	/******************************************************************
	 * Alert polygon content
	 * 
	 ******************************************************************/
	static public class AlertPolygon
	{
		static public class Geometry
		{
			public float coordinates[][];
		}
		
		public String name;
		public String code;
		/**
		 * Must match the xmlDateTimeFormat text, or the whole AlertPolygon array fails to parse.
		 */
		public XmlDate valid_end;
		public Geometry geometry;
	}
	
	static public class PolygonAlertInfo
	{
		static public class Meta
		{
			public XmlDate from;		
		}
		
		static public class Report
		{
			public AlertPolygon[] data;
			public Meta meta;	
		}
		
		/**
		 * Bound to the JSON key alert. PolygonAlertInfoV1 reads the same AlertPolygon data under
		 * polyalert, with page counts instead of a timestamp.
		 */
		public Report alert;
	}
	
	static public class PolygonAlertInfoV1
	{
		static public class Meta
		{
			/**
			 * Both counts read as 0 when their keys are absent, since Gson leaves an unset int at
			 * its default.
			 */
			public int page;
			public int pages;		
		}
		
		static public class Report
		{
			public AlertPolygon[] data;
			public Meta meta;	
		}
		
		public Report polyalert;
	}
	/******************************************************************
	 * NWS alert content
	 * 
	 ******************************************************************/
	static public class NWSAlert
	{
		public String code;
		public String text;
		public XmlDate valid_end;
		public String type;
	}
	
	static public class NWSAlertInfo
	{
		static public class AlertGroup
		{
			public NWSAlert[] data;
		}
		
		/**
		 * Uses the same alert key as PolygonAlertInfo but with NWSAlert elements, so the caller
		 * must pick the class that matches the response.
		 */
		public AlertGroup alert;
	}

	/******************************************************************
	 * lat/lon coordinates.
	 * 
	 ******************************************************************/
	public static class LatLon
	{
		final public double lat;
		final public double lon;
		public LatLon(double lat, double lon)
		{
			this.lat = lat;
			this.lon = lon;
		}

		// approximate comparison with a fixed tolerance
		public boolean equalsApproximately(LatLon that)
		{
			if (that == null)
				return false;
			// Each axis may differ by at most 0.000001, checked separately. For example,
			// 40.0000005 against 40.0 matches, while 40.000002 does not; a null argument never
			// matches.
			if (Math.abs(this.lat - that.lat) > .000001 )
				return false;
			if (Math.abs(this.lon - that.lon) > .000001 )
				return false;	
			return true;
		}
	}



	/******************************************************************
	 * Saftnet account content
	 * 
	 ******************************************************************/
	static public class SaftnetAlertFlags
	{
		public int tw;
		public int ssa;
		public int sia;
		public int tsw;
		public int dsa;
		public int ffw;
	}	

	static public class SaftnetStatusFlags
	{
		public int active;
	}	

	/**
	 * Gson also handles inherited fields, so this JSON carries the six alert flags from
	 * SaftnetAlertFlags alongside active, noticeId and saftnetId.
	 */
	static public class SaftnetAccountInfo extends SaftnetAlertFlags
	{
		public int active;
		public String noticeId;
		public int saftnetId;
	}	
	
	/******************************************************************
	 * Saftnet account activation request
	 * 
	 ******************************************************************/
	static public class SaftnedAccountActivationRequest
	{
		public int active;
		/**
		 * These coordinates are float, unlike the double lat and lon of the other Saftnet request
		 * classes, so they carry fewer significant digits.
		 */
		public float lat;
		public float lon;
	}	

	static public class SaftnetAccountRequest
	{
		public String deviceToken;
		public String platform;
		public double lat;
		public double lon;
	}

	/******************************************************************
	 * Saftnet account update request
	 * 
	 ******************************************************************/
	static public class SaftnetAccountUpdateRequest
	{
		public int externalID;
		public String devicetoken;
		public String type;
	}

	static public class SaftnetLocationUpdate
	{
		public double lat;
		public double lon;
	}

	/******************************************************************
	 * Saftnet location entry
	 * 
	 ******************************************************************/
	static public class SaftnetLocationEntry
	{
		public double lat;
		public double lon;
		public String location;
	}
	
	/******************************************************************
	 * Station content
	 * 
	 ******************************************************************/
	static public class StationDetails
	{
		public String id;
		public String name;
		/**
		 * Read as a Val object with units and value keys rather than as a bare number.
		 */
		public Val elev;
		public int priority;
		public float coordinates[];
	}

	/******************************************************************
	 * Forecast value content
	 * 
	 ******************************************************************/
	static public class TemperatureLimits
	{
		public String units;
		public float min;
		public float max;
		
		/**
		 * Gson calls this no-argument constructor, so a min or max absent from the JSON stays at
		 * MISSING_TEMPERATURE_VALUE instead of 0. No custom serializer omits these fields on
		 * output.
		 */
		public TemperatureLimits()
		{
			units = null;
			min = MISSING_TEMPERATURE_VALUE;
			max = MISSING_TEMPERATURE_VALUE;
		}
	}
	
	static public class PrecipChanceVal
	{
		public Val probability;
	}
	
	static public class AccumVal
	{
		public String units;
		public float liquid;
	}
	
	static public class WeatherCode
	{
		public String value;
		public String text;
	}

	static public class SunInfo
	{
		public DayLength day_length;
		public int day_length_diff;
		public XmlDate sunrise;
		public XmlDate sunset;
	}

	static public class DayLength
	{
		public int hour;
		public int minutes;
	}

	static public class CloudCoverVal extends Val
	{
		public String text;
	}

	/**
	 * Inherits units and value. Both directions go through the custom TemperatureVal adapters,
	 * which handle the inherited fields as well as the three added ones.
	 */
	static public class TemperatureVal extends Val
	{
		public float dew_point;
		public float heat_index;
		public float wind_chill;
	}
	
	static public class WindVal
	{
		public int dir;
		public String dir_units;
		public float gust;
		public String speed_units;
		public float speed;
	}

	static public class Val
	{
		public String units;
		/**
		 * A plain float that reads as 0 when the value key is absent, unlike TemperatureVal, whose
		 * deserializer substitutes MISSING_TEMPERATURE_VALUE.
		 */
		public float value;
	}
	
	/******************************************************************
	 * Image time content
	 * 
	 ******************************************************************/
	static public class ImageTimeSpec
	{
		public XmlDate time;
		/**
		 * Each element is parsed as an XmlDate, so one malformed entry fails the whole parse.
		 */
		public XmlDate[] valid_times;
	}

	/******************************************************************
	 * Alert message content
	 * 
	 ******************************************************************/
	static public class AlertLocation
	{
		public String point;
		public String label;
	}

	static public class Alert
	{
		public String code;
		public String type;
		public String template_values;
		public XmlDate issue_time;
		public XmlDate expire_time;
		public AlertLocation[] location;
	}

	static public class AlertMessage
	{
		public Alert alert;
		public String id;
		public String message;
	}


	/******************************************************************
	 * UTC offset content
	 * 
	 ******************************************************************/
	static public class UTCOffsetResult
	{

		static public class Report
		{
			public boolean is_dst;
			public String timezone;
			public String utc_offset;
			public String zoneinfo_name;
		}
		
		
		static public class ReportGroup
		{
			public Report data;
		}
		
		/**
		 * Bound to the JSON key utc_offset, whose data object holds a single Report.
		 */
		public ReportGroup utc_offset;
	}

	/******************************************************************
	 * Geocode lookup content
	 * 
	 ******************************************************************/
	static public class GeocodeLookupResult
	{

		static public class Entry
		{

			public String city;
			public String country;
			public String state;
			public String county;
			public String street;
			public String postal;
			public double[] coordinates;
		}

		static public class EntryGroup
		{
			public Entry data[];
		}

		public EntryGroup geocode;
	}

	/******************************************************************
	 * Zone forecast content.  It contains no date ranges.
	 * 
	 ******************************************************************/
	static public class ZoneForecast
	{
		static public class Weather
		{
			public String period;
			public String text;
		}
		
		static public class Forecast
		{
			/**
			 * Kept as raw text; unlike the XmlDate fields, it is not parsed or checked.
			 */
			public String date;
			public Weather[] weather;
		}
		
		
		static public class Report
		{
			public XmlDate expires;		
			public Forecast[] forecast;
			
		}
		
		static public class ReportGroup
		{
			public Report data;
		}
		
		public ReportGroup zonefc;
		
	}


	
	/******************************************************************
	 * Basic forecast content for the ndfd basic/udfd models
	 * 
	 ******************************************************************/
	static public class FDBasic
	{
		public static class PrecipData 
		{
			public AccumVal accumulation;
			public Val probability;
		}
		
		static public class SubReport 
		{
			public CloudCoverVal cloud_cover;
			public PrecipData precipitation;
			public Val relative_humidity;
			public Val temperature;
			public WeatherCode weather_code;
			public WindVal wind;
		}

		static public class Report 
		{
			public TemperatureLimits temperature;
			public SubReport nighttime;
			public SubReport daytime;
			public SunInfo sun;
		}

		static public class ReportGroup 
		{
			public Report data;
		}
		
		/**
		 * Return the report, or null.
		 */
		public Report getData()
		{
			// The base class has no wrapper field and returns null. NDFDBasic and UDFDBasic
			// override this method to unwrap their differently named top-level keys, so callers
			// can read either model through it.
			return null;
		}
	}

	static public class NDFDBasic extends FDBasic
	{
		public ReportGroup ndfd_basic;

		@Override
		public Report getData()
		{
			// Returns null when the JSON had no ndfd_basic key; data itself may also be null.
			if (ndfd_basic == null)
				return null;
			return ndfd_basic.data;
		}
	}
	
	static public class UDFDBasic extends FDBasic
	{
		public ReportGroup udfd_basic;

		@Override
		public Report getData()
		{
			// Returns null when the JSON had no udfd_basic key.
			if (udfd_basic == null)
				return null;
			return udfd_basic.data;
		}
	}


	static public class NDFDHourly
	{
		public static class Report 
		{
			public XmlDate valid_begin;
			public XmlDate valid_end;
			public boolean daylight;
			public Val relative_humidity;
			public PrecipChanceVal precipitation;
			public CloudCoverVal cloud_cover;
			public WeatherCode weather_code;
			public WindVal wind;
			/**
			 * Read through TemperatureValDeserializer, so absent readings arrive as
			 * MISSING_TEMPERATURE_VALUE rather than 0.
			 */
			public TemperatureVal temperature;
		}
		public static class ReportGroup
		{
			public Report data;
		}
		public ReportGroup ndfd_hourly;
	}

	static public class MetarList
	{
		public static class ReportGroup
		{
			public Metar.Report data[];
		}
		public ReportGroup metars;
	}
	
	static public class Metar 
	{
		static public class Report 
		{
			public XmlDate issuetime;
			public Val relative_humidity;
			public TemperatureVal temperature;
			public Val pressure;
			public Val visibility;
			public boolean daylight;
			public WeatherCode weather_code;
			public StationDetails station;
			public String raw_metar;
			public WindVal wind;
		}

		static public class ReportGroup 
		{
			public Report data;
		}

		/**
		 * MetarList and Metar share the key metars. Here it holds a single report, while in
		 * MetarList it holds an array, so the class must match the response's shape.
		 */
		public ReportGroup metars;
	}

	/******************************************************************
	 * Extended ndfd forecast content
	 * 
	 ******************************************************************/

	static public class NDFDExt 
	{
		static public class Report
		{
			// Keyed by start/end time range
			public TreeMap<DateTimeRange, Val> precip_probability;
			/**
			 * Each map iterates in ascending start time because TreeMap orders its keys through
			 * DateTimeRange.compareTo.
			 */
			public TreeMap<DateTimeRange, Val> wind_dir;
			public TreeMap<DateTimeRange, Val> wind_speed;
			public TreeMap<DateTimeRange, Val> temperature;
			public TreeMap<DateTimeRange, Val> dew_point;
			public TreeMap<DateTimeRange, Val> gust;
			public TreeMap<DateTimeRange, Val> max_temp;
			public TreeMap<DateTimeRange, Val> precipitation;
			public TreeMap<DateTimeRange, Val> relative_humidity;
			public TreeMap<DateTimeRange, CloudCoverVal> cloud_cover;
			public TreeMap<DateTimeRange, WeatherCode> weather_code;
		
			public SunInfo sun;
		}
	
		static public class ReportGroup
		{
			public Report data;
		}
		
		public ReportGroup ndfd_extended;
	}

	static public class SharedKey
	{
		public String app_key;
		/**
		 * Parsed as an XmlDate, so it must match the xmlDateTimeFormat text.
		 */
		public XmlDate created;
		public boolean enabled;
		public String key;
		public String secret;
		public String context;
		public String parent_access_key;
	}



	static public class SharedKeyParams
	{	
		public String open_shared_key_secret;
		
		/**
		 * When serialized with Gson, the value goes out under the JSON key open_shared_key_secret.
		 */
		public SharedKeyParams(String _open_shared_key_secret)
		{
			open_shared_key_secret = _open_shared_key_secret;
		}

	}
	
}

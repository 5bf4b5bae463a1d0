/*
 * Builds a list of hourly forecast rows showing time, icon, temperature, precipitation chance and
 * wind. displayData posts its work to the main thread, clears the list and inflates one row per
 * forecast through getHourlyView, which reads the shared temperature and wind units from
 * BaronForecast. Each row reads the showTomorrow flag, set through setShowTomorrow, as it is built,
 * so the flag must be set before displayData runs. Tapping any row asks the delegate, if one is
 * set, to switch to tab 2.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.Forecasts.HourlyForecast;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Utilities.UnitConverter;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.bradanor.mobilemet.utils.images.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

final class MasterGraphView extends BaseDataView
{
	/**
	 * Receives row taps; while it is null, taps do nothing.
	 */
	TabLayoutAction delegate;
	/**
	 * Read by getHourlyView for each row, so a change only affects rows built after it.
	 */
	private boolean showTomorrow = true;

	private final TextView hourlyView;
	private final View blankView;

	private final LinearLayout hourlyForecastListView;

	public MasterGraphView(Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.view_hourlyforecast, this, true);

		blankView = findViewById(R.id.blankView);
		hourlyView = findViewById(R.id.hourlyView);
		hourlyForecastListView = (LinearLayout) view.findViewById(R.id.lv_hourlyForecast);
	}

	public void collapse()
	{
		hourlyView.setVisibility(View.GONE);
		blankView.setVisibility(View.VISIBLE);
	}

	public void displayData(final List<HourlyForecast> hourlyForecasts, final TimeZone tz)
	{
		// Posting runs the update on the UI thread whatever thread calls in, and the list is read
		// only when the task runs.
		Handler uiHandler = new Handler(Looper.getMainLooper());
		uiHandler.post(() ->
		{
			// An empty list leaves the previous rows in place instead of clearing them.
			if (hourlyForecasts.isEmpty())
				return;

			hourlyForecastListView.removeAllViews();

			int total = hourlyForecasts.size();
			// With more than 24 forecasts the last one is dropped: 25 entries give 24 rows, while
			// 24 or fewer are all shown.
			if (hourlyForecasts.size() > 24)
				total = hourlyForecasts.size() - 1;
			for (int i = 0; i < total; i++)
			{
				View view = getHourlyView(hourlyForecasts.get(i), tz);
				hourlyForecastListView.addView(view);
				final View lineView = view.findViewById(R.id.rowViewHourly);
				// The row divider is visible on even positions 0, 2, 4 and so on, and invisible on
				// odd ones, where it still keeps its space.
				if (i % 2 != 0)
					lineView.setVisibility(View.INVISIBLE);
				else
					lineView.setVisibility(View.VISIBLE);
				view.setOnClickListener(v ->
				{
					if (delegate != null)
					{
						delegate.tapForTabLayout(2);
					}
				});
			}
		});
	}

	public View getHourlyView(HourlyForecast forecast, TimeZone tz)
	{
		View view;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Uses this view as parent only for layout parameters and does not attach the row;
		// displayData adds it.
		view = inflater.inflate(R.layout.rowview_hourlyforecast, this, false);

		TextView hour = view.findViewById(R.id.currentHour);
		ImageView icon = view.findViewById(R.id.currentIconDay);
		TextView temp = view.findViewById(R.id.currentTemp);
		TextView precip = view.findViewById(R.id.currentPrecipDay);
		TextView windDir = view.findViewById(R.id.currentWindDirect);
		TextView windSpeed = view.findViewById(R.id.currentMph);
		TextView tomorrowTextView = view.findViewById(R.id.nextDay);
		tomorrowTextView.setVisibility(View.GONE);

		Units temperatureUnits = BaronForecast.getInstance().getTemperatureUnits();
		Units windUnits = BaronForecast.getInstance().getWindUnits();

		// The hour label follows the device clock setting and the location's time zone tz: 24-hour
		// mode gives e.g. "14", 12-hour mode gives "2pm" after lowercasing.
		SimpleDateFormat hourFormat = new SimpleDateFormat(android.text.format.DateFormat.is24HourFormat(getContext()) ? "HH" : "ha", Locale.US);
		hourFormat.setTimeZone(tz);
		String dateString = forecast.validBegin != null ? hourFormat.format(forecast.validBegin).toLowerCase() : "";

		if (forecast.validBegin != null)
		{
			if (!android.text.format.DateFormat.is24HourFormat(getContext()))
			{
				hour.setAllCaps(true);
				hour.setText(dateString);
			}
			else
			{
				hour.setAllCaps(true);
				// 24-hour labels get an H suffix, so "14" shows as 14H.
				hour.setText(dateString + "H");
			}
		}
		else
		{
			hour.setText("--");
		}

		if (forecast.temperature != null)
		{
			float temperatureValue = (float) forecast.temperature.getValue(temperatureUnits, temperatureUnits);
			// Rounded to the nearest whole degree, e.g. 71.6 shows as 72 followed by a degree
			// sign.
			temp.setText(String.format(Locale.US, "%d\u00ba", Math.round(temperatureValue)));
		}
		else
		{
			temp.setText("--");
		}

		if (forecast.windSpeed != null)
		{
			float windSpeedValue = (float) forecast.windSpeed.getValue(windUnits, windUnits);
			String windSpeedText;
			// Exactly zero shows the calm string; values below 10 are truncated and get a leading
			// space, e.g. 7.8 becomes " 7", while 12.3 becomes "12".
			if (windSpeedValue == 0f)
			{
				Resources resources = getContext().getResources();
				windSpeedText = resources.getString(R.string.calm);
			}
			else if (windSpeedValue < 10.0f)
			{
				windSpeedText = new StringBuilder(" ").append((int) windSpeedValue).toString();
			}
			else
			{
				windSpeedText = new StringBuilder("").append((int) windSpeedValue).toString();
			}
			windSpeed.setText(windSpeedText);
		}
		else
		{
			windSpeed.setText("--");
		}
		// Direction is filled only when the speed is nonzero; a missing speed counts as zero, so
		// the direction field then keeps its layout text.
		float windSpeedValue = forecast.windSpeed != null ? (float) forecast.windSpeed.getValue(windUnits, windUnits) : 0f;
		if (windSpeedValue != 0)
		{ windDir.setText(UnitConverter.degreesToCompass(forecast.windDirection.getSourceValue())); }

		if (forecast.precipitationProbability != null)
		{
			// The probability is rounded to a whole percent; missing data shows three dashes
			// instead of the two used elsewhere.
			precip.setText(Math.round(forecast.precipitationProbability.getSourceValue()) + "%");
		}
		else
		{
			precip.setText("---");
		}

		String iconKey = forecast.weatherCodeValue;

		if (iconKey != null)
		{
			// The second argument is true when the hour is not in daylight.
			icon.setImageResource(ImageUtil.getSybeMexIcon(iconKey, !forecast.daylight));
		}
		else
			icon.setImageResource(R.drawable.na);
		if (showTomorrow)
		{
			// Tomorrow's date comes from the device clock and default zone, not from tz; the label
			// appears only on the row whose hour reads 23 or 11pm.
			SimpleDateFormat dfmNew = new SimpleDateFormat("EEEE , MMMM dd, yyyy", Locale.US);
			GregorianCalendar cal = new GregorianCalendar();
			cal.add(Calendar.DAY_OF_MONTH, 1);
			String tomorrow = dfmNew.format((cal.getTime()));

			if (dateString.equals("23") || dateString.equals("11pm"))
			{
				tomorrowTextView.setVisibility(View.VISIBLE);
				tomorrowTextView.setText(tomorrow);
			}
			else
			{
				tomorrowTextView.setVisibility(View.GONE);
				tomorrowTextView.setText("");
			}
		}
		else
			tomorrowTextView.setVisibility(View.GONE);

		return view;
	}

	/**
	 * show the next day container
	 */
	public void setShowTomorrow(boolean show)
	{
		// true keeps the next-day label enabled and false hides it, affecting only rows built
		// afterwards.
		showTomorrow = show;
	}
}

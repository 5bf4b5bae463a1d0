/*
 * Shows one location's current observation, its active weather alerts and its sunrise and sunset
 * times in an inflated layout that has an expandable details section. The constructor looks up
 * every child view once and picks a 12- or 24-hour time pattern from the device setting. Each
 * display method posts its work to the main looper, so it may be called from any thread, and the
 * updates run in the order they were posted. Temperature, wind, distance and pressure units are
 * read from the BaronForecast singleton when each posted update runs, not at construction.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.Astronomy.SunEvents;
import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.bradanor.velocityweather.Utilities.UnitConverter;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.bradanor.mobilemet.utils.images.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

final class CurrentBasicDataView extends BaseDataView
{
    private final ImageView conditionIcon;
    private final TextView tempTextView;
    private final TextView conditionTextView;
    private final TextView feelsLikeTextView;
    private final LinearLayout alertLayout;
    private final TextView alertTitleTextView;
    private final TextView sunriseTextView;
    private final TextView sunsetTextView;
    private final TextView visibilityTextView;
    private final TextView dewTextView;
    private final TextView pressureTextView;
    private final TextView cloudCoverTextView;
    private final TextView humidTextView;
    private final TextView windTextView;
    private final TextView windDirectionTextView;
    private final TextView btnExpand;
    private final ConstraintLayout expandableView;

    /**
     * One formatter serves both sunrise and sunset. displaySunData changes its time zone in place,
     * so the zone from the latest call also applies to later calls that pass a null zone.
     */
    private final SimpleDateFormat mDateFormat;

    public CurrentBasicDataView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);

        View v = LayoutInflater.from(context).inflate(R.layout.view_currentbasicdata, this, true);
        expandableView = findViewById(R.id.expandableView);
        btnExpand = findViewById(R.id.btnExpand);
        conditionIcon = v.findViewById(R.id.iv_currentbasicIcon);
        tempTextView = v.findViewById(R.id.tv_currentbasicTemp);
        conditionTextView = v.findViewById(R.id.tv_currentbasicCondition);
        feelsLikeTextView = v.findViewById(R.id.tv_currentbasicFeelsLike);
        alertLayout = v.findViewById( R.id.ll_alertLayout);
        alertTitleTextView = v.findViewById( R.id.tv_alertName);
        // The row starts INVISIBLE, which keeps its space in the layout, while
        // displayEmptyAlertData uses GONE, which removes that space.
        alertLayout.setVisibility(View.INVISIBLE);
        sunriseTextView = v.findViewById(R.id.tv_currentSunrise);
        sunsetTextView = v.findViewById(R.id.tv_currentSunset);
        visibilityTextView = v.findViewById(R.id.tv_currentVis);
        dewTextView = v.findViewById(R.id.tv_currentDew);
        pressureTextView = v.findViewById(R.id.tv_currentPressure);
        cloudCoverTextView = v.findViewById(R.id.tv_cloudCover);
        // The pattern follows the device's 24-hour setting. Locale.US keeps the AM/PM marker in
        // English, and displaySunData then lowercases it.
        mDateFormat = new SimpleDateFormat(DateFormat.is24HourFormat(getContext()) ? "HH:mm" : "h:mma", Locale.US);

        humidTextView = v.findViewById(R.id.tv_pieHumid);
        windTextView = v.findViewById(R.id.tv_pieWind);
        windDirectionTextView = v.findViewById(R.id.tv_pieDirWind);
    }

    public void displayAlertData(@NonNull @Size(min = 1) final List<Alert> alerts)
    {
        // The check runs on the caller's thread, so a null or empty list throws before anything is
        // posted.
        Preconditions.checkNotNullOrEmpty(alerts, "alerts cannot be empty");

        new Handler(Looper.getMainLooper()).post(() ->
                {
                    alertLayout.setVisibility( View.VISIBLE);

                    if ( alerts.size() != 0 )
                    {
                        Alert alert = alerts.get(0);

                        // The label uses only the first alert's type plus a count of the rest.
                        // Three alerts whose first is typed "Flood Warning" give "Flood Warning
                        // and 2 others...".
                        if ( alerts.size() == 1 )
                            alertTitleTextView.setText(alert.type);
                        else if ( alerts.size() == 2 )
                            alertTitleTextView.setText( String.format(Locale.US,"%s and 1 other...", alert.type ));
                        else
                            alertTitleTextView.setText( String.format(Locale.US,"%s and %d others...", alert.type, alerts.size()-1 ));
                    }
                }
        );
    }

    public void displayCurrentData(@NonNull Condition metar)
    {
        Preconditions.checkNotNull(metar, "metar cannot be null");

        new Handler(Looper.getMainLooper()).post(() ->
                {
                    // Units are read when the posted block runs, so a unit change made before then
                    // is already reflected.
                    Units tempUnits = BaronForecast.getInstance().getTemperatureUnits();
                    Units windSpeedUnits = BaronForecast.getInstance().getWindUnits();
                    Units visibilityUnits = BaronForecast.getInstance().getDistanceUnits();
                    Units pressureUnits = BaronForecast.getInstance().getPressureUnits();

                    final DataValue heatIndex = metar.heatIndex;
                    final DataValue windChill = metar.windChill;

                    // The temperature is converted to the chosen unit and rounded only for
                    // display, so 71.6 becomes "72º". The unrounded value is kept for the
                    // feels-like comparisons below.
                    double curtemp = metar.temperature.getValue(tempUnits,tempUnits );
                    String curTemp = Math.round(curtemp) + "\u00ba";

                    tempTextView.setText(curTemp);
                    // Heat index is shown only when it is above the air temperature, and wind
                    // chill only when it is below. Otherwise the air temperature itself is shown.
                    // At 90º with a heat index of 97, the field reads " 97º".
                    if (heatIndex != null && heatIndex.getValue(tempUnits, tempUnits) > curtemp)
                    {
                        feelsLikeTextView.setText(String.format(Locale.US, " %d\u00ba", Math.round(heatIndex.getValue(tempUnits, tempUnits))));
                    }
                    else if (windChill != null && windChill.getValue(tempUnits, tempUnits) < curtemp)
                    {
                        feelsLikeTextView.setText(String.format(Locale.US, " %d\u00ba", Math.round(windChill.getValue(tempUnits, tempUnits))));
                    }
                    else
                    {
                        feelsLikeTextView.setText(String.format(Locale.US, " %d\u00ba", Math.round(curtemp)));
                    }

                    conditionTextView.setText(metar.weatherCodeText);
                    conditionIcon.setImageResource(ImageUtil.getSybeMexIcon(metar.weatherCodeValue, false));

                    DataValue cloudcover = metar.cloudCover;
                    if ( cloudcover != null )
                    {
                        // This uses the source value with no unit conversion. Formatting with no
                        // decimals turns 72.4 into "72%".
                        double cloudPct = cloudcover.getSourceValue();
                        cloudCoverTextView.setText(String.format(Locale.US, "%s%%", String.format(Locale.US, "%.0f", cloudPct)));
                    }
                    else{
                        cloudCoverTextView.setText("%");
                    }

                    DataValue visibility = metar.visibility;
                    if ( visibility != null )
                    {
                        double visVal = visibility.getValue(visibilityUnits, visibilityUnits);
                        // The distance label is looked up with the same rounded value that is
                        // printed, so the number and the label agree.
                        visibilityTextView.setText(String.format(Locale.US, "%d %s",  Math.round (visVal) , BaronForecast.getInstance().getDistanceLabel(Math.round(visVal))));
                    }
                    else
                    {
                        visibilityTextView.setText(String.format(Locale.US, "%s",  BaronForecast.getInstance().getDistanceLabel(0.0) ));
                    }

                    DataValue dew = metar.dewPoint;
                    if ( dew != null)
                    {
                        double dewVal = dew.getValue(tempUnits,tempUnits);
                        dewTextView.setText(String.format(Locale.US, "%d\u00ba", Math.round(dewVal)));
                    }
                    else
                    {
                        dewTextView.setText("\u00ba");
                    }

                    DataValue pressure = metar.pressure;
                    if ( pressure != null )
                    {
                        double pressVal = pressure.getValue(pressureUnits, pressureUnits);
                        // Two decimals are kept, so a reading of 29.92 is followed by the pressure
                        // label for that value.
                        pressureTextView.setText(String.format(Locale.US, "%s %s", String.format(Locale.US, "%.2f", pressVal), BaronForecast.getInstance().getPressureLabel(pressVal)));
                    }
                    else
                        pressureTextView.setText(String.format(Locale.US, " %s", BaronForecast.getInstance().getPressureLabel(Math.round(0))));



                    DataValue relativeHumidity = metar.relativeHumidity;
                    if ( relativeHumidity != null )
                    {
                        double rhVal = relativeHumidity.getSourceValue();
                        // Casting to int truncates, so 67.9 shows as "67%", unlike the rounding
                        // used for the other fields.
                        humidTextView.setText(String.format(Locale.US, "%d%%", (int)rhVal));
                    }
                    else
                    {
                        humidTextView.setText(String.format(Locale.US, ""));
                    }

                    // A missing speed is treated as zero, so both absent and zero readings show
                    // the calm text.
                    double windspdVal = 0.0;
                    DataValue windspeed = metar.windSpeed;
                    if ( windspeed != null )
                    {
                        windspdVal = windspeed.getValue(windSpeedUnits, windSpeedUnits);
                    }

                    // Only an exact converted zero counts as calm. A speed of 0.3 takes the
                    // numeric branch and prints "0".
                    if ( windspdVal == 0.0 )
                    {
                        windTextView.setText(R.string.calm);
                    }
                    else
                    {
                        windTextView.setText(String.valueOf(Math.round(windspdVal)));

                    }

                    DataValue winddirection = metar.windDirection;
                    // Direction is written only when the speed is nonzero and a direction is
                    // known. Otherwise the field is cleared.
                    if ( winddirection != null && windspdVal != 0.0 )
                    {
                        String compassDir = UnitConverter.degreesToCompass(winddirection.getSourceValue());
                        windDirectionTextView.setText(compassDir);
                    }
                    else
                    {
                        windDirectionTextView.setText("");
                    }
                }
        );
    }

    public void displayEmptyAlertData()
    {
        // This hides the alert row with GONE so that it takes no space, and it is posted like the
        // other display methods.
        new Handler(Looper.getMainLooper()).post(() ->
        {
            alertLayout.setVisibility( View.GONE);
        });
    }

    public void displayEmptyCurrentData()
    {
        new Handler(Looper.getMainLooper()).post(() ->
                {
                    // Only temperature, feels-like, sun times, wind and humidity are cleared. The
                    // condition text, the icon and the detail fields keep their last values.
                    tempTextView.setText("");
                    feelsLikeTextView.setText("");

                    sunriseTextView.setText("");
                    sunsetTextView.setText("");

                    windTextView.setText("");
                    windDirectionTextView.setText("");
                    humidTextView.setText("");
                }
        );
    }  

    public void displaySunData(@NonNull SunEvents sunEvents, @Nullable final TimeZone localTimeZone)
    {
        new Handler(Looper.getMainLooper()).post(() ->
                {
                    // Setting the location's zone before formatting makes times show in that
                    // place's local time rather than the device's.
                    if (mDateFormat != null && localTimeZone != null)
                        mDateFormat.setTimeZone(localTimeZone);

                    if (sunEvents.riseTime != null && mDateFormat != null)
                    {
                        // Lowercasing turns "6:42AM" into "6:42am". A null time leaves the
                        // previous text in place.
                        sunriseTextView.setText(String.format(Locale.US, "%s", mDateFormat.format(sunEvents.riseTime).toLowerCase()));
                    }

                    if (sunEvents.setTime != null && mDateFormat != null)
                    {
                        sunsetTextView.setText(String.format(Locale.US, "%s", mDateFormat.format(sunEvents.setTime).toLowerCase()));
                    }
                }
        );
    }

   /**
    * This runs directly rather than through the main looper, so it must be called on the UI
    * thread. It shows the details section and hides the expand control, and nothing in this class
    * collapses the section again.
    */
   public void expand(){
        expandableView.setVisibility(View.VISIBLE);
        btnExpand.setVisibility(View.GONE);
    }

    public void setAlertClickListener(OnClickListener listener)
    {
        // The listener is attached only to the alert row, separately from any click handling set
        // on this view itself.
        alertLayout.setOnClickListener(listener);
    }
}

/*
 * A custom info-window view for map pins, inflated from a balloon layout with a caption, two text
 * lines and three icons. getInfoWindow looks up the marker's PlacePin through the map fragment
 * and, when one exists, fills the view from the pin's location. The caption comes from the
 * nickname, the first line from temperature and wind in the units set in BaronForecast, the icon
 * from the weather code, and the second line from the first alert. Only the constructor that takes
 * the map fragment makes getInfoWindow usable, because the others leave the fragment null. Filling
 * the view ends by asking the fragment to update its progress bar.
 */
package com.sybemex.forecastsdk.ui.maps;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Utilities.UnitConverter;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.ui.maps.pins.PinController;
import com.sybemex.forecastsdk.ui.maps.pins.PlacePin;
import com.bradanor.mobilemet.utils.images.ImageUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.List;
import java.util.Locale;

public class MyInfoWindow extends FrameLayout implements GoogleMap.InfoWindowAdapter {



    private TextView caption, text1, text2;
    private ImageView icon, arrowIcon, triangleIcon;
    /**
     * Source of pins for markers; it is null unless the four-argument constructor was used.
     */
    private AdvancedMapFragment tiledMapFragment;

    public MyInfoWindow(@NonNull Context context) {
        super(context);
        initViews();
    }

    public MyInfoWindow(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public MyInfoWindow(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public MyInfoWindow(Context callingContext, Activity holderActivity, AdvancedMapFragment tiledMapFragment) {
        super(callingContext);
        this.tiledMapFragment = tiledMapFragment;
        initViews();
    }

    private void initViews() {
        View root = FrameLayout.inflate(getContext(), R.layout.location_conditions_balloon, this);
        caption = (TextView) root.findViewById(R.id.caption);
        text1 = (TextView) root.findViewById(R.id.textView1);
        text2 = (TextView) root.findViewById(R.id.textView2);
        icon = (ImageView) root.findViewById(R.id.weatherIcon);
        arrowIcon = (ImageView) root.findViewById(R.id.arrowIcon);
        triangleIcon = (ImageView) root.findViewById(R.id.triangleIconForAlerts);
        // The arrow starts hidden and is made visible only for temp devices or when alerts exist.
        arrowIcon.setVisibility(INVISIBLE);
    }

    @Override
    public View getInfoContents(Marker marker) {
        // The map does not use this, because getInfoWindow always returns a view.
        return null;
    }

    /**
     * Returns this view as the marker's info window, filled with the conditions of the
     * marker's pin when the map fragment knows one.
     * @param marker the marker whose info window is shown
     * @return this view
     */
    @Override
    public View getInfoWindow(Marker marker) {
        final PlacePin pin = tiledMapFragment.getPinForMarker(marker);
        if(pin != null) {
            updateCurrentConditions(pin);
        }
        setBackgroundColor(Color.BLACK);
        return this;
    }

    protected void updateCurrentConditions(PlacePin placePin) {
        caption.setText(placePin.loc.getNickName());

        // Locations whose uuid contains tempDevice always show the arrow.
        if (placePin.loc.getUuid().contains(PinController.TEMPORARY_LOCATION_PIN_ID)) {
            arrowIcon.setVisibility(VISIBLE);
        } else {
            arrowIcon.setVisibility(INVISIBLE);
        }

        // Observation
        Condition lpc = placePin.loc.getCondition();
        if (lpc != null) {
            Units windUnits = BaronForecast.getInstance().getWindUnits();
            Units tempUnits = BaronForecast.getInstance().getTemperatureUnits();

            // -1000 marks a missing wind speed, keeping it apart from a real 0, which is shown as
            // calm.
            double wind = -1000;
            if (lpc.windSpeed != null)
                wind = lpc.windSpeed.getValue(windUnits, windUnits);

            String direction = "";

            if (lpc.windDirection != null)
                direction = UnitConverter.degreesToCompass(lpc.windDirection.getSourceValue());

            // get wind
            String windStr = "";
            if (wind == 0) {
                windStr = getContext().getResources().getString(R.string.calm);
            } else if (wind != -1000) {
                // Example: a speed of 12.6 from the NW becomes "13 <wind label> NW"; a missing
                // direction leaves a trailing space.
                windStr = Math.round(wind) + " " + BaronForecast.getInstance().getWindLabel() + " " + direction;
            }

            // temperature is read without a null check, so any condition present must carry one;
            // the value is rounded and given a degree sign.
            String tempStr = Math.round(lpc.temperature.getValue(tempUnits, tempUnits)) + "\u00ba";
            String text1Str;
            if (windStr.length() > 0) {
                // Example: "72º, Wind 13 <wind label> NW"; without wind, only the temperature is
                // shown.
                text1Str = String.format(Locale.US, "%s, Wind %s", tempStr, windStr);
            } else {
                text1Str = tempStr;
            }

            text1.setText(text1Str);
            // The night icon is requested when it is not daylight; -1 means there is no icon for
            // the code.
            int weatherDrawable = ImageUtil.getSybeMexIcon(lpc.weatherCodeValue, !lpc.daylight);
            if (weatherDrawable == -1) {
                icon.setVisibility(INVISIBLE);
            } else {
                icon.setVisibility(VISIBLE);
                icon.setImageResource(weatherDrawable);
            }
        } else {
            // No observation
            icon.setVisibility(INVISIBLE);
            text1.setText("--");
        }

        // Alerts: the first one is shown; "--" when the alerts are unknown
        String alertText = "--";
        List<Alert> alerts = placePin.loc.getAlerts();
        if (alerts != null) {
            if (alerts.size() > 0) {
                Alert alertStatement = alerts.get(0);
                alertText = alertStatement.type;
                triangleIcon.setVisibility(VISIBLE);

                arrowIcon.setVisibility(VISIBLE);
            } else {
                triangleIcon.setVisibility(GONE);
                // An empty list hides the second line entirely, while a null list shows "--".
                alertText = null;
            }
        } else {
            triangleIcon.setVisibility(GONE);
        }

        if (alertText != null) {
            text2.setText(alertText);
            text2.setVisibility(VISIBLE);
        } else {
            text2.setVisibility(GONE);
        }
        // This runs on every fill, after the view has been updated.
        tiledMapFragment.updateProgressBar();
    }
}

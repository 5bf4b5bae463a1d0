/*
 * Builds the black balloon view shown above a map pin. getInfoWindow asks the
 * AdvancedMapboxFragment for the PlacePin behind a Symbol, and updateCurrentConditions fills the
 * caption, the temperature and wind line, the weather icon and the first alert type. It then asks
 * the fragment to update its progress bar. Only the constructor taking the fragment sets
 * tiledMapFragment, and both getInfoWindow and updateCurrentConditions need it.
 */
package com.sybemex.forecastsdk.ui.maps.mapboxpins;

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
import com.sybemex.forecastsdk.ui.maps.AdvancedMapboxFragment;
import com.bradanor.mobilemet.utils.images.ImageUtil;
import com.mapbox.mapboxsdk.plugins.annotation.Symbol;

import java.util.List;

public class MyInfoWindow extends FrameLayout {
    private TextView caption;
    private TextView text1;
    private TextView text2;
    private ImageView icon;
    private ImageView arrowIcon;
    private ImageView triangleIcon;

    private AdvancedMapboxFragment tiledMapFragment;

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

    public MyInfoWindow(Context context, Activity activity, AdvancedMapboxFragment tiledMapFragment) {
        super(context);
        this.tiledMapFragment = tiledMapFragment;
        initViews();
    }

    private void initViews() {
        View view = inflate(getContext(), R.layout.location_conditions_balloon, this);

        this.caption = view.findViewById(R.id.caption);
        this.text1 = view.findViewById(R.id.textView1);
        this.text2 = view.findViewById(R.id.textView2);
        this.icon = view.findViewById(R.id.weatherIcon);
        this.arrowIcon = view.findViewById(R.id.arrowIcon);
        this.triangleIcon = view.findViewById(R.id.triangleIconForAlerts);
        // Each window starts with the arrow hidden, and updateCurrentConditions shows it for
        // device pins or when alerts exist.
        this.arrowIcon.setVisibility(INVISIBLE);    // by default hide arrow icon ('device location' icon)
    }

    public View getInfoWindow(Symbol symbol) {
        PlacePin pin = tiledMapFragment.getPinForMarker(symbol);
        // With no pin for the symbol, the inflated layout is returned unchanged.
        if (pin != null) {
            updateCurrentConditions(pin);
        }
        this.setBackgroundColor(Color.BLACK);
        return this;
    }

    protected void updateCurrentConditions(PlacePin pin) {
        String postLocationLabel = "--";

        caption.setText(pin.loc.getNickName());
        // Pins whose location uuid contains "tempDevice" show the arrow icon.
        if (pin.loc.getUuid().contains(MapboxPinController.TEMPORARY_LOCATION_PIN_ID)) {
            arrowIcon.setVisibility(VISIBLE);
        } else {
            arrowIcon.setVisibility(INVISIBLE);
        }

        final Condition condition = pin.loc.getCondition();
        if(condition != null) {
            final Units windSpeedUnits = BaronForecast.getInstance().getWindUnits();
            final Units temperatureUnits = BaronForecast.getInstance().getTemperatureUnits();
            // -1000 marks "no wind speed". While it stays, only the temperature is shown.
            double windSpeedRaw = -1000;
            String windDir = "";
            String weatherText = "";
            if (condition.windSpeed != null) {
                windSpeedRaw = condition.windSpeed.getValue(windSpeedUnits, windSpeedUnits);
            }
            if (condition.windDirection != null) {
                windDir = UnitConverter.degreesToCompass(condition.windDirection.getSourceValue());
            }
            if (windSpeedRaw != -1000) {
                // For example, speed 9.6 gives "10 <wind label> <compass>", and the temperature
                // 72.4 then makes text1 "72º, Wind 10 <wind label> <compass>".
                weatherText = Math.round(windSpeedRaw) + " " + BaronForecast.getInstance().getWindLabel() + " " + windDir;
            }

            String temperatureText = Math.round(condition.temperature.getValue(temperatureUnits, temperatureUnits)) + "\u00ba";
            if (weatherText.length() > 0) {
                weatherText = String.format("%s, Wind %s", temperatureText, weatherText);
            } else {
                weatherText = temperatureText;
            }

            text1.setText(weatherText);

            // The second argument is the inverse of daylight. A result of -1 hides the icon.
            int iconId = ImageUtil.getSybeMexIcon(condition.weatherCodeValue, !condition.daylight);
            if (iconId == -1) {
                icon.setVisibility(INVISIBLE);
            } else {
                icon.setVisibility(VISIBLE);
                icon.setImageResource(iconId);
            }
        }
        else {
            icon.setVisibility(INVISIBLE);
            text1.setText("--");
        }

        // A null alert list leaves the label at "--" and shows it. An empty list hides text2. A
        // non-empty list shows the first alert's type along with the triangle and arrow icons.
        List<Alert> alerts = pin.loc.getAlerts();
        if (alerts != null) {
            if (alerts.size() > 0) {
                postLocationLabel = alerts.get(0).type;
                triangleIcon.setVisibility(VISIBLE);
                arrowIcon.setVisibility(VISIBLE);
            } else {
                triangleIcon.setVisibility(GONE);
                postLocationLabel = null;
            }
        }
        else {
            triangleIcon.setVisibility(GONE);
        }

        if (postLocationLabel != null) {
            text2.setText(postLocationLabel);
            text2.setVisibility(VISIBLE);
        }
        else {
            text2.setVisibility(GONE);
        }

        tiledMapFragment.updateProgressBar();
    }
}

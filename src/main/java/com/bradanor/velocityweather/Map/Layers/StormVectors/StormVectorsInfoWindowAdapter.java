/*
 * Builds the info window contents for a storm vector. It inflates a layout, hides both image
 * views, and sets a title made of the type, a two-character slice of the identifier and a
 * direction-speed text. The subtitle lists measurements, choosing the fields by vector type and
 * skipping null values and, for some fields, zero values.
 */
package com.bradanor.velocityweather.Map.Layers.StormVectors;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.StormVectors.StormVector;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.Locale;

class StormVectorsInfoWindowAdapter implements StormVectorsLayerContract.InfoWindowAdapter {

    private Context context;

    StormVectorsInfoWindowAdapter(@NonNull Context context) {
        Preconditions.checkNotNull(context, "context cannot be null");
        this.context = context;
    }

    @Override
    public View getInfoContents(@NonNull StormVector vector) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent view, so the root element's layout params are not applied
        // against any container.
        View view = inflater.inflate(R.layout.wm_info_window_layout, null);
        TextView title = view.findViewById(R.id.wm_infoWindow_TextView_title);
        TextView subTitle = view.findViewById(R.id.wm_infoWindow_TextView_subtitle);
        ImageView weatherImage = view.findViewById(R.id.wm_infoWindow_ImageView_weatherImage);
        ImageView arrowImage = view.findViewById(R.id.wm_infoWindow_ImageView_arrowImage);

        weatherImage.setVisibility(View.GONE);
        arrowImage.setVisibility(View.GONE);

        String speed;
        DataValue vectorSpeed = vector.speed;
        // A missing or zero speed is shown as "New" instead of a direction and speed.
        if (vectorSpeed != null && vectorSpeed.getSourceValue() != 0) {
            try {
                speed = String.format(Locale.US, "%s-%.0f",
                        vector.getWindDirectionDescription(),
                        vector.speed.getValue(Units.KilometerPerHour, Units.MilePerHour));
            } catch (Exception e) {
                // Fallback used when the unit conversion throws: this multiplies by 3600 and by
                // miles per meter, converting meters per second to miles per hour, so 10 gives
                // 22.37, which the int cast truncates to 22.
                int roundedSpeed = (int) (vector.speed.getSourceValue() * 60 * 60 * 0.000621371192);
                speed = String.format("%s-%s", vector.getWindDirectionDescription(), roundedSpeed);
                e.printStackTrace();
            }
        } else {
            speed = "New";
        }

        // Takes the characters at index 4 and 5 of the identifier and upper-cases them; an
        // identifier shorter than six characters makes substring throw.
        title.setText(String.format("%s \"%s\" %s", vector.type, vector.identifier.substring(4, 6)
                .toUpperCase(), speed));
        String text = "";
        String type = vector.type;
        // These five types show reflectivity, VIL, BTI and shear rate; every other type shows
        // reflectivity, height, top, VIL and hail values.
        if (TextUtils.equals(type, "Tornado High") || TextUtils.equals(type, "Tornado Low")
                || TextUtils.equals(type, "High winds") || TextUtils.equals(type, "Extreme Hail")
                || TextUtils.equals(type, "Hail")) {
            if (vector.maxReflectivity != null) {
                text += "Max " + vector.maxReflectivity;
            }
            if (vector.vil != null) {
                text += "\nVIL " + vector.vil;
            }
            // bti is compared with 0 rather than null, so a value of exactly 0 is left out; other
            // values print with one decimal, so 2.46 gives "2.5".
            if (vector.bti != 0) {
                text += "\nBTI " + String.format(Locale.US, "%.1f", vector.bti);
            }
            if (vector.shearRate != null) {
                text += "\nShear Rate " + vector.shearRate.toString(Units.MeterPerSecond, Units.MilePerHour);
            }
        } else {
            if (vector.maxReflectivity != null) {
                text += "Max " + vector.maxReflectivity;
            }
            if (vector.height != null) {
                text += "\nat " + vector.height.toString(Units.Meter, Units.Foot);
            }
            if (vector.top != null) {
                text += "\nTop " + vector.top.toString(Units.Meter, Units.Foot);
            }
            if (vector.vil != null) {
                text += "\nVIL " + vector.vil;
            }
            // Hail entries are omitted when they are null or have a zero source value.
            if (vector.hail != null && vector.hail.getSourceValue() != 0) {
                text += "\nHail " + vector.hail;
            }
            if (vector.severeHail != null && vector.severeHail.getSourceValue() != 0) {
                text += "\nSevere Hail " + vector.severeHail;
            }
            if (vector.hailSize != null && vector.hailSize.getSourceValue() != 0) {
                text += "\nSize " + vector.hailSize
                        .toString(Units.Centimeter, Units.Inch);
            }
        }
        subTitle.setText(text);

        return view;
    }

    @Override
    public View getInfoWindow(@NonNull StormVector vector) {
        // No full custom window is built; all of the content comes from getInfoContents.
        return null;
    }
}

/*
 * Full-page details of one storm vector, shown in a dialog when its info window is tapped: a
 * title, then a row per value the vector has (type, issue time, movement, reflectivity, heights,
 * VIL, hail, shear), in metric or imperial units as the SDK is configured.
 */
package com.bradanor.velocityweather.UI.StormVectors;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.StormVectors.StormVector;
import com.bradanor.velocityweather.Core.Units;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Builds a padded vertical column inside the scroll view: a bold 20 sp title, then a container for
 * rows. setStormVector rebuilds the rows from a StormVector, one 16 sp "Label: value" line each,
 * and only for values that are present. Values with units go through DataValue.toString with a
 * metric and an imperial unit; the rest use plain toString.
 */
public class StormVectorInfoLayout extends ScrollView {

    private final TextView title;
    private final LinearLayout rows;

    public StormVectorInfoLayout(Context context) {
        super(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        content.addView(title);

        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        content.addView(rows);
        addView(content);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setStormVector(@NonNull StormVector vector) {
        // Clearing first lets the same layout be reused for another vector without the rows piling
        // up.
        rows.removeAllViews();
        addRow("Type", vector.type);
        if (vector.issueTime != null) {
            // Formatted in US English, so the pattern gives text such as "Tue, 3:05 PM".
            addRow("Issued", new SimpleDateFormat("EEE, h:mm aa", Locale.US).format(vector.issueTime));
        }
        // A missing speed, or a source speed of exactly 0, shows the vector as "New" instead of a
        // direction and speed.
        if (vector.speed != null && vector.speed.getSourceValue() != 0) {
            addRow("Movement", vector.getWindDirectionDescription() + " " + vector.speed.toString(Units.KilometerPerHour, Units.MilePerHour));
        } else {
            addRow("Movement", "New");
        }
        // Values passed with null units use DataValue's plain toString, with no metric or imperial
        // choice.
        addRow("Max reflectivity", vector.maxReflectivity, null, null);
        addRow("Height", vector.height, Units.Meter, Units.Foot);
        addRow("Top", vector.top, Units.Meter, Units.Foot);
        addRow("VIL", vector.vil, null, null);
        addRow("Hail", vector.hail, null, null);
        addRow("Severe hail", vector.severeHail, null, null);
        addRow("Hail size", vector.hailSize, Units.Centimeter, Units.Inch);
        addRow("Shear rate", vector.shearRate, Units.MeterPerSecond, Units.MilePerHour);
        // BTI is a plain number, not a DataValue. A value of 0 leaves the row out; any other value
        // gets one decimal, so 2.345 gives "2.3".
        if (vector.bti != 0) {
            addRow("BTI", String.format(Locale.US, "%.1f", vector.bti));
        }
    }

    private void addRow(String label, @Nullable DataValue value, @Nullable Units metric, @Nullable Units imperial) {
        if (value != null) {
            addRow(label, metric != null ? value.toString(metric, imperial) : value.toString());
        }
    }

    /**
     * Both row builders end here. A null string, from a missing type or an absent value, adds
     * nothing.
     */
    private void addRow(String label, @Nullable String value) {
        if (value == null) {
            return;
        }
        TextView row = new TextView(getContext());
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setText(label + ": " + value);
        rows.addView(row);
    }
}

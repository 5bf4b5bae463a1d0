/*
 * Shows a single-choice dialog for picking forecast units and writes the choice straight into the
 * shared BaronForecast instance. The checked row is read from the current units when the dialog is
 * built, so reopening it reflects the last choice. Tapping any row applies it and closes the
 * dialog, and touching outside closes it without change.
 */
package com.sybemex.forecastsdk.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BaronForecast;

import java.util.Objects;

public class UnitPrefsDialog extends DialogFragment
{
    protected SharedPreferences sharedPrefs;
    private final BaronForecast.BSForecastUnits units = BaronForecast.BSForecastUnits.Standard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPrefs = getActivity().getSharedPreferences("UnitsPrefDialog", Context.MODE_PRIVATE);
    }

    public boolean getUseMetric()
    {
        return(BaronForecast.getInstance().getUnits() == BaronForecast.BSForecastUnits.Metric);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select Units");
        // Row 0 is Metric and row 1 is Standard, so any non-metric setting (for example Standard)
        // preselects row 1.
        int which = getUseMetric() ? 0 : 1;
        builder.setSingleChoiceItems(R.array.unitOptions, which,(dlgInterface, selectedIndex) -> {
            // Only index 0 maps to Metric, and every other index falls back to Standard.
            if(selectedIndex == 0)
            {
                BaronForecast.getInstance().setForecastUnits(BaronForecast.BSForecastUnits.Metric);
            }
            else
            {
                BaronForecast.getInstance().setForecastUnits(BaronForecast.BSForecastUnits.Standard);
            }
            // Closes the dialog as soon as a row is picked, so no confirm button is needed.
            Objects.requireNonNull(getDialog()).dismiss();
        }
        );
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}

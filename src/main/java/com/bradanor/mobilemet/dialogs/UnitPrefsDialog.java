/*
 * Shows a single-choice dialog for metric or English units. A tap applies the choice at once to
 * two places, the forecast SDK's units and the static SDKConfiguration measurement system, then
 * logs the choice and dismisses. The preselected row comes from app.getUseMetric().
 */
package com.bradanor.mobilemet.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.sybemex.forecastsdk.controllers.BaronForecast;

public class UnitPrefsDialog extends DialogFragment
{
    private SybeMexApplication app;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Fetched in onCreate so that onCreateDialog, which runs after it, can read
        // app.getUseMetric().
        app = SybeMexApplication.getInstance();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.units);
        // Index 0 means metric and 1 means English; the click handler below uses the same mapping,
        // so R.array.unitOptions must list the items in that order.
        builder.setSingleChoiceItems(R.array.unitOptions, app.getUseMetric() ? 0 : 1, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Any index other than 0 is treated as English.
                if (which == 0)
                {
                    //metric
                    BaronForecast.getInstance().setForecastUnits(BaronForecast.BSForecastUnits.Metric);
                    SDKConfiguration.measurementSystem = SDKConfiguration.Measurement.Metric;
                    Util.logEvent(getActivity().getApplicationContext(), "unit system chosen -- metric");
                }
                else
                {
                    //english
                    BaronForecast.getInstance().setForecastUnits(BaronForecast.BSForecastUnits.Standard);
                    SDKConfiguration.measurementSystem = SDKConfiguration.Measurement.Imperial;
                    Util.logEvent(getActivity().getApplicationContext(), "unit system chosen -- english");
                }

                // Dismisses on the first tap, so no OK button is needed; tapping outside cancels
                // without changing the units.
                getDialog().dismiss();
            }
        });

        Dialog d = builder.create();
        d.setCanceledOnTouchOutside(true);
        return d;
    }
}

/*
 * Wraps the basic current-conditions view and routes incoming data to it, choosing the empty or
 * the filled display for each kind of input. Null or empty inputs become the matching displayEmpty
 * call, so the inner view's non-null and non-empty checks are always met. Tapping the inner view
 * asks the delegate to switch to tab 1.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Astronomy.SunEvents;
import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Utilities.CollectionUtils;
import com.sybemex.forecastsdk.R;

import java.util.List;
import java.util.TimeZone;

final class CurrentDataView extends BaseDataView
{
    private final CurrentBasicDataView currentBasicDataView;

    /**
     * The delegate is package-visible and read at tap time, so it can be set after construction.
     * Taps are ignored while it is null.
     */
    TabLayoutAction delegate;

    /**
     * Required constructor for instantiating views from XML
     */
    public CurrentDataView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.view_current, this, true);
        currentBasicDataView = v.findViewById(R.id.view_currentbasicdata);
        currentBasicDataView.setOnClickListener(view -> {
            if ( delegate != null )
                delegate.tapForTabLayout(1);
        });

    }

    public void emptyAlertsData(){

        currentBasicDataView.displayEmptyAlertData();

    }

    public void setOnAlertClickListener( OnClickListener clickListener)
    {
        currentBasicDataView.setAlertClickListener(clickListener);
    }


    public void updateAlertsData(@Nullable List<Alert> alerts){
        // A null or empty list hides the alert row, which keeps displayAlertData's non-empty
        // precondition from failing.
        if ( CollectionUtils.isEmpty(alerts)) {
            currentBasicDataView.displayEmptyAlertData();
        }else{
            currentBasicDataView.displayAlertData(alerts);
        }
    }

    public void updateCurrentData(@Nullable Condition metar)
    {
        if ( metar == null )
        {
            currentBasicDataView.displayEmptyCurrentData();
        }
        else
        {
            currentBasicDataView.displayCurrentData(metar);
        }
    }

    public void updateSunEventsData(@Nullable SunEvents sunEvents, @Nullable TimeZone localTimezone)
    {
        // Missing sun events reuse displayEmptyCurrentData, so they clear the temperature, wind
        // and humidity fields as well as sunrise and sunset.
        if ( sunEvents == null )
        {
            currentBasicDataView.displayEmptyCurrentData();
        }
        else
        {
            currentBasicDataView.displaySunData(sunEvents,localTimezone);
        }
    }
}

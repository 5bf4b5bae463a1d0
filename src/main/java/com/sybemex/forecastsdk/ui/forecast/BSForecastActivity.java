/*
 * Hosts either the forecast screen or the alerts inbox in a single full-screen container chosen by
 * the module type passed in the launching Intent. It also keeps an "active" flag in preferences
 * named after the activity, which the running-state methods write and read. Permission results are
 * passed on to GPSManager, and the forecast screen's map button opens the map activity.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.GPSManager;
import com.sybemex.forecastsdk.core.BaseActivity;
import com.sybemex.forecastsdk.interfaces.BSLocationDelegate;
import com.sybemex.forecastsdk.ui.baronalerts.BSAlertsInboxFragment;
import com.sybemex.forecastsdk.ui.maps.BSMapboxActivity;

public class BSForecastActivity extends BaseActivity implements BSLocationDelegate
{
    @Override
    public boolean isRunning()
    {
        // Mode 0 is `MODE_PRIVATE`. With no stored value the activity counts as running, because
        // the default is true.
        SharedPreferences settings = getSharedPreferences(getLocalClassName(), 0);
        boolean active = settings.getBoolean("active", true);
        return  active;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bsforecast);

        Intent intent = getIntent();
        // This may be null when the Intent carries no module type. A null value fails both checks
        // below and leads to the inbox with `inboxOnly` 0.
        AllowedModuleType allowedModuleType = (AllowedModuleType) intent.getSerializableExtra("moduleType");

        FrameLayout fl = new FrameLayout(this);

        //An initial Fragment "initial_fragment" is added via
        //getSupportFragmentManager(), allowing subsequent replacements to be
        //performed via FragmentManager, and implicitly enabling the back
        //button functionality
        fl.setId(R.id.initial_fragment);

        // Replaces the layout set just above with the bare container, so fragments fill the whole
        // screen.
        setContentView(fl, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Only a fresh start adds a fragment, because after recreation the FragmentManager
        // restores the existing one and adding again would stack a duplicate.
        if (savedInstanceState == null)
        {
            // The forecast screen needs both Velocity in use and a module type that allows
            // forecasts. For example, BOTH without Velocity falls through to the inbox.
            if((BaronForecast.getInstance().isUsingVelocity() == true) &&
                    (allowedModuleType == AllowedModuleType.FORECAST_ONLY ||
                    allowedModuleType == AllowedModuleType.BOTH ))
            {
                BSForecastFragment forecastFragment = new BSForecastFragment();
                forecastFragment.setDelegate(this);
                getSupportFragmentManager().beginTransaction().add(R.id.initial_fragment, forecastFragment).commit();
            }
            else
            {
                Fragment myFragment = new BSAlertsInboxFragment();
                Bundle bundle = new Bundle();
                // Only ALERTS_ONLY sets `inboxOnly` to 1, while BOTH and a null type both pass 0.
                bundle.putInt("inboxOnly", allowedModuleType == AllowedModuleType.ALERTS_ONLY ? 1 : 0);
                bundle.putInt("allowDone", 1);
                myFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.initial_fragment, myFragment).commit();
            }
    }

        // Reads a boolean resource, so the orientation lock can differ by resource qualifier.
        boolean portraitOnly = getResources().getBoolean(R.bool.portrait_only);
        if(portraitOnly){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public enum AllowedModuleType {
        FORECAST_ONLY,
        ALERTS_ONLY,
        BOTH
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passed on so that GPSManager receives location permission results that are delivered to
        // this activity.
        GPSManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void radarViewMapButtonPressed()
    {
        Intent intent = new Intent(this,BSMapboxActivity.class);
        startActivity(intent);
    }

    @Override
    public void setRunning()
    {
        SharedPreferences settings = getSharedPreferences(this.getLocalClassName(), 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("active", true);
        // `commit` writes synchronously, so a call to `isRunning` straight afterwards sees the new
        // value.
        editor.commit();
    }

    @Override
    public void stopRunning()
    {
        SharedPreferences settings = getSharedPreferences(this.getLocalClassName(), 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("active", false);
        // Sets the same key that `isRunning` reads, so it reports false until `setRunning` is
        // called again.
        editor.commit();
    }
}

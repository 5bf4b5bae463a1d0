/*
 * Shows the SDK map screen with the app's ad and analytics added. On each mapUpdated callback it
 * reads the current product selection from the "MapsConfiguration" preferences and logs one event
 * with the primary and secondary products as extras. onCreateView sets up the ad and logs
 * "Map_Loaded" each time the view is created.
 */
package com.bradanor.mobilemet.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradanor.mobilemet.Controllers.AnalyticsManager;
import com.bradanor.mobilemet.Util;
import com.sybemex.forecastsdk.ui.maps.BSMapFragment;

import java.util.Collections;
import java.util.Set;

public class MapViewFragment extends BSMapFragment
{
    private String primaryProductName;
    private String primaryProductCodeName;

    @Override
    public void mapUpdated()
    {
        // Buffer the selected products
        SharedPreferences savedPrefs = getContext().getSharedPreferences("MapsConfiguration", Context.MODE_PRIVATE);

        // The empty defaults mean no primary product; in that case neither primary key goes into
        // the extras.
        primaryProductName = savedPrefs.getString("primaryProduct", "");
        primaryProductCodeName = savedPrefs.getString("primaryProductCode", "");

        // Read the secondary products from the "secondaryProducts" string set
        Set<String> secondaryProducts = savedPrefs.getStringSet("secondaryProducts", Collections.<String>emptySet());
        // The empty-set defaults keep both sets non-null when nothing was saved.
        Set<String> secondaryProductCodes = savedPrefs.getStringSet("secondaryProductCodes", Collections.<String>emptySet());

        // Analytics
        Bundle extras = new Bundle();
        if (!primaryProductName.isEmpty())
        {
            extras.putString("primaryProduct", primaryProductName);
            extras.putString("primaryProductCode", primaryProductCodeName);
        }
        // Codes are added only when the names set is non-empty; the check looks at names alone.
        if (!secondaryProducts.isEmpty())
        {
            extras.putStringArray("secondaryProducts", Util.convertSetToStringArray(secondaryProducts));
            extras.putStringArray("secondaryProductCodes", Util.convertSetToStringArray(secondaryProductCodes));

        }
        // Logged on every update, with an empty extras bundle when no products are selected.
        AnalyticsManager.getInstance().logEvent("Map Page Loaded with products: ", extras);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Runs after super so the view the ad attaches to already exists.
        Util.setupAd(this, view);

        // Analytics
        AnalyticsManager.getInstance().logEvent("Map_Loaded", null);

        return view;
    }
}

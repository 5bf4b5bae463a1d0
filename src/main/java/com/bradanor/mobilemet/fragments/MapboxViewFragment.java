/*
 * Shows the SDK map screen for this map variant with the ad and analytics added. Each mapUpdated
 * call reads the saved product selection from the "MapsConfiguration" preferences and logs it as
 * one analytics event. Creating the view sets up the ad and logs "Map_Loaded".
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
import com.sybemex.forecastsdk.ui.maps.BSMapboxFragment;

import java.util.Collections;
import java.util.Set;

public class MapboxViewFragment extends BSMapboxFragment
{
    private String primaryProductName;
    private String primaryProductCodeName;

    @Override
    public void mapUpdated()
    {
        // Buffer the selected products
        SharedPreferences savedPrefs = getContext().getSharedPreferences("MapsConfiguration", Context.MODE_PRIVATE);

        // Missing keys give empty strings, and an empty name keeps both primary keys out of the
        // extras.
        primaryProductName = savedPrefs.getString("primaryProduct", "");
        primaryProductCodeName = savedPrefs.getString("primaryProductCode", "");

        // Read the secondary products from the "secondaryProducts" string set
        Set<String> secondaryProducts = savedPrefs.getStringSet("secondaryProducts", Collections.<String>emptySet());
        // Empty-set defaults mean an unsaved selection produces no secondary extras instead of a
        // null.
        Set<String> secondaryProductCodes = savedPrefs.getStringSet("secondaryProductCodes", Collections.<String>emptySet());

        // Analytics
        Bundle extras = new Bundle();
        if (!primaryProductName.isEmpty())
        {
            extras.putString("primaryProduct", primaryProductName);
            extras.putString("primaryProductCode", primaryProductCodeName);
        }
        // Only the names set decides whether both the names and the codes arrays are added.
        if (!secondaryProducts.isEmpty())
        {
            extras.putStringArray("secondaryProducts", Util.convertSetToStringArray(secondaryProducts));
            extras.putStringArray("secondaryProductCodes", Util.convertSetToStringArray(secondaryProductCodes));

        }
        // Always logged, even with empty extras when nothing is selected.
        AnalyticsManager.getInstance().logEvent("Map Page Loaded with products: ", extras);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Needs the view returned by super, so it comes after that call.
        Util.setupAd(this, view);

        // Analytics
        AnalyticsManager.getInstance().logEvent("Map_Loaded", null);

        return view;
    }
}

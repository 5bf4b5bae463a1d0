/*
 * Tablet map screen from the SDK; its only addition is attaching the app's ad, through
 * Util.setupAd, to the view the parent creates, each time the view is created.
 */
package com.bradanor.mobilemet.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradanor.mobilemet.Util;
import com.sybemex.forecastsdk.ui.maps.BSMapFragment_Tablet;

public class MapViewFragment_Tablet extends BSMapFragment_Tablet
{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        Util.setupAd(this, view);

        return view;
    }
}

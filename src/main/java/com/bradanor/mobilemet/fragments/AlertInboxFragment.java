/*
 * Extends the SDK's alerts inbox screen: after the parent builds the view, it attaches the app's
 * ad through Util.setupAd and logs an "Inbox_Loaded" analytics event each time the view is
 * created.
 */
package com.bradanor.mobilemet.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradanor.mobilemet.Controllers.AnalyticsManager;
import com.bradanor.mobilemet.Util;
import com.sybemex.forecastsdk.ui.baronalerts.BSAlertsInboxFragment;

public class AlertInboxFragment extends BSAlertsInboxFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Runs after super so the view the ad attaches to already exists.
        Util.setupAd(this, view);

        // Analytics
        AnalyticsManager.getInstance().logEvent("Inbox_Loaded", null);

        return view;
    }
}

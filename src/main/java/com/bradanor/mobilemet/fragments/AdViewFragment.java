/*
 * Hosts one ad banner inside a FrameLayout container, built from an ad unit id and a force-banner
 * flag passed through the arguments. onCreateView picks a size and builds and loads the AdView
 * once, then adds it to the container. On phones the size is an anchored adaptive width when the
 * forecast SDK enables adaptive ads; otherwise fixed sizes are used. The AdView outlives view
 * recreation: onDestroyView detaches it and drops only the container, while onDestroy destroys it.
 * onPause and onResume forward to the AdView so it pauses and resumes with the fragment.
 */
package com.bradanor.mobilemet.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdViewFragment extends Fragment {

    private FrameLayout adContainer = null;

    private String adUnitId = null;
    private boolean forceBannerSize = false;
    private AdView adView = null;

    /**
     * Sizes the view to full width and to the ad's pixel height for this activity, then starts
     * loading right away; every request carries a network extras bundle with "rdp" set to 1
     * through AdMobAdapter.
     */
    private static AdView createAdView(Activity activity, String adUnitId, AdSize adSize)
    {
        AdView adView = new AdView(activity);
        adView.setAdSize(adSize);
        adView.setAdUnitId(adUnitId);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, adSize.getHeightInPixels(activity));
        adView.setLayoutParams(lp);

        Bundle extras = new Bundle();
        extras.putInt("rdp", 1);
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        adView.loadAd(adRequest);
        return adView;
    }

    /**
     * The arguments bundle keeps the ad unit id and flag when the system recreates the fragment,
     * so instances should come from here rather than the constructor.
     */
    public static AdViewFragment newInstance(String adUnitId, boolean forceBannerSize)
    {
        AdViewFragment adViewFragment = new AdViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("unit", adUnitId);
        bundle.putBoolean("forceBannerSize", forceBannerSize);
        adViewFragment.setArguments(bundle);
        return adViewFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = this.getArguments();
        // getArguments is assumed non-null, which holds when the fragment was made through
        // newInstance.
        adUnitId = args.getString("unit");
        forceBannerSize = args.getBoolean("forceBannerSize");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Reuses the container if it is still present, and rebuilds it after onDestroyView has
        // cleared it.
        if (adContainer == null)
        {
            adContainer = (FrameLayout) inflater.inflate(R.layout.view_frame, container, false);
            adContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        }

        // Created only once per fragment instance, so a recreated view reuses the loaded ad
        // instead of requesting another.
        if (adView == null)
        {
            if (BaronForecast.getInstance().getUseAdaptiveAds())
            {
                adView = createAdView(getActivity(), adUnitId, getAdaptiveAdSize(getContext(), getResources()));
            }
            else
            {
                adView = createAdView(getActivity(), adUnitId, getAdSize(getResources()));
            }
        }

        // addView throws if adView still has a parent; onDestroyView removes it from the old
        // container first.
        adContainer.addView(adView);
        return adContainer;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (adView != null) adView.destroy();
        adView = null;
        adContainer = null;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Both are detached so the retained adView can be added to the next container.
        Util.yankFromParent(adContainer);
        Util.yankFromParent(adView);
        adContainer = null;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (adView != null) adView.pause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (adView != null) adView.resume();
    }

    /**
     * Fixed-size choice: the flag wins; otherwise tablets use a leaderboard or full banner
     * depending on R.bool.adsize_leaderboard, and phones use a standard banner.
     */
    private AdSize getAdSize(Resources r)
    {
        AdSize size;
        if (forceBannerSize)
            size = AdSize.BANNER;
        else if (r.getBoolean(R.bool.tablet_mode))
        {
            boolean useLeaderboard = r.getBoolean(R.bool.adsize_leaderboard);
            if (useLeaderboard)
                size = AdSize.LEADERBOARD;
            else
                size = AdSize.FULL_BANNER;
        }
        else // Phone mode, these ads are not available, use a simple banner
            size = AdSize.BANNER;
        return size;
    }

    /**
     * Tablets keep the fixed sizes without consulting forceBannerSize. Phones get an anchored
     * adaptive banner as wide as the screen in dp: 1080 px at density 3.0 gives (int)(1080 / 3.0)
     * = 360. A context that is not an Activity falls back to BANNER.
     */
    private AdSize getAdaptiveAdSize(Context context, Resources r)
    {
        // Tablets keep the fixed ad sizes
        if (r.getBoolean(R.bool.tablet_mode))
            return r.getBoolean(R.bool.adsize_leaderboard) ? AdSize.LEADERBOARD : AdSize.FULL_BANNER;

        if (context instanceof Activity)
        {
            // Determine the screen width (less decorations) to use for the ad width.
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float widthPixels = outMetrics.widthPixels;

            float density = outMetrics.density;
            float adWidthPixels = widthPixels;

            int adWidth = (int) (adWidthPixels / density);

            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
        }
        return AdSize.BANNER;
    }
}

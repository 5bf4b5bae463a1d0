/*
 * Hosts a single AdMob banner inside a Fragment. newInstance stores the ad unit and a
 * banner-forcing flag as arguments, onCreate reads them back, and onCreateView creates the AdView
 * once and adds it to an inflated frame. The size comes from getAdaptiveAdSize or getAdSize,
 * depending on the BaronForecast adaptive-ads setting, and both choose by tablet resource flags
 * and the size argument. Pause, resume and destroy are passed on to the AdView, and onDestroyView
 * detaches the views so the same adView can be added to a new frame.
 */
package com.sybemex.forecastsdk.ui.ads;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public final class AdFragment extends Fragment {
    /**
     * The adView field survives onDestroyView, while topView is rebuilt for each new view, so one
     * loaded ad can span several view lifecycles.
     */
    private String unit = null;
    private String size = null;
    private FrameLayout topView = null;
    private AdView adView = null;
    private boolean forceBannerSize = false;

    /**
     * No size argument is stored here, so onCreate reads size as null and fragments built this way
     * never take the square branch.
     */
    public static AdFragment newInstance(final String unit, final boolean forceBannerSize) {
        final AdFragment adFragment = new AdFragment();
        final Bundle arguments = new Bundle();
        arguments.putString("unit", unit);
        arguments.putBoolean("forceBannerSize", forceBannerSize);
        adFragment.setArguments(arguments);
        return adFragment;
    }

    /**
     * Loading starts as soon as the ad is created. Width fills the parent, height is the size's
     * pixel height for this activity, and there are 20-pixel margins above and below. The rdp
     * extra set to 1 asks AdMob for restricted data processing.
     */
    private static AdView createAdView(final Activity parentActivity, final String unitId, final AdSize adSize) {
        final AdView ad = new AdView(parentActivity);

        ad.setAdSize(adSize);
        ad.setAdUnitId(unitId);

        final FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, adSize.getHeightInPixels(parentActivity));
        layout.setMargins(0, 20, 0, 20);
        ad.setLayoutParams(layout);

        final Bundle extras = new Bundle();
        extras.putInt("rdp", 1);

        ad.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());

        return ad;
    }

    /**
     * A View can have only one parent, so it is removed from any current ViewGroup before it is
     * added elsewhere. Null views and views without a parent are ignored.
     */
    private void yankFromParent(final View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    /**
     * forceBannerSize overrides everything else. Tablets choose leaderboard or full banner from a
     * resource flag, and phones use medium rectangle only for "square" in any case. Calling
     * equalsIgnoreCase on the literal means a null size simply falls through to BANNER.
     */
    private AdSize getAdSize() {
        if (forceBannerSize) {
            return AdSize.BANNER;
        }
        final Resources r = getResources();
        if (r.getBoolean(R.bool.tablet_mode)) {
            if (r.getBoolean(R.bool.adsize_leaderboard)) {
                return AdSize.LEADERBOARD;
            } else {
                return AdSize.FULL_BANNER;
            }
        } else {
            if ("square".equalsIgnoreCase(size)) {
                return AdSize.MEDIUM_RECTANGLE;
            } else {
                return AdSize.BANNER;
            }
        }
    }

    /**
     * Unlike getAdSize, this method does not check forceBannerSize. On a phone that is not in
     * square mode and has an Activity context, the width in dp is pixel width divided by density:
     * for example, 1080 px at density 2.625 gives 411 dp for the anchored adaptive banner. Any
     * other context falls back to BANNER.
     */
    private AdSize getAdaptiveAdSize() {
        final Resources r = getResources();
        if (r.getBoolean(R.bool.tablet_mode)) {
            if (r.getBoolean(R.bool.adsize_leaderboard)) {
                return AdSize.LEADERBOARD;
            } else {
                return AdSize.FULL_BANNER;
            }
        } else {
            if ("square".equalsIgnoreCase(size)) {
                return AdSize.MEDIUM_RECTANGLE;
            } else {
                if (getContext() instanceof Activity) {
                    Display display = ((Activity) getContext()).getDisplay();
                    final DisplayMetrics outMetrics = new DisplayMetrics();
                    display.getMetrics(outMetrics);
                    float widthPixels = outMetrics.widthPixels;
                    float density  = outMetrics.density;
                    float adWidthPixels = widthPixels;
                    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getContext(), (int)(adWidthPixels/density));
                }
                return AdSize.BANNER;
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        // Arguments must already be set, as newInstance does; getArguments returns null otherwise
        // and this line throws.
        unit = arguments.getString("unit");
        size = arguments.getString("size");
        forceBannerSize = arguments.getBoolean("forceBannerSize");
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // topView is recreated after each onDestroyView, but an existing adView is reused, so the
        // ad is not requested again.
        if (topView == null) {
            topView = (FrameLayout) inflater.inflate(R.layout.view_frame, container, false);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, with height wrapping the
            // ad.
            topView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
        }
        if (adView == null) {
            if(BaronForecast.getInstance().getUseAdaptiveAds()){
                adView = createAdView(getActivity(), unit, getAdaptiveAdSize());
            }else{
                adView = createAdView(getActivity(), unit, getAdSize());
            }
        }

        // The reused adView has no parent here because onDestroyView detached it from the previous
        // frame.
        topView.addView(adView);
        return topView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (adView != null) {
            adView.destroy();
        }
        // Both references are cleared so the fragment no longer holds the destroyed ad or its
        // frame.
        adView = null;
        topView = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // topView is detached from its container and adView from topView, so the next onCreateView
        // can add the same adView to a fresh frame without an already-has-parent error.
        yankFromParent(topView);
        yankFromParent(adView);
        topView = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }
    }
}

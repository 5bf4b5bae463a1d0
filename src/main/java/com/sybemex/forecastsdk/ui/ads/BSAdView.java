/*
 * Provides an AdMob banner as a custom FrameLayout that can be placed directly in layouts.
 * Construction inflates a frame and registers the view as an observer of its context's lifecycle,
 * and setupAd later creates and adds the AdView. The size comes from getAdaptiveAdSize or
 * getAdSize, depending on the BaronForecast adaptive-ads setting, using tablet resources, the size
 * string and the banner-forcing flag. Lifecycle events from the owning context pass resume, pause
 * and destroy on to the AdView.
 */
package com.sybemex.forecastsdk.ui.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class BSAdView extends FrameLayout implements LifecycleObserver {
    private String unit = null;
    private String size = null;
    private FrameLayout topView = null;
    private AdView adView = null;
    private boolean forceBannerSize = false;

    public BSAdView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public BSAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BSAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * The context must implement LifecycleOwner, or the cast throws ClassCastException. Because
     * inflate is given this view as root, the layout's content is attached here and this view is
     * returned, so findViewById searches it.
     */
    private void initViews() {
        FrameLayout frameLayout = (FrameLayout) inflate(getContext(), R.layout.bs_ad_view, this);
        topView = frameLayout.findViewById(R.id.bs_ad_view_frame);
        LifecycleOwner lifecycleOwner = (LifecycleOwner) getContext();
        lifecycleOwner.getLifecycle().addObserver(this);
    }

    /**
     * Only the first call takes effect: while adView exists, later calls with a different unit,
     * size or flag are ignored.
     */
    public void setupAd(String unit, String size, boolean forceBannerSize) {
        if (adView == null) {
            this.unit = unit;
            this.size = size;
            this.forceBannerSize = forceBannerSize;
            if(BaronForecast.getInstance().getUseAdaptiveAds()){
                adView = createAdView(getContext(), unit, getAdaptiveAdSize());
            }else {
                adView = createAdView(getContext(), unit, getAdSize());
            }
            topView.addView(adView);
        }
    }

    /**
     * Loading starts immediately. The ad fills the width, its height comes from the size, and it
     * has 20-pixel margins above and below. The rdp extra set to 1 asks AdMob for restricted data
     * processing.
     */
    private static AdView createAdView(final Context context, final String unitId, final AdSize adSize) {
        final AdView ad = new AdView(context);

        ad.setAdSize(adSize);
        ad.setAdUnitId(unitId);

        final FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, adSize.getHeightInPixels(context));
        layout.setMargins(0, 20, 0, 20);
        ad.setLayoutParams(layout);

        final Bundle extras = new Bundle();
        extras.putInt("rdp", 1);

        ad.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());

        return ad;
    }

    /**
     * An AdView can have only one parent, so it is removed from its ViewGroup. Null views and
     * views without a parent are ignored.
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
     * forceBannerSize is not checked here. On phones, size must be non-null because
     * equalsIgnoreCase is called on it. Example: 1080 px wide at density 2.625 gives an adaptive
     * width of 411 dp, and a context that is not an Activity falls back to BANNER.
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
            if (size.equalsIgnoreCase("square")) {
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

    /**
     * The forced-banner check comes first, so size is not read when forcing. Otherwise tablets
     * choose by resource flag, and phones use medium rectangle only for "square".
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
            if (size.equalsIgnoreCase("square")) {
                return AdSize.MEDIUM_RECTANGLE;
            } else {
                return AdSize.BANNER;
            }
        }
    }

    /**
     * These annotated methods run when the lifecycle registered in initViews reaches the matching
     * event, and they do nothing before setupAd has created an ad.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
    }

    /**
     * Cleanup happens only if an ad exists: the ad is destroyed, detached from the frame, and both
     * references are dropped.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
            yankFromParent(adView);
            adView = null;
            topView = null;
        }
    }
}

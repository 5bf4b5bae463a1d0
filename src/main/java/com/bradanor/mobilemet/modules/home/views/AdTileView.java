/*
 * Shows a Google Mobile Ads banner inside a home tile for the lifetime of each resume.
 * onCreateView finds the container, and onResume builds an AdView only when the tile is an
 * AdTileModel and none exists. The size comes from getAdaptiveAdSize or getAdSize, depending on
 * the BaronForecast adaptive-ads flag. onPause removes and destroys the view, so every resume
 * makes a new ad request. Taps are disabled.
 */
package com.bradanor.mobilemet.modules.home.views;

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

import androidx.annotation.Nullable;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.modules.config.models.tiles.AdTileModel;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdTileView extends BaseTileView {
	private FrameLayout adContainer;
	private AdView adView = null;

	/**
	 * Builds the view and starts loading at once, before the caller adds it to a container; the
	 * request carries an AdMob adapter extras bundle with the "rdp" key set to 1.
	 */
	private static AdView createAdView(Context context, String ad_unit_id, AdSize ad_size) {
		AdView adView = new AdView(context);
		adView.setAdSize(ad_size);
		adView.setAdUnitId(ad_unit_id);
		// Width fills the container; height is the ad size converted to pixels for this context's
		// density.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,ad_size.getHeightInPixels(context));
		adView.setLayoutParams(params);
		Bundle extras = new Bundle();
		extras.putInt("rdp", 1);
		adView.loadAd(
				new AdRequest.Builder()
						.addNetworkExtrasBundle(AdMobAdapter.class, extras)
						.build());
		return adView;
	}

	/**
	 * On tablets the tile model is ignored and a resource flag picks LEADERBOARD or BANNER. On
	 * phones FULL maps to MEDIUM_RECTANGLE, STANDARD to BANNER and DOUBLE to LARGE_BANNER, and any
	 * other value falls back to BANNER.
	 */
	public AdSize getAdSize(AdTileModel ad) {
		Resources r = getContext().getResources();

		if(r.getBoolean(R.bool.tablet_mode)) {
			if (r.getBoolean(R.bool.adsize_leaderboard))
				return AdSize.LEADERBOARD;
			else {
				return AdSize.BANNER;
			}
		}

		if (ad.adSize == AdTileModel.AdTileSize.FULL) {
			return AdSize.MEDIUM_RECTANGLE;
		} else if (ad.adSize == AdTileModel.AdTileSize.STANDARD) {
			return AdSize.BANNER;
		} else if (ad.adSize == AdTileModel.AdTileSize.DOUBLE) {
			return AdSize.LARGE_BANNER;
		}
		return AdSize.BANNER;
	}

	/**
	 * Same mapping as getAdSize, except a phone STANDARD tile gets an anchored adaptive banner as
	 * wide as the screen.
	 */
	public AdSize getAdaptiveAdSize(AdTileModel ad) {
		Resources r = getContext().getResources();

		if(r.getBoolean(R.bool.tablet_mode)) {
			if (r.getBoolean(R.bool.adsize_leaderboard))
				return AdSize.LEADERBOARD;
			else {
				return AdSize.BANNER;
			}
		}

		if (ad.adSize == AdTileModel.AdTileSize.FULL) {
			return AdSize.MEDIUM_RECTANGLE;
		} else if (ad.adSize == AdTileModel.AdTileSize.DOUBLE) {
			return AdSize.LARGE_BANNER;
		} else if (ad.adSize == AdTileModel.AdTileSize.STANDARD) {
			// Without an Activity there is no window to measure, so the plain BANNER is used.
			if (getContext() instanceof Activity) {
				Activity act = (Activity) getContext();
				Display d = act.getWindowManager().getDefaultDisplay();
				DisplayMetrics outMetrics = new DisplayMetrics();
				d.getMetrics(outMetrics);

				float widthPixels = outMetrics.widthPixels;
				float density = outMetrics.density;

				// Converts pixels to dp, truncating; for example 1080 px at density 3.0 gives 360
				// dp.
				int adWidth = (int) (widthPixels / density);

				return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getContext(), adWidth);
			} else {
				return AdSize.BANNER;
			}
		}

		return AdSize.BANNER;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// The layout must contain a FrameLayout with this id, or the cast or the next call fails.
		adContainer = (FrameLayout)v.findViewById(R.id.adContainer);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		adContainer.setLayoutParams(params);
		return v;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.tablet_ad_tile;

	}

	@Override
	public void onPause() {
		super.onPause();
		// Detaching before destroy leaves the container empty, ready for the view onResume adds.
		if (adView != null) {
			adContainer.removeView(adView);
			adView.destroy();
		}
		adView = null;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The null check keeps a second resume without a pause from adding a duplicate ad.
		if(tile instanceof AdTileModel && adView == null) {
			AdTileModel ad = (AdTileModel)tile;

			if (BaronForecast.getInstance().getUseAdaptiveAds()) {
				adView = createAdView(getContext(), ad.ad.getAdNetworkKey(), getAdaptiveAdSize(ad));
			} else{
				adView = createAdView(getContext(), ad.ad.getAdNetworkKey(), getAdSize(ad));
			}

			adContainer.addView(adView);
		}
	}

	@Override
	protected void tileWasTapped() {
	}

	/**
	 * Returns false, so tileWasTapped is left empty.
	 */
	@Override
	protected boolean allowsTap() {
		return false;
	}
}

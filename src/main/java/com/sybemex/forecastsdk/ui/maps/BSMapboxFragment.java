/*
 * Builds the map screen's views on top of AdvancedMapboxFragment and connects them to the
 * inherited mapController. onCreateView inflates the layout, adds an ad fragment when one is
 * configured, wires the animation bar's play, pause, now and scrub events to map animation calls,
 * configures the legends bar, reads map padding dimensions and then calls init(). The base class
 * calls back through the overrides here to set the bar's progress and state, to ask whether an
 * animation is showing, and to refresh the location name.
 */
package com.sybemex.forecastsdk.ui.maps;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bradanor.velocityweather.UI.Animation.AnimationBar;
import com.bradanor.velocityweather.UI.Animation.AnimationBarView;
import com.bradanor.velocityweather.UI.LegendsBar.LegendsBarView;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.models.BSAdInfo;
import com.sybemex.forecastsdk.models.BSCoreLocationModel;
import com.sybemex.forecastsdk.ui.ads.AdFragment;

import java.util.Arrays;
import java.util.Date;

/**
 * BSMapboxFragment displays a map with an animation bar, a legends bar and an
 * optional ad banner.  */
public class BSMapboxFragment extends AdvancedMapboxFragment {

    /**
     * Labels each end of the time legend. A value of 0 shows the "now" text; any other value shows
     * past on the left and future on the right. For example, left 0 and right 5 give now and
     * future.
     */
    @Override
    protected void setProductText(String productString, int left, int right) {
        if (legendTimeLeft != null) {
            if (left == 0) {
                legendTimeLeft.setText(getResources().getString(R.string.nowCaps));
            } else {
                legendTimeLeft.setText(getResources().getString(R.string.pastCaps));
            }
        }
        if (legendTimeRight != null) {
            if (right == 0) {
                legendTimeRight.setText(getResources().getString(R.string.nowCaps));
            } else {
                legendTimeRight.setText(getResources().getString(R.string.futureCaps));
            }
        }


    }

    @Override
    protected void setSecondaryProductText(String secondaryProductString) {
    }

    @Override
    public void setAnimationBarState(AnimationBar.AnimationBarState pause) {
        animationBar.setState(pause);
    }
	
	private AnimationBar animationBar = null;

	private final TextView legendTimeLeft = null;
	private final TextView legendTimeRight = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        destroyed = false;

		// topView is assigned first because the legends bar lookup below searches it and it is the
		// view returned.
		topView = inflater.inflate(R.layout.mapbox, container,
				false);

        // The ad fragment is set up only when an ad key is configured. It goes through the child
        // fragment manager, so it belongs to this fragment.
        if (BaronForecast.mapAdKey != null) {
            FragmentManager fm = getChildFragmentManager();
            setupAds(fm, BaronForecast.mapAdKey);
        }

		AnimationBarView animationBarView = (AnimationBarView) findViewById(R.id.mapAnimationBar);
		animationBar = animationBarView.getAnimationBar();
		animationBar.setOnAnimationBarListener(new AnimationBar.AnimationBarListener() {
			@Override
			public void onAnimationProgressChanged(int position) {
				mapController.setMapAnimationProgress(position);
			}

			@Override
			public void onNowButtonClick() {
				mapController.stopMapAnimation();
			}

			@Override
			public void onStateButtonClick(AnimationBar.AnimationBarState newState) {
				if (newState == AnimationBar.AnimationBarState.PLAYING) {
					mapController.startMapAnimation();
				} else {
					mapController.pauseMapAnimation();
					animationBar.setState(AnimationBar.AnimationBarState.PAUSED);
				}
			}
		});

		// Tapping the legends opens the map layers screen with argument 0, the same call the
		// overlay menu item makes.
		View.OnClickListener legendClickListener = view -> showMapLayersActivity(0);
		legendsBarView = (LegendsBarView)topView.findViewById(R.id.mapLegendBar);
		legendsBarView.setOnClickListener(legendClickListener);
		legendsBarView.setTrioLegendCodes(Arrays.asList(
				"C39-0x0361-0",
				"baron-hires-preciprate-inph-surface",
				"bams-5km-preciprate-inph-surface",
				"C39-0x0302-0",
				"C39-0x0309-0",
				"north-american-radar"
		));

		mLegendsBar = legendsBarView.getLegendsBar();

		Resources res = getResources();
		mapPaddingTop = res.getDimensionPixelSize(R.dimen.map_padding_top);
		mapPaddingBottom = res.getDimensionPixelSize(R.dimen.map_padding_bottom);
		mapPaddingWithLegend = res.getDimensionPixelSize(R.dimen.map_padding_with_legend);

		// init() runs last, after the animation bar, legends bar and padding fields are assigned.
		init();
		
		return topView;
	}

	@Override
	protected void checkPlaces() {
		super.checkPlaces();
		updateLocationName();
	}

	/**
	 * Returns true while an animation is playing or paused on a frame. Every other bar state
	 * counts as not lapsing.
	 */
	@Override
	protected boolean isLapsing() {
		return animationBar.getAnimationBarState() == AnimationBar.AnimationBarState.PLAYING || animationBar.getAnimationBarState() == AnimationBar.AnimationBarState.PAUSED;
	}

	@Override
	public void mapUpdated() {
		updateLocationName();
	}



	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.mapOverlay) {
			showMapLayersActivity(0);
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Mirrors the map's animation position and frame time onto the bar.
	 */
	@Override
	public void setAnimationBarProgress(Date currentDate, int lastProgress) {
		animationBar.setProgress(lastProgress);
		animationBar.setDate(currentDate);
	}

	/**
	 * A network key of "none" means no ad is shown. A new AdFragment is created only when the
	 * container is empty, so a recreated view keeps the existing one. commitAllowingStateLoss lets
	 * the commit go through even after the host has saved its state.
	 */
	private void setupAds(FragmentManager fm, BSAdInfo adInfo) {
        FragmentTransaction ft;

        String networkKey = adInfo.getAdNetworkKey();
        String size = adInfo.getAdSizeAsString();

        if (networkKey.compareTo("none") == 0) {
            return;
        }

        Fragment adFragment = fm.findFragmentById(R.id.adContainer);
        if (adFragment == null) {
            Bundle args = new Bundle();

            args.putString("unit", networkKey);
            args.putString("size", size);
            args.putBoolean("forceBannerSize", false);
            adFragment = new AdFragment();
            adFragment.setArguments(args);

            ft = fm.beginTransaction();
            ft.replace(R.id.adContainer, adFragment);
            ft.commitAllowingStateLoss();
        }
    }

	@Override
	protected void updateLocationName() {
		BSCoreLocationModel loc = BSActiveLocationManager.getInstance().getSelectedLocation();
		if (loc == null) {
			return;
		}
		loc.getNickName();
	}
}

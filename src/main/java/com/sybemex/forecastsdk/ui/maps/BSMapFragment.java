/*
 * Radar map fragment for phone layouts, built on AdvancedMapFragment. onCreateView inflates the
 * map layout and may embed an ad fragment. It then connects the animation bar's controls to
 * mapController in both directions and configures the legend bar with a fixed set of product
 * codes. Map-padding dimensions are read before init() is called. Progress and state from the
 * controller come back through setAnimationBarProgress and setAnimationBarState, and changes to
 * places or the map trigger updateLocationName.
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

public class BSMapFragment extends AdvancedMapFragment {

    private final TextView legendTimeLeft = null;
    private final TextView legendTimeRight = null;

    /**
     * Set only in onCreateView, so every method that uses it must run after the view has been
     * created.
     */
    private AnimationBar animationBar = null;

    private void setupAds(FragmentManager childFragmentManager, BSAdInfo adInfo) {
        // adUnitId must be non-null, because compareTo is called on it. The exact value "none"
        // turns ads off for the map.
        String adUnitId = adInfo.getAdNetworkKey();
        String adType = adInfo.getAdSizeAsString();

        if (adUnitId.compareTo("none") == 0) {
            return;
        }

        // Looking for an existing fragment in adContainer keeps a second ad fragment from being
        // added when the view is recreated while the child manager still holds the first one.
        Fragment masterFragment = childFragmentManager.findFragmentById(R.id.adContainer);

        if (masterFragment == null) {
            Bundle arguments = new Bundle();
            arguments.putString("unit", adUnitId);
            arguments.putString("size", adType);
            // "unit", "size" and "forceBannerSize" are the argument keys AdFragment receives. In this
            // case the size string comes from BSAdInfo and a banner is not forced.
            arguments.putBoolean("forceBannerSize", false);

            masterFragment = new AdFragment();
            masterFragment.setArguments(arguments);
            FragmentTransaction transaction = childFragmentManager.beginTransaction();
            transaction.replace(R.id.adContainer, masterFragment);
            // commitAllowingStateLoss lets the ad be attached even if the host state has already
            // been saved, at the cost of the transaction possibly not being restored.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected void checkPlaces() {
        // The base class refreshes places first, then the displayed location name is refreshed.
        super.checkPlaces();

        updateLocationName();
    }

    @Override
    protected boolean isLapsing() {
        // Both PLAYING and PAUSED count as lapsing. The bar therefore counts as lapsing from the
        // moment an animation starts until it is stopped, for example through the Now button.
        return animationBar.getAnimationBarState() == AnimationBar.AnimationBarState.PLAYING ||
                animationBar.getAnimationBarState() == AnimationBar.AnimationBarState.PAUSED;
    }

    @Override
    public void mapUpdated() {
        updateLocationName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reset on every view creation so the base class treats the fragment as live again after a
        // previous view was torn down.
        destroyed = false;

        topView = inflater.inflate(R.layout.map, container, false);

        if (BaronForecast.mapAdKey != null) {
            setupAds(getChildFragmentManager(), BaronForecast.mapAdKey);
        }

        // Relies on topView already being set just above, since the animation bar is looked up
        // inside the freshly inflated map layout.
        animationBar = ((AnimationBarView) findViewById(R.id.mapAnimationBar)).getAnimationBar();
        animationBar.setOnAnimationBarListener(new AnimationBar.AnimationBarListener() {
            @Override
            public void onAnimationProgressChanged(int progress) {
                mapController.setMapAnimationProgress(progress);
            }

            @Override
            public void onNowButtonClick() {
                mapController.stopMapAnimation();
            }

            @Override
            public void onStateButtonClick(AnimationBar.AnimationBarState state) {
                if (state == AnimationBar.AnimationBarState.PLAYING) {
                    mapController.startMapAnimation();
                } else {
                    // Any non-PLAYING press pauses the controller and then forces the bar to
                    // PAUSED, so bar and controller agree even if the bar reported another state.
                    mapController.pauseMapAnimation();
                    animationBar.setState(AnimationBar.AnimationBarState.PAUSED);
                }
            }
        });


        // Index 0 is passed to showMapLayersActivity both from this listener and from the
        // mapOverlay menu item.
        View.OnClickListener listener = (view) -> showMapLayersActivity(0);

        legendsBarView = topView.findViewById(R.id.mapLegendBar);
        legendsBarView.setOnClickListener(listener);
        // These product codes set which legends the trio legend bar offers.
        legendsBarView.setTrioLegendCodes(Arrays.asList(
                "C39-0x0361-0",
                "baron-hires-preciprate-inph-surface",
                "bams-5km-preciprate-inph-surface",
                "C39-0x0302-0",
                "C39-0x0309-0",
                "north-american-radar"
        ));
        mLegendsBar = legendsBarView.getLegendsBar();

        Resources resources = getResources();
        // The padding fields must be filled before init(), which comes after them in this method.
        mapPaddingTop = resources.getDimensionPixelSize(R.dimen.map_padding_top);
        mapPaddingBottom = resources.getDimensionPixelSize(R.dimen.map_padding_bottom);
        mapPaddingWithLegend = resources.getDimensionPixelSize(R.dimen.map_padding_with_legend);

        // init() runs last, once the animation bar, legend bar and padding values it may depend on
        // are in place.
        init();

        return topView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.mapOverlay) {
            // Showing the layers screen does not consume the event; the superclass handler still
            // decides the return value.
            showMapLayersActivity(0);
        }

        //noinspection UnnecessaryLocalVariable
        boolean result = super.onOptionsItemSelected(item);
        return result;
    }

    @Override
    public void setAnimationBarProgress(Date date, int progress) {
        // Progress is applied before the date, so the bar's position and its timestamp are both
        // updated on each frame callback.
        animationBar.setProgress(progress);
        animationBar.setDate(date);
    }

    @Override
    public void setAnimationBarState(AnimationBar.AnimationBarState animationBarState) {
        animationBar.setState(animationBarState);
    }

    @Override
    protected void setProductText(String productName, int numPastFrames, int numFutureFrames) {

        if (legendTimeLeft != null) {
            if (numPastFrames == 0) {
                legendTimeLeft.setText(getResources().getString(com.sybemex.forecastsdk.R.string.nowCaps));
            } else {
                legendTimeLeft.setText(getResources().getString(com.sybemex.forecastsdk.R.string.pastCaps));
            }
        }

        if (legendTimeRight != null) {
            if (numFutureFrames == 0) {
                legendTimeRight.setText(getResources().getString(com.sybemex.forecastsdk.R.string.nowCaps));
            } else {
                legendTimeRight.setText(getResources().getString(com.sybemex.forecastsdk.R.string.futureCaps));
            }
        }
    }

    @Override
    protected void setSecondaryProductText(String productName) {
    }

    @Override
    protected void updateLocationName() {
        BSCoreLocationModel location = BSActiveLocationManager.getInstance().getSelectedLocation();

        if (location != null) {
            String name = location.getNickName();
        }
    }
}

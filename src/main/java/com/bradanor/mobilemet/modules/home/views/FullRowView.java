/*
 * Fragment that fills one full-width home row with a single child fragment. setInnerFragment must
 * supply the child and its tile before onCreateView runs. That method sizes the row with getHeight
 * and places the child in fragmentContainer. Ad rows get the loaded ad's height plus padding;
 * other rows get a height derived from the screen width.
 */
package com.bradanor.mobilemet.modules.home.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.modules.config.models.tiles.AdTileModel;
import com.bradanor.mobilemet.modules.config.models.tiles.HomeTile;
import com.google.android.gms.ads.AdSize;
import com.sybemex.forecastsdk.controllers.BaronForecast;

public class FullRowView extends Fragment {

    Fragment innerFragment;
    HomeTile homeTile;

    /**
     * Same size rules as AdTileView.getAdSize, so the row height matches the ad the tile loads.
     */
    public AdSize getAdSize(AdTileModel ad) {
        Resources r = getContext().getResources();

        if(r.getBoolean(R.bool.tablet_mode)) {
            if (r.getBoolean(R.bool.adsize_leaderboard))
                return AdSize.LEADERBOARD;
            else
                return AdSize.BANNER;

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
     * Falls back to 200 px when the tile is not an ad and the context is not an Activity.
     */
    public int getHeight() {

        int height = 200;


        if (homeTile !=null && homeTile.getType()== HomeTile.Type.STD_ADS ) {

            // Assumes any tile of type STD_ADS is an AdTileModel.
            AdSize size= getAdSize((AdTileModel) homeTile);
            Context context = getActivity();
            float density = context.getResources().getDisplayMetrics().density;
            // The tile loads an adaptive banner in place of a phone's standard one.
            if (BaronForecast.getInstance().getUseAdaptiveAds() && !context.getResources().getBoolean(R.bool.tablet_mode)
                    && ((AdTileModel) homeTile).adSize == AdTileModel.AdTileSize.STANDARD) {
                size = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context,
                        (int) (context.getResources().getDisplayMetrics().widthPixels / density));
            }
            // Converts dp to px and adds 20 px of padding; a 50 dp BANNER at density 2.0 gives 100
            // + 20 = 120 px.
            int pixelHeight = (int) ( size.getHeight() * density);
            pixelHeight = pixelHeight+20;
            return pixelHeight;

        }else if (getContext() instanceof Activity) {
            Activity act = (Activity) getContext();
            DisplayMetrics metrics = new DisplayMetrics();
            act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            // Integer math; a 1080 px wide screen gives 540 * 3 / 4 = 405, plus 110, for 515 px.
            height = ((screenWidth / 2) * 3 / 4 + 110);
        }

        return height;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflate the Layout
        View v = inflater.inflate(R.layout.full_row_layout, container, false);
        // Relies on the view being inflated against a non-null container, which gives it layout
        // params.
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.height = getHeight();
        v.setLayoutParams(params);

        // Setup any dynamic data
        FragmentManager fm = getChildFragmentManager();
        // With no inner fragment, the row is shown empty at its computed height.
        if (innerFragment!=null) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.fragmentContainer, innerFragment);
            transaction.commit();
        }

        return v;
    }


    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setInnerFragment(Fragment f, HomeTile homeTile) {
        innerFragment = f;
        this.homeTile = homeTile;
    }



}

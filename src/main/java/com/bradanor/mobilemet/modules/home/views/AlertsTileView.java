/*
 * Image tile that switches the app to the alerts tab when tapped and logs the click. It hides the
 * layout's transparent overlay image. Each resume reloads the picture for the current screen
 * orientation.
 */
package com.bradanor.mobilemet.modules.home.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bradanor.mobilemet.Controllers.AnalyticsManager;
import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.application.controllers.TabController;

public class AlertsTileView extends ImageTileView {

    @Override
    protected int getLayoutId() { return R.layout.tablet_alerts_tile;}

    protected void launch() {
        TabController controller = SybeMexApplication.getInstance().tabController;
        // With no tab controller, a tap does nothing and no analytics event is sent.
        if(null != controller) {
            controller.requestTab(TabController.TabType.STD_ALERTS);
            AnalyticsManager.getInstance().logEvent("Alerts_Tile_Clicked", null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        ImageView bottomImage = (ImageView) view.findViewById(R.id.transparent_image_view);
        // The overlay view is optional in the layout, hence the null check.
        if (bottomImage != null){
            bottomImage.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Passing the current orientation lets a landscape image be chosen when the device is
        // rotated.
        if (getContext() != null) {
            loadImageForOrientation(getContext().getResources().getConfiguration().orientation);
        }
    }

    @Override
    protected boolean allowsTap() { return true; }

    @Override
    protected void tileWasTapped() {
        launch();
    }
}

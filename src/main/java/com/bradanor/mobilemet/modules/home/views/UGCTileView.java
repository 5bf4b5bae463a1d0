/*
 * Tablet tile that leads to the user-generated content tab. It inflates its own layout through
 * ImageTileView and hides the optional transparent overlay. On each resume it loads the image for
 * the current orientation and sets the title to the share string. A tap reaches launch through
 * tileWasTapped. launch asks the app's tab controller for the STD_UGC tab and logs an analytics
 * event.
 */
package com.bradanor.mobilemet.modules.home.views;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bradanor.mobilemet.Controllers.AnalyticsManager;
import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.application.controllers.TabController;

public class UGCTileView extends ImageTileView {

    @Override
    protected int getLayoutId() {
        return R.layout.tablet_ugc_tile;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The overlay is looked up by id and hidden only when the layout has one.
        ImageView transparentView = view.findViewById(R.id.transparent_image_view);
        if (transparentView != null) {
            transparentView.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getContext is null while the fragment is detached. In that case the image load is
        // skipped, but the title is still set.
        if (getContext() != null) {
            Configuration config = getContext().getResources().getConfiguration();
            loadImageForOrientation(config.orientation);
        }
        // On every resume the title is replaced with the localized share string, whatever the tile
        // model says.
        if (titleTextView != null)
            titleTextView.setText(R.string.share);
    }

    protected void launch() {
        TabController c = SybeMexApplication.getInstance().tabController;
        // If the application has no tab controller, the tap does nothing and logs no event.
        if (c != null) {
            c.requestTab(TabController.TabType.STD_UGC);
            AnalyticsManager.getInstance().logEvent("UGC_Tile_Clicked", null);
        }
    }

    @Override
    protected boolean allowsTap() {
        return true;
    }

    @Override
    protected void tileWasTapped() {
        launch();
    }
}

/*
 * Shows an image tile that, when tapped, opens a WebViewTileModel's URL through the hosting
 * context, which must implement Util.PageRequestHandler. Each tap also logs an analytics event,
 * and resuming reloads the tile image for the current screen orientation.
 */
package com.bradanor.mobilemet.modules.home.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bradanor.mobilemet.Controllers.AnalyticsManager;
import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.modules.config.models.tiles.WebViewTileModel;

public class WebPageTileView extends ImageTileView {

    protected void launch() {

        if (tile instanceof WebViewTileModel && getContext() != null) {
            // The cast throws ClassCastException if the hosting context does not implement
            // PageRequestHandler.
            Util.PageRequestHandler requestHandler = (Util.PageRequestHandler) getContext();
            WebViewTileModel webViewTile = (WebViewTileModel) tile;
            Bundle interfaceParameters = new Bundle();
            interfaceParameters.putString("url", webViewTile.www.url );
            // Any URL containing ".pdf" anywhere, not only at the end, goes to the PDF viewer; all
            // others open as a web page.
            if (webViewTile.www.url.contains(".pdf")) {
                requestHandler.showPDFPage(interfaceParameters, webViewTile.getLabel());
            } else {
                requestHandler.showWebPage(interfaceParameters, webViewTile.getLabel());
            }

            // The same bundle is reused for analytics, with the URL cut to its first 100
            // characters. Shorter or null URLs pass through unchanged.
            String urlText = null != webViewTile.www.url && webViewTile.www.url.length() > 100
                    ? webViewTile.www.url.substring(0, 100) : webViewTile.www.url;
            interfaceParameters.putString("url", urlText);
            if(webViewTile.getLabel() != null) {
                // The event name is the label with spaces turned into underscores, so "Storm
                // Reports" gives "Storm_Reports_clicked". A tile with no label logs the generic
                // name instead.
                AnalyticsManager.getInstance().logEvent(webViewTile.getLabel().replace(" ", "_") + "_clicked", interfaceParameters);
            }else{
                AnalyticsManager.getInstance().logEvent("Web_Tile_Clicked", interfaceParameters);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);

        ImageView transparentImageView = layout.findViewById(R.id.transparent_image_view);

        // When the layout has this view, it is set to GONE, so it neither draws nor takes up
        // space.
        if(transparentImageView != null){
            transparentImageView.setVisibility(View.GONE);
        }

        return layout;
    }

    @Override public void onResume() {
        super.onResume();

        if(this.getContext() != null) {
            loadImageForOrientation(this.getContext().getResources().getConfiguration().orientation);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tablet_image_tile;
    }

    @Override
    protected void tileWasTapped() {
        launch();
    }

    @Override
    protected boolean allowsTap() {
        return true;
    }
}

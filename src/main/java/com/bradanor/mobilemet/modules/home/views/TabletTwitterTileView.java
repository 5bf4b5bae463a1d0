/*
 * Tablet tile for a Twitter feed. It shows the tile's text as a caption over an image chosen for
 * the current orientation, and opens the feed page when tapped. onCreateView inflates the tablet
 * Twitter layout through ImageTileView, keeps the caption view and hides the transparent overlay
 * image if there is one. onResume fills the caption and loads the image. allowsTap returns true,
 * and tileWasTapped runs launch. launch looks up the feed configuration, builds the page
 * arguments, logs an analytics event and asks the hosting activity to show the Twitter page.
 */
package com.bradanor.mobilemet.modules.home.views;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradanor.mobilemet.Controllers.AnalyticsManager;
import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.config.models.TwitterConfigModel;
import com.bradanor.mobilemet.modules.config.models.tiles.TwitterTileModel;
import com.bradanor.mobilemet.views.twitter.TabletTwitterView;

public class TabletTwitterTileView extends ImageTileView {

    protected static String TAG = "TabletTwitterTile";
    
    /**
     * Null if the layout has no txtCaption view, so onResume checks it before setting text.
     */
    TextView caption;

    @Override
    protected int getLayoutId() {
        return R.layout.tablet_twitter_tile;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        caption = view.findViewById(R.id.txtCaption);
        // The overlay image is optional in this layout. When it is present it is set to GONE, so
        // it takes no space.
        ImageView transparentView = view.findViewById(R.id.transparent_image_view);
        if (transparentView != null) {
            transparentView.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (tile instanceof TwitterTileModel) {
            final TwitterTileModel twitterTile = (TwitterTileModel) tile;

            // The caption shows the tile's text field, not its title. The title goes to the page
            // arguments in launch.
            if (caption != null)
                caption.setText(twitterTile.text);
        }

        // getContext is null while the fragment is detached. In that case no image is loaded on
        // this resume.
        if (getContext() != null) {
            Configuration config = getContext().getResources().getConfiguration();
            loadImageForOrientation(config.orientation);
        }
    }

    @Override
    protected void tileWasTapped() {
        launch();
    }

    @Override
    protected boolean allowsTap() {
        return true;
    }

    protected void launch() {
        if (tile instanceof TwitterTileModel) {
            final TwitterTileModel twitterTile = (TwitterTileModel) tile;

            TwitterConfigModel tw = SybeMexApplication.getInstance().config.twitterConfigMap.get(twitterTile.twitter.id);
            // Both a config entry and an attached context are needed. Without either, the tap is
            // ignored and no event is logged.
            if (tw != null && getContext() != null) {
                TabletTwitterView tabletTwitterView = new TabletTwitterView();

                Bundle args = new Bundle();
                args.putString("title", twitterTile.title);
                args.putString("twitter", tw.id);
                tabletTwitterView.setArguments(args);

                // The context is cast to Util.PageRequestHandler. The hosting activity must
                // implement that interface, or the cast throws ClassCastException.
                Util.PageRequestHandler activity = (Util.PageRequestHandler) getContext();
                // The click is logged with no parameters, before the page request.
                AnalyticsManager.getInstance().logEvent("Twitter_Tile_Clicked", null);
                activity.showTwitterPage(args, twitterTile.title);
            }
        }
    }
}

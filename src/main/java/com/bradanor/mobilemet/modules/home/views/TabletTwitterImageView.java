/*
 * Image tile for a Twitter entry on tablets. It inflates the tablet image tile layout through
 * ImageTileView, keeps its root layout, and on every resume loads the image for the current screen
 * orientation. When the bound tile is a TwitterTileModel, resume also puts a click listener on the
 * root layout. That listener looks up the feed configuration for the tile and builds the "title"
 * and "twitter" arguments on a new TabletTwitterView.
 */
package com.bradanor.mobilemet.modules.home.views;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.config.models.TwitterConfigModel;
import com.bradanor.mobilemet.modules.config.models.tiles.TileModel;
import com.bradanor.mobilemet.modules.config.models.tiles.TwitterTileModel;
import com.bradanor.mobilemet.views.twitter.TabletTwitterView;

public class TabletTwitterImageView extends ImageTileView {

    /**
     * Found by id in onCreateView. onResume uses it without a null check for Twitter tiles, so the
     * layout must contain root_layout_image_tile.
     */
    RelativeLayout rootLayout;

    @Override
    public void setTileModel(TileModel tile) {
        super.setTileModel(tile);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tablet_image_tile;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        rootLayout = root.findViewById(R.id.root_layout_image_tile);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The orientation is read on each resume, so a fragment resumed after a rotation loads the
        // image that matches the new orientation.
        Configuration config = getContext().getResources().getConfiguration();
        loadImageForOrientation(config.orientation);

        // Other tile types get no click listener. For Twitter tiles the listener is set again on
        // every resume and replaces the earlier one.
        if (tile instanceof TwitterTileModel) {
            final TwitterTileModel twitterTile = (TwitterTileModel) tile;
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tile's twitter id is the key into the app-wide twitterConfigMap. A null
                    // result makes the click do nothing.
                    TwitterConfigModel tw = SybeMexApplication.getInstance().config.twitterConfigMap.get(twitterTile.twitter.id);
                    if (tw != null) {
                        TabletTwitterView tabletTwitterView = new TabletTwitterView();

                        Bundle args = new Bundle();
                        // The keys "title" and "twitter" are the same ones
                        // TabletTwitterTileView.launch puts on its bundle.
                        args.putString("title", twitterTile.title);
                        args.putString("twitter", tw.id);
                        tabletTwitterView.setArguments(args);
                    }
                }
            });
        }
    }

}

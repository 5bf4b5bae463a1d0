/*
 * Carries a Twitter timeline tile: the timeline config, a title and a caption beside the inherited
 * label and images; getType() shows it as DATA_TWITTER.
 */
package com.bradanor.mobilemet.modules.config.models.tiles;

import com.bradanor.mobilemet.modules.config.models.TwitterConfigModel;

/**
 * A tile that opens a Twitter timeline; text is its caption.
 */
public class TwitterTileModel extends ImageTileModel {
    public final TwitterConfigModel twitter;
    public final String title;
    public final String text;

    /**
     * The image arguments come last here but are passed to ImageTileModel before size.
     */
    public TwitterTileModel(TwitterConfigModel twitter, String title, String label, String text, TileSize size, String image, String landscape_image) {
        super(Type.STD_TWITTER, label, image, landscape_image, size);
        this.twitter = twitter;
        this.title = title;
        this.text = text;
    }
}

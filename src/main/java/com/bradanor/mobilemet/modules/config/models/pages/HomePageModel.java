package com.bradanor.mobilemet.modules.config.models.pages;

import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.config.models.tiles.FeedTileModel;
import com.bradanor.mobilemet.modules.config.models.tiles.HomeTile;
import com.bradanor.mobilemet.utils.config.SybeMexConfig;
import com.sybemex.forecastsdk.models.BSAdInfo;

import java.util.List;

/**
 * The tiled home page (STD_TILES).
 */
public class HomePageModel extends PageModel {
    public final List<HomeTile> tiles;

    public HomePageModel(String menu_title, String title, String icon, List<BSAdInfo> ads, List<HomeTile> tiles) {
        super(TabController.TabType.STD_TILES, menu_title, title, icon, ads);
        this.tiles = tiles;
    }

    /**
     * Points each feed tile at the categories page that lists its feed, so a tap opens that page;
     * a feed tile whose feed is on no categories page keeps page_index -1 and opens the articles.
     * @param categoriesPages The categories pages of the config.
     * @param config The config that holds the pages.
     */
    public void linkCategories(List<CategoriesPageModel> categoriesPages, SybeMexConfig config) {
        for (HomeTile tile : tiles) {
            if (!(tile instanceof FeedTileModel)) {
                continue;
            }
            FeedTileModel feedTile = (FeedTileModel) tile;
            feedTile.page_index = -1;
            for (CategoriesPageModel page : categoriesPages) {
                for (CategoriesFeedModel categoriesFeed : page.feed_list) {
                    if (categoriesFeed.feed != null && categoriesFeed.feed == feedTile.feed) {
                        feedTile.page_index = config.getPageId(page);
                        break;
                    }
                }
                if (feedTile.page_index != -1) {
                    break;
                }
            }
        }
    }
}

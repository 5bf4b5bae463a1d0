/*
 * Pairs one configured audio stream with the common page fields and fixes the type to STD_MEDIA,
 * so a TabController request for that type shows this page.
 */
package com.bradanor.mobilemet.modules.config.models.pages;

import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.config.models.MediaConfigModel;
import com.sybemex.forecastsdk.models.BSAdInfo;

import java.util.List;

/**
 * The page that plays an audio stream (STD_MEDIA).
 */
public class MediaPageModel extends PageModel {
    /**
     * Supplies the stream URL and the player notification's title and subtitle.
     */
    public final MediaConfigModel media;

    public MediaPageModel(MediaConfigModel media, String menu_title, String title, String icon, List<BSAdInfo> ads) {
        super(TabController.TabType.STD_MEDIA, menu_title, title, icon, ads);
        this.media = media;
    }
}

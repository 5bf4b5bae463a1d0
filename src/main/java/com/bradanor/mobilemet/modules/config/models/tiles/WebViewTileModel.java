package com.bradanor.mobilemet.modules.config.models.tiles;

import com.bradanor.mobilemet.modules.config.models.WebConfigModel;

/**
 * A tile that opens a web page: in the app (STD_WWW_FORM) or in the browser (STD_WWW_URL).
 */
public class WebViewTileModel extends ImageTileModel {
    public final WebConfigModel www;

    public WebViewTileModel(Type type, String label, String image, String landscape_image, WebConfigModel www, TileSize size) {
        super(type, label, image, landscape_image, size);
        this.www = www;
    }
}

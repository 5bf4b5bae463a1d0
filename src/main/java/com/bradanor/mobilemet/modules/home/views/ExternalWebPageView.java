/*
 * Opens a web tile's URL in an outside app through an ACTION_VIEW intent, then logs the click with
 * the URL attached.
 */
package com.bradanor.mobilemet.modules.home.views;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bradanor.mobilemet.Controllers.AnalyticsManager;
import com.bradanor.mobilemet.modules.config.models.tiles.WebViewTileModel;

public class ExternalWebPageView extends WebPageTileView {
    @Override
    protected void launch() {
        if(tile instanceof WebViewTileModel && getContext() != null) {
            WebViewTileModel w = (WebViewTileModel)tile;
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(w.www.url));
            getContext().startActivity(webIntent);

            Bundle params = new Bundle();
            String url = w.www.url;
            // Only the first 100 characters are logged; for example, a 150-character URL is sent
            // cut to 100, and a null URL is logged as null.
            if (url != null && url.length() > 100) {
                url =  url.substring(0,100);
            }
            params.putString("url", url);  // limit the input to 100 chars
            AnalyticsManager.getInstance().logEvent("External_Web_Tile_Clicked", params);
        }
    }
}

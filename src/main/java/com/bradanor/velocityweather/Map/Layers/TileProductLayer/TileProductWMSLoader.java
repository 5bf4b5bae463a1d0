/*
 * Renders a WMS frame for a viewport and product instance by building one request from the
 * viewport's corners, its pixel size, the instance time and the forecast time, then returning the
 * request's bytes.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer;

import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Core.Requests.WMSProductRequest;
import com.bradanor.velocityweather.Map.Animation.WMSDataSource;
import com.bradanor.velocityweather.Utilities.MapHelper;

public class TileProductWMSLoader implements WMSDataSource {
    private final String productCode;
    private final String productConfig;

    public TileProductWMSLoader(String productCode, String productConfig) {
        this.productCode = productCode;
        this.productConfig = productConfig;
    }

    @Override
    public byte[] requestWMSFrame(MapHelper.WMSMapRect viewport, ProductInstance instance, String forecastTime) {
        return new WMSProductRequest(productCode, productConfig, viewport.ne, viewport.sw, viewport.imageWidth, viewport.imageHeight, instance.time, forecastTime).executeSync();
    }

    /**
     * Keeps no request state, so there is nothing here to cancel.
     */
    @Override
    public void cancelWMSRequests() {}

}

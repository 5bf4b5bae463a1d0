/*
 * Supplies tile bytes to the tile manager by building a tile product request for each tile. Every
 * request is stamped with the instance time and forecast issue time held here. Both values are set
 * from outside before tile updates and apply to every later fetch until they are changed.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer;

import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Requests.TileProductRequest;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager.TileManagerDataSource;

public class TileProductLoader implements TileManagerDataSource {

    protected String productCode;

    protected String productConfig;

    private String timestamp;

    private String forecastIssuedTime;

    public TileProductLoader(String productCode, String productConfig) {
        this.productCode = productCode;
        this.productConfig = productConfig;
    }

    /**
     * Returns whatever executeSync yields, so a null result reaches the tile manager as no tile.
     */
    @Nullable
    @Override
    public byte[] fetchTileData(int column, int row, int zoom) {
        return new TileProductRequest(productCode, productConfig, zoom, column, row, timestamp, forecastIssuedTime).executeSync();
    }

    public String getForecastIssuedTime() {
        return forecastIssuedTime;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setForecastIssuedTime(String forecastIssuedTime) {
        this.forecastIssuedTime = forecastIssuedTime;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}

/*
 * The block of tiles (columns minColumn..maxColumn, rows minRow..maxRow, both ends included) at one
 * zoom that covers the visible map; equal ranges need no reload.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

class TileRange {
    final int minColumn;
    final int minRow;
    final int maxColumn;
    final int maxRow;
    final int zoom;

    TileRange(int minColumn, int minRow, int maxColumn, int maxRow, int zoom) {
        this.minColumn = minColumn;
        this.minRow = minRow;
        this.maxColumn = maxColumn;
        this.maxRow = maxRow;
        this.zoom = zoom;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TileRange)) {
            return false;
        }
        TileRange r = (TileRange) o;
        return minColumn == r.minColumn && minRow == r.minRow && maxColumn == r.maxColumn
                && maxRow == r.maxRow && zoom == r.zoom;
    }

    @Override
    public int hashCode() {
        return ((((minColumn * 31) + minRow) * 31 + maxColumn) * 31 + maxRow) * 31 + zoom;
    }
}

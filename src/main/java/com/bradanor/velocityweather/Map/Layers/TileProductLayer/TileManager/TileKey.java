/*
 * Identifies a tile by zoom, column and row; equals, hashCode and the ordering all use these same
 * three fields, so it works as a TreeMap or hash key.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

import androidx.annotation.NonNull;

import java.util.Locale;

/* package private */ class TileKey implements Comparable
{
    public final int zoom;
    public final int column;
    public final int row;

    public TileKey(int z, int c, int r)
    {
        this.zoom = z;
        this.column = c;
        this.row = r;
    }

    /**
     * Orders by zoom, then column, then row, so the entries of one zoom level sit together.
     */
    @Override public int compareTo(@NonNull Object o)
    {
        TileKey t = (TileKey)o;

        return zoom != t.zoom ? zoom - t.zoom : column != t.column ? column - t.column : row - t.row;
    }

    @Override public boolean equals(Object o)
    {
        if (o instanceof TileKey == false)
            return false;

        TileKey t = (TileKey)o;

        return zoom == t.zoom && column == t.column && row == t.row;
    }

    @Override public int hashCode()
    {
        return zoom ^ column ^ row;
    }

    @Override public String toString()
    {
        return String.format(Locale.US, "( %1$d, %2$d, %3$d )", zoom, column, row);
    }
}

/*
 * Keeps the map overlays for one tile product in step with the visible tile range, fetching
 * missing tiles in the background and revealing them without gaps. setRange rebuilds the wanted
 * set and starts up to six TileFetcher loops, which pull keys through nextRequest and report back
 * through onTileLoaded or onTileError. Results are applied on the handler's thread as transparent
 * overlays and shown after a delay. Ready ancestors up to two levels coarser stay on screen while
 * their descendants load, tracked through parentKey and descendantCount, and updateOverlays prunes
 * everything else. Shared state is guarded by this object's monitor.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.bradanor.velocityweather.Map.Layer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/* package private */ class TileDisplayCache
{
    /**
     * Every tile that has an entry, ordered by zoom, then column, then row. It holds tiles in the
     * range, coarser ancestors standing in for them, and finer tiles still on display.
     */
    private final TreeMap<TileKey, TileEntry> entries = new TreeMap<>();

    /**
     * Keys waiting to be handed to fetchers by nextRequest; reloadTiles rebuilds it from scratch
     * each time and clear empties it.
     */
    private final LinkedList<TileKey> pending = new LinkedList<>();

    private Layer layer;

    /**
     * Source of fetcher runnables; reloadTiles takes one for each fetch it starts and attaches it
     * before submitting it.
     */
    private final Cache<TileFetcher> fetchers = new Cache<>(6, new TileFetcherFactory());

    private boolean stopped = false;

    /**
     * True while retryRunnable is posted, so a burst of errors schedules just one retry.
     */
    private boolean retryScheduled = false;

    /**
     * When true, nextRequest hands out nothing and retryErrors does not reload.
     */
    private boolean paused = false;

    private final Runnable retryRunnable = new Runnable()
    {
        @Override
        public void run() { retryErrors(); }
    };

    private TileRange range = null;

    private TileManager tileManager = null;

    /**
     * Count of in-range tiles not yet ready. reloadTiles resets and recounts it, and
     * showPreloadedTile lowers it as it reveals each tile.
     */
    private int pendingTiles = 0;

    private TileProduct product = null;

    /**
     * Number of fetcher loops currently running. It goes up when one is submitted and down each
     * time nextRequest returns null and ends a loop.
     */
    private int activeFetches = 0;

    /**
     * Created during construction, so it posts to the constructing thread's looper; tile
     * application and retries all run there.
     */
    private final Handler handler = new Handler();

    private float scale;
    private float opacity;
    private float zIndex;

    /**
     * Caps activeFetches; further pending keys are drained by the loops already running rather
     * than by new ones.
     */
    private int maxConcurrentFetches = 6;

    private ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(7);

    public TileDisplayCache(TileManager tileManager, Layer layer, float zIndex)
    {
        this.layer = layer;
        this.tileManager = tileManager;
        this.zIndex = zIndex;
    }

    /**
     * Prunes overlays against the current range and shows or hides the rest. Only zoom levels from
     * range.zoom-2 to range.zoom+1 survive, e.g. for range zoom 8 keys at 6, 7, 8 and 9, and a
     * null range drops every entry. Removed entries are released before they leave the map.
     */
    private synchronized void updateOverlays()
    {
        Iterator<Map.Entry<TileKey, TileEntry>> iterator = entries.entrySet().iterator();

        while (iterator.hasNext())
        {
            Map.Entry<TileKey, TileEntry> entry = iterator.next();
            TileKey tile = entry.getKey();
            TileEntry tileEntry = entry.getValue();

            boolean remove = false;

            if (range == null)
                remove = true;

            else if (tile.zoom < range.zoom - 2 || tile.zoom > range.zoom + 1)
            {
                remove = true;
            }
            else if (tile.zoom < range.zoom)
            {
                // Ancestor tiles are kept only while they still cover unloaded descendants
                if (tileEntry.ready == false || tileEntry.descendantCount == 0)
                {
                    remove = true;
                }
                else
                {
                    boolean hasVisibleParent = hasVisibleParent(tile);

                    tileEntry.overlay.setVisible(hasVisibleParent == false);
                }
            }
            else if (tile.zoom == range.zoom)
            {
                // Same-level tiles survive within a two-tile margin around the range, so a small
                // pan does not discard them.
                if (isNeeded(tile) == false)
                {
                    remove = true;
                }
                else if (tileEntry.ready)
                {
                    boolean hasVisibleParent = hasVisibleParent(tile);

                    tileEntry.overlay.setVisible(hasVisibleParent == false);
                }
            }
            else /* if (tile.zoom > range.zoom) */
            {
                // Finer tiles (only range.zoom+1 gets here) stay, fully visible, only while they
                // are ready, near the range and not covered by a ready ancestor. This keeps detail
                // from a previous zoom until the coarser tile arrives.
                if (tileEntry.ready == false || isNeeded(tile) == false || hasVisibleParent(tile))
                {
                    remove = true;
                }
                else tileEntry.overlay.setVisible(true);
            }

            if (remove)
            {
                tileEntry.release();
                iterator.remove();
            }
        }
    }

    /**
     * Rebuilds the pending queue and the parent links for the current range. It is called only
     * under the monitor, which notifyAll needs. For each tile in range it creates an entry if
     * missing, queues INIT tiles and, while fewer than maxConcurrentFetches loops run, submits
     * another fetcher. Each tile not yet ready is linked to the nearest ready ancestor one or two
     * levels up, whose descendantCount then counts the tiles it stands in for.
     */
    private void reloadTiles()
    {
        if (range == null)
            return;

        for (TileEntry entry : entries.values())
        {
            entry.parentKey = null;
            entry.descendantCount = 0;
        }

        pending.clear();
        pendingTiles = 0;

        // Number of columns at this zoom, used to wrap columns: at zoom 3 it is 8, so column -1
        // becomes 7.
        int minTileCount = 1 << range.zoom;

        for (int row = range.minRow; row <= range.maxRow; ++row)
        for (int c = range.minColumn; c <= range.maxColumn; ++ c)
        {
            // Wrap columns left of the antimeridian
            int column = c < 0 ? c + minTileCount : c;

            TileKey tile = new TileKey(range.zoom, column, row);
            TileEntry tileEntry = entries.get(tile);

            if (tileEntry == null)
            {
                tileEntry = new TileEntry();
                entries.put(tile, tileEntry);
            }

            // Tiles that are FETCHING, PRELOADED or ERROR are not queued again; ERROR tiles come
            // back here once retryErrors resets them to INIT.
            if (tileEntry.state == TileState.INIT)
            {
                pending.add(tile);

                // executor is null after shutdown, so no fetcher starts then, though the key still
                // stays queued.
                if (executor != null && activeFetches < maxConcurrentFetches)
                {
                    activeFetches++;
                    TileFetcher fetcher = fetchers.get();
                    fetcher.attach(tileManager, this);

                    try
                    {
                        executor.execute(fetcher);
                    }
                    catch (Exception | Error e)
                    {
                        Log.e("TileDisplayCache", e.getMessage(), e);
                    }
                }
            }

            if (tileEntry.ready == false)
            {
                pendingTiles++;

                TileKey parentTile = tile;

                // Looks at most two levels up, matching the range.zoom-2 floor below which
                // updateOverlays drops entries.
                for (int i = 0; i < 2; ++i)
                {
                    parentTile = getParentKey(parentTile);

                    TileEntry parent = entries.get(parentTile);

                    if (parent != null && parent.ready)
                    {
                        parent.descendantCount++;
                        tileEntry.parentKey = parentTile;
                        break;
                    }
                }
            }
        }

        if (pending.isEmpty() == false)
            notifyAll();

        // Runs after the parent links are rebuilt, so ancestors whose descendantCount fell to zero
        // are dropped.
        updateOverlays();
    }

    public float getScale()
    {
        return scale;
    }

    /**
     * Called by fetcher threads to take the next key; each null it returns ends one fetcher loop
     * and lowers activeFetches. Keys that left the range or lost their entry since being queued
     * are skipped. The returned request carries the product current at hand-out time, which
     * applyTile and onTileError compare against to drop results from a replaced product.
     */
    public synchronized TileRequest nextRequest()
    {
        while (stopped == false && paused == false)
        {
            if (pending.isEmpty())
            {
                activeFetches--;
                return null;
            }

            TileKey t = pending.removeFirst();

            if (isInRange(t) == false)
                continue;

            TileEntry tileEntry = entries.get(t);

            if (tileEntry == null)
                continue;

            // Marks the tile so applyTile accepts its result and reloadTiles does not queue it
            // again.
            tileEntry.state = TileState.FETCHING;

            return new TileRequest(product, t);
        }

        activeFetches--;

        return null;
    }

    /**
     * Integer halving maps a tile to the one covering it a level up, e.g. (5, 13, 6) to (4, 6, 3).
     */
    private static TileKey getParentKey(TileKey t)
    {
        return new TileKey(t.zoom - 1, t.column / 2, t.row / 2);
    }

    /**
     * Top-left of the four children one level down; the other three sit at column+1 and row+1.
     */
    private static TileKey getChildKey(TileKey t)
    {
        return new TileKey(t.zoom + 1, t.column * 2, t.row * 2);
    }

    /**
     * Runs on the handler after an error delay: it puts every ERROR tile back to INIT and, unless
     * paused or stopped, reloads so those tiles are queued again.
     */
    public synchronized void retryErrors()
    {
        retryScheduled = false;

        Iterator<TileKey> iterator = entries.keySet().iterator();

        while (iterator.hasNext())
        {
            TileKey tile = iterator.next();
            TileEntry tileEntry = entries.get(tile);

            if (tileEntry.state == TileState.ERROR)
                tileEntry.state = TileState.INIT;
        }

        if (paused == false && stopped == false)
            reloadTiles();
    }

    /**
     * Stops fetching for good: nextRequest then returns null and ends running loops, and the null
     * executor keeps reloadTiles from starting new ones. shutdownNow also interrupts running
     * tasks.
     */
    public synchronized void shutdown()
    {
        stopped = true;

        if (executor != null)
        {
            executor.shutdownNow();
            executor = null;
        }

        notifyAll();
    }

    /**
     * True if an entry from one level up down to range.zoom-2 (floored at 0) is ready, meaning a
     * coarser image already covers the tile. Needs a non-null range.
     */
    private boolean hasVisibleParent(TileKey tile)
    {
        int minZoom = range.zoom - 2;

        if (minZoom < 0)
            minZoom = 0;

        for (int zoom = tile.zoom - 1; zoom >= minZoom; --zoom)
        {
            tile = getParentKey(tile);

            TileEntry entry = entries.get(tile);

            if (entry != null && entry.ready)
                return true;
        }

        return false;
    }

    /**
     * Applies only to overlays that applyTile creates afterwards; existing overlays keep their
     * z-index.
     */
    public void setZIndex(float zIndex)
    {
        this.zIndex = zIndex;
    }

    /**
     * Clears first, so the old overlays go and results still in flight for the previous product
     * are ignored. A range must be set again afterwards, since clear leaves it null.
     */
    public synchronized void setProduct(TileProduct product, float opacity, float scale)
    {
        clear();

        this.product = product;
        this.opacity = opacity;
        this.scale = scale;
    }

    /**
     * With the range null, updateOverlays releases and removes every entry. This also cancels a
     * pending retry.
     */
    public synchronized void clear()
    {
        pending.clear();
        product = null;
        range = null;

        updateOverlays();

        if (retryScheduled)
        {
            handler.removeCallbacks(retryRunnable);
            retryScheduled = false;
        }
    }

    /**
     * Ignored until a product is set; an equal range is skipped, so repeated camera updates do not
     * rebuild the queue.
     */
    public synchronized void setRange(TileRange range)
    {
        if (product == null)
            return;

        if (range != null && range.equals(this.range))
            return;

        this.range = range;

        reloadTiles();

    }

    /**
     * Whether a tile at range.zoom or finer should stay. The range is scaled to the tile's zoom
     * and widened by two tiles on each side: range zoom 4 with columns 2..3, seen from zoom 5,
     * covers columns 4..7, and tiles from 2 to 9 are kept. Columns are also tried after
     * subtracting 2^zoom, to match wrapped keys. A finer tile is not needed when any ancestor down
     * to range.zoom is ready. Expects t.zoom >= range.zoom.
     */
    boolean isNeeded(TileKey t)
    {
        if (t.zoom - range.zoom > 2)
            return false;

        int scale = 1 << (t.zoom - range.zoom);
        int left = range.minColumn * scale;
        int right = (range.maxColumn + 1) * scale - 1;

        int top = range.minRow * scale;
        int bottom = (range.maxRow + 1) * scale - 1;

        int column = t.column;
        int column1 = column - (1 << t.zoom);

        int spread = 2;

        if ((column >= left - spread && column <= spread + right) ||
            (column1 >= left - spread && column1 <= spread + right))
            if (t.row >= top - spread && t.row <= bottom + spread)
            {
                for (int i = 0; i < t.zoom - range.zoom; ++i)
                {
                    t = getParentKey(t);

                    TileEntry e = entries.get(t);
                    if (e != null && e.ready)
                        return false;
                }

                return true;
            }

        return false;
    }

    /**
     * Exact range test at the current zoom, with no margin. A wrapped column is shifted back by
     * 2^zoom: at zoom 3 with range columns -1..1, key column 7 tests as -1 and matches.
     */
    private boolean isInRange(TileKey t)
    {
        if (t.zoom != range.zoom)
            return false;

        if ((t.column < range.minColumn || t.column > range.maxColumn) && (t.column - (1 << t.zoom) < range.minColumn || t.column - (1 << t.zoom) > range.maxColumn))
            return false;

        if (t.row < range.minRow || t.row > range.maxRow)
            return false;

        return true;
    }

    /**
     * Called from fetcher threads; hands the bitmap to the handler's thread, where overlays are
     * changed and state is updated under the monitor.
     */
    public void onTileLoaded(final TileRequest request, final Bitmap bitmap, final LatLngBounds bounds)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                applyTile(request, bitmap, bounds);
            }
        });
    }

    /**
     * Drops stale results: a different product, no entry, or a state other than FETCHING. In
     * range, the tile moves to PRELOADED with a fully transparent overlay and is revealed 200 ms
     * later; out of range it returns to INIT so a later reload queues it again.
     */
    private synchronized void applyTile(TileRequest request, Bitmap bitmap, LatLngBounds bounds)
    {
        if (bitmap == null)
        {
            return;
        }

        try
        {
            TileKey tile = request.tile;

            if (request.product != product)
            {
                return;
            }

            TileEntry tileEntry = entries.get(tile);

            if (tileEntry == null)
            {
                return;
            }

            if (tileEntry.state != TileState.FETCHING)
            {
                return;
            }

            if (range != null && isInRange(tile))
            {
                tileEntry.state = TileState.PRELOADED;

                // The overlay starts fully transparent and is revealed after a short delay
                GroundOverlay overlay = layer.addGroundOverlay(
                    new GroundOverlayOptions()
                        .positionFromBounds(bounds)
                        .image(BitmapDescriptorFactory.fromBitmap(bitmap))
                        .zIndex(zIndex)
                        .transparency(1.0f));

                // If the entry already holds an overlay, the new one is discarded and the old one
                // is kept.
                if (tileEntry.overlay != null)
                {
                    overlay.remove();
                    return;
                }

                tileEntry.overlay = overlay;

                final TileKey key = tile;

                Runnable runnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showPreloadedTile(key);
                    }
                };

                // showPreloadedTile rechecks the state and the range when this fires, since either
                // may change within the 200 ms.
                handler.postDelayed(runnable, 200);
            }
            else
            {
                tileEntry.state = TileState.INIT;
            }
        }
        finally
        {
            // The bitmap is recycled on every path past the null check, so no caller may use it
            // after handing it over.
            bitmap.recycle();
        }
    }

    /**
     * Called from fetcher threads when fetching or decoding fails; only FETCHING tiles of the
     * current product become ERROR. One retry, 200 ms later, covers all errors raised until it
     * runs.
     */
    public synchronized void onTileError(TileRequest request)
    {
        if (request.product != product)
            return;

        TileEntry tileEntry = entries.get(request.tile);

        if (tileEntry != null && tileEntry.state == TileState.FETCHING)
        {
            tileEntry.state = TileState.ERROR;

            if (retryScheduled == false)
            {
                retryScheduled = true;
                handler.postDelayed(retryRunnable, 200);
            }
        }
    }

    /**
     * Reveals a preloaded tile once its delay ends. The tile is shown unless a ready ancestor
     * covers it, at transparency 1 - opacity (opacity 0.8 gives 0.2). It then drops its claim on
     * the ancestor it was linked to; when that ancestor's count reaches zero, the ancestor is
     * removed and showDescendants reveals the ready tiles it had hidden.
     */
    private synchronized void showPreloadedTile(TileKey key)
    {
        TileEntry tile = entries.get(key);

        if (tile == null)
        {
            return;
        }

        if (tile.state != TileState.PRELOADED || tile.overlay == null)
        {
            return;
        }

        // The tile has left the range by now: its overlay is dropped and it returns to INIT for a
        // later reload.
        if (range == null || isInRange(key) == false)
        {
            tile.state = TileState.INIT;
            tile.overlay.remove();
            tile.overlay = null;
            return;
        }

        boolean hasVisibleParent = hasVisibleParent(key);

        tile.overlay.setVisible(hasVisibleParent == false);
        tile.overlay.setTransparency(1 - opacity);

        tile.ready = true;
        tile.state = TileState.READY;

        pendingTiles--;

        TileKey parentTile = tile.parentKey;

        if (parentTile != null)
        {
            TileEntry parent = entries.get(parentTile);

            if (parent != null)
            {
                // The last waiting descendant is ready, so the ancestor is no longer needed.
                if (--parent.descendantCount == 0)
                {
                    parent.release();
                    entries.remove(parentTile);

                    showDescendants(parentTile);
                }
            }

            tile.parentKey = null;
        }

        // The loaded tile now covers its children, so they are dropped
        TileKey key0 = getChildKey(key);

        for (int r = key0.row; r < key0.row + 2; ++r)
        for (int c = key0.column; c < key0.column + 2; ++c)
        {
            TileKey t = new TileKey(key0.zoom, c, r);

            TileEntry e = entries.get(t);
            if (e != null)
            {
                e.release();
                entries.remove(t);
            }
        }
    }

    /**
     * Makes ready tiles under a removed ancestor visible. It searches the four children and, where
     * a child is not ready and is still coarser than range.zoom, that child's own children. For an
     * ancestor at range.zoom-2, a missing child at range.zoom-1 leads on to its grandchildren at
     * range.zoom. Needs a non-null range.
     */
    private void showDescendants(TileKey key)
    {
        TileKey children = new TileKey(key.zoom + 1, key.column * 2, key.row * 2);

        int minColumn = children.column;
        int maxColumn = minColumn + 1;
        int minRow = children.row;
        int maxRow = minRow + 1;

        for (int r = minRow; r <= maxRow; ++r)
        for (int c = minColumn; c <= maxColumn; ++c)
        {
            TileKey t = new TileKey(children.zoom, c, r);
            TileEntry e = entries.get(t);

            if(e != null && e.ready)
                e.overlay.setVisible(true);
            else if (t.zoom < range.zoom)
                showDescendants(t);
        }
    }

    /**
     * Only READY overlays are updated here; PRELOADED ones pick up the new value when
     * showPreloadedTile reveals them.
     */
    public synchronized void setOpacity(float opacity)
    {
        this.opacity = opacity;

        for (TileEntry entry : entries.values())
            if (entry.state == TileState.READY && entry.overlay != null)
                entry.overlay.setTransparency(1 - opacity);
    }
}

/*
 * Pool of reusable items with a bounded capacity: put stores an item at the head, and get takes
 * the most recently stored item or creates a new one. Items that overflow the capacity, or that
 * arrive after a flush, are handed to the factory for recycling. The flushed flag is permanent, so
 * after flush nothing more is ever stored.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

import java.util.LinkedList;

public class Cache<U> {
    boolean flushed = false;
    final LinkedList<U> items = new LinkedList<U>();

    final int capacity;
    final ObjectFactory<U> callbacks;

    public Cache(int capacity, ObjectFactory<U> callbacks) {
        this.capacity = capacity;
        this.callbacks = callbacks;
    }

    /**
     * Returns null when the list is empty, which flush uses as its stop signal and get uses as its
     * signal to create.
     */
    synchronized U removeFirstItem() {
        if (items.isEmpty()) {
            return null;
        } else {
            return items.removeFirst();
        }
    }

    /**
     * Indicate that the cached items will no longer be used anymore and they can be recycled.
     */
    public void flush() {
        flushed = true;

        // Empty out our current cache
        while (true) {
            U item = removeFirstItem();
            if (item == null) {
                break;
            }

            ((CacheItemFactory) callbacks).recycle(item);
        }
    }

    /**
     * Pull an item out of the cache, creating a new one when the cache is empty.
     */
    public U get() {
        U item = removeFirstItem();
        if (item == null) {
            return (U) ((CacheItemFactory) callbacks).create();
        } else {
            return item;
        }
    }

    /**
     * Add an item to the cache
     * @param item
     */
    public void put(U item) {
        item = addItem(item);
        if (item == null) {
            // Nothing was evicted.
            return;
        }

        // Recycle the evicted or rejected item.
        ((CacheItemFactory) callbacks).recycle(item);
    }

    /*
     * Inserts the item at the head. Returns the item evicted from the tail when the capacity is
     * exceeded, the item itself once the cache has been flushed, or null otherwise.
     */
    synchronized U addItem(U item) {
        // Once flushed, every item is rejected, so put recycles it at once.
        if (flushed) {
            return item;
        }

        items.addFirst(item);

        // Check if our cache is full.
        if (items.size() <= capacity) {
            return null;
        }

        // The tail holds the oldest item: with capacity 2, putting A, B and C leaves C and B and
        // evicts A.
        return items.removeLast();
    }
}

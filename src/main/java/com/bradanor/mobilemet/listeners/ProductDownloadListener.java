package com.bradanor.mobilemet.listeners;

/**
 * Told by SybeMexConfig when the product config check has finished, whether or not a new
 * productConfig.json was downloaded.
 */
public interface ProductDownloadListener {
    void productsDownloaded();
}

/*
 * Callbacks that report an image entry's progress fraction and its finished bitmap.
 */
package com.alribex.bquick;

public interface LoadListener {
    void onProgress(ImageCacheEntry entry, float progress);
    void onLoaded(ImageCacheEntry entry);
}

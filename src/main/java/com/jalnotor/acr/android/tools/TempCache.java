package com.jalnotor.acr.android.tools;

import androidx.collection.LruCache;

/**
 * Maps String keys to String values; sizeOf is not overridden, so each entry counts as 1.
 */
public class TempCache extends LruCache<String, String> {
    /**
     * @param maxSize for caches that do not override {@link #sizeOf}, this is
     *                the maximum number of entries in the cache. For all other caches,
     *                this is the maximum sum of the sizes of the entries in this cache.
     */
    public TempCache(int maxSize) {
        super(maxSize);
    }
}

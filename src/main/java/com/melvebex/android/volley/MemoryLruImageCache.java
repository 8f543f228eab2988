/*
 * Keeps decoded bitmaps in memory under string keys. Once their total pixel bytes pass the budget,
 * the least recently used entries are evicted.
 */
package com.melvebex.android.volley;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.LruCache;

/**
 * In-memory LRU of bitmaps; its size is given in MiB of bitmap bytes.
 */
public class MemoryLruImageCache {
    private final LruCache<String, Bitmap> cache;

    public MemoryLruImageCache(int maxSizeInMiB) {
        // The budget is counted in bytes, and the product is an int, so maxSizeInMiB must stay
        // below 2048.
        cache = new LruCache<String, Bitmap>(maxSizeInMiB * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Each entry weighs its pixel bytes, so a 32 by 32 ARGB_8888 bitmap counts 4096.
                return bitmap.getByteCount();
            }
        };
    }

    @Nullable
    public Bitmap getBitmap(@NonNull String key) {
        return cache.get(key);
    }

    public void putBitmap(@NonNull String key, @NonNull Bitmap bitmap) {
        cache.put(key, bitmap);
    }
}

/*
 * Two-level image cache for Volley's ImageLoader. Each URL is reduced to a SHA-1 hash key, lookups
 * try the memory cache before the disk cache, and stores write to both levels. The disk level
 * keeps images as JPEG at quality 70.
 */
package com.melvebex.android.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.volley.toolbox.ImageLoader;
import com.melvebex.utils.Strings;

/**
 * An image cache for Android Volley with an in-memory cache
 * and a secondary disk cache.
 */
public class LruImageCache implements ImageLoader.ImageCache {
    /**
     * Logging tag
     */
    private static final String TAG = LruImageCache.class.getSimpleName();

    private String udid;

    /**
     * The In-Memory cache
     */
    private MemoryLruImageCache memoryLruImageCache;

    private DiskLruImageCache diskLruImageCache;

    public LruImageCache(@NonNull Context context, @NonNull String udid, @NonNull int memoryCacheSize, @NonNull int diskMaxSize) {
        super();

        this.udid = udid;

        this.memoryLruImageCache = new MemoryLruImageCache(memoryCacheSize);
        this.diskLruImageCache = new DiskLruImageCache(context, udid, diskMaxSize, Bitmap.CompressFormat.JPEG, 70);
    }

    @Override
    @Nullable
    public Bitmap getBitmap(@NonNull String url) {
        Bitmap bitmap = null;

        String urlHashed = Strings.hashWithSha1(url);

        bitmap = memoryLruImageCache.getBitmap(urlHashed);

        if (bitmap != null) {
            Log.d(TAG, "Hitting memory cache");
        } else if (diskLruImageCache.containsKey(urlHashed)) {
            Log.d(TAG, "Hitting disk cache");
            // A disk hit is returned directly and is not copied into the memory cache, so later
            // lookups of that URL keep reading from disk until putBitmap is called for it.
            bitmap = diskLruImageCache.getBitmap(urlHashed);
        }

        return bitmap;
    }

    @Override
    public void putBitmap(@NonNull String url, @NonNull Bitmap bitmap) {
        // Both levels are written with the same lowercased hash key, so a stored bitmap sits in
        // memory and on disk under one key.
        String urlHashed = Strings.hashWithSha1(url).toLowerCase();

        memoryLruImageCache.putBitmap(urlHashed, bitmap);
        diskLruImageCache.putBitmap(urlHashed, bitmap);
    }

    public static class Builder {
        private String udid;
        private int memoryCacheSize;
        private int diskCacheSize;

        public Builder() {
            super();
        }
    }
}

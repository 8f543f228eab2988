/*
 * Keeps bitmaps on disk through a DiskLruCache, one compressed file per key, and decodes them
 * again on read. The constructor opens the cache once. If that fails, the field stays null and
 * every method acts as an empty cache that ignores writes. Reads get each entry as a snapshot that
 * is closed after use. Writes go through an editor that is either committed and flushed or
 * aborted.
 */
package com.melvebex.android.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmaps kept compressed in the folder uniqueName under the app's cache dir; its size is given
 * in MiB. Keys must match [a-z0-9_-]{1,120}.
 */
public class DiskLruImageCache {
    private static final String TAG = DiskLruImageCache.class.getSimpleName();

    /**
     * Null when opening failed, so every method checks it before use.
     */
    @Nullable
    private DiskLruCache cache;
    private final Bitmap.CompressFormat format;
    private final int quality;

    public DiskLruImageCache(@NonNull Context context, @NonNull String uniqueName, int maxSizeInMiB, @NonNull Bitmap.CompressFormat format, int quality) {
        this.format = format;
        this.quality = quality;
        try {
            // App version 1 and one value per entry, so stream index 0 is the only one ever used.
            // The size is widened to long before multiplying, so 16 gives 16777216 bytes without
            // int overflow.
            cache = DiskLruCache.open(new File(context.getCacheDir(), uniqueName), 1, 1, maxSizeInMiB * 1024L * 1024L);
        } catch (IOException e) {
            Log.w(TAG, "[DiskLruImageCache]", e);
        }
    }

    public boolean containsKey(@NonNull String key) {
        // try-with-resources allows a null resource and just skips closing it. A missing cache and
        // a missing key therefore both give false.
        try (DiskLruCache.Snapshot snapshot = cache != null ? cache.get(key) : null) {
            return snapshot != null;
        } catch (IOException e) {
            Log.w(TAG, "[DiskLruImageCache.containsKey]", e);
            return false;
        }
    }

    @Nullable
    public Bitmap getBitmap(@NonNull String key) {
        // The snapshot is released when the block ends, after the stream has been fully decoded.
        try (DiskLruCache.Snapshot snapshot = cache != null ? cache.get(key) : null) {
            if (snapshot == null) {
                return null;
            }
            try (InputStream input = snapshot.getInputStream(0)) {
                return BitmapFactory.decodeStream(input);
            }
        } catch (IOException e) {
            Log.w(TAG, "[DiskLruImageCache.getBitmap]", e);
            return null;
        }
    }

    public void putBitmap(@NonNull String key, @NonNull Bitmap bitmap) {
        if (cache == null) {
            return;
        }
        try {
            // DiskLruCache gives null while another edit of the same key is open, and the write is
            // then silently dropped.
            DiskLruCache.Editor editor = cache.edit(key);
            if (editor == null) {
                return;
            }
            try (OutputStream output = editor.newOutputStream(0)) {
                if (!bitmap.compress(format, quality, output)) {
                    // Aborting discards the partly written file, so no entry is published that
                    // would fail to decode later.
                    editor.abort();
                    return;
                }
            }
            editor.commit();
            // Flushing writes the journal to disk, so a cache opened later on the same folder
            // finds the committed entry.
            cache.flush();
        } catch (IOException e) {
            Log.w(TAG, "[DiskLruImageCache.putBitmap]", e);
        }
    }
}

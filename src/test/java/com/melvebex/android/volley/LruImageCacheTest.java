/*
 * Checks the two-level image cache. A bitmap just put comes back as the very same object from
 * memory. A second cache over the same folder decodes it from disk, and a url never put gives
 * null.
 */
package com.melvebex.android.volley;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LruImageCacheTest {

    @Test
    public void returnsPutImagesFromMemoryThenFromDisk() {
        String url = "http://images.example/img/tips/1.png";
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        LruImageCache cache = new LruImageCache(RuntimeEnvironment.getApplication(), "PrivozaTips", 16, 512);
        cache.putBitmap(url, bitmap);
        assertSame(bitmap, cache.getBitmap(url));

        // A new instance starts with an empty memory level, so this read can only be served from
        // the disk folder written above.
        Bitmap fromDisk = new LruImageCache(RuntimeEnvironment.getApplication(), "PrivozaTips", 16, 512).getBitmap(url);
        assertEquals(32, fromDisk.getWidth());
        assertNull(cache.getBitmap("http://images.example/img/tips/2.png"));
    }
}

package com.yourcompany.internal;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory bitmap cache, sized to a tenth of the maximum heap.
 */
public class ImageCache2 {

    public static volatile ImageCache2 instance;

    // In Memory only image cache
    public LruCache<String, Bitmap> cache;

    public static ImageCache2 getInstance() { // Lazily creates the shared instance

        ImageCache2 result = instance;
        if (result == null) {

            synchronized (ImageCache2.class) {

                result = instance;
                if (result == null) {

                    instance = result = new ImageCache2();
                }
            }
        }

        return result;
    }

    /**
     * Both the limit and the entry sizes are in kilobytes. For example, a 256 MB max heap gives
     * 262144 / 10 = 26214 KB.
     */
    public ImageCache2() {

        // Maximum Cache Size
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 10;

        cache = new LruCache<String, Bitmap>(maxSize) {

            // Size of a bitmap in kilobytes
            public int bitmapSize(String key, Bitmap bitmap) {

                // Integer division rounds down, so a bitmap under 1024 bytes counts as 0 toward
                // the limit.
                return bitmap.getByteCount() / 1024;
            }

            // Measure item size in kilobytes of the same type as the maxSize defined above
            @Override
            public int sizeOf(String key, Bitmap bitmap) {

                return bitmapSize(key, bitmap);
            }
        };
    }

    /**
     * Add Bitmap to the cache.  The bitmap will not be added if there is already a bitmap in the cache for the key.
     *
     * @param key    The cache key.
     * @param bitmap The image to be cached.
     */
    public void putBitmap(String key, Bitmap bitmap) {

        // The first write wins, and a later put for the same key is ignored. The lookup also marks
        // an existing entry as most recently used.
        if (getBitmap(key) == null) { // Key doesn't exist

            // Add Bitmap
            cache.put(key, bitmap);
        }
    }

    public Bitmap getBitmap(String key) {
        return cache.get(key);
    }
}

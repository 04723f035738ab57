/*
 * Keeps one process-wide LRU cache of decoded thumbnails, keyed by asset path and sized in bytes.
 * loadBitmap answers from it or starts the given ThumbnailLoadTask with this cache, and the
 * package-private put is how entries get in.
 */
package rabbit.wallpapers.queruhd;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * The app's memory cache of decoded thumbnails, keyed by asset path.
 */
public final class ImageCache {

    private static ImageCache instance;
    private final LruCache<String, BitmapDrawable> cache;

    private ImageCache(int maxBytes) {
        cache = new LruCache<String, BitmapDrawable>(maxBytes) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                // Entries are weighed by the bitmap's byte count, so the limit caps pixel memory
                // rather than the number of images.
                return value.getBitmap().getByteCount();
            }
        };
    }

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            // The cap is an eighth of the heap limit: a 256 MB maxMemory gives 32 MB. min keeps
            // the long-to-int cast from overflowing.
            instance = new ImageCache((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE));
        }
        return instance;
    }

    /**
     * Returns the cached image, or null after starting the task that loads it.
     */
    public BitmapDrawable loadBitmap(String assetPath, ThumbnailLoadTask task) {
        BitmapDrawable drawable = cache.get(assetPath);
        if (drawable == null) {
            task.start(this);
        }
        return drawable;
    }

    void put(String assetPath, BitmapDrawable drawable) {
        cache.put(assetPath, drawable);
    }
}

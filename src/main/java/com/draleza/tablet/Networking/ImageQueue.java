package com.draleza.tablet.Networking;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;

/**
 * One Volley request queue and image loader for the whole app, with an in-memory bitmap cache.
 */
public class ImageQueue {
    /**
     * Guarded by the class lock in getInstance. Once built, it lives as long as the process.
     */
    private static ImageQueue sInstance;

    private final RequestQueue mRequestQueue;
    private final ImageLoader mImageLoader;

    private ImageQueue(Context context) {
        // Built from its parts: Volley.newRequestQueue also links the Apache HTTP client, which the
        // platform no longer ships.
        File cacheDir = new File(context.getApplicationContext().getCacheDir(), "volley");
        // Only the cache directory is taken from the context, so the queue holds no activity. Disk
        // entries go under cacheDir/volley.
        mRequestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
        // Without start no dispatcher runs, and every queued request would wait forever.
        mRequestQueue.start();
        mImageLoader = new ImageLoader(mRequestQueue, new BitmapCache());
    }

    /**
     * The context is only used the first time, so later callers may pass null (a fragment that is
     * not attached yet, for example).
     */
    public static synchronized ImageQueue getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ImageQueue(context);
        }
        return sInstance;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    /**
     * Keeps bitmaps up to an eighth of the app's memory, counted in kilobytes.
     */
    private static class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

        BitmapCache() {
            // Example: maxMemory 256 MB gives 262144 KB / 8 = 32768 KB. The min keeps the int cast
            // from overflowing.
            super((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 1024 / 8));
        }

        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // Must use the same unit as the maximum size, kilobytes. A bitmap under 1 KB counts as
            // 0.
            return bitmap.getByteCount() / 1024;
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }
}

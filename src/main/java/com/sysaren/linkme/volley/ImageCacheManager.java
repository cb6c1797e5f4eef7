package com.sysaren.linkme.volley;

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
 * Loads images over the network with Volley and keeps the decoded bitmaps in a memory cache
 * (one eighth of the heap at most, capped at 16 MB). The application context comes from
 * {@link #init(Context)}, which every BasicActivity calls in onCreate; the Volley queue (with a
 * disk cache in the app's cache directory) is made on first use.
 */
public final class ImageCacheManager {

    private static final ImageCacheManager INSTANCE = new ImageCacheManager();

    private Context appContext;
    private ImageLoader imageLoader;

    private ImageCacheManager() {
    }

    public static ImageCacheManager getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
        if (context != null && INSTANCE.appContext == null) {
            synchronized (INSTANCE) {
                if (INSTANCE.appContext == null) {
                    INSTANCE.appContext = context.getApplicationContext() != null
                            ? context.getApplicationContext() : context;
                }
            }
        }
    }

    public synchronized ImageLoader getImageLoader() {
        if (imageLoader == null) {
            if (appContext == null) {
                throw new IllegalStateException("ImageCacheManager.init(Context) has not been called");
            }
            // The queue Volley.newRequestQueue makes (disk cache, HttpURLConnection), built here
            // directly: the Volley class also links the Apache HttpClient stack of old Androids.
            RequestQueue queue = new RequestQueue(
                    new DiskBasedCache(new File(appContext.getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            queue.start();
            imageLoader = new ImageLoader(queue, new BitmapLruCache());
            // Each image is handed over as soon as it arrives (the default batches them for 100 ms).
            imageLoader.setBatchedResponseDelay(0);
        }
        return imageLoader;
    }

    /**
     * Fetches the image at the url; the listener hears of the bitmap (at once if cached) or of the
     * error. Must be called on the main thread.
     */
    public ImageLoader.ImageContainer getImage(String url, ImageLoader.ImageListener listener) {
        return getImageLoader().get(url, listener);
    }

    private static final class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

        BitmapLruCache() {
            super((int) Math.min(Runtime.getRuntime().maxMemory() / 8, 16L * 1024 * 1024));
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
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

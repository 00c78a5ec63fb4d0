/*
 * Keeps drawables in one process-wide LRU cache keyed by URL, created lazily on the first get or
 * put. Both methods are synchronized on the class, so the cache is built once and every access is
 * serialized.
 */
package com.ue.projects.expansion.cache;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.collection.LruCache;

public class ImagesCache {

    private static LruCache<String, Drawable> drawableCache;

    private static void init() {
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // The budget and the entry sizes are both in kilobytes. A 256 MB heap limit gives
        // maxMemory 262144, so the cache holds 32768 KB.
        final int cacheSize = maxMemory / 8;

        drawableCache = new LruCache<String, Drawable>(cacheSize) {
            @Override
            protected int sizeOf(String url, Drawable drawable) {
                if (drawable instanceof BitmapDrawable){
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    // Counts four bytes per pixel: a 100x100 bitmap costs 40000 / 1024 = 39 KB,
                    // because integer division rounds down.
                    return bitmapDrawable.getBitmap().getWidth() * bitmapDrawable.getBitmap().getHeight() * 4 / 1024;
                } else {
                    return drawable.getIntrinsicHeight() * drawable.getIntrinsicWidth() * 4 / 1024;
                }
            }
        };
    }

    public static synchronized Drawable get(String url){
        if (drawableCache == null) {
            init();
        }
        return drawableCache.get(url);
    }

    public static synchronized void put(String url, Drawable drawable) {
        if (drawableCache == null) {
            init();
        }
        drawableCache.put(url, drawable);
    }
}

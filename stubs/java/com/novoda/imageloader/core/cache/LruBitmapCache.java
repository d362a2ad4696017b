/* Stand-in for novoda imageloader's LruBitmapCache (com.novoda.imageloader.core.cache): the app only
 * creates it for the loader settings. */
package com.novoda.imageloader.core.cache;

import android.content.Context;

public class LruBitmapCache {
    /**
     * Empty: holds no bitmaps, unlike novoda's LRU cache.
     */
    public LruBitmapCache(Context context) {
    }
}

/* Stand-in for cwac-cache's WebImageCache (com.commonsware.cwac.cache): the app only creates it. */
package com.commonsware.cwac.cache;

import android.graphics.drawable.Drawable;

import com.commonsware.cwac.bus.SimpleBus;

import java.io.File;

public class WebImageCache {
    /**
     * Ignores every argument and caches nothing, unlike cwac-cache's image cache.
     */
    public WebImageCache(File root, SimpleBus bus, Cache.DiskCachePolicy policy, int count, Drawable placeholder) {
    }
}

/* Stand-in for novoda imageloader's LoaderSettings (com.novoda.imageloader.core): the loader's settings. */
package com.novoda.imageloader.core;

import android.content.Context;

import com.novoda.imageloader.core.cache.LruBitmapCache;

/**
 * The values are only stored; nothing here acts on them.
 */
public class LoaderSettings {
    LruBitmapCache cache;
    int readTimeout;
    boolean asyncTasks;

    public static class SettingsBuilder {
        private final LoaderSettings s = new LoaderSettings();

        public SettingsBuilder withCacheManager(LruBitmapCache cache) {
            s.cache = cache;
            return this;
        }

        public SettingsBuilder withReadTimeout(int millis) {
            s.readTimeout = millis;
            return this;
        }

        public SettingsBuilder withAsyncTasks(boolean async) {
            s.asyncTasks = async;
            return this;
        }

        public LoaderSettings build(Context context) {
            return s;
        }
    }
}

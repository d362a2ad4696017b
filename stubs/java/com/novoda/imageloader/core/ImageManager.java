/* Stand-in for novoda imageloader's ImageManager (com.novoda.imageloader.core): holds the loader settings. */
package com.novoda.imageloader.core;

import android.content.Context;

public class ImageManager {
    private final LoaderSettings settings;

    public ImageManager(Context context, LoaderSettings settings) {
        // Only stores the settings and loads no images, unlike novoda's ImageManager.
        this.settings = settings;
    }
}

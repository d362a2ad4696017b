package com.norvivel.flycat;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

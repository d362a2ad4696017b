/*
 * Holds the app's custom receive-permission name as a string constant.
 */
package com.norvivel.flycat;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE="com.norvivel.flycat.permission.MIPUSH_RECEIVE";
    }
}

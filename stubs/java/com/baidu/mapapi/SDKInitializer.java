/* Stand-in for Baidu map SDK's SDKInitializer (com.baidu.mapapi): nothing to set up. */
package com.baidu.mapapi;

import android.content.Context;
import android.util.Log;

public class SDKInitializer {
    public static void initialize(Context context) {
        // Only logs; Baidu's initializer sets up the map SDK.
        Log.d("SDKInitializer", "initialize");
    }
}

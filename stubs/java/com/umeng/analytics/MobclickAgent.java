/* Stand-in for Umeng analytics' MobclickAgent (com.umeng.analytics): sends nothing, only logs. */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    /**
     * Umeng's onResume and onPause pair up to time sessions for its statistics, but this stub
     * keeps no timing and only logs the context's class name.
     */
    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context.getClass().getSimpleName());
    }

    public static void onEventValue(Context context, String id, Map<String, String> map, int value) {
        Log.d(TAG, "event " + id + " " + map + " " + value);
    }
}

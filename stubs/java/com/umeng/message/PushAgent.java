/* Stand-in for Umeng push's PushAgent (com.umeng.message): no push server; it holds the message handler
 * so that a message can be handed to it (getMessageHandler()). */
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {
    private static PushAgent instance;
    private UmengMessageHandler handler = new UmengMessageHandler();

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent();
        return instance;
    }

    public void enable() {
        Log.d("PushAgent", "enabled (no push server in this build)");
    }

    /**
     * The flag is ignored; Umeng push uses it to switch its SDK debug logging.
     */
    public void setDebugMode(boolean debug) {
    }

    public void setMessageHandler(UmengMessageHandler h) {
        handler = h;
    }

    public UmengMessageHandler getMessageHandler() {
        return handler;
    }
}

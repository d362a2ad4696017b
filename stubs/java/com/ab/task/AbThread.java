/* Stand-in for AndBase's AbThread (com.ab.task): runs one task item on a thread of its own. */
package com.ab.task;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AbThread {
    public void execute(final AbTaskItem item) {
        Thread t = new Thread(() -> run(item), "AbThread");
        t.setDaemon(true);
        t.start();
    }

    /** get() here, then update() posted to the main thread; a failing get() is logged. */
    static void run(final AbTaskItem item) {
        final AbTaskListener l = item.listener;
        if (l == null) return;
        try {
            l.get();
        } catch (Throwable e) {
            Log.e("AbTask", "get() failed", e);
        }
        new Handler(Looper.getMainLooper()).post(l::update);
    }
}

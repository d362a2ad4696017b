/* Stand-in for AndBase's AppManager (com.ab.activity): the list of live AbActivity screens, newest last. */
package com.ab.activity;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AppManager {
    private static final AppManager INSTANCE = new AppManager();
    private final List<WeakReference<Activity>> stack = new ArrayList<>();

    public static AppManager getAppManager() {
        return INSTANCE;
    }

    synchronized void addActivity(Activity a) {
        stack.add(new WeakReference<>(a));
    }

    synchronized void removeActivity(Activity a) {
        stack.removeIf(r -> r.get() == null || r.get() == a);
    }

    /** Finishes the most recently added live activity. */
    public synchronized void finishActivity() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.remove(i).get();
            if (a != null) {
                a.finish();
                return;
            }
        }
    }

    /** Finishes every live activity of the given class. */
    public synchronized void finishActivity(Class<?> cls) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (a == null || a.getClass() == cls) {
                stack.remove(i);
                if (a != null) a.finish();
            }
        }
    }
}

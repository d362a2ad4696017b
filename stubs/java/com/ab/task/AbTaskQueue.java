/* Stand-in for AndBase's AbTaskQueue (com.ab.task): one worker thread running task items in FIFO order. */
package com.ab.task;

import java.util.concurrent.LinkedBlockingQueue;

public class AbTaskQueue {
    private static AbTaskQueue instance;
    private final LinkedBlockingQueue<AbTaskItem> queue = new LinkedBlockingQueue<>();

    private AbTaskQueue() {
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    AbThread.run(queue.take());
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "AbTaskQueue");
        t.setDaemon(true);
        t.start();
    }

    public static synchronized AbTaskQueue getInstance() {
        if (instance == null) instance = new AbTaskQueue();
        return instance;
    }

    public void execute(AbTaskItem item) {
        queue.add(item);
    }
}

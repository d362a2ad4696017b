/* Stand-in for AndBase's AbTaskListener (com.ab.task): get() runs off the main thread, update() on it. */
package com.ab.task;

public abstract class AbTaskListener {
    public void get() {
    }

    public void update() {
    }
}

/* Stand-in for AndBase's AbTaskItem (com.ab.task): one unit of background work. */
package com.ab.task;

public class AbTaskItem {
    public AbTaskListener listener;
}

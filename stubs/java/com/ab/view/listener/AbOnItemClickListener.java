/* Stand-in for AndBase's AbOnItemClickListener (com.ab.view.listener): a click on the item at a position. */
package com.ab.view.listener;

public interface AbOnItemClickListener {
    void onClick(int position);
}

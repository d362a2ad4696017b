/* Stand-in for AndBase's AbOnListViewListener (com.ab.view.listener): pull-to-refresh / load-more callbacks. */
package com.ab.view.listener;

public interface AbOnListViewListener {
    void onRefresh();

    void onLoadMore();
}

/* Stand-in for AndBase's AbPullListView (com.ab.view.pullview): a ListView with a pull-down-to-refresh
 * header and a "load more" footer (tap it, or pull up at the end of the list). */
package com.ab.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ab.view.listener.AbOnListViewListener;

public class AbPullListView extends ListView {
    private final Header header;
    private final Footer footer;
    private final int headerHeight;
    private AbOnListViewListener listener;
    private boolean refreshEnable = true, loadEnable = true, refreshing, loading;
    private float lastY = -1;

    public AbPullListView(Context context) {
        this(context, null);
    }

    public AbPullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        header = new Header(context);
        footer = new Footer(context);
        addHeaderView(header);
        addFooterView(footer);
        footer.setOnClickListener(v -> startLoadMore());
    }

    /** A row with a progress bar and a line of text. */
    static class Row extends LinearLayout {
        final ProgressBar progress;
        final TextView text;

        Row(Context c) {
            super(c);
            setGravity(Gravity.CENTER);
            progress = new ProgressBar(c, null, android.R.attr.progressBarStyleSmall);
            progress.setVisibility(GONE);
            text = new TextView(c);
            text.setPadding(16, 16, 16, 16);
            addView(progress);
            addView(text);
        }

        void show(boolean busy, String s) {
            progress.setVisibility(busy ? VISIBLE : GONE);
            text.setText(s);
        }
    }

    /** The pull-down header; its height follows the finger. */
    public static class Header extends Row {
        Header(Context c) {
            super(c);
            setLayoutParams(new AbsListView.LayoutParams(-1, 0));
            show(false, "下拉刷新");
        }

        public void setHeaderProgressBarDrawable(Drawable d) {
            progress.setIndeterminateDrawable(d);
        }

        int getVisibleHeight() {
            return getLayoutParams().height;
        }

        void setVisibleHeight(int h) {
            getLayoutParams().height = Math.max(0, h);
            requestLayout();
        }
    }

    /** The "load more" footer; clickable. */
    public static class Footer extends Row {
        Footer(Context c) {
            super(c);
            show(false, "加载更多");
        }

        void setShown(boolean shown) {
            setVisibility(shown ? VISIBLE : INVISIBLE);
            text.setVisibility(shown ? VISIBLE : GONE);
            if (!shown) progress.setVisibility(GONE);
        }
    }

    public Header getHeaderView() {
        return header;
    }

    public Footer getFooterView() {
        return footer;
    }

    public void setAbOnListViewListener(AbOnListViewListener l) {
        listener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        refreshEnable = enable;
        if (!enable) stopRefresh();
    }

    public void setPullLoadEnable(boolean enable) {
        loadEnable = enable;
        if (!loading) footer.setShown(enable);
    }

    public void stopRefresh() {
        refreshing = false;
        header.show(false, "下拉刷新");
        header.setVisibleHeight(0);
    }

    public void stopLoadMore() {
        loading = false;
        footer.show(false, "加载更多");
        footer.setShown(loadEnable);
    }

    private void startLoadMore() {
        if (!loadEnable || loading || refreshing) return;
        loading = true;
        footer.show(true, "正在加载...");
        if (listener != null) listener.onLoadMore();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) lastY = ev.getY();
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = lastY < 0 ? 0 : y - lastY;
                lastY = y;
                if (refreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && (dy > 0 || header.getVisibleHeight() > 0)) {
                    header.setVisibleHeight(header.getVisibleHeight() + (int) (dy / 1.8f));
                    header.show(false, header.getVisibleHeight() > headerHeight ? "松开刷新" : "下拉刷新");
                    setSelection(0);
                } else if (dy < 0 && getLastVisiblePosition() == getCount() - 1) {
                    startLoadMore();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (!refreshing && header.getVisibleHeight() > 0) {
                    if (refreshEnable && header.getVisibleHeight() > headerHeight && !loading) {
                        refreshing = true;
                        header.setVisibleHeight(headerHeight);
                        header.show(true, "正在刷新...");
                        if (listener != null) listener.onRefresh();
                    } else {
                        header.setVisibleHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}

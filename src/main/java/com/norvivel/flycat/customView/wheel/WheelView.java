/*
 * A vertical wheel picker built as a LinearLayout of fixed-height rows. rebuild() fills
 * visibleItems plus two rows around mCurrentItem and scrolls so that the spare top row is hidden
 * and mOffset shifts the rest. Drags and flings both go through scrollItems, which turns
 * accumulated pixels into whole steps of mCurrentItem. When motion stops, justify() animates the
 * remainder to the nearest row through the same mFlinger runnable. Change listeners fire from
 * setCurrentItem, scroll listeners from onTouchEvent and mFlinger, and click listeners from
 * onTouchEvent.
 */
package com.norvivel.flycat.customView.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮选择器：显示 WheelViewAdapter 的 visibleItems 项，中间一项为当前项；
 * 手指拖动、快速滑动后自动对齐到整项，点击某项通知 OnWheelClickedListener。
 */
public class WheelView extends LinearLayout {
	private WheelViewAdapter mAdapter;
	private int mCurrentItem;
	private int mVisibleItems = 5;
	private boolean mCyclic;
	private final int mItemHeight;
	/** 不满一项的滚动偏移，向下为正 */
	private int mOffset;
	private final Scroller mScroller;
	private int mLastScrollY;
	private boolean mScrolling, mJustifying, mMoved;
	private float mDownY, mLastY;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private final Paint mPaint = new Paint();
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	/**
	 * When the adapter changes, the current item is clamped against the new count and the rows are
	 * rebuilt.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			setCurrentItem(mCurrentItem);
			rebuild();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	private final Runnable mFlinger = new Runnable() {
		@Override
		public void run() {
			// Each frame applies only the scroller's change since the previous frame. A fling that
			// stops between rows starts justify once, and mJustifying keeps the justify animation
			// from starting another. The scroll-finished callbacks fire only after that.
			boolean more = mScroller.computeScrollOffset();
			int dy = mScroller.getCurrY() - mLastScrollY;
			mLastScrollY = mScroller.getCurrY();
			if (more && dy != 0 && !scrollItems(dy)) {
				mScroller.forceFinished(true);
				more = false;
			}
			if (more) {
				postOnAnimation(this);
			} else if (!mJustifying && mOffset != 0) {
				justify();
			} else {
				mJustifying = false;
				if (mScrolling) {
					mScrolling = false;
					for (OnWheelScrollListener l : scrollingListeners) {
						l.onScrollingFinished(WheelView.this);
					}
				}
			}
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setWillNotDraw(false);
		mItemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPaint.setColor(0x22000000);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		mOffset = 0;
		mCurrentItem = 0;
		rebuild();
	}

	public WheelViewAdapter getViewAdapter() {
		return mAdapter;
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		rebuild();
		requestLayout();
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		rebuild();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/** 设置当前项（越界时循环或取边界），改变时通知 OnWheelChangedListener。 */
	public void setCurrentItem(int index) {
		int n = count();
		if (n == 0) {
			return;
		}
		// Example with 10 items: index -1 becomes 9 when cyclic and 0 otherwise.
		index = mCyclic ? ((index % n) + n) % n : Math.max(0, Math.min(n - 1, index));
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			rebuild();
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, index);
			}
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	private int count() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	/** 重建可见行：上下各多一行，供滚动时露出。 */
	private void rebuild() {
		// Row r shows item mCurrentItem - visibleItems/2 - 1 + r. With 5 visible and current 7,
		// the rows cover items 4 to 10, and the first and last are off screen. Old children are
		// passed back to the adapter row by row for reuse.
		int rows = mVisibleItems + 2;
		View[] old = new View[rows];
		for (int i = 0; i < rows && i < getChildCount(); i++) {
			old[i] = getChildAt(i);
		}
		removeAllViews();
		if (mAdapter == null) {
			return;
		}
		int n = count();
		for (int r = 0; r < rows; r++) {
			int idx = mCurrentItem - mVisibleItems / 2 - 1 + r;
			if (mCyclic && n > 0) {
				idx = ((idx % n) + n) % n;
			}
			// Indexes out of range, which happen only when the wheel is not cyclic, get the
			// adapter's empty item. A null from the adapter becomes a blank View, so the row count
			// stays fixed.
			View v = idx >= 0 && idx < n ? mAdapter.getItem(idx, old[r], this) : mAdapter.getEmptyItem(old[r], this);
			addView(v == null ? new View(getContext()) : v, new LayoutParams(LayoutParams.MATCH_PARENT, mItemHeight));
		}
		scrollTo(0, mItemHeight - mOffset);
	}

	/** 滚动 dy 像素，返回是否真的移动了。 */
	private boolean scrollItems(int dy) {
		int n = count();
		if (n == 0) {
			return false;
		}
		int oldItem = mCurrentItem, oldOffset = mOffset;
		mOffset += dy;
		// Integer division truncates toward zero, so the item changes only after a full row has
		// passed. Example with 100 px rows: current 5, offset 30, dy 90 gives offset 120, then pos
		// 4 and offset 20.
		int pos = mCurrentItem - mOffset / mItemHeight;
		if (!mCyclic) {
			pos = Math.max(0, Math.min(n - 1, pos));
		}
		mOffset -= (mCurrentItem - pos) * mItemHeight;
		// At a non-cyclic end, movement past the first or last item is discarded; this is what
		// stops a fling at the edge.
		if (!mCyclic && ((pos == 0 && mOffset > 0) || (pos == n - 1 && mOffset < 0))) {
			mOffset = 0;
		}
		setCurrentItem(pos);
		scrollTo(0, mItemHeight - mOffset);
		return oldItem != mCurrentItem || oldOffset != mOffset;
	}

	/**
	 * Snaps to the nearer row. Offsets up to half a row scroll back to zero, and larger ones go on
	 * to the next row. Example with 100 px rows: offset 70 scrolls 30 more, and scrollItems folds
	 * the resulting 100 into one item step.
	 */
	private void justify() {
		int d = -mOffset;
		if (Math.abs(mOffset) > mItemHeight / 2) {
			d = mOffset > 0 ? mItemHeight - mOffset : -mItemHeight - mOffset;
		}
		mJustifying = true;
		mLastScrollY = 0;
		mScroller.startScroll(0, 0, 0, d, 200);
		postOnAnimation(mFlinger);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mVisibleItems * mItemHeight, MeasureSpec.EXACTLY));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Adding the scroll position keeps the highlight band fixed on the middle slot on screen
		// while the rows move under it.
		int top = getScrollY() + mVisibleItems / 2 * mItemHeight;
		canvas.drawRect(0, top, getWidth(), top + mItemHeight, mPaint);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mAdapter == null || !isEnabled()) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			removeCallbacks(mFlinger);
			mScroller.forceFinished(true);
			mJustifying = false;
			mDownY = mLastY = y;
			mMoved = false;
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mMoved && Math.abs(y - mDownY) > mTouchSlop) {
				mMoved = true;
				if (!mScrolling) {
					mScrolling = true;
					for (OnWheelScrollListener l : scrollingListeners) {
						l.onScrollingStarted(this);
					}
				}
			}
			if (mMoved) {
				// Only whole pixels are used; the leftover fraction stays between y and mLastY for
				// the next move.
				int dy = (int) (y - mLastY);
				mLastY += dy;
				scrollItems(dy);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000, ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity());
			int vy = (int) mVelocityTracker.getYVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			if (mMoved || mOffset != 0) {
				mLastScrollY = 0;
				// The fling starts at 0 with wide bounds. Without a drag the velocity is zero,
				// which just lets mFlinger run justify to settle an in-between offset.
				mScroller.fling(0, 0, 0, mMoved ? vy : 0, 0, 0, -1000000, 1000000);
				postOnAnimation(mFlinger);
			} else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
				// Maps the tapped row to an item. With 5 visible and 40 px rows, a tap at y 130 is
				// row 3, one below the current item.
				int idx = mCurrentItem + (int) Math.floor(y / mItemHeight) - mVisibleItems / 2;
				int n = count();
				if (n > 0 && (mCyclic || (idx >= 0 && idx < n))) {
					for (OnWheelClickedListener l : clickingListeners) {
						l.onItemClicked(this, mCyclic ? ((idx % n) + n) % n : idx);
					}
				}
			}
			break;
		}
		return true;
	}
}

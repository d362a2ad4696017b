/*
 * A horizontal image pager on a FrameLayout that stacks all live pages and positions them with
 * translationX. populate() keeps in mPages only the pages within mOffscreenPageLimit of
 * mCurrentItem: it creates missing pages through the adapter, drops far ones, lays them out, and
 * reports the current page to the adapter. Touch handling measures the horizontal drag from mDownX
 * and moves the pages live. On release it picks the next, previous or same page and calls
 * setCurrentItem, which clamps the index and repopulates.
 */
package com.norvivel.flycat.customView.touchgallery.GalleryWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 左右滑动翻页的图片浏览容器：只保留当前页及其两侧 offscreenPageLimit 页，
 * 拖动超过三分之一宽度或快速滑动时翻页。
 */
public class GalleryViewPager extends FrameLayout {
	private BasePagerAdapter mAdapter;
	private final SparseArray<View> mPages = new SparseArray<View>();
	private int mCurrentItem;
	private int mOffscreenPageLimit = 1;
	private final int mTouchSlop;
	private final float mMinFlingVelocity;
	private float mDownX;
	private boolean mDragging;
	private VelocityTracker mVelocityTracker;

	public GalleryViewPager(Context context) {
		this(context, null);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 400 dp per second in pixels: a release faster than this turns the page whatever the
		// distance.
		mMinFlingVelocity = 400 * context.getResources().getDisplayMetrics().density;
	}

	public void setAdapter(BasePagerAdapter adapter) {
		removeAllViews();
		mPages.clear();
		mAdapter = adapter;
		mCurrentItem = 0;
		populate();
	}

	public void setOffscreenPageLimit(int limit) {
		// Never below one, so both neighbours exist to slide in during a drag.
		mOffscreenPageLimit = Math.max(1, limit);
		populate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int item) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		mCurrentItem = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
		populate();
	}

	private void populate() {
		if (mAdapter == null) {
			return;
		}
		int count = mAdapter.getCount();
		for (int i = mPages.size() - 1; i >= 0; i--) {
			int pos = mPages.keyAt(i);
			// A page is dropped if the data no longer reaches it or it is more than the limit
			// away. Example: limit 1, current 5: pages 3 and 7 are dropped, and 4 to 6 are kept or
			// created.
			if (pos >= count || Math.abs(pos - mCurrentItem) > mOffscreenPageLimit) {
				removeView(mPages.valueAt(i));
				mPages.removeAt(i);
			}
		}
		int last = Math.min(count - 1, mCurrentItem + mOffscreenPageLimit);
		for (int pos = Math.max(0, mCurrentItem - mOffscreenPageLimit); pos <= last; pos++) {
			if (mPages.get(pos) == null) {
				View page = mAdapter.instantiateItem(this, pos);
				mPages.put(pos, page);
				addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
		}
		layoutPages(0);
		if (count > 0) {
			mAdapter.setPrimaryItem(mCurrentItem);
		}
	}

	/** 当前页平移 dx，相邻页紧贴两侧；不拖动时只显示当前页。 */
	private void layoutPages(float dx) {
		int w = getWidth();
		for (int i = 0; i < mPages.size(); i++) {
			int d = mPages.keyAt(i) - mCurrentItem;
			View page = mPages.valueAt(i);
			// Each page sits d widths from the current one. Example: width 1080, dx -200: the next
			// page sits at 880 and slides in from the right.
			page.setTranslationX(d * w + dx);
			page.setVisibility(d == 0 || (dx != 0 && Math.abs(d) == 1) ? VISIBLE : INVISIBLE);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutPages(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - mDownX) > mTouchSlop) {
			mDragging = true;
		}
		// Returns true once the finger has moved past the touch slop, taking the gesture away from
		// the page content.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float dx = ev.getX() - mDownX;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(dx) > mTouchSlop) {
				mDragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mDragging) {
				// 首页、末页向外拖动时只移动三分之一
				boolean edge = (mCurrentItem == 0 && dx > 0)
						|| (mCurrentItem == mAdapter.getCount() - 1 && dx < 0);
				layoutPages(edge ? dx / 3 : dx);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float vx = mVelocityTracker.getXVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			int target = mCurrentItem;
			// Only a real drag that ends in ACTION_UP can turn the page; a cancel snaps back.
			// Example: width 900, a 350 px leftward drag passes the 300 px third and moves
			// forward. setCurrentItem clamps the result at both ends.
			if (mDragging && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				if (dx < -getWidth() / 3f || vx < -mMinFlingVelocity) {
					target++;
				} else if (dx > getWidth() / 3f || vx > mMinFlingVelocity) {
					target--;
				}
			}
			mDragging = false;
			setCurrentItem(target);
			break;
		}
		return true;
	}
}

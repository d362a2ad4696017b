/*
 * Expandable list that draws a copy of the current group's header pinned to the top. After each
 * scroll, updateFloatingGroup finds the group of the first visible row and builds or reuses a
 * header view from the adapter. It then measures the header and computes how far the next group's
 * header pushes it up. dispatchDraw paints the header over the rows, and onInterceptTouchEvent
 * claims taps on it. The listener receives the header view and offset after every update.
 */
package com.norvivel.flycat.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 分组列表: 顶部始终浮着当前(第一个可见项所在)分组的标题, 下一组的标题到达时把它推上去.
 * 浮动标题变化或移动时回调 OnScrollFloatingGroupListener.
 */
public class FloatingGroupExpandableListView extends ExpandableListView {
	private OnScrollFloatingGroupListener mListener;
	/** 浮动的分组标题, 由适配器另建 (不复用列表中的), 没有时为 null */
	private View mFloatingView;
	/**
	 * The group shown in the floating header, or -1 when there is none.
	 */
	private int mFloatingGroup = -1;
	/** 浮动标题被推上去的距离 (<= 0) */
	private int mFloatingOffset;

	public FloatingGroupExpandableListView(Context context) {
		super(context);
	}

	public FloatingGroupExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FloatingGroupExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 列表每次滚动或重新排列后都会调用 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateFloatingGroup();
	}

	public void setOnScrollFloatingGroupListener(OnScrollFloatingGroupListener listener) {
		mListener = listener;
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		// A cached header belongs to the old adapter, so it is dropped before the swap.
		mFloatingView = null;
		mFloatingGroup = -1;
		super.setAdapter(adapter);
	}

	private void updateFloatingGroup() {
		ExpandableListAdapter adapter = getExpandableListAdapter();
		int first = getFirstVisiblePosition();
		long packed = getExpandableListPosition(first);
		int group = getPackedPositionGroup(packed);
		// An empty list, no adapter, or a first position that maps to no group clears the header.
		if (adapter == null || getChildCount() == 0 || getPackedPositionType(packed) == PACKED_POSITION_TYPE_NULL) {
			mFloatingView = null;
			mFloatingGroup = -1;
			return;
		}
		// A header is built once per group; expanding or collapsing that same group does not
		// rebuild it.
		if (group != mFloatingGroup || mFloatingView == null) {
			mFloatingGroup = group;
			// A null convertView makes the adapter create a new view instead of reusing one shown
			// in the list.
			mFloatingView = adapter.getGroupView(group, isGroupExpanded(group), null, this);
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		ViewGroup.LayoutParams lp = mFloatingView.getLayoutParams();
		// An explicit positive height in the header's layout params is used exactly. Wrap or match
		// sizes are negative constants and fall back to an unspecified measure.
		int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// Width is the list's inner width, clamped to 0 for the time before the first layout gives
		// the list a size.
		mFloatingView.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY), heightSpec);
		int height = mFloatingView.getMeasuredHeight();
		// Laid out at its own origin; its position comes from the canvas translation in
		// dispatchDraw.
		mFloatingView.layout(0, 0, mFloatingView.getMeasuredWidth(), height);
		// 下一组的标题进入浮动区域时把浮动标题推上去
		mFloatingOffset = 0;
		if (group + 1 < adapter.getGroupCount()) {
			// Converts the next group's flat position into an index among the current child views.
			int next = getFlatListPosition(getPackedPositionForGroup(group + 1)) - first;
			if (next >= 0 && next < getChildCount()) {
				// Example: a header height of 40 with the next header's top 25 below the top
				// padding gives -15, pushing the header up by 15. With the next header 60 below,
				// the offset is 0.
				mFloatingOffset = Math.min(0, getChildAt(next).getTop() - getPaddingTop() - height);
			}
		}
		if (mListener != null) {
			mListener.onScrollFloatingGroupListener(mFloatingView, mFloatingOffset);
		}
		// Redraws so that dispatchDraw paints the header at the new offset.
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the children so the header covers the rows beneath it.
		super.dispatchDraw(canvas);
		if (mFloatingView != null) {
			canvas.save();
			canvas.translate(getPaddingLeft(), getPaddingTop() + mFloatingOffset);
			mFloatingView.draw(canvas);
			canvas.restore();
		}
	}

	/** 按在浮动标题上的触摸由列表自己处理, 不交给被它盖住的行 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = super.onInterceptTouchEvent(ev);
		// Only a down touch within the header's visible band is intercepted. With top padding 0,
		// offset -15 and height 40, touches above y 25 are handled by the list itself.
		return intercept || (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mFloatingView != null
				&& ev.getY() < getPaddingTop() + mFloatingOffset + mFloatingView.getHeight());
	}

	public interface OnScrollFloatingGroupListener {
		/**
		 * scrollY receives the floating offset, 0 or negative, not a scroll position.
		 */
		public void onScrollFloatingGroupListener(View floatingGroupView, int scrollY);
	}
}

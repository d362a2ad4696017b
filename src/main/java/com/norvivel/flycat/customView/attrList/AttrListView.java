/*
 * A flow layout fed by an Adapter. setAdapter builds every child up front and wires each click to
 * the item listener. onMeasure and onLayout both run the same place() pass, so the measured size
 * and the final positions agree. place() walks the children left to right, wraps to a new row when
 * the next child would pass the right padding, and records the widest row in usedWidth, which
 * onMeasure reports when the width is unbounded.
 */
package com.norvivel.flycat.customView.attrList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * 自动换行排列的列表: 按适配器的顺序从左到右放各项, 一行放不下就换行.
 * 项与项之间横向隔 dividerWidth, 行与行之间隔 dividerHeight (像素).
 * 点击某项时回调 OnItemClickListener (adapterView 参数为 null).
 */
public class AttrListView extends ViewGroup {
	private Adapter mAdapter;
	private int dividerWidth;
	private int dividerHeight;
	private OnItemClickListener mOnItemClickListener;
	/** 最近一次排列用到的宽度 */
	private int usedWidth;

	public AttrListView(Context context) {
		super(context);
	}

	public AttrListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDividerWidth(int width) {
		dividerWidth = width;
		requestLayout();
	}

	public void setDividerHeight(int height) {
		dividerHeight = height;
		requestLayout();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/** 按适配器重建全部子项 */
	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		removeAllViews();
		// Every item becomes a child at once, with no recycling. The adapter is read only here and
		// in the click handler.
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			View child = adapter.getView(i, null, this);
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(null, v, position, mAdapter.getItemId(position));
					}
				}
			});
			addView(child);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// With no width limit, place() gets Integer.MAX_VALUE, so nothing wraps, and the widest
		// row found is reported as the width.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = Integer.MAX_VALUE;
		}
		int height = place(width, false);
		setMeasuredDimension(resolveSize(width == Integer.MAX_VALUE ? usedWidth : width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		place(r - l, true);
	}

	/**
	 * 排列子项, layout 为 true 时摆放, 返回所需高度.
	 */
	private int place(int width, boolean layout) {
		int maxRight = width - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			if (!layout) {
				measureChild(child, width == Integer.MAX_VALUE ? MeasureSpec.UNSPECIFIED : MeasureSpec.makeMeasureSpec(
						Math.max(0, maxRight - getPaddingLeft()), MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// 放不下则换行 (行首的项不换)
			if (x > getPaddingLeft() && x + w > maxRight) {
				x = getPaddingLeft();
				y += rowHeight + dividerHeight;
				rowHeight = 0;
			}
			if (layout) {
				child.layout(x, y, x + w, y + h);
			}
			usedWidth = Math.max(usedWidth, x + w + getPaddingRight());
			x += w + dividerWidth;
			rowHeight = Math.max(rowHeight, h);
		}
		return y + rowHeight + getPaddingBottom();
	}
}

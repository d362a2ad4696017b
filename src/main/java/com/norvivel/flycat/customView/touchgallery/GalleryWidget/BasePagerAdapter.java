/*
 * A minimal page source for GalleryViewPager. Subclasses create one page view per string in
 * mResources. The pager reports each settled page through setPrimaryItem, which passes only real
 * changes to OnItemChangeListener.
 */
package com.norvivel.flycat.customView.touchgallery.GalleryWidget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * GalleryViewPager 的页面适配器：每个资源一页，当前页改变时通知监听器。
 */
public abstract class BasePagerAdapter {
	protected final Context mContext;
	protected final List<String> mResources;
	/**
	 * -1 means no page has been reported yet, so the first setPrimaryItem call always notifies,
	 * even for page 0.
	 */
	private int mCurrentPosition = -1;
	private OnItemChangeListener mOnItemChangeListener;

	public BasePagerAdapter(Context context, List<String> resources) {
		this.mContext = context;
		this.mResources = resources;
	}

	public int getCount() {
		return mResources == null ? 0 : mResources.size();
	}

	/** 创建第 position 页的 View（不加入 container）。 */
	public abstract View instantiateItem(ViewGroup container, int position);

	/** 页面切换后由 GalleryViewPager 调用。 */
	public void setPrimaryItem(int position) {
		if (position != mCurrentPosition) {
			mCurrentPosition = position;
			if (mOnItemChangeListener != null) {
				mOnItemChangeListener.onItemChange(position);
			}
		}
	}

	public void setOnItemChangeListener(OnItemChangeListener listener) {
		mOnItemChangeListener = listener;
	}

	public static interface OnItemChangeListener {
		public void onItemChange(int currentPosition);
	}
}

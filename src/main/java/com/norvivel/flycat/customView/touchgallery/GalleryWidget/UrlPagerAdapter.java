/*
 * Pager adapter whose pages are SmartImageViews. Each page is tagged with its address, starts
 * loading that address, and fits the image within the page.
 */
package com.norvivel.flycat.customView.touchgallery.GalleryWidget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvivel.flycat.customView.SmartImageView;

import java.util.List;

/**
 * 按图片地址分页的适配器，每页异步加载一张网络图片。
 */
public class UrlPagerAdapter extends BasePagerAdapter {

	public UrlPagerAdapter(Context context, List<String> resources) {
		super(context, resources);
	}

	@Override
	public View instantiateItem(ViewGroup container, int position) {
		SmartImageView iv = new SmartImageView(mContext);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iv.setTag(mResources.get(position));
		iv.setImageUrl(mResources.get(position));
		return iv;
	}
}

/*
 * Shows a swipeable gallery of the image URLs passed in the Intent as "imgUrls". It opens at index
 * "pos" (0 when absent) and keeps a counter in the title bar in step with the page on screen.
 */
package com.norvivel.flycat.ui;

import android.os.Bundle;

import com.ab.activity.AbActivity;
import com.norvivel.flycat.R;
import com.norvivel.flycat.customView.touchgallery.GalleryWidget.BasePagerAdapter;
import com.norvivel.flycat.customView.touchgallery.GalleryWidget.GalleryViewPager;
import com.norvivel.flycat.customView.touchgallery.GalleryWidget.UrlPagerAdapter;

import java.util.ArrayList;

/**
 * 大图浏览
 * 
 */
public class UiPhotoViewer extends AbActivity {
	private GalleryViewPager mViewPager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setAbContentView(R.layout.ui_photoviewer);
		iniTitle();
		final ArrayList<String> imgUrls=this.getIntent().getStringArrayListExtra("imgUrls");
		int currentPos = this.getIntent().getIntExtra("pos", 0);
		UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(this, imgUrls);
		pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener(){
			@Override
			public void onItemChange(int currentPosition) {
				// The counter is 1-based, so page index 2 of five URLs shows 3/5.
				mAbTitleBar.setTitleText("图片详情 " + String.format("%d/%d", currentPosition + 1, imgUrls.size()));
		    }
		});
		// The first title always shows 1 before setCurrentItem moves to pos; after that, the text
		// changes only through the adapter's listener.
		mAbTitleBar.setTitleText("图片详情 " + String.format("%d/%d", 1, imgUrls.size()));
        mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
        // Keeps three pages on each side of the current one alive, so nearby images are not
        // rebuilt on every swipe.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setCurrentItem(currentPos);
        
	}

	private void iniTitle(){
		//获取标题栏对象
		mAbTitleBar=this.getTitleBar();
		//设置标题栏标题
		mAbTitleBar.setTitleText("图片详情");
		mAbTitleBar.setLogo(R.drawable.tab_bar_back);
		mAbTitleBar.setLogoLine(R.drawable.line);
		mAbTitleBar.setTitleBarBackground(R.drawable.title_bg);
		mAbTitleBar.setTitleTextMargin(35, 0, 0, 0);
		mAbTitleBar.setTitleTextSize(18);
	}
}

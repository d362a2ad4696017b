/*
 * An abstract tab container activity. onCreate sets the layout, stores the TabHost in the static
 * mTabHost, and then calls prepare(). It then builds one tab per index from 0 to
 * getTabItemCount()-1: it inflates the tabs layout, lets the subclass style the background and
 * text, and adds the tab with its tag and Intent. The hooks are called in that order, so prepare()
 * must set up whatever the count and per-index hooks read.
 */
package com.norvivel.flycat.customView;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.norvivel.flycat.R;

/**
 * 底部标签页容器. 子类在 prepare() 里准备数据, 再通过各个钩子方法给出每个标签的
 * tag, 界面(Intent) 和外观; 标签按 0..getTabItemCount()-1 的顺序加入.
 */
public abstract class TabHostActivity extends TabActivity {

	/** 当前的标签页容器, 供其它界面切换标签 */
	public static TabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_tab_host);
		mTabHost = getTabHost();
		prepare();
		int count = getTabItemCount();
		for (int i = 0; i < count; i++) {
			// 标签外观: tabs 布局, 背景与文字由子类设置
			View tab = getLayoutInflater().inflate(R.layout.tabs, getTabWidget(), false);
			setTabImg((LinearLayout) tab.findViewById(R.id.tabsLayout), i);
			setTabItemTextView((TextView) tab.findViewById(R.id.tab_menu), i);
			mTabHost.addTab(mTabHost.newTabSpec(getTabItemId(i)).setIndicator(tab)
					.setContent(getTabItemIntent(i)));
		}
	}

	/** 切换到第 index 个标签 */
	public void setCurrentTab(int index) {
		// This goes through the static field, so it acts on the host of the most recently created
		// instance.
		mTabHost.setCurrentTab(index);
	}

	/** 建标签之前调用, 此时布局已设置 */
	protected abstract void prepare();

	protected abstract int getTabItemCount();

	/** 标签的 tag */
	protected abstract String getTabItemId(int position);

	protected abstract Intent getTabItemIntent(int position);

	/** 设置标签的文字 */
	protected abstract void setTabItemTextView(TextView textView, int position);

	/** 设置标签的背景 */
	protected abstract void setTabImg(LinearLayout tvTabItem, int position);
}

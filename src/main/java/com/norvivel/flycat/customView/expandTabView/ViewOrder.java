/*
 * Sort-order panel for the filter bar. It inflates a list and fills a TextAdapter with the three
 * labels in TEXTS, with the first one marked selected. On a row click it stores that label as
 * showText and passes the matching VALUES entry and the label to OnSelectListener.
 */
package com.norvivel.flycat.customView.expandTabView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norvivel.flycat.R;

import java.util.Arrays;

/**
 * 排序面板: 默认排序, 销量最高, 评分最高. 选中一项时通过 OnSelectListener 给出排序字段和文字.
 */
public class ViewOrder extends LinearLayout {
	private static final String[] TEXTS = { "默认排序", "销量最高", "评分最高" };
	/** 与 TEXTS 对应的排序字段, 默认排序不指定 */
	private static final String[] VALUES = { "", "sales", "score" };
	private ListView mListView;
	private TextAdapter adapter;
	private OnSelectListener mOnSelectListener;
	/**
	 * Starts as the first label, so getShowText has a value before any click.
	 */
	private String showText = TEXTS[0];

	public ViewOrder(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.expand_popup_order, this, true);
		mListView = (ListView) findViewById(R.id.listView);
		adapter = new TextAdapter(context, Arrays.asList(TEXTS), R.drawable.expand_popup_item_selected,
				R.drawable.expand_region_item_selector);
		adapter.setTextSize(15);
		adapter.setSelectedPositionNoNotify(0);
		mListView.setAdapter(adapter);
		adapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				showText = TEXTS[position];
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(VALUES[position], showText);
				}
			}
		});
	}

	public String getShowText() {
		return showText;
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public interface OnSelectListener {
		public void getValue(String orderValue, String showText);
	}
}

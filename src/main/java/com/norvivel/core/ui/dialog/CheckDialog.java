/*
 * Shows a multiple-choice list inside the BaseDialog content area. The constructor creates the
 * ListView and the adapter, onCreate pads the content area and attaches the list, and addItem
 * builds one CheckedTextView per label and sets the initial checked states on the list. The
 * ListView keeps the checked states and applies them to the rows.
 */
package com.norvivel.core.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

/**
 * CheckedList显示对话框
 * <p>
 * 适用于:多项选择
 * 
 */
public class CheckDialog extends BaseDialog {

	ListView mListView;

	View.OnClickListener mListener;

	DataAdapter mAdapter;

	public static final int CHECK_LIST_ID = 0x300000;

	/**
	 * 获取上下文信息,并初始化布局
	 * 
	 * @param context
	 *            上下文
	 */
	public CheckDialog(Context context) {
		super(context);

		mListView = new ListView(context);
		// Multiple-choice mode lets setItemChecked mark several rows at once.
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mListView.setCacheColorHint(0); // 消除黑色阴影

		mAdapter = new DataAdapter(); // 设置数据适配器
	}

	/**
	 * 设置ListView的ID
	 * 
	 * @param id
	 *            ListView的ID
	 */
	public void setId(int id) {
		mListView.setId(id);
	}

	/**
	 * 为列表项设置点击事件的监听
	 * 
	 * @param onItemClickListener
	 *            列表项点击时间
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		mListView.setOnItemClickListener(onItemClickListener);
	}

	/**
	 * 初始化布局
	 * 
	 * @param savedInstanceState
	 *            保存状态
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Side and bottom padding are a twentieth of screen width, for example 36 pixels on a
		// 720-pixel screen; mWidth is already set by the BaseDialog constructor.
		setPadding(mWidth / 20, 0, mWidth / 20, mWidth / 20);
		addView(mListView);
	}

	/**
	 * 添加选项内容和选择属性
	 * 
	 * @param array
	 *            选项内容
	 * @param checkedItem
	 *            选择属性
	 */
	public void addItem(String[] array, boolean[] checkedItem) {
		mAdapter.addItem(array, checkedItem);

		// The adapter is set again on each call, so a second addItem replaces the rows rather than
		// appending to them.
		mListView.setAdapter(mAdapter);
		// 默认选择的选项
		if (checkedItem.length <= array.length) {
			for (int i = 0; i < checkedItem.length; i++) {
				mListView.setItemChecked(i, checkedItem[i]);
			}
		}
	}

	/**
	 * Holds one prebuilt row view per label instead of inflating or recycling views.
	 */
	class DataAdapter extends BaseAdapter {

		public CheckedTextView[] mCheckedTextViews;

		private int mCount = 0;

		/**
		 * 初始化选项内容
		 * 
		 * @param array
		 *            选项内容
		 */
		public void addItem(String[] array, boolean[] checkedItem) {
			// Each call discards the earlier rows and sizes the array to the new labels.
			mCount = array.length;
			mCheckedTextViews = new CheckedTextView[mCount];

			for (int i = 0; i < mCount; i++) {
				mCheckedTextViews[i] = new CheckedTextView(getContext());

				mCheckedTextViews[i].setText(array[i]);
				// Rows take the full screen width, with 15 pixels of padding above and below.
				mCheckedTextViews[i].setWidth(mWidth);
				mCheckedTextViews[i].setGravity(Gravity.CENTER_VERTICAL);
				mCheckedTextViews[i].setSelectAllOnFocus(true);
				mCheckedTextViews[i]
						.setCheckMarkDrawable(android.R.drawable.btn_star);
				mCheckedTextViews[i].setPadding(0, 15, 0, 15);
				mCheckedTextViews[i].setTextSize(18);

			}
		}

		@Override
		public int getCount() {
			return mCount;
		}

		@Override
		public Object getItem(int position) {
			// The item is the boxed position itself, matching getItemId.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Returns the prebuilt view for the position and ignores convertView, so each row
			// stays the same object until the next addItem.
			return mCheckedTextViews[position];
		}

	}

}

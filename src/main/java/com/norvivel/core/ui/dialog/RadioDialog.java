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
 * Radio list显示对话框
 * <p>
 * 适用于:单项选择
 * 
 */
public class RadioDialog extends BaseDialog {

	ListView mListView;

	View.OnClickListener mListener;

	DataAdapter mAdapter;

	/**
	 * 获取上下文信息,并初始化布局
	 * 
	 * @param context
	 *            上下文
	 */
	public RadioDialog(Context context) {
		super(context);
		// 内容
		mListView = new ListView(context);
		// Single choice mode means checking one position clears the previous one.
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListView.setCacheColorHint(0); // 消除黑色阴影
		mListView.setClickable(false); // list不可点

		mAdapter = new DataAdapter(); // 设置数据适配器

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

		// For a width of 480 this gives 24 on the left, right and bottom, and 0 on the top.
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
	public void addItem(String[] array, int checkedItem) {
		mAdapter.addItem(array, checkedItem);
		// The adapter is set before the default item is checked, because the checked position
		// refers to its items.
		mListView.setAdapter(mAdapter);
		// 默认选择的选项
		mListView.setItemChecked(checkedItem, true);
	}

	class DataAdapter extends BaseAdapter {

		public CheckedTextView[] mCheckedTextViews;

		private int mCount = 0;

		/**
		 * 初始化选项内容
		 * 
		 * @param array
		 *            选项内容
		 * @param checkedItem
		 *            默认选择项
		 */
		public void addItem(String[] array, int checkedItem) {
			// 选项高度至少为50
			int height = mHeight / 10;
			// Height is a tenth of the screen height with a floor of 50. For example, 800 gives 80
			// and 400 gives 50.
			height = (height < 50) ? 50 : height;

			mCount = array.length;
			mCheckedTextViews = new CheckedTextView[mCount];

			for (int i = 0; i < mCount; i++) {
				mCheckedTextViews[i] = new CheckedTextView(getContext());

				mCheckedTextViews[i].setText(array[i]); // 设置 内容，高度，宽度
				mCheckedTextViews[i].setHeight(height);
				mCheckedTextViews[i].setWidth(mWidth);
				mCheckedTextViews[i].setGravity(Gravity.CENTER_VERTICAL);
				mCheckedTextViews[i].setSelectAllOnFocus(true);
				mCheckedTextViews[i]
						.setCheckMarkDrawable(android.R.drawable.btn_radio);
			}
			// 设置默认选择的选项
			if (checkedItem >= 0 && checkedItem < mCount) {
				// Reached only for an index inside the array, so a negative index (no preselected
				// choice) or one past the end checks nothing.
				mCheckedTextViews[checkedItem].setChecked(true);
			}
		}

		@Override
		public int getCount() {
			return mCount;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Returns the prebuilt view for the position, so convertView is never used.
			return mCheckedTextViews[position];
		}

	}

}

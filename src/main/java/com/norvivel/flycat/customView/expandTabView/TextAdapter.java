/*
 * Adapter for the filter panels' text lists. One shared click listener reads the row position from
 * the view's tag, marks that row selected, refreshes the list, and then reports the click to
 * OnItemClickListener. selectedPosition starts at -1, so no row shows the selected background
 * until a row is set.
 */
package com.norvivel.flycat.customView.expandTabView;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvivel.flycat.R;

import java.util.List;

/**
 * 筛选面板的文字列表. 选中行用 selectedDrawable 作背景, 其余行用 normalDrawable;
 * 点击一行即选中它并通知监听者.
 */
public class TextAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mList;
	private int selectedDrawable;
	private int normalDrawable;
	private int selectedPosition = -1;
	private float textSize = 15;
	private OnItemClickListener mOnItemClickListener;

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			setSelectedPosition(position);
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(v, position);
			}
		}
	};

	public TextAdapter(Context context, List<String> list, int selectedDrawable, int normalDrawable) {
		mContext = context;
		mList = list;
		this.selectedDrawable = selectedDrawable;
		this.normalDrawable = normalDrawable;
	}

	/** 选中一行并刷新列表 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	/** 只记下选中行, 不刷新 */
	public void setSelectedPositionNoNotify(int position) {
		selectedPosition = position;
	}

	/** 文字大小(sp) */
	public void setTextSize(float size) {
		textSize = size;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		if (view == null) {
			view = (TextView) LayoutInflater.from(mContext).inflate(R.layout.expand_popup_item, parent, false);
			// The listener is attached only to newly inflated rows; recycled rows already have it,
			// and the tag set below points it at the current position.
			view.setOnClickListener(onClickListener);
		}
		view.setTag(position);
		view.setText(mList.get(position));
		// The size is applied on every bind, so setTextSize affects rows bound after the call.
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		view.setBackgroundResource(position == selectedPosition ? selectedDrawable : normalDrawable);
		return view;
	}

	public interface OnItemClickListener {
		public void onItemClick(View view, int position);
	}
}

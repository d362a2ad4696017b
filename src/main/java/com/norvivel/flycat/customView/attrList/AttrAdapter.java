/*
 * Adapter over a list of strings, each shown as a text block inflated from auto_adapter; item ids
 * are just positions.
 */
package com.norvivel.flycat.customView.attrList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvivel.flycat.R;

import java.util.List;

/**
 * 规格选择面板的各个规格名, 每项一个可选中的文字块.
 */
public class AttrAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mList;

	public AttrAdapter(Context context, List<String> list) {
		mContext = context;
		mList = list;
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
		// A recycled view is reused and only its text is replaced. The list is held by reference,
		// so changes made to it show up the next time getView runs.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.auto_adapter, parent, false);
		}
		((TextView) convertView.findViewById(R.id.adapter_text)).setText(mList.get(position));
		return convertView;
	}
}

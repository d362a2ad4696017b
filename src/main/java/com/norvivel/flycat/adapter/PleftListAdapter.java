/*
 * Left-hand category list on the product screen, with one row per group from the response data.
 * The row whose index equals groupId is highlighted, and setGroupId moves the highlight. A tap
 * calls back into ProductActivity with the row position.
 */
package com.norvivel.flycat.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvivel.flycat.R;
import com.norvivel.flycat.model.ProductGroup;
import com.norvivel.flycat.model.RespProduct;
import com.norvivel.flycat.ui.ProductActivity;

import java.util.List;

/**
 * 商家菜单页--左边分类列表. 高亮当前分组, 点击一行让右边列表跳到该分组.
 */
public class PleftListAdapter extends BaseAdapter {
	private ProductActivity productAct;
	private List<ProductGroup> mData;
	/** 高亮的分组 */
	private int groupId = 0;

	public PleftListAdapter(ProductActivity context, RespProduct data) {
		productAct = context;
		// Keeps the list returned by getGroups, so rows reflect that list each time the adapter
		// redraws.
		mData = data.getGroups();
	}

	public void setGroupId(int groupId) {
		// Only stores the index, so the caller must call notifyDataSetChanged for the rows to
		// repaint. The value is compared with row positions, not with group ids.
		this.groupId = groupId;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are recycled, so every bind below resets text, colors and listener instead of
			// relying on the freshly inflated state.
			convertView = LayoutInflater.from(productAct).inflate(R.layout.left_group_item_view, parent, false);
		}
		TextView title = (TextView) convertView.findViewById(R.id.txt_left_title);
		title.setText(mData.get(position).getTitle());
		boolean sel = position == groupId;
		convertView.setSelected(sel);
		// The selected row gets a white background and orange text; the others get light grey with
		// dark grey text.
		convertView.setBackgroundColor(sel ? 0xFFFFFFFF : 0xFFF0F0F0);
		title.setTextColor(sel ? 0xFFFF8800 : 0xFF555555);
		// A new listener per bind captures this row's position; keeping the old one would report
		// the recycled row's former position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				productAct.clickGroupFromPleftListAdapter(position);
			}
		});
		return convertView;
	}
}

/*
 * Binds News.New items to list rows showing a title, a description line and an icon, recycling row
 * views through a tagged ListItemView holder. The title view also carries the bound item as its
 * tag, so the item can be read back from the row.
 */
package com.norvivel.flycat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvivel.core.util.StrUtil;
import com.norvivel.flycat.FConstants;
import com.norvivel.flycat.R;
import com.norvivel.flycat.customView.SmartImageView;
import com.norvivel.flycat.model.News;

import java.util.List;

public class ListViewHotAdapter extends BaseAdapter {

	private Context context;

	private List<News.New> listItems;

	private LayoutInflater listContainer;

	private int itemViewResource;

	static class ListItemView {
		public TextView hotTitle;
		public TextView hotDesc;
		public SmartImageView hotIcon;
	}

	public ListViewHotAdapter(Context context, List<News.New> data,
			int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.itemViewResource = resource;
		this.listItems = data;
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int arg0) {
		return listItems.get(arg0);
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);

			listItemView = new ListItemView();

			listItemView.hotTitle = (TextView) convertView
					.findViewById(R.id.hot_title);
			listItemView.hotDesc = (TextView) convertView
					.findViewById(R.id.hot_desc);
			listItemView.hotIcon = (SmartImageView) convertView
					.findViewById(R.id.hot_icon);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		News.New news = listItems.get(position);

		listItemView.hotTitle.setText(news.getTitle());
		listItemView.hotTitle.setTag(news);

		// The description falls back to the title when the subtitle is blank, so the second line
		// is never empty for an item that has a title.
		listItemView
				.hotDesc
				.setText(StrUtil.isBlank(news.getSubTitle()) ? news.getTitle()
						: news.getSubTitle());
		// Both branches set the icon, so a recycled row never keeps the previous item's image; a
		// blank path shows the default drawable, otherwise the path is appended to
		// FConstants.getFullContextPath().
		if (StrUtil.isNotBlank(news.getImagePath())) {
			listItemView.hotIcon.setImageUrl(FConstants.getFullContextPath()
					+ news.getImagePath());
		} else {
			listItemView.hotIcon
					.setImageResource(R.drawable.shoplist_item_noshop_default);
		}
		return convertView;
	}
}

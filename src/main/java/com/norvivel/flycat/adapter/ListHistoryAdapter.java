/*
 * Lists search-history strings for UiSearch, where an entry equal to FConstants.CLEAR_HISTORY_STR
 * acts as a command row instead of a search term. Rows recycle through a tagged ViewHolder, and
 * each bind chooses the row's look from its string. A click calls context.clearHistory() for that
 * command row or context.doSearch(item) for any other entry.
 */
package com.norvivel.flycat.adapter;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvivel.core.util.StrUtil;
import com.norvivel.flycat.FConstants;
import com.norvivel.flycat.R;
import com.norvivel.flycat.ui.UiSearch;

import java.util.List;

public class ListHistoryAdapter extends BaseAdapter {
	private UiSearch context;// 运行上下文
	private List<String> listItems;// 数据集合
	private LayoutInflater listContainer;// 视图容器
	private int itemViewResource;// 自定义项视图源

	static class ViewHolder {
		public ImageView icon ;
		public TextView title;
	}

	public ListHistoryAdapter(UiSearch context, List<String> data,
			int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);// 创建视图容器并设置上下文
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
		ViewHolder listItemView = null;
		if (convertView == null) {
			//获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);
			
			listItemView = new ViewHolder();
			//获取控件对象
			listItemView.title = (TextView) convertView
					.findViewById(R.id.waimai_shoplist_filter_item_title);
			listItemView.icon=(ImageView)convertView.findViewById(R.id.waimai_shoplist_filter_item_icon);
			//设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ViewHolder) convertView.getTag();
		}
		 final String item = listItems.get(position);
		 listItemView.title.setText(item);
		 // Both branches set gravity and icon visibility, so a recycled row that last showed the
		 // clear command regains its icon when bound to an ordinary entry, and vice versa.
		 if(StrUtil.equals(FConstants.CLEAR_HISTORY_STR, item)){
			 listItemView.icon.setVisibility(View.GONE); 
			 listItemView.title.setGravity(Gravity.CENTER_HORIZONTAL);
		 }else{
			 listItemView.title.setGravity(Gravity.CENTER_VERTICAL);
			 listItemView.icon.setVisibility(View.VISIBLE);
		 }
		convertView.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 if(StrUtil.equals(FConstants.CLEAR_HISTORY_STR, item))
					 context.clearHistory();
				 else context.doSearch(item);
			 }
        });
		return convertView;
	}

	/**
	 * Only swaps the list reference; the ListView shows the new entries once
	 * notifyDataSetChanged() is called on this adapter, and getCount and getView read the new list
	 * from then on.
	 */
	public void setHistorys(List<String> historys){
		this.listItems=historys;
	}
}

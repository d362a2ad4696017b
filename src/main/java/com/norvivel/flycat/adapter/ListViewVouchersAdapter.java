/*
 * Shows vouchers with their amount, what each can be used for, and their start and end dates. Rows
 * for used or expired vouchers are greyed by swapping the background drawable and the text colors.
 * After greying, the row's tag is cleared, so getView inflates a fresh layout for the next row
 * instead of reusing the grey one.
 */
package com.norvivel.flycat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvivel.core.util.DateUtil;
import com.norvivel.flycat.R;
import com.norvivel.flycat.model.Vouchers;

import java.math.BigDecimal;
import java.util.List;

public class ListViewVouchersAdapter extends BaseAdapter {
	
	/**
	 * Used to look up the drawables and colors for greyed rows.
	 */
	private Context context;
    private LayoutInflater listContainer;//视图容器 
    private int itemViewResource;
    private List<Vouchers> listItems;//数据项集合
    
	public ListViewVouchersAdapter(Context context,List<Vouchers> data, int resource) {
		this.context = context;
        listContainer = LayoutInflater.from(context); //创建视图容器并设置上下文    
        itemViewResource = resource;   
        listItems = data;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null || convertView.getTag() == null) { // a greyed row is not reused
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();	
			listItemView.vouitem_bg= (RelativeLayout) convertView.findViewById(R.id.vouitem_bg);
			listItemView.tv_zfhb= (TextView) convertView
					.findViewById(R.id.tv_zfhb);
			listItemView.amount_tv = (TextView) convertView.findViewById(R.id.amount_tv);
			listItemView.username_tv= (TextView) convertView
					.findViewById(R.id.vou_name_tv);
			listItemView.startdate_tv= (TextView) convertView
					.findViewById(R.id.startdate_tv);
			listItemView.enddate_tv= (TextView) convertView
					.findViewById(R.id.enddate_tv);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		final Vouchers m = listItems.get(position);
		// Rounded half-up to one decimal place, so 5.25 shows as 5.3元 and 10 as 10.0元.
		BigDecimal bdvoumoney = new BigDecimal(m.getAmount()).setScale(1,
				BigDecimal.ROUND_HALF_UP);
		listItemView.amount_tv.setText(bdvoumoney + "元"); 
		listItemView.username_tv.setText("可以用于:"+m.getUsername());
		listItemView.startdate_tv.setText("获得时间:"+DateUtil.format(m.getStartDate(),"yyyy年MM月dd日 "));
		listItemView.enddate_tv.setText("过期时间:"+DateUtil.format(m.getEndDate(),"yyyy年MM月dd日 "));
        // Use and expiry are string flags compared with "true". A voucher can be both, and then
        // the expired background, applied second, is the one shown.
        if(m.getUse().equals("true")){
        	listItemView.vouitem_bg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.vou_bg_use));  
        	listItemView.tv_zfhb.setTextColor(context.getResources().getColor(R.color.gray)); 
        	listItemView.amount_tv.setTextColor(context.getResources().getColor(R.color.gray)); 
        	listItemView.enddate_tv.setTextColor(context.getResources().getColor(R.color.gray)); 
        	listItemView.startdate_tv.setTextColor(context.getResources().getColor(R.color.gray)); 
        	listItemView.username_tv.setTextColor(context.getResources().getColor(R.color.gray)); 
        }
        if(m.getExpired().equals("true")){
           listItemView.vouitem_bg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.vou_usedate));  
       	   listItemView.tv_zfhb.setTextColor(context.getResources().getColor(R.color.gray));
       	   listItemView.amount_tv.setTextColor(context.getResources().getColor(R.color.gray)); 
       	   listItemView.enddate_tv.setTextColor(context.getResources().getColor(R.color.gray)); 
       	   listItemView.startdate_tv.setTextColor(context.getResources().getColor(R.color.gray)); 
       	   listItemView.username_tv.setTextColor(context.getResources().getColor(R.color.gray)); 	
        }
        // Because only inflated rows with a tag are reused, a reused row always still has the
        // layout's default colors, which is why normal rows never reset them.
        if (m.getUse().equals("true") || m.getExpired().equals("true")) {
        	convertView.setTag(null);
        }
		return convertView;
	}
	
	static class ListItemView {
		public TextView tv_zfhb;
		public TextView username_tv;
		public TextView amount_tv;
		public TextView startdate_tv;
		public TextView enddate_tv;
		public RelativeLayout vouitem_bg;
	}
}

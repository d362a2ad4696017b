/*
 * Binds Merchant records to list rows showing name, rating, region, subtype, monthly order count,
 * comment count and a thumbnail, with a closed badge and cover shown for merchants that are not
 * open. Rows recycle through a tagged ListItemView holder, and each bind overwrites every
 * displayed field. getFullDate is a standalone helper that turns an hour:minute string into a Date
 * on the current day.
 */
package com.norvivel.flycat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norvivel.core.util.StrUtil;
import com.norvivel.flycat.FConstants;
import com.norvivel.flycat.R;
import com.norvivel.flycat.customView.SmartImageView;
import com.norvivel.flycat.model.Merchant;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ListViewMerchantAdapter extends BaseAdapter {

	private Context context;

	private List<Merchant> listItems;

	private LayoutInflater listContainer;

	private int itemViewResource;

	static class ListItemView {
		public TextView merchantTitle;
		public RatingBar merchantRaingbar;
		public SmartImageView merchantIcon;
		public TextView merchantRegion;
		public TextView merchantType;
		public TextView merchantSales;
		public TextView commentnum;
		public ImageView merhcantStateClose;
		public LinearLayout merchantAdapterItemCover;
	}

	public ListViewMerchantAdapter(Context context, List<Merchant> data,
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
			listItemView.merchantTitle = (TextView) convertView
					.findViewById(R.id.merchant_title);
			listItemView.merchantRaingbar = (RatingBar) convertView
					.findViewById(R.id.merchant_raingbar);
			listItemView.merchantIcon = (SmartImageView) convertView
					.findViewById(R.id.merchant_icon);
			listItemView.merchantRegion = (TextView) convertView
					.findViewById(R.id.merchant_region);
			listItemView.merchantType = (TextView) convertView
					.findViewById(R.id.merchant_type);
			listItemView.merchantSales = (TextView) convertView
					.findViewById(R.id.merchant_sales);
			listItemView.merhcantStateClose = (ImageView) convertView
					.findViewById(R.id.merhcant_state_close);
			listItemView.merchantAdapterItemCover = (LinearLayout) convertView
					.findViewById(R.id.merchant_adapter_item_cover);
			listItemView.commentnum = (TextView) convertView
					.findViewById(R.id.comment_num);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		Merchant merchant = listItems.get(position);

		listItemView.merchantTitle.setText(merchant.getName());
		// The merchant is attached to the title view so it can be recovered from the row later.
		listItemView.merchantTitle.setTag(merchant);
		listItemView.merchantRaingbar.setRating(merchant.getScore());
		listItemView.merchantRegion.setText(merchant.getRegion());
		listItemView.merchantType.setText(merchant.getSubtype());
		// The counts are concatenated into fixed Chinese labels for monthly sales and number of
		// comments.
		listItemView.merchantSales.setText("月售" + merchant.getOrderNum() + "份");
		listItemView.commentnum.setText("评论" + merchant.getCommentNum() + "条");

			// Visibility is set in both branches so a recycled row from a closed merchant does not
			// leave the badge and cover on an open one.
			if (merchant.isOpen()) {
				listItemView.merhcantStateClose.setVisibility(View.GONE);
				listItemView.merchantAdapterItemCover.setVisibility(View.GONE);			
			} else {
				listItemView.merhcantStateClose.setVisibility(View.VISIBLE);
				listItemView.merchantAdapterItemCover.setVisibility(View.VISIBLE);
			}
		
		// A blank thumbnail path shows the default drawable; otherwise the path is appended to
		// FConstants.getFullContextPath().
		if (StrUtil.isBlank(merchant.getThumbnailImg())) {
			listItemView.merchantIcon
					.setImageResource(R.drawable.shoplist_item_noshop_default);
		} else {
			listItemView.merchantIcon.setImageUrl(FConstants
					.getFullContextPath() + merchant.getThumbnailImg());
		}
		return convertView;
	}

	/**
	 * Expects a 24-hour "H:mm" or "HH:mm" string; for "09:30" it returns today at 09:30, keeping
	 * the current seconds and milliseconds since only hour and minute are set. A string without a
	 * colon throws ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
	 */
	public Date getFullDate(String time) {
		Calendar today = Calendar.getInstance();
		int h = Integer.parseInt(time.split(":")[0]);
		int m = Integer.parseInt(time.split(":")[1]);
		today.set(Calendar.MINUTE, m);
		today.set(Calendar.HOUR_OF_DAY, h);
		return today.getTime();
	}
}

/*
 * Renders a merchant detail screen as one list: position 0 is a header built from the Merchant at
 * index 0, and every later position is an Mcomment row. The header is inflated fresh on each call
 * and reads its comment total from the static MerchantDetailActivity.commentsCount, while comment
 * rows use a tagged ListItemView holder. Tapping the header thumbnail, when one exists, calls back
 * into the host's showMerchantPhoto.
 */
package com.norvivel.flycat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norvivel.core.util.DateUtil;
import com.norvivel.core.util.StrUtil;
import com.norvivel.flycat.FConstants;
import com.norvivel.flycat.R;
import com.norvivel.flycat.customView.SmartImageView;
import com.norvivel.flycat.model.Mcomment;
import com.norvivel.flycat.model.Merchant;
import com.norvivel.flycat.ui.MerchantDetailActivity;

import java.util.List;

public class ListViewMerchantDetailAdapter extends BaseAdapter {

	private MerchantDetailActivity context;

	private List<Object> listItems;

	private LayoutInflater listContainer;

	private int itemViewResource;

	static class ListItemView {
		public TextView commentsUerName;
		public TextView commentsCreateTime;
		public RatingBar commentsRatingBar;
		public TextView commentsContent;
	}

	public ListViewMerchantDetailAdapter(Context context, List<Object> data,
			int resource) {
		// The context must be a MerchantDetailActivity, since the header's photo click calls back
		// into it; any other context makes this cast throw ClassCastException.
		this.context = (MerchantDetailActivity) context;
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
		View view = null;
		// The header ignores convertView and sets no tag on its view; that missing tag keeps it
		// from being reused as a comment row below.
		if (position == 0) {
			view = listContainer.inflate(R.layout.ui_merchant_detail_header,
					null);
			// The data list must hold a Merchant at index 0 and Mcomment objects after it,
			// otherwise these casts throw ClassCastException.
			Merchant merchant = (Merchant) listItems.get(0);
			SmartImageView img =(SmartImageView) view.findViewById(R.id.merchant_detail_icon);
			TextView title =(TextView) view.findViewById(R.id.merchant_detail_title);
			RatingBar rb = (RatingBar) view.findViewById(R.id.merchant_detail_raingbar);
			TextView merchantScoreNo=(TextView) view
					.findViewById(R.id.merchant_score_no);
			TextView merchantOpenTime=(TextView) view.findViewById(R.id.merchantOpenTime);
			TextView merchantAddr =(TextView) view.findViewById(R.id.merchantAddr);
			TextView merchantNotice=(TextView) view.findViewById(R.id.merchantNotice);
			TextView merchantCommentCount=(TextView) view.findViewById(R.id.merchantCommentCount);
			TextView mintroduction=(TextView) view.findViewById(R.id.mintroduction);
			LinearLayout mintroductionx= (LinearLayout) view.findViewById(R.id.mintroductionx);
			
			if (StrUtil.isNotBlank(merchant.getThumbnailImg())) {
				img.setImageUrl(FConstants.getFullContextPath() + merchant.getThumbnailImg());
				img.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v){
						context.showMerchantPhoto();	
					}
				});
			} else {
				img.setImageResource(R.drawable.shoplist_item_noshop_default);
			}
			// The introduction block is only ever made visible here; without an introduction it
			// keeps whatever visibility the freshly inflated header gives it.
			if(StrUtil.isNotBlank(merchant.getIntroduction())){
				mintroductionx.setVisibility(View.VISIBLE);
			    mintroduction.setText(merchant.getIntroduction());
			}
			
			title.setText(merchant.getName());
			rb.setRating(merchant.getScore());
			merchantScoreNo.setText(merchant.getScore()+"");
			// Start and end are joined as "start - end" without any parsing.
			merchantOpenTime.setText(""+ merchant.getStart() +" - "+merchant.getEnd());		
			merchantAddr.setText(merchant.getAddress());
			// A blank notice is replaced by a fixed placeholder text.
			merchantNotice.setText(StrUtil.isBlank(merchant.getNotice())?"暂无公告":merchant.getNotice());
			merchantCommentCount.setText("(共"+MerchantDetailActivity.commentsCount+"条)");
		} else {
			ListItemView listItemView = null;
			// From position 3 on, a new view is always inflated; convertView is reused only at
			// positions 1 and 2, and only when it is a comment row (the header row has no tag).
			if (convertView == null || position >= 3 || convertView.getTag() == null) {

				convertView = listContainer.inflate(this.itemViewResource, null);

				listItemView = new ListItemView();

				listItemView.commentsUerName = (TextView) convertView
						.findViewById(R.id.comments_user_name);
				listItemView.commentsCreateTime = (TextView) convertView
						.findViewById(R.id.comments_create_time);
				listItemView.commentsRatingBar = (RatingBar)convertView.findViewById(R.id.comments_merchant_raingbar);
				listItemView.commentsContent = (TextView) convertView
						.findViewById(R.id.comments_content);
				// 设置控件集到convertView
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}

			Mcomment comments = (Mcomment) listItems.get(position);

			// The username goes through StrUtil.overlay with "****" and the range 3 to 8 before
			// display, and the creation time is formatted as a year-month-day date.
			listItemView.commentsUerName.setText(StrUtil.overlay(comments.getUsername(), "****", 3, 8));
			listItemView.commentsCreateTime.setText(DateUtil.format(
					comments.getCreatTime(), "yyyy-MM-dd"));
			listItemView.commentsRatingBar.setRating(comments.getScore());
			listItemView.commentsContent.setText(comments.getContent());
			view = convertView;

		}

		return view;
	}
}

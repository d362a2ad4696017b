/*
 * Lists saved receivers with name, sex, phone and address, and reuses rows through a holder kept
 * as the view tag. When isOuter is set, the list works as a picker. The receiver whose id equals
 * ReceiverActivity.selectRecId is highlighted, and tapping a row passes that receiver, isPick and
 * index to UIHelper.setResultForReceiver, then finishes the activity. The edit icon opens the edit
 * screen in both modes. The context is cast to Activity throughout.
 */
package com.norvivel.flycat.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvivel.flycat.R;
import com.norvivel.flycat.model.Receiver;
import com.norvivel.flycat.service.UIHelper;
import com.norvivel.flycat.ui.ReceiverActivity;

import java.util.List;

public class ListViewReceiverAdapter extends BaseAdapter {
	
	private Context context;
    private LayoutInflater listContainer;//视图容器 
    private int itemViewResource;
    private List<Receiver> listItems;//数据项集合
    /**
     * Picker-mode flag. When it is false, row taps do nothing and rows keep the colors from the
     * layout.
     */
    private boolean isOuter=false;
    /**
     * isPick and index are only passed through to setResultForReceiver; nothing else here reads
     * them.
     */
    private boolean isPick;
	private int index;
    
    
	public ListViewReceiverAdapter(Context context,List<Receiver> data, int resource,boolean isOuter,boolean isPick,int index) {
		this.context = context;
        listContainer = LayoutInflater.from(context); //创建视图容器并设置上下文    
        itemViewResource = resource;   
        listItems = data;
        this.isOuter=isOuter;
        this.isPick =isPick;
        this.index = index;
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
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);
			
			listItemView = new ListItemView();
			listItemView.receiverName = (TextView) convertView
					.findViewById(R.id.receiver_name);
			listItemView.receiverSex = (TextView) convertView
					.findViewById(R.id.receiver_sex);
			listItemView.receiverPhone = (TextView) convertView
					.findViewById(R.id.receiver_phone);
			listItemView.receiverAddr= (TextView) convertView
					.findViewById(R.id.receiver_addr);
			listItemView.receiverEdit = (ImageView)convertView
					.findViewById(R.id.receiver_edit);

			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// 设置文字和图片
		final Receiver receiver = listItems.get(position);
		listItemView.receiverName.setText(receiver.getName());
		listItemView.receiverSex.setText(receiver.getSex());
		listItemView.receiverPhone.setText(receiver.getPhone());
		listItemView.receiverAddr.setText(receiver.getAddress());	
		// The receiver is stored on the address view as its tag, so it can be read back from that
		// view.
		listItemView.receiverAddr.setTag(receiver);
		
		// Rebound on each call so the listener captures this position's receiver rather than the
		// one the row first held.
		listItemView.receiverEdit.setOnClickListener(new View.OnClickListener(
				) {
			
			@Override
			public void onClick(View v) {
				UIHelper.showReceiverEdit((Activity) context, receiver);
			}
		});
	
		if(isOuter){
			// Compared with the static selectRecId on every bind, so changing it and redrawing
			// moves the highlight. Both branches set every color and the edit icon, so a recycled
			// row drops any old highlight.
			if(receiver.getId().equals(ReceiverActivity.selectRecId)){
				convertView.setBackgroundColor(((Activity)context).getResources().getColor(R.color.gray2));
				listItemView.receiverName.setTextColor(((Activity)context).getResources().getColor(R.color.white)) ;
				listItemView.receiverSex.setTextColor(((Activity)context).getResources().getColor(R.color.white)) ; 
				listItemView.receiverPhone.setTextColor (((Activity)context).getResources().getColor(R.color.white));
				listItemView.receiverAddr.setTextColor(((Activity)context).getResources().getColor(R.color.whitesmoke));
				listItemView.receiverEdit.setImageDrawable(((Activity)context).getResources().getDrawable(R.drawable.receiver_edit_f));
			}else{
				convertView.setBackgroundColor(((Activity)context).getResources().getColor(R.color.white));
				listItemView.receiverName.setTextColor(((Activity)context).getResources().getColor(R.color.gray_black)) ;
				listItemView.receiverSex.setTextColor(((Activity)context).getResources().getColor(R.color.gray_black)) ; 
				listItemView.receiverPhone.setTextColor (((Activity)context).getResources().getColor(R.color.gray_black));
				listItemView.receiverAddr.setTextColor(((Activity)context).getResources().getColor(R.color.gray));
				listItemView.receiverEdit.setImageDrawable(((Activity)context).getResources().getDrawable(R.drawable.receiver_edit_n));
				
			}
		}
		// Set in both modes, but the tap only acts in picker mode.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isOuter){
				UIHelper.setResultForReceiver((Activity)context,receiver,isPick,index);
				((Activity)context).finish();
				}
			}
		});
        	
		return convertView;
	}
	
	/**
	 * Cached view lookups for one row, stored as the row's tag.
	 */
	static class ListItemView {
		public TextView receiverName;
		public TextView receiverSex;
		public TextView receiverPhone;
		public TextView receiverAddr;
		public ImageView receiverEdit;
	}

}

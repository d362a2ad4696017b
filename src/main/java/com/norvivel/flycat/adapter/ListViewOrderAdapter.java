/*
 * Binds each Order to a recycled list row. getView inflates the row layout once, keeps its child
 * views in a ListItemView stored as the row's tag, then fills in the date, status, amount and a
 * delete button. The delete button asks for confirmation and then broadcasts the order id. Inside
 * the row, llItem is cleared and rebuilt on every bind: one sub-row for an other-type order and
 * one per simple merchant, whose quantities are summed into the total line. Tapping a row or a
 * merchant icon goes through UIHelper, and the row tap casts the context to Activity.
 */
package com.norvivel.flycat.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvivel.core.util.CollectionUtils;
import com.norvivel.core.util.DateUtil;
import com.norvivel.core.util.StrUtil;
import com.norvivel.flycat.FConstants;
import com.norvivel.flycat.R;
import com.norvivel.flycat.customView.SmartImageView;
import com.norvivel.flycat.model.Order;
import com.norvivel.flycat.model.OrderSimpMerchant;
import com.norvivel.flycat.service.UIHelper;
import com.norvivel.flycat.utils.FcatUtils;

import java.math.BigDecimal;
import java.util.List;

public class ListViewOrderAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater listContainer;
	private int itemViewResource;
	/**
	 * Held by reference as passed in, so changes the caller makes to this list are seen on the
	 * next redraw.
	 */
	private List<Order> listItems;

	public ListViewOrderAdapter(Context context, List<Order> orderData,
			int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.itemViewResource = resource;
		this.listItems = orderData;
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
		// The position doubles as the id, so ids follow list order rather than the order itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			// Inflated without a parent, so layout_width and layout_height on the item layout's
			// root are not applied.
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.orderCreateTime = (TextView) convertView
					.findViewById(R.id.order_create_time);
			listItemView.orderStatus = (TextView) convertView
					.findViewById(R.id.order_status);
			listItemView.orderAmount = (TextView) convertView
					.findViewById(R.id.order_amount);
			listItemView.llItem = (LinearLayout) convertView
					.findViewById(R.id.ll_item);
			listItemView.orderTotalQuantity = (TextView) convertView
					.findViewById(R.id.order_total_quantity);
			listItemView.orderDeliveryFee = (TextView) convertView
					.findViewById(R.id.order_deliveryFee);
			listItemView.llIDeliveryFee = (LinearLayout) convertView
					.findViewById(R.id.ll_deliveryFee);
			listItemView.delOrderBtn = (Button) convertView
					.findViewById(R.id.delOrderBtn);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			// A recycled row brings back its old holder, so every view set below must be reset for
			// the new order.
			listItemView = (ListItemView) convertView.getTag();
		}
		final Order order = listItems.get(position);
		// 设置文字和图片
		listItemView.orderCreateTime.setText(DateUtil.format(
				order.getCreateTime(), "MM-dd HH:mm"));

		// The mapped status drives both the label and the delete-button check below: a submitted
		// order (订单提交) is shown, and checked, as awaiting payment (待支付).
		String status = order.getStatus();
		if (StrUtil.equals(order.getStatus(), "订单提交")) {
			status = "待支付";
		}
		listItemView.orderStatus.setText(status);
		listItemView.orderAmount.setText("￥"
				+ FcatUtils.formatDd(order.getTotalAmount()));
		// Drops the sub-rows from the row's previous order; without this a recycled row would keep
		// piling up children.
		listItemView.llItem.removeAllViews();
		// Stays null when the order has no simple merchants, which hides the total-quantity line
		// instead of showing 0.
		Integer totalQuantity = null;

		// Hidden first because a recycled row may still show it from a cancelled or completed
		// order.
		listItemView.delOrderBtn.setVisibility(View.GONE);
		if (status.equals("订单取消")||status.equals("已完成")){
			listItemView.delOrderBtn.setVisibility(View.VISIBLE);
		}
		// A new listener is set on each bind so it captures this position's order, not the order
		// the row first showed.
		listItemView.delOrderBtn.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("确认删除该订单，删除后小喵可不能恢复哟？")
                .setPositiveButton("确定",new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        // The deletion is left to whatever receiver listens for this action; the
                        // id travels as a string extra.
                        Intent mIntent = new Intent("delBroadcastReceiver");
                        mIntent.putExtra("id",order.getId()+"");
                        context.sendBroadcast(mIntent);
                    }
                }).setNegativeButton("取消", null).show();
			}

		});

		// Other-type orders get one fixed sub-row. Type "other" picks the other title and icon,
		// and any other type picks the valuables ones. The item line shows the number of shipping
		// addresses followed by the memo.
		if (order.isOtherType()) {
			View child = listContainer.inflate(R.layout.ui_order_item_other,
					null);
			listItemView.orderMerhcantTitle = (TextView) child
					.findViewById(R.id.order_merchant_title);
			listItemView.orderMerhcantTitle
					.setText(StrUtil.equals(order.getType(), "other") ? "同城速递 - 其它"
							: "同城速递 - 贵重物品");
			listItemView.orderMerchantItemName = (TextView) child
					.findViewById(R.id.order_merchant_item_name);
			listItemView.orderMerchantItemName.setText(order
					.getShippingAddress().size()
					+ "个收货地址   "
					+ order.getMemo());
			listItemView.orderMerhcantIcon = (SmartImageView) child
					.findViewById(R.id.order_merchant_icon);
			listItemView.orderMerhcantIcon
			.setImageResource( StrUtil.equals(order.getType(), "other") ? R.drawable.other_n : R.drawable.rich_n );
			listItemView.llItem.addView(child);
		}

		if (CollectionUtils.isNotEmpty(order.getSimpleMerchant())) {
			// Each merchant gets its own inflated sub-row; the holder's merchant fields are
			// reassigned on every pass, so after the loop they point at the last sub-row.
			for (final OrderSimpMerchant m : order.getSimpleMerchant()) {
				View child = listContainer.inflate(R.layout.ui_order_item_c,
						null);
				listItemView.orderMerhcantTitle = (TextView) child
						.findViewById(R.id.order_merchant_title);
				listItemView.orderMerhcantTitle.setText(m.getMerchantTitle());

				listItemView.orderMerhcantIcon = (SmartImageView) child
						.findViewById(R.id.order_merchant_icon);
				// The icon URL is the orderIcon server address with the merchant id appended as
				// the mid parameter.
				listItemView.orderMerhcantIcon.setImageUrl(FConstants.getServerUrl("orderIcon")+"&mid="+m.getId());

				listItemView.orderMerchantItemName = (TextView) child
						.findViewById(R.id.order_merchant_item_name);
				listItemView.orderMerchantItemName.setText(m.getProductNames());

				listItemView.orderMerchantTotalPrice = (TextView) child
						.findViewById(R.id.order_merchant_total_price);
				listItemView.orderMerchantTotalPrice.setText("￥"
						+ m.getMerchantPrice());

				listItemView.orderMerchantTotalQuantity = (TextView) child
						.findViewById(R.id.order_merchant_total_quantity);
				listItemView.orderMerchantTotalQuantity.setText("x"
						+ m.getMerchantQuantity());

				listItemView.llOrderMerchantInfo = (LinearLayout) child
						.findViewById(R.id.ll_order_merchant_info);

				// Treats null as 0 on the first merchant, so merchants with 2 and 3 items give a
				// total of 5.
				totalQuantity = (totalQuantity == null ? 0 : totalQuantity)
						+ m.getMerchantQuantity();

				listItemView.llItem.addView(child);
				// Tapping a merchant icon opens that merchant's products by id; m is final so the
				// listener can capture it.
				listItemView.orderMerhcantIcon
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// by id: the menu loads the merchant with its open flag
								UIHelper.showProduct(context, null, m.getId() + "");
							}
						});
			}
		}

		// The fee line is shown only for a non-null, non-zero fee, so a fee of 0.5 shows too.
		if (order.getDeliveryFee() != null
				&& order.getDeliveryFee().compareTo(BigDecimal.ZERO) != 0) {
			listItemView.llIDeliveryFee.setVisibility(View.VISIBLE);
			listItemView.orderDeliveryFee.setText("￥ "
					+ FcatUtils.formatDd(order.getDeliveryFee()));
		} else {
			listItemView.llIDeliveryFee.setVisibility(View.GONE);
		}

		if (totalQuantity == null) {
			listItemView.orderTotalQuantity.setVisibility(View.GONE);
		} else {
			listItemView.orderTotalQuantity.setVisibility(View.VISIBLE);
			listItemView.orderTotalQuantity.setText("共" + totalQuantity + "件单品");
		}
		// The Activity cast means this adapter must be built with an Activity as its context.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIHelper.showOrderDetail((Activity) context, order, null);
			}
		});
		return convertView;
	}

	/**
	 * Row holder cached as the view tag, so findViewById runs only when a row is first inflated.
	 */
	static class ListItemView {
		public TextView orderCreateTime;
		public TextView orderStatus;
		public TextView orderAmount;
		public LinearLayout llItem;

		public TextView orderMerhcantTitle;
		public TextView orderMerchantItemName;
		public TextView orderMerchantTotalPrice;
		public TextView orderMerchantTotalQuantity;
		public SmartImageView orderMerhcantIcon;
		public LinearLayout llOrderMerchantInfo;
		public TextView orderTotalQuantity;
		public TextView orderDeliveryFee;
		public LinearLayout llIDeliveryFee;
        public Button delOrderBtn;
	}
}

/*
 * Shows one order passed in the intent: its merchants and items, its delivery details, and a
 * status panel whose images and buttons depend on the status string. While the status is 订单提交, a
 * worker thread fetches the payment countdown from the server. handler turns that reply into UI
 * changes on the main thread, and runnable ticks the countdown down once a second on handlerx,
 * asking the server again when it reaches zero. Cancel and reorder also run on worker threads.
 * Results from the comment and pay screens come back through onActivityResult and are redrawn by
 * buildStatus.
 */
package com.norvivel.flycat.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.task.AbTaskQueue;
import com.norvivel.core.util.DateUtil;
import com.norvivel.core.util.Lists;
import com.norvivel.core.util.Logger;
import com.norvivel.core.util.StrUtil;
import com.norvivel.flycat.FConstants;
import com.norvivel.flycat.R;
import com.norvivel.flycat.model.Merchant;
import com.norvivel.flycat.model.Order;
import com.norvivel.flycat.model.OrderAddress;
import com.norvivel.flycat.model.Product;
import com.norvivel.flycat.model.RespOrderCountdown;
import com.norvivel.flycat.model.Result;
import com.norvivel.flycat.model.TryAgainOrder;
import com.norvivel.flycat.service.ApiMgr;
import com.norvivel.flycat.service.UIHelper;
import com.norvivel.flycat.utils.FcatUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情
 */
public class UiOrderDetail extends BaseActivity implements View.OnClickListener {

	/**
	 * Message codes that the worker threads send to handler. The FAIL codes have no branch, so
	 * they only dismiss the progress dialog.
	 */
	private static int HANDLER_COUNTDOWN_SUCC = 11;
	private static int HANDLER_COUNTDOWN_FAIL = 12;

	private static int HANDLER_CANCEL_SUCC = 21;
	private static int HANDLER_CANCEL_FAIL = 22;

	private AbTaskQueue mAbTaskQueue = null;

	private LinearLayout itemContainer;
	private TextView countdownTV;

	private ImageView img_order_state;
	private TextView txt_order_state;
	private TextView txt_sub_msg;
	private LinearLayout status_2;
	private LinearLayout status_3;
	private LinearLayout status_4;
	private LinearLayout status_5;
	private ImageView status_2_img;
	private ImageView status_3_img;
	private ImageView status_4_img;
	private ImageView status_5_img;
	private LinearLayout status_invalid;
	private TextView priceTV;
	private TextView btn_comment;
	private TextView btn_pay;
	private TextView btn_cancel;

	private LinearLayout countdownLL;

	private TextView btn_zailaiyidan;

	private ArrayList<Merchant> merchants = Lists.newArrayList();
	private Order order;

	/**
	 * Written by worker threads just before they post a message, and read by handler on the main
	 * thread afterwards.
	 */
	private Result result;
	private RespOrderCountdown respCountdown;

	/**
	 * Runs on the main thread. Every message, whether success or failure, first removes the
	 * progress dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			removeProgressDialog();

			if (msg.what == HANDLER_COUNTDOWN_SUCC) {
				// countdown is in seconds. A negative value means the payment window has closed,
				// so the order is marked cancelled locally without a new request.
				countdown = respCountdown.getCountdown();
				if (StrUtil.equals("订单提交", respCountdown.getStatus())) {
					Logger.i("countdown-->" + countdown);
					if (countdown < 0) {

						order.setStatus("订单取消");
						order.setInvalidMsg("支付超时，订单已取消");
						buildStatus();

					} else {
						// (Re)starts the one-second tick on handlerx: one chain, however many replies.
						UiOrderDetail.this.handlerx.removeCallbacks(runnable);
						UiOrderDetail.this.handlerx.postDelayed(runnable, 1000);// 开始Timer
					}

				} else {

					// Any other server status replaces the local one. Because it is no longer
					// 订单提交, buildStatus does not fetch again.
					order.setStatus(respCountdown.getStatus());
					buildStatus();

				}
			}
			else if (msg.what == HANDLER_CANCEL_SUCC) {
				// The order changes only when result.OK() holds; otherwise the screen stays as it
				// is.
				if(result.OK()){
					
					order.setStatus("订单取消");
					order.setInvalidMsg("订单已取消");
					buildStatus();
				}
			}

		};
	};
	/**
	 * Remaining payment seconds. It is set from the server reply, decremented by runnable, and
	 * handed to the pay screen.
	 */
	private int countdown = 0;

	private Handler handlerx = new Handler();
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// It decrements before drawing, so a reply of 125 shows 124, as 2分4秒, after the first
			// second.
			countdown--;

			if (countdown <= 0) {
				handler.removeCallbacks(runnable);
				// At zero the chain stops. With the status still 订单提交, buildStatus asks the server
				// again, and that reply decides between cancelling and a fresh countdown.
				buildStatus();
			} else {

				// Minutes and seconds come from integer division, so 61 gives 1分1秒.
				countdownTV.setText("支付剩余时间：" + countdown / 60 + "分" + (countdown % 60) + "秒");
				handlerx.postDelayed(this, 1000);// 延迟1000ms
			}
		}

	};
	protected ArrayList<Product> allItems = Lists.newArrayList();
	private TryAgainOrder againOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_order_detail);

		// The order must be in the extras under "order". It and its merchants must be set before
		// initView, which reads both.
		order = (Order) getIntent().getExtras().get("order");
		merchants = order.getMerchants();

		// initView binds the views that buildStatus writes to, so it has to run first.
		initView();
		iniTitle();
		buildStatus();
		abApplication.initLoginInfo();

		// Fetches once more whatever the status is, so a newer status from the server replaces the
		// one that came with the intent.
		getCountFromServer();
	}

	@Override
	protected void onDestroy() {
		// Drops pending ticks so that runnable does not write to views after the activity is gone.
		handler.removeCallbacks(runnable);
		handlerx.removeCallbacks(runnable);
		super.onDestroy();
	}

	/**
	 * Maps order.getStatus() onto the panel. 订单提交 shows the countdown, pay and cancel, and starts
	 * a server fetch. 订单取消 hides stages 2 to 5 and shows the invalid block. The later statuses
	 * light the stage images cumulatively, from stage 2 for 已出发 up to stages 2 to 5 for 已完成. Only
	 * 已完成 can show the comment button, and only while order.isAllCommented() is false.
	 */
	private void buildStatus() {

		status_invalid.setVisibility(View.GONE);

		txt_order_state.setText(order.getStatus());
		txt_sub_msg.setText(order.getStatusPro());

		if (StrUtil.equals("订单提交", order.getStatus())) {
			countdownLL.setVisibility(View.VISIBLE);
			// Looked up here, before any tick can be posted that writes to it.
			countdownTV = (TextView) findViewById(R.id.tv_countdown);
			getCountFromServer();

			btn_comment.setVisibility(View.GONE);
			btn_pay.setVisibility(View.VISIBLE);
			btn_cancel.setVisibility(View.VISIBLE);

		} else {
			countdownLL.setVisibility(View.GONE);
			btn_cancel.setVisibility(View.GONE);

			if (StrUtil.equals("订单取消", order.getStatus())) {

				img_order_state.setImageResource(R.drawable.order_cancel);

				status_2.setVisibility(View.GONE);
				status_3.setVisibility(View.GONE);
				status_4.setVisibility(View.GONE);
				status_5.setVisibility(View.GONE);
				status_invalid.setVisibility(View.VISIBLE);

				btn_comment.setVisibility(View.GONE);

				btn_pay.setVisibility(View.GONE);

			} else if (StrUtil.equals("订单提交", order.getStatus())
					|| StrUtil.equals("已确认", order.getStatus())
					|| StrUtil.equals("未出发", order.getStatus())) {

				btn_comment.setVisibility(View.GONE);
				btn_pay.setVisibility(View.GONE);

			} else if (StrUtil.equals("已出发", order.getStatus())) {

				status_2_img.setImageResource(R.drawable.img_order_status_2);

				btn_comment.setVisibility(View.GONE);

				btn_pay.setVisibility(View.GONE);

			} else if (StrUtil.equals("制作中", order.getStatus())) {

				status_2_img.setImageResource(R.drawable.img_order_status_2);
				status_3_img.setImageResource(R.drawable.img_order_status_3);

				btn_comment.setVisibility(View.GONE);
				btn_pay.setVisibility(View.GONE);

			} else if (StrUtil.equals("已送出", order.getStatus())) {

				status_2_img.setImageResource(R.drawable.img_order_status_2);
				status_3_img.setImageResource(R.drawable.img_order_status_3);
				status_4_img.setImageResource(R.drawable.img_order_status_4);

				btn_comment.setVisibility(View.GONE);
				btn_pay.setVisibility(View.GONE);

			} else if (StrUtil.equals("已完成", order.getStatus())) {

				status_2_img.setImageResource(R.drawable.img_order_status_2);
				status_3_img.setImageResource(R.drawable.img_order_status_3);
				status_4_img.setImageResource(R.drawable.img_order_status_4);
				status_5_img.setImageResource(R.drawable.img_order_status_digest_received);

				if (order.isAllCommented()) {

					btn_comment.setVisibility(View.GONE);
				} else {

					btn_comment.setVisibility(View.VISIBLE);
				}

				btn_pay.setVisibility(View.GONE);
			}

		}

	}

	/**
	 * Each call starts its own thread. The reply is stored in respCountdown before
	 * HANDLER_COUNTDOWN_SUCC is posted, and any exception posts HANDLER_COUNTDOWN_FAIL instead.
	 */
	private void getCountFromServer() {

		new Thread() {
			public void run() {

				try {
					respCountdown = ApiMgr.getOrdeCountdown(UiOrderDetail.this, order.getId());

					handler.sendEmptyMessage(HANDLER_COUNTDOWN_SUCC);
				}
				catch (Exception e) {
					handler.sendEmptyMessage(HANDLER_COUNTDOWN_FAIL);
					Logger.e("getOrdeCountdown error.", e);
				}
			};
		}.start();

	}

	private void initView() {

		btn_comment = (TextView) findViewById(R.id.btn_comment);
		btn_comment.setOnClickListener(this);

		btn_pay = (TextView) findViewById(R.id.btn_pay);
		btn_pay.setOnClickListener(this);

		btn_cancel = (TextView) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);

		countdownLL = (LinearLayout) findViewById(R.id.ll_countdown);

		img_order_state = (ImageView) findViewById(R.id.img_order_state);
		txt_order_state = (TextView) findViewById(R.id.txt_order_state);
		txt_sub_msg = (TextView) findViewById(R.id.txt_sub_msg);

		status_2 = (LinearLayout) findViewById(R.id.ll_order_status_2);
		status_3 = (LinearLayout) findViewById(R.id.ll_order_status_3);
		status_4 = (LinearLayout) findViewById(R.id.ll_order_status_4);
		status_5 = (LinearLayout) findViewById(R.id.ll_order_status_5);

		status_2_img = (ImageView) findViewById(R.id.img_order_status_2);
		status_3_img = (ImageView) findViewById(R.id.img_order_status_3);
		status_4_img = (ImageView) findViewById(R.id.img_order_status_4);
		status_5_img = (ImageView) findViewById(R.id.img_order_status_5);

		status_invalid = (LinearLayout) findViewById(R.id.ll_order_status_invalid);

		itemContainer = (LinearLayout) findViewById(R.id.dish_discount_containerx);

		// Cleared first so the container holds exactly one block per merchant.
		itemContainer.removeAllViews();

		// For each merchant this builds a header with its name and total cost, then one row per
		// product with count, formatted price, and the custom description shown only when it is
		// not blank.
		for (int i = 0; i < merchants.size(); i++) {
			Merchant m = merchants.get(i);
			LinearLayout convertViewx = (LinearLayout) getLayoutInflater().inflate(R.layout.ui_order_pitemx, null);
			TextView gtitle = (TextView) convertViewx.findViewById(R.id.confirmorder_detail_group_tit);
			TextView gTotalPrice = (TextView) convertViewx.findViewById(R.id.confirmorder_detail_group_tit_totalprice);
			gtitle.setText(m.getName());
			gTotalPrice.setText("合计: ￥" + m.getCost());

			LinearLayout convertg = (LinearLayout) convertViewx.findViewById(R.id.dish_discount_container);
			for (int k = 0, size = m.getListItems().size(); k < size; k++) {

				Product item = m.getListItems().get(k);

				LinearLayout convertView = (LinearLayout) getLayoutInflater().inflate(R.layout.ui_order_pitem, null);

				TextView amount = (TextView) convertView.findViewById(R.id.confirmorder_detailitem_amount);
				TextView price = (TextView) convertView.findViewById(R.id.confirmorder_detailitem_shown);
				TextView title = (TextView) convertView.findViewById(R.id.confirmorder_detailitem_header);
				TextView diydesc = (TextView) convertView.findViewById(R.id.confirmorder_detailitem_diydesc);
				title.setText(item.getName());
				amount.setText(item.getNum() + "");
				price.setText(FcatUtils.formatDd(item.getPrice()));

				if (StrUtil.isNotBlank(item.getDiyDesc())) {

					diydesc.setVisibility(View.VISIBLE);
					diydesc.setText(item.getDiyDesc());
				} else {
					diydesc.setVisibility(View.GONE);
					// The text is cleared as well as hidden, so the row never keeps text it was
					// given earlier.
					diydesc.setText("");
				}

				convertg.addView(convertView);
			}
			itemContainer.addView(convertViewx);
		}

		// Other-type orders list several numbered shipping addresses and hide the phone rows. All
		// other orders show a single address and phone.
		if (order.isOtherType()) {

			TextView tv = (TextView) findViewById(R.id.order_receiver_addressx);

			tv.setText("收货地址");

			List<String> addressLines = Lists.newArrayList();
			int idx = 1;
			for (OrderAddress address : order.getShippingAddress()) {

				if (address != null) {
					StringBuilder sb = new StringBuilder();
					sb.append("[").append(idx).append("]").append(address.getName());
					sb.append(" - ").append(address.getAddress());
					addressLines.add(sb.toString());
				}

				// idx also advances for null entries, so the numbers follow list position: a list
				// of address, null, address gives the lines [1] and [3].
				idx++;
			}

			tv = (TextView) findViewById(R.id.order_receiver_address);
			tv.setText(StrUtil.join(addressLines, "\n"));

			tv = (TextView) findViewById(R.id.order_receiver_phone);
			tv.setVisibility(View.GONE);

			findViewById(R.id.dish_discount_containerxx).setVisibility(View.GONE);
			findViewById(R.id.order_receiver_phonexx).setVisibility(View.GONE);

		} else {

			findViewById(R.id.dish_discount_containerxx).setVisibility(View.VISIBLE);
			findViewById(R.id.order_receiver_phonexx).setVisibility(View.VISIBLE);

			TextView tv = (TextView) findViewById(R.id.order_receiver_address);
			tv.setText(order.getShipAddress());

			tv = (TextView) findViewById(R.id.order_receiver_phone);
			tv.setText(order.getShipPhone());
		}

		TextView tv = (TextView) findViewById(R.id.order_time);
		// EE puts the day-of-week name into the formatted creation time.
		tv.setText(DateUtil.format(order.getCreateTime(), "yyyy年MM月dd日 EE HH:mm"));

		tv = (TextView) findViewById(R.id.order_sn);
		tv.setText(order.getOrderSn());

		tv = (TextView) findViewById(R.id.confirmorder_total);
		tv.setText(FcatUtils.formatDd(order.getTotalAmount()));

		tv = (TextView) findViewById(R.id.order_order_desc);
		tv.setText(order.getMemo());

		tv = (TextView) findViewById(R.id.confirmorder_free_shown);
		tv.setText(FcatUtils.formatDd(order.getDeliveryFee()));

		// The free-delivery icon shows only for a fee of zero, not for 0.8.
		if (order.getDeliveryFee().compareTo(BigDecimal.ZERO) == 0) {

			findViewById(R.id.confirmorder_mian_icon).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.confirmorder_mian_icon).setVisibility(View.GONE);
		}

		// Reorder asks for confirmation, then fetches the order's reorder data and opens the
		// confirm screen with a one-merchant list.
		btn_zailaiyidan = (TextView) findViewById(R.id.btn_zailaiyidan);
		btn_zailaiyidan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog("确认", "确认要再来一单?", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The reorder request runs off the main thread. A failure is logged and
						// shown in a toast.
						new Thread() {
							public void run() {

								try {

									againOrder = ApiMgr.againOrderData(UiOrderDetail.this, order.getId() + "");

									againOrder.getResult();
									againOrder.getOpen();

									ArrayList<Merchant> merchants = Lists.newArrayList();

									Merchant m = againOrder.getMerchant();
									// The reply's merchant gets its items as a new ArrayList built
									// from the reply's merchant list.
									m.setListItems(new ArrayList<Product>(againOrder.getMerchantList()));
									merchants.add(m);

									UIHelper.showConfirmOrder(UiOrderDetail.this, merchants, null, null);

								}
								catch (Exception e) {
									Logger.e("getOrdeCountdown error.", e);
									showToastInThread("服务异常，请稍后再试");
								}
							};
						}.start();

					}
				});
			}
		});
	}

	private void initData() {
	}

	protected void showData() {
	}

	@Override
	public void onClick(View view) {

		// The three ids are checked independently, and only the one that matches the clicked view
		// acts.
		if (view.getId() == R.id.btn_pay) {

			// Hands over the order together with the seconds currently left.
			UIHelper.showPay(this, order, countdown);
		}

		if (view.getId() == R.id.btn_cancel) {

			showDialog("确认", "确认取消当前订单?", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					new Thread() {
						public void run() {

							try {
								// Cancellation is keyed by order number, while the countdown and
								// reorder requests use the id. The result reaches handler through
								// the result field.
								result = ApiMgr.cancelOrder(UiOrderDetail.this, order.getOrderSn());
								
								handler.sendEmptyMessage(HANDLER_CANCEL_SUCC);
							}
							catch (Exception e) {
								handler.sendEmptyMessage(HANDLER_CANCEL_FAIL);
								Logger.e("getOrdeCountdown error.", e);
							}
						};
					}.start();

				}
			});

		}

		if (view.getId() == R.id.btn_comment) {

			UIHelper.showComment(this, order);
		}
	}

	/**
	 * 初始化头部视图
	 */
	private void iniTitle() {

		// The bar button sets the same OK result as the back key, so the caller sees one outcome
		// either way.
		findViewById(R.id.actionbar_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent it = new Intent();
				setResult(FConstants.RESULT_CODE_STEP_OK, it);

				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		Logger.i("onActivityResult  resultCode:" + resultCode + " -->" + requestCode);

		if (requestCode == UIHelper.REQUEST_CODE_FOR_RESULT_COMMENT) {
			if (resultCode == FConstants.RESULT_CODE_STEP_OK) {

				// A finished comment marks the service as commented, and buildStatus then decides
				// again whether the comment button shows.
				order.setStatus("已完成");
				order.setServiceCommented(true);

				buildStatus();
			}

		}
		else if (requestCode == UIHelper.REQUEST_CODE_FOR_RESULT_PAY) {

			if (resultCode == FConstants.RESULT_CODE_STEP_OK) {

				// After a payment the server is asked again, and a status other than 订单提交 then
				// replaces the local one.
				getCountFromServer();

			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes with RESULT_CODE_STEP_OK. Every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent it = new Intent();
			setResult(FConstants.RESULT_CODE_STEP_OK, it);
			finish();
			return false;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}
}

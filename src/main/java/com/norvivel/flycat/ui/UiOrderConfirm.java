/*
 * Shows the confirmation screen for the merchants and products passed in the intent extras, lets
 * the user pick a delivery address and add a memo, and submits the order. onCreate reads the
 * extras, builds an Order and draws one group per merchant. initData then fetches receivers and
 * the delivery fee on an AbTaskQueue worker; once a receiver is chosen, showReceiver switches to
 * its coordinates and intecost fetches the fee again, which calPrice adds to the product sum. The
 * fields resp, receiver and order carry state between these steps. Submit posts the order on a
 * plain thread and reports back through the Handler, which closes this page and the product page
 * on success.
 */
package com.norvivel.flycat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.activity.AppManager;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.alibaba.fastjson.JSON;
import com.norvivel.core.util.CollectionUtils;
import com.norvivel.core.util.Lists;
import com.norvivel.core.util.Logger;
import com.norvivel.core.util.Maps;
import com.norvivel.core.util.StrUtil;
import com.norvivel.flycat.R;
import com.norvivel.flycat.customView.NoTitleDialog;
import com.norvivel.flycat.model.Merchant;
import com.norvivel.flycat.model.Order;
import com.norvivel.flycat.model.Product;
import com.norvivel.flycat.model.Receiver;
import com.norvivel.flycat.model.RespOrderConfim;
import com.norvivel.flycat.model.RespOrderSubmit;
import com.norvivel.flycat.service.ApiMgr;
import com.norvivel.flycat.service.UIHelper;
import com.norvivel.flycat.utils.FcatUtils;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提交订单
 *
 */
public class UiOrderConfirm extends BaseActivity implements OnClickListener{

	/**
	 * Message codes the submit thread sends to handler, one per branch of handleMessage: accepted,
	 * failed with an exception, or rejected with a server reason.
	 */
	private static int HANDLER_SUBMIT_SUCC = 1;
	private static int HANDLER_SUBMIT_FAIL = 2;
	private static int HANDLER_SUBMIT_VALID = 3;
	
	private TextView address_judge_info;
	/**
	 * Latest fee and receiver reply, written in a worker's get() and read in its update(); both
	 * initData and intecost overwrite it.
	 */
	private RespOrderConfim resp;// 请求返回数据
	/**
	 * Written by the submit thread before it posts its message, so handler reads the reply for
	 * that submit.
	 */
	private RespOrderSubmit respSubmit; // 提交订单信息
	/**
	 * Selected delivery address; stays null until the server returns one or the user picks one,
	 * and onClick refuses to submit while it is null.
	 */
	private Receiver receiver;
	private LinearLayout itemContainer;
	private TextView priceTV;//总价文字
	private NoTitleDialog remarksDialog;
	
	private ArrayList<Merchant> merchants= Lists.newArrayList();;
	private String category;
	/**
	 * Built in onCreate from the login uid and merchants; memo, fee, totals and shipping fields
	 * are filled in as the screen progresses, then the whole object is submitted.
	 */
	private Order order;
	private AbTaskQueue mAbTaskQueue = null;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_order_confirm);
		abApplication.initLoginInfo();
		// 初始化数据
		Bundle bundle=this.getIntent().getExtras();
		city=abApplication.getCity();
		// Falls back to a default city when the application has none; initView compares against
		// the same string to decide whether to show the fee note.
		if(city==null){
			city="贵阳市";
		}
		longitude=abApplication.getLongitude();
		latitude=abApplication.getLatitude();
		// The loop below iterates this extra without a null check, so the "merchants" extra must
		// be present.
		merchants =(ArrayList<Merchant>) bundle.getSerializable("merchants"); //获取全部商品及商家
		// select信息可能不存在
		if(bundle.containsKey("select")){
			select= (HashMap<Long, List<Long>>) bundle.getSerializable("select"); //获取数量信息
		}
		if(bundle.containsKey("category")){
			category =bundle.getString("category"); 
		}
		// Flattens every merchant's products so calPrice can sum them in one loop.
		for(Merchant m:merchants){
			allItems.addAll(m.getListItems());
		}

		order= new Order(abApplication.getLoginUid(), merchants);
		
		// 加载标题栏
		iniTitle();
		initView();
		// 加载网络数据
		initData();
	}
 	
	private void initView() {
		address_judge_info=(TextView)findViewById(R.id.confirmorder_address_judge_info);
		// The fee note is only set for the default city; other cities keep the layout's text.
		if(city.equals("贵阳市")){
			address_judge_info.setText("5公里内收取15元基本配送费，超出范围每1公里增加3.5元");	
		}
		findViewById(R.id.submit).setOnClickListener(this);
		priceTV=(TextView)findViewById(R.id.price_textview);
		//填写订单备注
		findViewById(R.id.confirmorder_userinfo_remarks).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showRemarksDialog(); //订单备注对话框
			}
		});
	
		itemContainer = (LinearLayout) findViewById(R.id.dish_discount_containerx);
		itemContainer.removeAllViews();//清空item container容器
		
		//加载商家商品
		for(int i=0;i<merchants.size();i++){
			Merchant m=merchants.get(i);
			LinearLayout convertViewx = (LinearLayout) getLayoutInflater().inflate(R.layout.ui_order_pitemx, null);
			TextView gtitle=(TextView)convertViewx.findViewById(R.id.confirmorder_detail_group_tit);
			TextView gTotalPrice=(TextView)convertViewx.findViewById(R.id.confirmorder_detail_group_tit_totalprice);
			
			gtitle.setText(m.getName());
			gTotalPrice.setText("合计: ￥" + m.getCost());
			
			LinearLayout convertg = (LinearLayout) convertViewx.findViewById(R.id.dish_discount_container);
			int size = m.getListItems().size();
			for (int j=0;j<size;j++) {
				Product product=m.getListItems().get(j); // 商品
				LinearLayout convertView = (LinearLayout) getLayoutInflater().inflate(R.layout.ui_order_pitem, null);
				TextView amount = (TextView) convertView.findViewById(R.id.confirmorder_detailitem_amount);
				TextView price= (TextView) convertView.findViewById(R.id.confirmorder_detailitem_shown);
				TextView title=(TextView) convertView.findViewById(R.id.confirmorder_detailitem_header);
				TextView diydesc=(TextView) convertView.findViewById(R.id.confirmorder_detailitem_diydesc);
				
				title.setText(product.getName());
				amount.setText(""+product.getNum());
				price.setText(FcatUtils.formatDd(product.getPrice()));
				//定制菜品
				if(StrUtil.isNotBlank(product.getDiyDesc())){
					diydesc.setVisibility(View.VISIBLE);
					diydesc.setText(product.getDiyDesc());
				}else{
					diydesc.setVisibility(View.GONE);
					diydesc.setText("");
				}		
				convertg.addView(convertView);
			}
			itemContainer.addView(convertViewx);
		}
		
	}
	
	/**
	 * 显示订单备注对话框
	 */
	private void showRemarksDialog() {
		// A new dialog is built on every tap, pre-filled with the current memo so reopening it
		// edits the saved text.
		remarksDialog=new NoTitleDialog(this, R.layout.dialog_confirm_remarks,R.style.myDialogTheme);
		final TextView editt = (TextView) remarksDialog.findViewById(R.id.quit_content);
		editt.setText(order.getMemo());
		Button ok= (Button) remarksDialog.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only OK copies the text into the order memo and the remarks row; cancel, back or
				// an outside touch leaves the memo as it was.
				String msgStr=editt.getText().toString();
				order.setMemo(msgStr); //给订单赋值备注信息
				remarksDialog.cancel();
				((TextView)findViewById(R.id.confirmorder_userinfo_remarks)).setText(msgStr);
			}
		});
		Button cancel=(Button) remarksDialog.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				remarksDialog.cancel();
			}
		});
		
		remarksDialog.setCanceledOnTouchOutside(true);// 点击外部消失
		remarksDialog.setCancelable(true);// 按下back消失
		remarksDialog.show();
	}
	
	// 商品设置的数量
	private HashMap<Long,List<Long>> select=new HashMap<Long,List<Long>>();
	/**
	 * Set in onCreate, sent with each fee request and copied into the order on submit.
	 */
	private String city=null;
	// 用户经纬度
	private String longitude=null;
	private String latitude=null;
	protected ArrayList<Product> allItems=Lists.newArrayList();
	private BigDecimal total= new BigDecimal(0);
	/**
	 * Runs on the main thread. Success copies id, serial, time and status from respSubmit into
	 * order, opens the detail page, logs an analytics event and closes both pages; the other codes
	 * show a toast. Every branch closes the progress dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what ==HANDLER_SUBMIT_SUCC) {
				UIHelper.sendCartBroadCast(UiOrderConfirm.this,false);
				order.setId(respSubmit.getOrderId());
				order.setOrderSn(respSubmit.getOrderSn());
				order.setCreateTime(respSubmit.getCreateTime());
				order.setStatus(respSubmit.getStatus());
				UIHelper.showOrderDetail(UiOrderConfirm.this, order, respSubmit);
				// 订单结算
				try {
					Map<String, String> map = Maps.newLinkedHashMap();
					map.put("order", order.getOrderSn());
					MobclickAgent.onEventValue(UiOrderConfirm.this,"Order_submit",map, 90);
				} catch (Exception e) {
					Logger.e("MobclickAgent", e);
				}
				AppManager.getAppManager().finishActivity(UiOrderConfirm.class); // 结束订单提交页面
				AppManager.getAppManager().finishActivity(ProductActivity.class); // 结束商品页面
			} else if(msg.what==HANDLER_SUBMIT_VALID) {
				showToast(respSubmit.getReason());
			}else if(msg.what==HANDLER_SUBMIT_FAIL){
				showToast("订单提交失败，请稍后再试");
			}
			removeProgressDialog();
		};
	};
	private List<Receiver> receivers= Lists.newArrayList();
	
	/**
	 * Sums price times quantity over allItems and adds the fee. Example: 12.50 x 2 plus 8 x 1
	 * gives 33.00; with a fee of 15 the total is 48.00. The product quantity stored is the number
	 * of product lines, here 2.
	 */
	public void calPrice(BigDecimal cost) {
		BigDecimal sum=new BigDecimal(0);
		for (Product p : allItems) {
			Integer num = p.getNum();
			sum = sum.add(p.getPrice().multiply(new BigDecimal(num)));
		}
		total=sum.add(cost);
		order.setProductTotalPrice(sum); //不包含运费的商品总价
		order.setTotalAmount(total);
		order.setProductTotalQuantity(allItems.size());
		Logger.i("calPrice-->"+FcatUtils.formatDd(total));
		priceTV.setText(FcatUtils.formatDd(total));
	}
	
	/**
	 * First fetch, using the application's coordinates. It shows the free-delivery icon and the
	 * address panel but no price; the price appears only after intecost runs for a receiver.
	 */
	private void initData() {
		mAbTaskQueue = AbTaskQueue.getInstance();
		showProgressDialog();
		AbTaskItem item = new AbTaskItem();
		item.listener = new AbTaskListener() {

			@Override
			public void update() {
				// UI线程
				removeProgressDialog();
				if (resp != null && resp.OK()) {
					receivers= resp.getReceivers();
					if(resp.getCost().intValue()==0){
						findViewById(R.id.confirmorder_mian_icon).setVisibility(View.VISIBLE);
					}else{
						findViewById(R.id.confirmorder_mian_icon).setVisibility(View.GONE);
					}

					// With no receivers, the empty panel's add button opens the receiver editor
					// with no id; the chosen receiver returns through onActivityResult.
					if(CollectionUtils.isEmpty(receivers)) { // 暂无默认地址
						findViewById(R.id.confirmorder_address_full).setVisibility(View.GONE);
						findViewById(R.id.confirmorder_address_empty).setVisibility(View.VISIBLE);
						findViewById(R.id.confirmorder_address_add).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								UIHelper.showReceiverView(UiOrderConfirm.this, null);
							}
						});
					}else{
						// The first returned receiver becomes the default; showReceiver then
						// starts a second fee request with its coordinates.
						receiver=receivers.get(0);
						showReceiver(receiver.getId());
					}
				}

			}

			@Override
			public void get() {
				// 非UI线程，请求网络
				try {
					resp = ApiMgr.getReceiverAndRunnerFeeData(UiOrderConfirm.this,toGetRunnerFeeJson(merchants),category,city,longitude,latitude);
					Log.i("getReceiverData-->", "" + String.valueOf(resp));
				} catch (Exception e) {
					removeProgressDialog();
					showToast("服务异常，请稍后再试");
					Logger.e("getReceiverData error.", e);
				}
			}
		};

		mAbTaskQueue.execute(item);
	
	}
	
	
	/**
	 * Builds copies holding only merchant id, name and category and product id, name, quantity and
	 * delivery flag, so other fields of the originals stay out of the fee request.
	 */
	private String toGetRunnerFeeJson(ArrayList<Merchant> merchants){
		List<Merchant> result=Lists.newArrayList();
		for(Merchant m:merchants){
			Merchant  newMerchant=new Merchant(m.getId(), m.getName(), m.getCategory());
			ArrayList<Product> newListItem=Lists.newArrayList();
			for(Product p:m.getListItems()){
				newListItem.add(new Product(p.getId(),p.getName(),p.getNum(),p.getNoDeliverFee()));
			}
			newMerchant.setListItems(newListItem);
			result.add(newMerchant);
		}
		return JSON.toJSONString(result);
		
	}
	

	
	/**
	 * The panel is filled from the receiver field, while selId is only handed to the editor when
	 * the panel is tapped.
	 */
	protected void showReceiver(final Long selId) {
		this.findViewById(R.id.confirmorder_address_full).setVisibility(View.VISIBLE);
		((TextView)this.findViewById(R.id.confirmorder_address_username)).setText(receiver.getName());
		((TextView)this.findViewById(R.id.confirmorder_address_userphone)).setText(receiver.getPhone());
		((TextView)this.findViewById(R.id.confirmorder_address_addrdesc)).setText(receiver.getAddress()); //收货地址
		findViewById(R.id.confirmorder_address_empty).setVisibility(View.GONE);
		findViewById(R.id.confirmorder_address_full).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showReceiverView(UiOrderConfirm.this, selId);
			}
		});
		// 计算总价
		latitude=receiver.getLatitude()+"";
		longitude=receiver.getLongitude()+"";
		intecost();
	}
	
	/**
	 * 根据商家商品及收货地址经纬度计算运费及收货地址信息
	 */
	private void intecost(){
		mAbTaskQueue = AbTaskQueue.getInstance();
		showProgressDialog();
		AbTaskItem item = new AbTaskItem();
		item.listener = new AbTaskListener() {

			@Override
			public void update() {
				// UI线程
				removeProgressDialog();
				if (resp != null && resp.OK()) {
					receivers=resp.getReceivers();
					((TextView)findViewById(R.id.confirmorder_free_shown)).setText(resp.getCost()+"");
					calPrice(new BigDecimal(resp.getCost()));
	 				order.setDeliveryFee(new BigDecimal(resp.getCost()));
					// A fee of 0 shows the free-delivery icon; any other value hides it.
					if(resp.getCost().intValue()==0){
						findViewById(R.id.confirmorder_mian_icon).setVisibility(View.VISIBLE);
					}else{
						findViewById(R.id.confirmorder_mian_icon).setVisibility(View.GONE);
					}
					if(CollectionUtils.isEmpty(receivers)) { // 暂无默认地址
						findViewById(R.id.confirmorder_address_full).setVisibility(View.GONE);
						findViewById(R.id.confirmorder_address_empty).setVisibility(View.VISIBLE);
						findViewById(R.id.confirmorder_address_add).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								UIHelper.showReceiverView(UiOrderConfirm.this, null);
							}
						});
					}
				}

			}

			@Override
			public void get() {
				// 非UI线程，请求网络
				try {
					resp = ApiMgr.getReceiverAndRunnerFeeData(UiOrderConfirm.this,toGetRunnerFeeJson(merchants),category,city,longitude,latitude);
					Log.i("getReceiverData-->", "" + String.valueOf(resp));
				} catch (Exception e) {
					resp = null; // the earlier address's fee must not be applied to this one
					removeProgressDialog();
					showToast("服务异常，请稍后再试");
					Logger.e("getReceiverData error.", e);
				}
			}
		};

		mAbTaskQueue.execute(item);
		
		
	}
	
	// 数据显示
	protected void showData() {
		
	}
	

	@Override
	public void onClick(final View view) {
		// Only the submit button is handled here; the other listeners are set in initView and
		// iniTitle.
		if(view.getId()==R.id.submit){
			if(receiver==null){
				showToast("送货地址不能为空");
				return;
			}
			// Shipping fields are copied at submit time, so a receiver changed after the fee
			// request is still what gets sent.
			order.setMemberId(abApplication.getLoginUid());
			order.setShipAddress(receiver.getAddress());
			order.setShipName(receiver.getName());
			order.setShipPhone(receiver.getPhone());
			order.setShipSex(receiver.getSex());
			order.setCity(city);
			showProgressDialog("正在提交订单");
			new Thread() {
				@Override
				public void run() {
					try {
						respSubmit = ApiMgr.submitOrder(UiOrderConfirm.this,order,select);
						// A reply that is not OK shows the server's reason; an exception shows the
						// generic failure toast.
						if (respSubmit.OK()) {
							handler.sendEmptyMessage(HANDLER_SUBMIT_SUCC);
						} else {
							handler.sendEmptyMessage(HANDLER_SUBMIT_VALID);
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(HANDLER_SUBMIT_FAIL);
					}
				}
			}.start();
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code is accepted; a RESULT_OK reply without a receiver extra leaves the
		// current selection unchanged.
		if(resultCode==RESULT_OK){
			receiver=(Receiver)data.getSerializableExtra("receiver");
			if(receiver!=null) {
				showReceiver(receiver.getId());
			}
		} 
	}


	/**
	 * 初始化标题栏
	 * 
	 */
	private void iniTitle() {
		// The back arrow closes the page without submitting, and the memo and selection are
		// dropped with it.
		findViewById(R.id.actionbar_left).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

	}
}

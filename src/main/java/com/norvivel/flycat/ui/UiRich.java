/*
 * Builds and submits an order to deliver valuables from one pickup address to up to five delivery
 * addresses. Addresses are picked in another screen and come back through onActivityResult.
 * showReceiver then either fills the pickup panel or adds or updates a row in addItemsLL. Each
 * row's Integer tag is also its key in shippingAddress, so rows and addresses stay paired.
 * updateTip recomputes the fee whenever rows or the delivery mode change. Submit checks each
 * input, builds an Order, sends it on a worker thread and lets handler finish on the main thread.
 */
package com.norvivel.flycat.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.norvivel.core.util.CollectionUtils;
import com.norvivel.core.util.DateUtil;
import com.norvivel.core.util.Lists;
import com.norvivel.core.util.Logger;
import com.norvivel.core.util.Maps;
import com.norvivel.core.util.StrUtil;
import com.norvivel.flycat.FConstants;
import com.norvivel.flycat.R;
import com.norvivel.flycat.customView.SelectTime;
import com.norvivel.flycat.model.Order;
import com.norvivel.flycat.model.OrderAddress;
import com.norvivel.flycat.model.Receiver;
import com.norvivel.flycat.model.RespOrderSubmit;
import com.norvivel.flycat.service.ApiMgr;
import com.norvivel.flycat.service.UIHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 贵重物品配送下单界面
 *
 */
public class UiRich extends BaseActivity implements View.OnClickListener {
	/**
	 * Message codes the worker thread sends to handler to report the outcome of
	 * ApiMgr.submitOrder.
	 */
	private static int HANDLER_SUBMIT_SUCC = 1;
	private static int HANDLER_SUBMIT_FAIL = 2;
	
	private Button typBtn,timeBtn;
	private RadioGroup deliverModelContainer;
	private LinearLayout addItemsLL;
	private TextView jaddressBtn;
	private TextView priceTV;
	private SelectTime selectTime;
	private String city=null;
	private Receiver jreceiver;
	private Order order;
	/**
	 * Written by the worker thread before it sends the success message, and read only in handler.
	 */
	private RespOrderSubmit respSubmit;
	/**
	 * Created with the Activity, so the no-argument Handler binds to the main thread's Looper, and
	 * handleMessage can touch views there.
	 */
	private Handler handler=new Handler(){
		@Override
        public void handleMessage(Message msg) {
			if(msg.what==HANDLER_SUBMIT_SUCC) {
				UIHelper.sendCartBroadCast(UiRich.this,false);

				// Copies the server-assigned id, order number, creation time and status onto the
				// local order before opening the order detail screen.
				UiRich.this.order.setId(UiRich.this.respSubmit.getOrderId());
				UiRich.this.order.setOrderSn(UiRich.this.respSubmit.getOrderSn());
				UiRich.this.order.setCreateTime(UiRich.this.respSubmit.getCreateTime());
				UiRich.this.order.setStatus(UiRich.this.respSubmit.getStatus());
				UIHelper.showOrderDetail(UiRich.this,UiRich.this.order,UiRich.this.respSubmit);
			}else if(msg.what==HANDLER_SUBMIT_FAIL) {
                showToast("订单提交失败，请稍后再试");
			}
            // Runs for both outcomes, so the dialog shown at submit is always dismissed.
            removeProgressDialog();
        }
	};
 
	private Receiver receiverTmp;
    /**
     * Row tag to delivery address. Insertion order follows the order rows were first added, and
     * editing a row replaces its value without moving it.
     */
    private Map<Integer, OrderAddress> shippingAddress = Maps.newLinkedHashMap();
    /**
     * Fee in whole units from updateTip; 0 means no delivery rows, which submit treats as no
     * receiver added.
     */
    private int shipment = 0;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ui_rich);
        // Login info is loaded before the city is read from the application.
        abApplication.initLoginInfo();
        city=abApplication.getCity();
        this.initView();
		
	}
	
	private void initView() {
		this.findViewById(R.id.actionbar_left).setOnClickListener(this);
		typBtn = (Button) findViewById(R.id.rich_type);
		typBtn.setOnClickListener(this);
		timeBtn = (Button) findViewById(R.id.rich_time);
		timeBtn.setOnClickListener(this);
		deliverModelContainer=(RadioGroup) findViewById(R.id.deliver_mode_container);
		
		this.jaddressBtn=(TextView) findViewById(R.id.rich_jaddress_btn);
		this.jaddressBtn.setVisibility(View.VISIBLE);
		this.findViewById(R.id.rich_jaddress).setOnClickListener(this);
		this.findViewById(R.id.confirmorder_address_full).setVisibility(View.GONE);
		
		this.findViewById(R.id.rich_addrjia).setOnClickListener(this);
		this.findViewById(R.id.rich_address_add).setOnClickListener(this);
	    this.findViewById(R.id.submit).setOnClickListener(this);
		this.addItemsLL = (LinearLayout) findViewById(R.id.rich_address_addx);
		
		// Switching the delivery mode reprices the order, because updateTip reads the checked
		// button's text.
		deliverModelContainer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				updateTip();
			}
		});
	}

    @Override
	public void onClick(View v) {
		if (v.getId() == R.id.actionbar_left) {
			this.finish();
		}else if (v.getId() == R.id.rich_type) {
			chooseType(typBtn,"选择服务类型",FConstants.RICH_TYPES);
		} else if (v.getId() == R.id.rich_time) {
			startSelectTime(true);
		} else if (v.getId() == R.id.rich_jaddress) {
			UIHelper.showReceiverView(this,true,-1);
		} else if (v.getId() == R.id.rich_address_add || v.getId() == R.id.rich_addrjia) {
			// Caps delivery rows at five; the sixth tap only shows a toast.
			if(this.addItemsLL.getChildCount()==5) {
                showToast("最多支持5个收人，超出请使用“其它”方式联系客服下单，谢谢。");
			}else{
				UIHelper.showReceiverView(this,false,-1);
			}
		}else if (v.getId() == R.id.submit) {
				// Checks run in a fixed order: delivery rows, then the service type, the pickup
				// address and the pickup time. The type and time are detected by their buttons
				// still showing the placeholder text.
				if(shipment==0) {
					showToast("您还没有添加收货人信息");
				}else if(StrUtil.equals(typBtn.getText().toString(), "选择服务类型")) {
					showToast("您还没有选择服务类型");
				}else if(jreceiver==null) {
					showToast("您还没有选择取货地址");
				}else {
					String time=timeBtn.getText().toString();
					if(StrUtil.equals(time,"选择时间")) {
						showToast("选择取货时间");
					}else {
						if (shippingAddress.size() != 0) {
							OrderAddress jad=jreceiver.toOrderAddress();
							jad.setTime(time);
							
							String memo=((EditText)findViewById(R.id.reg_realName)).getText().toString();
							this.order=new Order(abApplication.getLoginUid(),"valuables");
							this.order.setMemberId(abApplication.getLoginUid());
							List<OrderAddress> ss=Lists.newArrayList();
							// Addresses whose address text is blank are left out of the order.
							for(OrderAddress oa:this.shippingAddress.values()) {
								if(StrUtil.isNotBlank(oa.getAddress())) {
									ss.add(oa);
								}
							}
							this.order.setShippingAddress(ss);
							this.order.setPickUpAddress(Lists.newArrayList(jad));
							// The text "备注" is treated as an empty memo.
							this.order.setMemo(StrUtil.equals(memo,"备注")?"":memo);
							// The same whole-number fee is used for both the delivery fee and the
							// total, so the total has no other charge.
							this.order.setDeliveryFee(new BigDecimal(shipment));
							this.order.setTotalAmount(new BigDecimal(shipment));
							this.order.setCity(city);
							RadioButton checkRadioButton=(RadioButton) deliverModelContainer.findViewById(deliverModelContainer.getCheckedRadioButtonId());
							this.order.setDeliverModel(checkRadioButton.getText().toString());
							
							showProgressDialog("正在提交订单");
							// respSubmit is assigned before the success message is sent, so
							// handler never reads it before the call returns.
							new Thread(){public void run() {
								try{
									respSubmit = ApiMgr.submitOrder(UiRich.this, UiRich.this.order);
									handler.sendEmptyMessage(HANDLER_SUBMIT_SUCC);
								}catch(Exception e){
									Logger.e("submitOrder error",e);
									handler.sendEmptyMessage(HANDLER_SUBMIT_FAIL);
								}
							}}.start();
						}else{
							this.showToast("送货地址不能为空");
						}
					}
				}
	    }
	}
	
	private void startSelectTime(boolean isStart){
		// The placeholder text means no time has been chosen yet, so SelectTime gets null instead
		// of a start time.
		String startx=timeBtn.getText().equals("选择时间")?null:(String) timeBtn.getText();
		Logger.d("startSelectTime-->"+startx);
		selectTime = new SelectTime(this,startx);
		selectTime.showAtLocation(this.findViewById(R.id.footer),Gravity.BOTTOM, 0, 0);
	}
	
	 /**
     * 功能：获取从其他界面返回来的值。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.i("onActivityResult  resultCode:"+resultCode+" -->"+requestCode);
        // Only successful receiver-picker results are handled. isPick selects the pickup panel,
        // and index is a row tag to edit, or -1 for a new row.
        if (requestCode == UIHelper.REQUEST_CODE_FOR_RESULT_RECEIVER && resultCode == Activity.RESULT_OK) {
        	this.receiverTmp = (Receiver)data.getSerializableExtra("receiver");
        	boolean isPick = data.getBooleanExtra("isPick", false);
        	int index = data.getIntExtra("index", -1);
        	if(this.receiverTmp!=null) {
        		this.showReceiver(isPick, index);
        	}
        }
    }
    
    private void showReceiver(final boolean isPick,int index) {
    	if(isPick) {
    		this.jreceiver=receiverTmp;
    		this.jaddressBtn.setVisibility(View.GONE);
    		this.findViewById(R.id.confirmorder_address_full).setVisibility(View.VISIBLE);
    		(	(TextView) this.findViewById(R.id.confirmorder_address_username)).setText(receiverTmp.getName());
    		((TextView) this.findViewById(R.id.confirmorder_address_userphone)).setText(receiverTmp.getPhone());
    		((TextView) this.findViewById(R.id.confirmorder_address_addrdesc)).setText(receiverTmp.getAddress());
    		// Tapping the filled pickup panel reopens the picker with index -1; the result then
    		// replaces jreceiver.
    		this.findViewById(R.id.confirmorder_address_full).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {//实现可以重新点击一遍修改取货地址
					UIHelper.showReceiverView(UiRich.this,isPick,-1);
				}});
    	}else{
    		int childNum = addItemsLL.getChildCount();
    		// The large add button is hidden once any delivery row exists; removeView shows it
    		// again when the last row goes.
    		this.findViewById(R.id.rich_address_add).setVisibility(View.GONE);
    		final View v=getView(index);
    		Logger.i("mInflater->"+v.getTop());
    		((TextView) v.findViewById(R.id.confirmorder_address_username)).setText(receiverTmp.getName());
    		((TextView) v.findViewById(R.id.confirmorder_address_userphone)).setText(receiverTmp.getPhone());
    		((TextView) v.findViewById(R.id.confirmorder_address_addrdesc)).setText(receiverTmp.getAddress());
    		// A new row's tag is one more than the last row's tag. For example, tags 0,1,2 with
    		// row 1 deleted leave 0,2, and the next tag is 3. Rows are only appended, so tags rise
    		// along the children and a new tag never repeats a live one.
    		if(index == -1) {
    			Integer tag=0;
    			if(childNum>0) {
    				tag=(Integer) addItemsLL.getChildAt(childNum-1).getTag()+1;
    			}
    			v.setTag(tag);
    			addItemsLL.addView(v);
    		}
    		// Captured so that edits send the same tag back as index, and getView then finds the
    		// row again through findViewWithTag.
    		final int rowTag=(Integer) v.getTag();
    		v.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {//实现可以重新点击一遍修改收货地址
					UIHelper.showReceiverView(UiRich.this,isPick,rowTag);
				}});
    		
    		
    		v.findViewById(R.id.addr_edit).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					UIHelper.showReceiverView(UiRich.this,isPick,rowTag);
				}});
    		v.findViewById(R.id.addr_del).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					removeView(v);
				}});
            // On an edit, put replaces the existing entry under the same tag instead of adding
            // another.
            this.shippingAddress.put(rowTag, receiverTmp.toOrderAddress());
    	    updateTip();
    	}
    }
    
    /**
     * With the mode "普通", the fee is 15 for the first row and 8 for each further row, so 3 rows
     * cost 31. Any other mode charges 25 and then 10 per row, so 3 rows cost 45. No rows gives 0.
     */
    private void updateTip(){
        int childNum = addItemsLL.getChildCount();
        priceTV=(TextView) this.findViewById(R.id.price_textview);
        String ms=((RadioButton) deliverModelContainer.findViewById(deliverModelContainer.getCheckedRadioButtonId())).getText().toString();
        if(StrUtil.equals("普通",ms)) {
		   	  if(childNum == 1) {
			   	  shipment=15;
			  }else if(childNum > 1) {
			   	    shipment=childNum * 8 + 15 - 8;
			  }else {
					shipment=0;
			  }
        }else {
		   	  if(childNum == 1) {
		   	    	shipment=25;
		   	  }else if(childNum > 1) {
		   		  shipment=childNum * 10 + 25 - 10;
		   	  }else {
		   		  shipment=0;
		   	  }
        }
		priceTV.setText(shipment+"");
    }
    
	/**
	 * Drops the address under the row's tag before removing the row, so map and rows stay paired;
	 * then it toggles the add button and reprices.
	 */
	protected void removeView(View v) {
		int rowTag=(Integer) v.getTag();
		this.shippingAddress.remove(rowTag);
		
		addItemsLL.removeView(v);
		int childNum = addItemsLL.getChildCount();
		if(childNum == 0) {
			this.findViewById(R.id.rich_address_add).setVisibility(View.VISIBLE);
		}else {
			this.findViewById(R.id.rich_address_add).setVisibility(View.GONE);
		}
		updateTip();
	}
	
	private View getView(int index){
		View v = addItemsLL.findViewWithTag(index); // index is the row's tag, not its position
    	if(index == -1) {
    		// For a new row (-1), a fresh row is inflated with no parent, and showReceiver
    		// attaches it.
    		v=mInflater.inflate(R.layout.include_rich_addr_item,null);
        }
    	return v;
	}
	
	/**
	 * Shows the types as a single-choice dialog with the current button text preselected and
	 * marked. Picking one writes it to the button, and submit checks that text against the
	 * placeholder.
	 */
	private void chooseType(final Button typbtn,String title,final List<String> types) {
		final String val=typbtn.getText().toString();
		SimpleAdapter adapterSources=new SimpleAdapter(this, conveTypeListView(types,val), R.layout.dialog_popup,
                new String[]{"name","img"} ,
                new int[]{R.id.d_txtItem, R.id.d_img});
		AlertDialog dialog=new AlertDialog.Builder(this)
		 .setTitle(title)
         .setSingleChoiceItems(adapterSources,CollectionUtils.getPosition(types,val), new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int item) {
            	 dialog.dismiss();
                 String wt=types.get(item);
        		 typbtn.setText(wt);
             }
         }).create();
		 dialog.show();
	}
	
	/**
	 * 功能：类型列表转化成列表数据
	 * @param types
	 * @param val
	 * @return
	 */
	public List<Map<String,Object>> conveTypeListView(List<String> types,String val){
		// Each entry gets "name" and "img" keys to match the from/to arrays passed to
		// SimpleAdapter; only the entry equal to val gets the checked image.
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
        for (String s : types) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("name", s);
  	        if(s.equals(val)) {
            	map.put("img", R.drawable.t_checked);
            }else {
            	map.put("img", R.drawable.nothing);
            }
            list.add(map);
        }
		return list;
	}
	
	public void showTIme(Date time){
		// The text is in yyyy-MM-dd HH:mm form; startSelectTime passes it back to SelectTime, and
		// submit stores it as the pickup time.
		timeBtn.setText(DateUtil.format(time,"yyyy-MM-dd HH:mm"));
	}
}

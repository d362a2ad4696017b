/*
 * Shows the order tab inside a UiTabHost as a pull-to-refresh list filled page by page. Every load
 * goes through bulidOrderData, which builds an AbTaskItem: its get() fetches a Page on a worker
 * thread, and its update() merges the results into orderData on the main thread. Init and refresh
 * replace the list starting from page 1; load-more appends the next page. A "delBroadcastReceiver"
 * broadcast with an order id runs delOrder, which deletes the order and then refreshes. The shared
 * page field carries the page number from one load to the next.
 */
package com.norvivel.flycat.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.norvivel.core.model.Page;
import com.norvivel.core.util.Lists;
import com.norvivel.core.util.Logger;
import com.norvivel.core.util.NetUtil;
import com.norvivel.flycat.FConstants;
import com.norvivel.flycat.R;
import com.norvivel.flycat.adapter.ListViewOrderAdapter;
import com.norvivel.flycat.model.Order;
import com.norvivel.flycat.model.Result;
import com.norvivel.flycat.service.ApiMgr;
import com.norvivel.flycat.service.UIHelper;

import java.util.List;

public class UiOrder extends BaseActivity implements android.view.View.OnClickListener{
	
	private ImageButton refreshImgBtn;
	private AbPullListView lvOrder = null;
	private List<Order> orderData=Lists.newArrayList();
	private ListViewOrderAdapter orderAdapter=null;
	/**
	 * Replaced by each fetched page, and set to null when an init or refresh fails; load-more
	 * increments its page number.
	 */
	private Page<Order> page=new Page<Order>();
	private AbTaskQueue mAbTaskQueue = null;
	private BroadcastReceiver mBroadcastReceiver;
	
	/**
	 * The parent tab host sends HANDLER_TAB_ORDER_TABINIT here to reload the list.
	 */
	private Handler handler=new Handler(){
        public void handleMessage(android.os.Message msg) {
            if(msg.what == FConstants.HANDLER_TAB_ORDER_TABINIT)
            {
            	initData();
            }
        };
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_order);
		UiTabHost uth = (UiTabHost) getParent();
		Message m=new Message();
		m.obj=handler;
		m.what=FConstants.HANDLER_TAB_ORDER;
		// sendMessage queues the message, so the tab host gets the handler after onCreate returns.
		uth.handler.sendMessage(m);
		
		// Must run before initData, because it creates mAbTaskQueue.
		initView();
		
		initData();
		
		mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("delBroadcastReceiver")) {
                    // Stored in a field, because delOrder's get() reads it later on a worker
                    // thread.
                    orderId = intent.getStringExtra("id");
                    delOrder();
                }
            }
        };
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("delBroadcastReceiver");
        // From API 33 the receiver is registered as not exported, so only broadcasts from this app
        // reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, myIntentFilter);
        }
	}

	@Override
	protected void onDestroy() {
		// Balances the registerReceiver call in onCreate.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	private void initData() {
		mAbTaskQueue.execute(bulidOrderData(UIHelper.LISTVIEW_ACTION_INIT));
	}
	
	private void initView() {
		mAbTaskQueue = AbTaskQueue.getInstance();
		
		refreshImgBtn=(ImageButton)findViewById(R.id.refreshImgBtn);
		refreshImgBtn.setOnClickListener(this);
		
    	lvOrder=(AbPullListView)findViewById(R.id.orderListView);
    	lvOrder.setPullRefreshEnable(true);
    	// Load-more is enabled or disabled again after each fetch, depending on page.isHasNext().
    	lvOrder.setPullLoadEnable(true);
    	//设置下拉刷新的样式和头
        lvOrder.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
        
        orderAdapter=new ListViewOrderAdapter(this,orderData,R.layout.ui_order_item);
        lvOrder.setAdapter(orderAdapter);
        lvOrder.setEmptyView(findViewById(android.R.id.empty));
        
        lvOrder.setAbOnListViewListener(new AbOnListViewListener() {
			
			@Override
			public void onRefresh() {
				mAbTaskQueue.execute(bulidOrderData(UIHelper.LISTVIEW_ACTION_REFRESH));
			}
			
			@Override
			public void onLoadMore() {
				mAbTaskQueue.execute(bulidOrderData(UIHelper.LISTVIEW_ACTION_SCROLL));
			}
		});
        
        findViewById(android.R.id.empty).setOnClickListener(this);
	}
	
    // action: 1 = initial load, 2 = refresh, 3 = load more
    private AbTaskItem bulidOrderData(final int action) {
        //显示进度框
        switch (action)
        {
            // Only the initial load shows the progress dialog; refresh and load-more use the
            // list's own indicators.
            case UIHelper.LISTVIEW_ACTION_INIT:
                this.showProgressDialog();
                break;

            default:
                break;
        }

        final AbTaskItem item = new AbTaskItem();

        //在get中获取网络数据，其他回调方法在主线程中执行，可以操作UI
        item.listener = new AbTaskListener() {

            @Override
            public void update()
            {
            	switch (action)
                {
                    case UIHelper.LISTVIEW_ACTION_INIT:
                    case UIHelper.LISTVIEW_ACTION_REFRESH:
                    	removeProgressDialog();
                        // Init and refresh drop the old rows first; if the fetch failed, the list
                        // stays empty and load-more is turned off.
                        orderData.clear();
                        if (page!=null) {
                        	orderData.addAll(page.getResult());
                        	orderAdapter.notifyDataSetChanged();
                        	if(page.isHasNext()){
            	    			lvOrder.setPullLoadEnable(true);
            	    		}else{
            	    			lvOrder.setPullLoadEnable(false);
            	    		}
                        }else{
                        	lvOrder.setPullLoadEnable(false);
                        	showToast("获取数据失败");
                        }
                        // Ends the pull-down indicator in every outcome, including failure.
                        lvOrder.stopRefresh();
                        break;
                        
                    case UIHelper.LISTVIEW_ACTION_SCROLL:
                    	removeProgressDialog();
                        if (page!=null) {
                        	// Appends the new page after the rows already shown, so page 3 follows
                        	// pages 1 and 2.
                        	orderData.addAll(page.getResult());
                        	orderAdapter.notifyDataSetChanged();
                        	if(page.isHasNext()){
            	    			lvOrder.setPullLoadEnable(true);
            	    		}else{
            	    			lvOrder.setPullLoadEnable(false);
            	    		}
                        }else{
                        	lvOrder.setPullLoadEnable(false);
                        	showToast("获取数据失败");
                        }
                        lvOrder.stopLoadMore();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void get()
            {
            	switch (action)
                {
                    case UIHelper.LISTVIEW_ACTION_INIT:
                    case UIHelper.LISTVIEW_ACTION_REFRESH:
                        try {
                        	page = ApiMgr.getOrderData(UiOrder.this, new Page<Order>()); // a load or refresh starts again at page 1
    					} catch (Exception e) {
    						Logger.e("getOrderData error.", e);
    						// Null tells update() that the load failed.
    						page = null;
    					}
                        break;
                        
                    case UIHelper.LISTVIEW_ACTION_SCROLL:
                    	try {
                    		// The page number is raised before the request and lowered back if it
                    		// fails. For example, 2 becomes 3, a failure sets it to 2 again, and
                    		// the next load-more asks for page 3 again.
                    		page.setPageNo(page.getPageNo()+1);
                    		page = ApiMgr.getOrderData(UiOrder.this, page);
    					} catch (Exception e) {
    						Logger.e("getOrderData error.", e);
    						page.setPageNo(page.getPageNo()-1);
    						// The toast is sent through showToastInThread because get() runs off
    						// the main thread.
    						showToastInThread(e.getMessage());
    					}
                        break;

                    default:
                        break;
                }
            }

        };
        return item;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	 super.onActivityResult(requestCode, resultCode, data);
		 Logger.i("onActivityResult  resultCode:" + resultCode + " -->"+requestCode);
		 // When the detail screen returns with RESULT_CODE_STEP_OK, the list is refreshed from
		 // page 1.
		 if (requestCode == UIHelper.REQUEST_CODE_FOR_RESULT_DETAIL && resultCode == FConstants.RESULT_CODE_STEP_OK) {
			mAbTaskQueue.execute(bulidOrderData(UIHelper.LISTVIEW_ACTION_REFRESH));
		 }

    }
    
	public void onClick(View v) {
		if(v.getId() == R.id.refreshImgBtn){
			// The refresh button takes the init path, so it shows the progress dialog.
			mAbTaskQueue.execute(bulidOrderData(UIHelper.LISTVIEW_ACTION_INIT));
		}else if(v.getId() == android.R.id.empty){
			initData();
		}
		
	}


    /**
     * Fields shared between the broadcast receiver, get() and update().
     */
    Result delResult;
    String orderId;
    /**
     * One task item is reused for every delete, and its listener is replaced on each call.
     */
    final AbTaskItem item = new AbTaskItem();
    private void delOrder() {
        // With no network, no request is queued and only a toast is shown.
        if (!NetUtil.isNetworkAvailable(this)) {
            showToast("当前网络不可用");
        } else {
            item.listener = new AbTaskListener() {

                @Override
                public void update() {
                	// A null result from an exception and a non-OK result both show the failure
                	// toast; the list is refreshed either way.
                	Toast.makeText(UiOrder.this, delResult != null && delResult.OK() ? "删除订单成功" : "删除订单失败", Toast.LENGTH_SHORT).show();
                	mAbTaskQueue.execute(bulidOrderData(UIHelper.LISTVIEW_ACTION_REFRESH));
                }

                @Override
                public void get() {
                    try {
                        delResult = Result.parse(ApiMgr.delOrder(UiOrder.this,orderId));
                    } catch (Exception e) {
                        delResult = null;
                        Logger.e("del error.", e);
                    }
                }
            };
            mAbTaskQueue.execute(item);

        }
    }
    
    
}

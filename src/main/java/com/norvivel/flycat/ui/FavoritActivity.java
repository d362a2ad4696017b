/*
 * Lists the merchants the logged-in user has favourited and lets a long press remove one. Loading
 * goes through AbTaskQueue: buildMerchantFav opens a progress dialog, its get() fetches into
 * favList, and update() copies favList into lMerchantData, the list the adapter draws, then ends
 * the pull-to-refresh. The same task is queued on start, on pull-down and from the title bar's
 * refresh button. Deletion builds a worker thread that calls ApiMgr.merchantFav and a Handler that
 * drops the matching row, and gives the thread to UIHelper.showDeleteFavDialog.
 */
package com.norvivel.flycat.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.ab.view.titlebar.AbTitleBar;
import com.norvivel.core.util.CollectionUtils;
import com.norvivel.core.util.Lists;
import com.norvivel.flycat.Application;
import com.norvivel.flycat.R;
import com.norvivel.flycat.adapter.ListViewMerchantAdapter;
import com.norvivel.flycat.model.Merchant;
import com.norvivel.flycat.service.ApiMgr;
import com.norvivel.flycat.service.UIHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;
import java.util.List;

/**
 * Lint's HandlerLeak warning is silenced for the anonymous Handler built in the long-click
 * listener, which holds a reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class FavoritActivity extends AbActivity implements View.OnClickListener {
	//标题栏
	private AbTitleBar mAbTitleBar = null;
	//Context
	private Application myApplication;
	//列表数据
	private AbPullListView lvMerchant = null;
	/**
	 * Backing list given to merchantAdapter; it is only cleared, refilled or trimmed in place and
	 * never reassigned, so the adapter keeps seeing the same object.
	 */
	private List<Merchant> lMerchantData = Lists.newArrayList();
	/**
	 * Latest fetch result, written in get() and read in update().
	 */
	private List<Merchant> favList;
	private ListViewMerchantAdapter merchantAdapter = null;
	private AbTaskQueue mAbTaskQueue = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.ui_favorit);
		myApplication = (Application)this.abApplication;
        iniTitle();
        initView();
        initData();
	}

	private void initView(){
        //初始化任务队列
    	mAbTaskQueue = AbTaskQueue.getInstance();
		lvMerchant = (AbPullListView)findViewById(R.id.merchantFavListView);
		lvMerchant.setPullRefreshEnable(true);
		// Load-more is off, so the whole list comes from one fetch and onLoadMore has nothing to
		// do.
		lvMerchant.setPullLoadEnable(false);
		lvMerchant.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		merchantAdapter = new ListViewMerchantAdapter(this, 
				lMerchantData, R.layout.ui_merchant_item);
		lvMerchant.setAdapter(merchantAdapter);
		// The android.R.id.empty view is shown while the adapter has no rows.
		lvMerchant.setEmptyView(this.findViewById(android.R.id.empty));
		
		//列表绑定事件上下文菜单
        lvMerchant.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//如果不是第一行并且不是最后一行被点击
            	if ((position != 0) && (view != lvMerchant.getFooterView())){
					TextView iv = (TextView) view.findViewById(R.id.merchant_title);
					// The row's Merchant is read from the tag on its title view; a row without one
					// opens nothing.
					Merchant merchant = (Merchant)iv.getTag();
					if (merchant != null){
						UIHelper.showProduct(FavoritActivity.this, merchant, null);
					}
            	}
            }
        });
		
        lvMerchant.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            	//listview上下文菜单事件
    			TextView iv = (TextView) view.findViewById(R.id.merchant_title);
    			final Merchant merchant = (Merchant)iv.getTag();
    			// Returning false leaves the long press unconsumed when the row carries no
    			// merchant.
    			if (merchant == null) return false;
				// Created on the UI thread inside the listener, so handleMessage runs there and
				// can change lMerchantData and notify the adapter.
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if(msg.what == 1) {
							Iterator<Merchant> it = lMerchantData.iterator();
							while(it.hasNext()){
								Merchant fav = it.next();
								// Only the first entry with the same id is removed before the loop
								// stops; removing through the iterator avoids a
								// ConcurrentModificationException.
								if( fav.getId() == merchant.getId()) {
									it.remove();
									break;
								}
							}
							merchantAdapter.notifyDataSetChanged();
							showToast("删除收藏成功");
						}else {
							showToast("删除收藏失败");
						}
					}
				};
				Thread deleteThread = new Thread() { 
					@Override 
					public void run() { 
    			        // msg.what becomes 1 when merchantFav returns normally and -1 when it
    			        // throws; the handler treats any value other than 1 as failure.
    			        Message msg = new Message();
						try {
							ApiMgr.merchantFav(FavoritActivity.this, 
									myApplication.getLoginUid(), 
									merchant.getId(), true);
							msg.what = 1;
						} catch (Exception e) {
							e.printStackTrace();
							msg.what = -1;				
						}
						handler.sendMessage(msg);
				}};
				// The thread is not started here; it is passed to the dialog helper along with the
				// user id and merchant id.
				UIHelper.showDeleteFavDialog(FavoritActivity.this, myApplication.getLoginUid(), merchant.getId(), deleteThread);
            	// Returning true consumes the long press so no item click follows it.
            	return true;
            }
        });
		
		lvMerchant.setAbOnListViewListener(new AbOnListViewListener(){
			@Override
			public void onRefresh() {
            	mAbTaskQueue.execute(buildMerchantFav(UIHelper.LISTVIEW_ACTION_REFRESH));
			}
			@Override
			public void onLoadMore() {
			}
		});
	}
	
	private void initData(){
		mAbTaskQueue.execute(buildMerchantFav(UIHelper.LISTVIEW_ACTION_INIT));
	}
	
	/**
	 * 获取收藏的产家
	 * @param action 1 初始化  2刷新
	 */
	private AbTaskItem buildMerchantFav(int action){
		// The dialog opens when the task is built, before it is queued, and is closed only in
		// update().
		showProgressDialog();
		AbTaskItem item = new AbTaskItem();
		item.listener = new AbTaskListener() {
			@Override
			public void update() {
				removeProgressDialog();
				// Old rows are cleared first, so every load replaces the list rather than
				// appending to it.
				lMerchantData.clear();
				if(CollectionUtils.isNotEmpty(favList)) {
					lMerchantData.addAll(favList);
				}
				merchantAdapter.notifyDataSetChanged();
				// Called after every load, including the initial one and the button refresh, not
				// only after a pull-down.
				lvMerchant.stopRefresh();
			}
			@Override
			public void get() {
				try {
					// If this throws, favList keeps the previous load's value, so update() redraws
					// the old list while the failure toast is shown.
					favList = ApiMgr.getMerchantFavData(FavoritActivity.this, myApplication.getLoginUid());
				} catch (Exception e) {
					showToastInThread("获取收藏数据失败.");
				}
			}
		};
		return item;
	}

	@Override
	public void onClick(View v) {
	}
	
	private void iniTitle(){
		mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText("我的收藏");
		mAbTitleBar.setLogo(R.drawable.tab_bar_back);
		mAbTitleBar.setLogoLine(R.drawable.line);
		mAbTitleBar.setTitleBarBackground(R.drawable.title_bg);
		mAbTitleBar.setTitleTextMargin(35, 0, 0, 0);
		mAbTitleBar.setTitleTextSize(18);
		View rightView = LayoutInflater.from(this).inflate(R.layout.tit_btn_refresh, null);
		
		Button refreshBtn =(Button)rightView.findViewById(R.id.refreshBtn);
		refreshBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Queues the same refresh task a pull-down would.
				mAbTaskQueue.execute(buildMerchantFav(UIHelper.LISTVIEW_ACTION_REFRESH));
			}
		});
		
		mAbTitleBar.addRightView(rightView);
	}
	 
	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so Umeng analytics can measure time spent on this
		// screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

/*
 * A shopping-cart screen showing cart items grouped by merchant in a pull-to-refresh list. The map
 * select holds merchant id to selected product ids and is shared with the list adapter. Loads and
 * deletes are AbTaskQueue items: get() fetches a page into the shared field page, and update()
 * copies it into cartData, the adapter, the load-more switch and the selection. After every
 * initial load, refresh or delete, all products are selected again and the total is recomputed.
 * Checkout builds merchants carrying their selected products and cost. A CART_UPDATE broadcast
 * either switches the parent tab or refreshes the list.
 */
package com.norvivel.flycat.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.norvivel.core.model.Page;
import com.norvivel.core.util.CollectionUtils;
import com.norvivel.core.util.Lists;
import com.norvivel.core.util.Logger;
import com.norvivel.core.util.StrUtil;
import com.norvivel.flycat.R;
import com.norvivel.flycat.adapter.ListViewCartAdapter;
import com.norvivel.flycat.model.CartItem;
import com.norvivel.flycat.model.Merchant;
import com.norvivel.flycat.model.Product;
import com.norvivel.flycat.model.Result;
import com.norvivel.flycat.service.ApiMgr;
import com.norvivel.flycat.service.UIHelper;
import com.norvivel.flycat.utils.FcatUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UiCart extends BaseActivity implements View.OnClickListener {

	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private CartReceiver cartReceiver;

	private ImageButton refreshImgBtn;
	private TextView cartAmount;
	private RelativeLayout rlTip;
	private Button cartComplete, cartEditBtn, cartDelete;
	private LinearLayout llCartPrice;

	private AbPullListView lvCart = null;

	/**
	 * The same list object is handed to cartAdapter, so it is mutated in place and followed by
	 * notifyDataSetChanged.
	 */
	private List<CartItem> cartData = Lists.newArrayList();
	private ListViewCartAdapter cartAdapter = null;

	/**
	 * The latest server page. get() writes it and update() reads it. It is null after a failed
	 * full load or delete. A scroll load advances its pageNo.
	 */
	private Page<CartItem> page = new Page<CartItem>();

	private AbTaskQueue mAbTaskQueue = null;

	/**
	 * 选中的商家下面的产品列表
	 */
	private HashMap<Long, List<Long>> select = new HashMap<Long, List<Long>>();

	private Result delResult = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_cart);

		cartReceiver = new CartReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.norvivel.flycat.action.CART_UPDATE");
		// Registered before the first load, so a broadcast arriving during that load queues a
		// refresh.
		registerReceiver(cartReceiver, filter);

		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(cartReceiver);
		super.onDestroy();
	}

	private void initData() {
		// INIT is the only action that shows the progress dialog before queuing.
		mAbTaskQueue.execute(bulidCartData(UIHelper.LISTVIEW_ACTION_INIT));
	}

	private void initView() {
		mAbTaskQueue = AbTaskQueue.getInstance();

		refreshImgBtn = (ImageButton) findViewById(R.id.refreshImgBtn);
		refreshImgBtn.setOnClickListener(this);

		/**
		 * ListView
		 */
		lvCart = (AbPullListView) findViewById(R.id.cartListView);

		//设置是否允许下拉刷新
		lvCart.setPullRefreshEnable(true);
		// Enabled until the first response; after that page.isHasNext decides, and a failed load
		// turns it off.
		lvCart.setPullLoadEnable(true);
		lvCart.getHeaderView().setHeaderProgressBarDrawable(this.getResources()
				.getDrawable(R.drawable.progress_circular));

		// 使用自定义的Adapter
		cartAdapter = new ListViewCartAdapter(this, cartData, R.layout.ui_cart_item, select);
		lvCart.setAdapter(cartAdapter);
		
		lvCart.setEmptyView(findViewById(android.R.id.empty));

		lvCart.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
				// A pull-down reloads from the first page; a pull-up asks for the next page.
				mAbTaskQueue.execute(bulidCartData(UIHelper.LISTVIEW_ACTION_REFRESH));
			}

			@Override
			public void onLoadMore() {
				mAbTaskQueue.execute(bulidCartData(UIHelper.LISTVIEW_ACTION_SCROLL));
			}
		});

		cartAmount = (TextView) findViewById(R.id.cartAmount);
		cartComplete = (Button) findViewById(R.id.cartComplete);
		rlTip = (RelativeLayout) findViewById(R.id.rl_tip);
		cartComplete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only merchants present in select are included, each carrying just its selected
				// products.
				if(!select.isEmpty()){
					ArrayList<Merchant> merchants = Lists.newArrayList();
					for (CartItem ci : cartData) {
						if (select.containsKey(ci.getMerchant().getId())) {
							Merchant m = ci.getMerchant();
							ArrayList<Product> listItems = Lists.newArrayList();
							BigDecimal cost = BigDecimal.ZERO;
							List<Long> pids = select
									.get(ci.getMerchant().getId());
							for (Product p : ci.getProductxList()) {
								if (pids.contains(p.getId())) {
									listItems.add(p);
									// Cost is price times quantity for each selected product; for
									// example, 12.50 × 2 plus 3.00 × 1 gives 28.00.
									cost = cost.add(p.getPrice().multiply(new BigDecimal(p.getNum().intValue())));
								}
							}
							// This mutates the Merchant object held inside cartData itself.
							m.setListItems(listItems);
							m.setCost(cost); // the selected sum the confirm screen shows
							merchants.add(m);
						}
					}
					
					UIHelper.showConfirmOrder(UiCart.this, merchants, select, null);
				}else{
					showToast("你还没有选择宝贝哦.");
				}
			}
		});

		cartEditBtn = (Button) findViewById(R.id.cartEditBtn);
		cartDelete = (Button) findViewById(R.id.cartDelete);
		llCartPrice = (LinearLayout) findViewById(R.id.ll_cart_price);
		cartEditBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button's label doubles as the mode flag. In edit mode, delete is shown while
				// checkout and the total are hidden.
				if (StrUtil.equals(cartEditBtn.getText().toString(),
						getResources().getString(R.string.cart_edit_label))) {
					cartEditBtn.setText(getResources().getString(
							R.string.cart_complete_label));
					cartDelete.setVisibility(View.VISIBLE);
					cartComplete.setVisibility(View.GONE);
					llCartPrice.setVisibility(View.GONE);
				} else {
					cartEditBtn.setText(getResources().getString(
							R.string.cart_edit_label));
					cartDelete.setVisibility(View.GONE);
					cartComplete.setVisibility(View.VISIBLE);
					llCartPrice.setVisibility(View.VISIBLE);
				}
			}
		});

		cartDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(select.isEmpty()){
					showToast("你还没有选择宝贝哦.");
				}else{
					showDialog("警告", "确认要删除吗?",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// delCart receives the live select map.
									delCart(select);
								}
							});
					
				}
			}
		});
	}

	/**
	 * Called right after select has been cleared, so afterwards every loaded product is selected
	 * and the total matches the full cart.
	 */
	public void setDefaultSelect() {
		for (CartItem cartItem : cartData) {
			for (Product p : cartItem.getProductxList()) {
				setSelected(cartItem.getMerchant().getId(), p.getId(), true);
			}
		}

		calPrice();
	}

	/**
	 * For example, with select = {5:[7]}, calling setSelected(5,7,false) removes 7, the list
	 * becomes empty, and key 5 is removed. Calling setSelected(9,8,true) with no key 9 creates
	 * [8].
	 */
	public void setSelected(Long mid, Long pid, boolean isSelected) {
		List<Long> pids;
		if (select.containsKey(mid)) {
			pids = select.get(mid);
			if (pids.contains(pid)) {
				if (!isSelected) {
					// pid is a Long, so this calls remove(Object) and removes by value, not by
					// index.
					pids.remove(pid);
				}
				if (CollectionUtils.isEmpty(pids)) {
					select.remove(mid);
				}
			} else {
				pids.add(pid);
			}
		} else {
			pids = Lists.newArrayList(pid);
			select.put(mid, pids);
		}

	}

	/**
	 * Sums price × quantity over the selected products only, starting from 0.00 so the scale shows
	 * two decimals.
	 */
	public void calPrice() {
		BigDecimal totalPrice = new BigDecimal("0.00");

		for (CartItem ci : cartData) {
			if (select.containsKey(ci.getMerchant().getId())) {
				List<Long> pids = select.get(ci.getMerchant().getId());
				for (Product p : ci.getProductxList()) {
					if (pids.contains(p.getId())) {
						totalPrice = totalPrice.add(p.getPrice().multiply(
								new BigDecimal(p.getNum().intValue())));
					}
				}
			}
		}
		
		cartAmount.setText("￥" + FcatUtils.formatDd(totalPrice));
	}

	/**
	 * The server returns the updated cart page, which replaces the whole list; the selection then
	 * resets to everything.
	 */
	private void delCart(final Map<Long, List<Long>> sel) {
		this.showProgressDialog();
		AbTaskItem item = new AbTaskItem();
		item.listener = new AbTaskListener() {
			@Override
			public void update() {
				removeProgressDialog();
				if (page == null) { // the delete failed: the list and selection stay as they are
					lvCart.setPullLoadEnable(false);
					showToast("删除购物车失败.");
					return;
				}
				 
				// select is cleared before setDefaultSelect, so ids of deleted products do not
				// linger.
				cartData.clear();
				select.clear();
				if (page != null) {
					cartData.addAll(page.getResult());
					cartAdapter.notifyDataSetChanged();
					if (page.isHasNext()) {
						lvCart.setPullLoadEnable(true);
					} else {
						lvCart.setPullLoadEnable(false);
					}

					setTipStatus();
					setDefaultSelect();
					
					showToast("删除购物车成功.");
				}
			}

			@Override
			public void get() {
				try {
					// get() does the network call, and update() applies the result.
					page = ApiMgr.delCart(UiCart.this, sel);
				} catch (Exception e) {
					Logger.e("delCart error.", e);
					page = null;
				}
			}

		};
		mAbTaskQueue.execute(item);

	}

	/**
	 * Only INIT shows the progress dialog, while every branch of update() removes it.
	 */
	private AbTaskItem bulidCartData(final int action) {
		switch (action) {
		case UIHelper.LISTVIEW_ACTION_INIT:
			showProgressDialog();
			break;
		}

		AbTaskItem item = new AbTaskItem();
		item.listener = new AbTaskListener() {
			@Override
			public void update() {

				switch (action) {
				case UIHelper.LISTVIEW_ACTION_INIT:
				case UIHelper.LISTVIEW_ACTION_REFRESH:
					removeProgressDialog();
					cartData.clear();
					select.clear();
					// A failed full load leaves the list empty and turns load-more off.
					if (page != null) {
						cartData.addAll(page.getResult());
						cartAdapter.notifyDataSetChanged();
						if (page.isHasNext()) {
							lvCart.setPullLoadEnable(true);
						} else {
							lvCart.setPullLoadEnable(false);
						}

						setTipStatus();
						setDefaultSelect();
					} else {
						lvCart.setPullLoadEnable(false);
						showToast("获取数据失败");
					}
					// The refresh animation stops on both success and failure.
					lvCart.stopRefresh();
					break;

				case UIHelper.LISTVIEW_ACTION_SCROLL:
					removeProgressDialog();
					if (page != null) {
						// Appended pages are not added to select and calPrice is not rerun, so
						// their products start unselected and the total stays as it was.
						cartData.addAll(page.getResult());

						cartAdapter.notifyDataSetChanged();
						if (page.isHasNext()) {
							lvCart.setPullLoadEnable(true);
						} else {
							lvCart.setPullLoadEnable(false);
						}

						setTipStatus();
					} else {
						lvCart.setPullLoadEnable(false);
						showToast("获取数据失败");
					}
					lvCart.stopLoadMore();
					break;

				}

			}

			@Override
			public void get() {
				switch (action) {
				case UIHelper.LISTVIEW_ACTION_INIT:
				case UIHelper.LISTVIEW_ACTION_REFRESH:
					try {
						// A fresh Page means a full load always starts from the first page.
						page = ApiMgr.getCartData(UiCart.this, new Page<CartItem>());
					} catch (Exception e) {
						Logger.e("getCartData error.", e);
						page = null;
					}
					break;
				case UIHelper.LISTVIEW_ACTION_SCROLL:

					try {
						// pageNo is advanced before the request and stepped back on failure, so
						// the next scroll asks for the same page again.
						page.setPageNo(page.getPageNo() + 1);
						page = ApiMgr.getCartData(UiCart.this, page);
					} catch (Exception e) {
						Logger.e("getCartData error.", e);
						page.setPageNo(page.getPageNo() - 1);
						// This runs inside get(), which is why the thread-aware toast is used.
						showToastInThread(e.getMessage());
					}
					break;

				}

			}
		};
		return item;
	}

	private void setTipStatus() {
		// Checks only the most recent page, not the accumulated cartData.
		if (CollectionUtils.isNotEmpty(page.getResult())) {
			rlTip.setVisibility(View.VISIBLE);
			cartEditBtn.setVisibility(View.VISIBLE);
			this.findViewById(R.id.line1).setVisibility(View.VISIBLE);
		} else {
			rlTip.setVisibility(View.GONE);
			cartEditBtn.setVisibility(View.GONE);
			this.findViewById(R.id.line1).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.refreshImgBtn) {
			mAbTaskQueue.execute(bulidCartData(UIHelper.LISTVIEW_ACTION_INIT));
		}
	}

	public class CartReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean showTab = intent.getBooleanExtra("showTab", false);
			Logger.i("BroadcastReceiver-->" + showTab);
			if (showTab) {
				// The parent activity is cast to UiTabHost; showTab true switches it to tab 2
				// instead of reloading.
				UiTabHost uth = (UiTabHost) getParent();
				uth.setCurrentTab(2);
			} else {
				// Reloads from the first page and reselects every product.
				mAbTaskQueue.execute(bulidCartData(UIHelper.LISTVIEW_ACTION_REFRESH));
			}
		}

	}

}

/*
 * Shows the user's valid vouchers in a pull-to-refresh list and hands the one tapped back to the
 * caller as the activity result. onCreate builds the title bar and the list, then queues the first
 * load. The first load, a pull down, the title bar refresh button and a tap on the empty view each
 * queue a task from buildVouchersData, and pulling up queues a load-more task. Each task's get()
 * fetches into the shared page field. Its update() then copies page's rows into vouchersData,
 * which is the list the adapter reads, and sets load-more from page.isHasNext().
 */
package com.norvivel.flycat.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.ab.view.titlebar.AbTitleBar;
import com.norvivel.core.model.Page;
import com.norvivel.core.util.DateUtil;
import com.norvivel.core.util.Lists;
import com.norvivel.core.util.Logger;
import com.norvivel.flycat.R;
import com.norvivel.flycat.model.Vouchers;
import com.norvivel.flycat.service.ApiMgr;
import com.norvivel.flycat.service.UIHelper;

import java.math.BigDecimal;
import java.util.List;

/**
 * 选择优惠劵，选中结果返回给支付界面
 */
public class UiChooseVou extends AbActivity implements View.OnClickListener {

	private Context context = null;
	private AbTitleBar mAbTitleBar = null;

	private AbPullListView lvVouchers = null;

	/**
	 * The adapter holds this same list object, and update() changes it in place before calling
	 * notifyDataSetChanged, so replacing it with a new list would leave the adapter showing stale
	 * rows.
	 */
	private List<Vouchers> vouchersData = Lists.newArrayList();
	/**
	 * Carries the page number and hasNext between requests. If get() fails, update() shows the
	 * failure and adds no rows.
	 */
	private Page<Vouchers> page = new Page<Vouchers>();
	private ListViewChooseVouAdapter vouchersAdapter = null;

	private AbTaskQueue mAbTaskQueue = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setAbContentView(R.layout.ui_vouchers);

		// initData runs last because it uses mAbTaskQueue, which initView assigns; the title bar's
		// refresh listener only reads mAbTaskQueue when it is clicked.
		context = this;
		iniTitle();

		initView();

		initData();
	}

	private void initView() {
		mAbTaskQueue = AbTaskQueue.getInstance();
		lvVouchers = (AbPullListView) findViewById(R.id.vouchersListView);
		// 使能下拉刷新和上拉加载
		lvVouchers.setPullRefreshEnable(true);
		// This is only the starting state: every completed task sets load-more from
		// page.isHasNext(), or turns it off when init or refresh failed.
		lvVouchers.setPullLoadEnable(true);
		// 设置下拉刷新的样式
		lvVouchers.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(
						R.drawable.progress_circular));

		vouchersAdapter = new ListViewChooseVouAdapter(this, vouchersData,
				R.layout.ui_vouchers_item);
		lvVouchers.setAdapter(vouchersAdapter);

		// 设置空的View，如果第一次进入，可能数据不会立马加载，这时可以设置一个空的View，否则ListView会直接显示为空的。
		lvVouchers.setEmptyView(findViewById(android.R.id.empty));

		// 监听上拉下拉
		lvVouchers.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
				mAbTaskQueue.execute(buildVouchersData(UIHelper.LISTVIEW_ACTION_REFRESH));
			}

			@Override
			public void onLoadMore() {
				mAbTaskQueue
						.execute(buildVouchersData(UIHelper.LISTVIEW_ACTION_SCROLL));
			}
		});

		// A tap on the empty view reruns the initial load, so it also shows the progress dialog.
		findViewById(android.R.id.empty).setOnClickListener(this);
	}

	private void initData() {
		mAbTaskQueue.execute(buildVouchersData(UIHelper.LISTVIEW_ACTION_INIT));
	}

	// action: 1 初始化, 2 刷新, 3 加载更多
	private AbTaskItem buildVouchersData(final int action) {
		// Only the init action opens the progress dialog before the task is queued, but update()
		// calls removeProgressDialog for every action.
		switch (action) {
		case UIHelper.LISTVIEW_ACTION_INIT:
			showProgressDialog();
			break;
		}

		AbTaskItem item = new AbTaskItem();
		item.listener = new AbTaskListener() {

			@Override
			public void update() {
				// Init and refresh replace the rows: the list is cleared before the null check, so
				// a failed fetch leaves it empty. For example, with 25 rows shown, a failed
				// refresh leaves 0 rows, a failure toast and load-more off.
				switch (action) {
				case UIHelper.LISTVIEW_ACTION_REFRESH:
				case UIHelper.LISTVIEW_ACTION_INIT:
					removeProgressDialog();
					vouchersData.clear();
					if (page != null) {
						vouchersData.addAll(page.getResult());
						vouchersAdapter.notifyDataSetChanged();
						if (page.isHasNext())
							lvVouchers.setPullLoadEnable(true);
						else
							lvVouchers.setPullLoadEnable(false);
					} else {
						lvVouchers.setPullLoadEnable(false);
						showToast("获取数据失败");
					}
					// The pull-down indicator is stopped on both success and failure.
					lvVouchers.stopRefresh();
					break;
				// Load more appends instead of clearing. After a failed load, the catch in get()
				// keeps the old page with an empty result, so no rows are added and load-more
				// follows that page's hasNext.
				case UIHelper.LISTVIEW_ACTION_SCROLL:
					removeProgressDialog();
					if (page != null) {
						vouchersData.addAll(page.getResult());
						vouchersAdapter.notifyDataSetChanged();
						if (page.isHasNext())
							lvVouchers.setPullLoadEnable(true);
						else
							lvVouchers.setPullLoadEnable(false);
					} else {
						lvVouchers.setPullLoadEnable(false);
						showToast("获取数据失败");
					}
					lvVouchers.stopLoadMore();
					break;
				}
			}

			@Override
			public void get() {
				switch (action) {
				case UIHelper.LISTVIEW_ACTION_REFRESH:
				// Init and refresh always start from a new Page, so the page number goes back to a
				// new Page's default, and later load-more calls count up from there.
				case UIHelper.LISTVIEW_ACTION_INIT:
					try {
						page = ApiMgr.getVouchersData(UiChooseVou.this, new Page<Vouchers>(),
								"valid");
					} catch (Exception e) {
						Logger.e("getOrderData error.", e);
						// A null page is the failure signal that update() checks for init and
						// refresh.
						page = null;
					}
					break;
				case UIHelper.LISTVIEW_ACTION_SCROLL:
					try {
						// The page number is raised before the request and lowered again on an
						// exception, so a failed load more asks for the same page next time. For
						// example, a failure on page 2 goes back to 1, and the next pull asks for
						// 2 again. Nothing is appended.
						page.setPageNo(page.getPageNo() + 1);
						// The page with the raised number is sent, and the returned page replaces
						// it, carrying hasNext for the next pull.
						page = ApiMgr.getVouchersData(UiChooseVou.this, page,
								"valid");
					} catch (Exception e) {
						Logger.e("getOrderData error.", e);
						page.setPageNo(page.getPageNo() - 1);
						page.setResult(Lists.<Vouchers>newArrayList());

						// The exception message is shown from get() with showToastInThread, while
						// update() uses showToast.
						showToastInThread(e.getMessage());
					}
					break;
				}
			}
		};
		return item;
	}

	/**
	 * 头部
	 */
	private void iniTitle() {
		mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText("我的优惠劵");
		mAbTitleBar.setLogo(R.drawable.tab_bar_back);
		mAbTitleBar.setLogoLine(R.drawable.line);
		mAbTitleBar.setTitleBarBackground(R.drawable.title_bg);

		mAbTitleBar.setTitleTextMargin(35, 0, 0, 0);
		mAbTitleBar.setTitleTextSize(18);

		// 右边的按钮
		View rightViewOne = LayoutInflater.from(this).inflate(
				R.layout.tit_btn_refresh, null);
		Button refreshBtn = (Button) rightViewOne
				.findViewById(R.id.refreshBtn);
		refreshBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A refresh clears the rows and starts from a new Page, without the progress
				// dialog.
				mAbTaskQueue.execute(buildVouchersData(UIHelper.LISTVIEW_ACTION_REFRESH));
			}
		});

		mAbTitleBar.addRightView(rightViewOne);
	}

	@Override
	public void onClick(View v) {
		// Both branches queue an init task, so both show the progress dialog and replace the list.
		if (v.getId() == R.id.refreshImgBtn) {
			mAbTaskQueue.execute(buildVouchersData(UIHelper.LISTVIEW_ACTION_INIT));
		} else if (v.getId() == android.R.id.empty) {
			initData();
		}
	}

	/**
	 * Reads the activity's vouchersData directly, so the list's rows follow every change update()
	 * makes to it. The item id is the position, so ids shift when rows are added or cleared.
	 */
	public class ListViewChooseVouAdapter extends BaseAdapter {
		private LayoutInflater listContainer; // 视图容器

		private int itemViewResource; // 自定义项视图源

		private List<Vouchers> listItems; // 数据集合

		public ListViewChooseVouAdapter(Context context,
				List<Vouchers> data, int resource) {
			this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
			this.itemViewResource = resource;
			listItems = data;
		}

		public int getCount() {
			return listItems.size();
		}

		public Object getItem(int position) {
			return listItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// 自定义视图
			ListItemView listItemView = null;

			// A new row view is inflated and its child views are looked up once and kept in the
			// tag, and recycled views reuse that holder.
			if (convertView == null) {
				// 获取list_item布局文件的视图
				convertView = listContainer.inflate(this.itemViewResource, null);

				listItemView = new ListItemView();
				listItemView.amount_tv = (TextView) convertView
						.findViewById(R.id.amount_tv);
				listItemView.username_tv = (TextView) convertView
						.findViewById(R.id.vou_name_tv);
				listItemView.startdate_tv = (TextView) convertView
						.findViewById(R.id.startdate_tv);
				listItemView.enddate_tv = (TextView) convertView
						.findViewById(R.id.enddate_tv);
				listItemView.choose_view = (LinearLayout) convertView
						.findViewById(R.id.choose_view);

				// 设置控件集到convertView
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}

			Vouchers m = listItems.get(position);

			// The amount string is parsed as a BigDecimal and rounded half-up to one decimal, e.g.
			// "12.35" shows as 12.4元 and "5" as 5.0元. A non-numeric amount makes the BigDecimal
			// constructor throw NumberFormatException.
			BigDecimal bdvoumoney = new BigDecimal(m.getAmount())
					.setScale(1, BigDecimal.ROUND_HALF_UP);
			listItemView.amount_tv.setText(bdvoumoney + "元");
			listItemView.username_tv.setText("可以用于:" + m.getUsername());
			listItemView.startdate_tv.setText("获得时间:"
					+ DateUtil.format(m.getStartDate(), "yyyy年MM月dd日 "));
			listItemView.enddate_tv.setText("过期时间:"
					+ DateUtil.format(m.getEndDate(), "yyyy年MM月dd日 "));
			m.getUse().equals("false");
			// The raw amount string, not the rounded text, is returned to the caller, together
			// with the voucher id.
			final String moneyString = m.getAmount();
			final String idString = m.getId();
			// The listener is set again on every bind, so a recycled row always answers for the
			// voucher at its current position.
			listItemView.choose_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();

					bundle.putString("voumoney", moneyString);
					bundle.putString("vouid", idString);
					intent.putExtras(bundle);
					// The caller gets UiPay.REQUEST_VOU_OK with the extras voumoney and vouid, and
					// this screen closes.
					UiChooseVou.this.setResult(
							UiPay.REQUEST_VOU_OK, intent);
					UiChooseVou.this.finish();
				}
			});

			return convertView;
		}

		class ListItemView { // 自定义控件集合
			public TextView amount_tv;
			public TextView username_tv;
			public TextView startdate_tv;
			public TextView enddate_tv;
			public TextView use_tv;
			public LinearLayout choose_view;
		}
	}
}

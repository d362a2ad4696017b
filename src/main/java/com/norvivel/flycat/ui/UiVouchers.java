/*
 * Lists the user's vouchers in a pull-to-refresh, load-more list and lets them redeem a voucher
 * number through a slide-in panel. Each network call is an AbTaskItem on the shared AbTaskQueue:
 * get() performs the request into a field (page or result), and update() applies that field to the
 * UI. Init and refresh start from a fresh Page and replace the list, while load-more advances the
 * current page and appends. A successful redemption queues a refresh so the new voucher appears.
 */
package com.norvivel.flycat.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.ab.activity.AbActivity;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.ab.view.titlebar.AbTitleBar;
import com.norvivel.core.model.Page;
import com.norvivel.core.util.Lists;
import com.norvivel.core.util.Logger;
import com.norvivel.flycat.R;
import com.norvivel.flycat.adapter.ListViewVouchersAdapter;
import com.norvivel.flycat.model.Result;
import com.norvivel.flycat.model.Vouchers;
import com.norvivel.flycat.service.ApiMgr;

import java.util.List;

public class UiVouchers extends AbActivity implements View.OnClickListener {

	// 列表加载动作：初始化、刷新、加载更多
	private static final int HANDLER_LISTVIEW_ACTION_INIT = 1;
	private static final int HANDLER_LISTVIEW_ACTION_REFRESH = 2;
	private static final int HANDLER_LISTVIEW_ACTION_LOAD_MORE = 3;

	// 标题栏
	private AbTitleBar mAbTitleBar = null;
	private AbPullListView lvVouchers = null;
	private RelativeLayout attr_vou;
	private Button btn_exchange;
	private EditText vounumber;
	/**
	 * Backing list shared with the adapter; it is changed in place (clear/addAll), and
	 * notifyDataSetChanged is then called rather than replacing the list.
	 */
	private List<Vouchers> vouchersData = Lists.newArrayList();
	/**
	 * Hand-off between get() and update(): after init or refresh it holds the fetched page, and
	 * null means the fetch failed.
	 */
	private Page<Vouchers> page = new Page<Vouchers>();
	private ListViewVouchersAdapter vouchersAdapter = null;
	private AbTaskQueue mAbTaskQueue = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置布局
		setAbContentView(R.layout.ui_vouchers);
		iniTitle();
		initView();
		initData();
	}

	/**
	 * Set by the redemption task's get() and read in its update(); exceptions are converted into a
	 * Result, so update() always sees one.
	 */
	private Result result;

	/**
	 * 初始化控件
	 */
	private void initView() {
		attr_vou = (RelativeLayout) this.findViewById(R.id.attr_vou);
		attr_vou.setOnClickListener(this);
		btn_exchange = (Button) this.findViewById(R.id.btn_exchange);
		btn_exchange.setOnClickListener(this);
		vounumber = (EditText) this.findViewById(R.id.vounumber);
		mAbTaskQueue = AbTaskQueue.getInstance();
		lvVouchers = (AbPullListView) findViewById(R.id.vouchersListView);
		lvVouchers.setPullRefreshEnable(true);
		lvVouchers.setPullLoadEnable(true);
		lvVouchers.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		vouchersAdapter = new ListViewVouchersAdapter(this, vouchersData, R.layout.ui_vouchers_item);
		lvVouchers.setAdapter(vouchersAdapter);
		// The empty view is also clickable (see onClick), so tapping it on an empty list retries
		// the initial load.
		lvVouchers.setEmptyView(findViewById(android.R.id.empty));
		lvVouchers.setAbOnListViewListener(new AbOnListViewListener() {

			@Override
			public void onRefresh() {
				mAbTaskQueue.execute(buildVouchersData(HANDLER_LISTVIEW_ACTION_REFRESH));
			}

			@Override
			public void onLoadMore() {
				mAbTaskQueue.execute(buildVouchersData(HANDLER_LISTVIEW_ACTION_LOAD_MORE));
			}

		});
		findViewById(android.R.id.empty).setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mAbTaskQueue.execute(buildVouchersData(HANDLER_LISTVIEW_ACTION_INIT));
	}

	private AbTaskItem buildVouchersData(final int action) {
		switch (action) {
		// Only the initial load shows a progress dialog, because pull gestures already show their
		// own header and footer indicators; update() removes the dialog for every action.
		case HANDLER_LISTVIEW_ACTION_INIT:
			showProgressDialog();
			break;
		}
		AbTaskItem item = new AbTaskItem();
		item.listener = new AbTaskListener() {

			@Override
			public void update() {
				switch (action) {
				case HANDLER_LISTVIEW_ACTION_INIT:
				case HANDLER_LISTVIEW_ACTION_REFRESH:
					removeProgressDialog();
					// Init and refresh replace the whole list, so a refresh never duplicates
					// vouchers already shown.
					vouchersData.clear();
					if (page != null) {
						vouchersData.addAll(page.getResult());
						vouchersAdapter.notifyDataSetChanged();
						// Load-more stays enabled only while the server reports a following page;
						// on the last page the footer is turned off.
						if (page.isHasNext()) {
							lvVouchers.setPullLoadEnable(true);
						} else {
							lvVouchers.setPullLoadEnable(false);
						}
					} else {
						lvVouchers.setPullLoadEnable(false);
						showToast("获取数据失败");
					}
					// Ends the pull-down animation on both success and failure; the load-more
					// branch below ends the footer animation instead.
					lvVouchers.stopRefresh();
					break;
				case HANDLER_LISTVIEW_ACTION_LOAD_MORE:
					removeProgressDialog();
					if (page != null) {
						vouchersData.addAll(page.getResult());
						vouchersAdapter.notifyDataSetChanged();
						if (page.isHasNext()) {
							lvVouchers.setPullLoadEnable(true);
						} else {
							lvVouchers.setPullLoadEnable(false);
						}
					} else {
						lvVouchers.setPullLoadEnable(false);
						showToast("获取数据失败");
					}
					lvVouchers.stopLoadMore();
					break;

				default:
					break;
				}
			}

			@Override
			public void get() {
				switch (action) {
				case HANDLER_LISTVIEW_ACTION_INIT:
				case HANDLER_LISTVIEW_ACTION_REFRESH:
					try {
						// A fresh Page starts from the default page number, so a refresh returns
						// to the first page instead of continuing from the last load-more.
						page = ApiMgr.getVouchersData(UiVouchers.this, new Page<Vouchers>(), "");
					} catch (Exception e) {
						Logger.e("getOrderData error.", e);
						page = null;
					}
					break;
				case HANDLER_LISTVIEW_ACTION_LOAD_MORE:
					try {
						// The page number goes up before the request. If the request throws, it
						// goes back down, so the next load-more asks for the same page again, and
						// nothing is appended.
						page.setPageNo(page.getPageNo() + 1);
						page = ApiMgr.getVouchersData(UiVouchers.this, page, "");
					} catch (Exception e) {
						Logger.e("getOrderData error.", e);
						page.setPageNo(page.getPageNo() - 1);
						// An empty result lets update() append nothing and call stopLoadMore
						// without treating the page as failed.
						page.setResult(Lists.<Vouchers>newArrayList());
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

	private void iniTitle() {
		// 获取标题栏
		mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleText("我的优惠劵");
		mAbTitleBar.setLogo(R.drawable.tab_bar_back);
		mAbTitleBar.setLogoLine(R.drawable.line);

		mAbTitleBar.setTitleBarBackground(R.drawable.title_bg);
		// The left margin keeps the title clear of the back logo and divider set above.
		mAbTitleBar.setTitleTextMargin(35, 0, 0, 0);
		mAbTitleBar.setTitleTextSize(18);

		View rightView = LayoutInflater.from(this).inflate(R.layout.btn_addnew, null);

		Button addBtn = (Button) rightView.findViewById(R.id.addBtn);
		addBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The add button only reveals the redemption panel; the request itself is sent
				// from btn_exchange.
				attr_vou.setVisibility(View.VISIBLE);
			}
		});
		mAbTitleBar.addRightView(rightView);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.refreshImgBtn) {
			mAbTaskQueue.execute(buildVouchersData(HANDLER_LISTVIEW_ACTION_INIT));
		} else if (v.getId() == android.R.id.empty) {
			initData();
		} else if (v.getId() == R.id.attr_vou) {
			// Tapping the panel hides it and clears the typed number, so the next time it opens it
			// starts empty.
			attr_vou.setVisibility(View.GONE);
			vounumber.setText("");
		} else if (v.getId() == R.id.btn_exchange) {
			// An empty input never reaches the server; the user is prompted to enter a number
			// instead.
			if (vounumber.getText() != null && vounumber.getText().length() > 0) {
				getVouchers(vounumber.getText().toString());
			} else {
				showToast("请输入优惠劵号码");
			}
		}
	}

	/**
	 * The parameter shadows the EditText field of the same name, so the task uses the text
	 * captured when the button was tapped. The panel is hidden on both success and failure.
	 */
	private void getVouchers(final String vounumber) {
		showProgressDialog();
		AbTaskItem item = new AbTaskItem();
		item.listener = new AbTaskListener() {

			@Override
			public void update() {
				removeProgressDialog();
				if (result.OK()) {
					attr_vou.setVisibility(View.GONE);
					// After a successful redemption the list is refreshed from the first page so
					// the new voucher is shown.
					mAbTaskQueue.execute(buildVouchersData(HANDLER_LISTVIEW_ACTION_REFRESH));
				} else {
					attr_vou.setVisibility(View.GONE);
					showToast(result.getReason());
				}
			}

			@Override
			public void get() {
				try {
					result = ApiMgr.getVouchers(UiVouchers.this, vounumber);
				} catch (Exception e) {
					// Wraps the exception message into an error Result so update() can show it
					// through getReason().
					result = new Result("error", e.getMessage());
				}
			}
		};
		mAbTaskQueue.execute(item);
	}
}

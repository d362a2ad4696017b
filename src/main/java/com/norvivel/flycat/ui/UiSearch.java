/*
 * Searches merchants in a given city by a typed keyword and shows either the saved search history
 * or paged results. Typing shows or hides the clear and search buttons. A search, from the button
 * or the keyboard, queues a task item: its get() fetches a page through ApiMgr into the shared
 * page field, and its update() appends that page to lMerchantData and swaps the history list for
 * the result list. A search that finds merchants moves its keyword to the front of the history,
 * which is stored in preferences as a JSON string array. Clearing the field or the history
 * rebuilds the history view from preferences.
 */
package com.norvivel.flycat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.alibaba.fastjson.JSON;
import com.norvivel.core.Constants;
import com.norvivel.core.model.Page;
import com.norvivel.core.util.AppUtil;
import com.norvivel.core.util.CollectionUtils;
import com.norvivel.core.util.Lists;
import com.norvivel.core.util.Logger;
import com.norvivel.core.util.Sets;
import com.norvivel.core.util.StrUtil;
import com.norvivel.flycat.FConstants;
import com.norvivel.flycat.R;
import com.norvivel.flycat.adapter.ListHistoryAdapter;
import com.norvivel.flycat.adapter.ListViewMerchantAdapter;
import com.norvivel.flycat.model.Merchant;
import com.norvivel.flycat.service.ApiMgr;
import com.norvivel.flycat.service.UIHelper;

import java.util.List;
import java.util.Set;

public class UiSearch extends BaseActivity implements View.OnClickListener {

	private String city;
	/**
	 * The term last submitted by doSearch; get() queries with it and updateList saves it to
	 * history.
	 */
	private String key;

	private FrameLayout tipViw;

	private AbTaskQueue mAbTaskQueue = null;
	private EditText keyET;
	private LinearLayout searchBtnLL;
	private ImageButton clearBtn;

	private FrameLayout merchantListView;
	private ListView historyList;

	/**
	 * Paging state shared by both halves of each task item: get() sets the page number and
	 * replaces the object, and update() reads its results and hasNext flag.
	 */
	private Page<Merchant> page = new Page<Merchant>(Constants.NUM);
	/**
	 * Backing list owned by merchantAdapter; update() clears it before a new search, and each
	 * later page is appended.
	 */
	private List<Merchant> lMerchantData = Lists.newArrayList();
	private AbPullListView merchantList;
	private ListViewMerchantAdapter merchantAdapter = null;
	private ListHistoryAdapter historyAdapter = null;

	/**
	 * Rows of the history list; when it is non-empty, buildHistory ends it with
	 * FConstants.CLEAR_HISTORY_STR as an extra row.
	 */
	private List<String> historys = Lists.newArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_search);

		Intent intent = getIntent();
		// The starting intent must carry an extras bundle with a "city" string; every fetch is
		// scoped to it.
		city = intent.getExtras().getString("city");

		initView();

		// Assigned after initView and before buildHistory, because buildHistory hides
		// merchantListView (set in initView) and shows this list.
		historyList = (ListView) findViewById(R.id.shoplist_history_listview);
		historyAdapter = new ListHistoryAdapter(this, historys,
				R.layout.listitem_history);
		historyList.setAdapter(historyAdapter);

		buildHistory();
	}

	private void buildHistory() {
		historyList.setVisibility(View.VISIBLE);
		merchantListView.setVisibility(View.GONE);

		String historyJson = (String) AppUtil.getPreference(this,
				FConstants.DIY_PREFS_HISTORY,
				"history", "S");
		// A blank stored value keeps the current list, so after clearHistory the list stays empty
		// and gets no marker row.
		if (StrUtil.isNotBlank(historyJson)) {
			historys = JSON.parseArray(historyJson, String.class);
		}
		if (CollectionUtils.isNotEmpty(historys)) {
			// The marker row is appended here only, so each rebuild from preferences yields
			// exactly one, as the last row.
			historys.add(FConstants.CLEAR_HISTORY_STR);
		}
		historyAdapter.setHistorys(historys);
		Logger.i("buildHistory-->" + historys);
		historyAdapter.notifyDataSetChanged();
	}

	private void saveHistory(String key) {
		// A LinkedHashSet puts the new key first, drops duplicates and keeps the older order.
		// Example: [b, a, marker] with key a gives [a, b].
		Set<String> keys = Sets.newLinkedHashSet();
		if (CollectionUtils.isEmpty(historys)) {
			historys = Lists.newArrayList();
		}
		keys.add(key);
		keys.addAll(historys);
		// The marker is only a display row and must not be stored. It returns the next time
		// buildHistory runs.
		keys.remove(FConstants.CLEAR_HISTORY_STR);
		historys = Lists.newLinkedList(keys);

		AppUtil.setPreference(this, FConstants.DIY_PREFS_HISTORY,
				"history", JSON.toJSONString(historys),
				"S");
	}

	public void clearHistory() {
		// Writing null means buildHistory's blank check then leaves the list empty.
		AppUtil.setPreference(this, FConstants.DIY_PREFS_HISTORY,
				"history", null, "S");
		historys = Lists.newArrayList();
		historyAdapter.setHistorys(historys);

		Logger.i("buildHistory-->" + historys);
		historyAdapter.notifyDataSetChanged();

		restNUll();
	}

	/**
	 * 
	 * 初始化控件
	 * 
	 */

	private void initView() {
		tipViw = (FrameLayout) findViewById(R.id.showtip_container);

		// 设置顶部左侧按钮事件
		findViewById(R.id.actionbar_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});

		searchBtnLL = (LinearLayout) findViewById(R.id.actionbar_search_container);

		keyET = (EditText) findViewById(R.id.actionbar_local);

		clearBtn = (ImageButton) findViewById(R.id.actionbar_clear);
		clearBtn.setOnClickListener(this);
		findViewById(R.id.actionbar_search).setOnClickListener(this);

		keyET.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
				String key = s.toString();
				Logger.i("addTextChangedListener-->" + key);
				buildTitleView(key);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Logger.i("beforeTextChanged-->");
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Logger.i("onTextChanged-->");
			}

		});
		// Returning false leaves the editor's default action handling in place after the search is
		// queued.
		keyET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					doSearch(null);
				}
				return false;
			}
		});

		merchantListView = (FrameLayout) findViewById(R.id.shoplist_listview_container);

		mAbTaskQueue = AbTaskQueue.getInstance();

		merchantList = (AbPullListView) findViewById(R.id.shoplist_listview);
		// Pull-to-refresh is off, so onRefresh only runs if this is enabled again; load-more
		// drives paging.
		merchantList.setPullRefreshEnable(false);
		merchantList.setPullLoadEnable(true);
		merchantList.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));

		merchantAdapter = new ListViewMerchantAdapter(this, lMerchantData,
				R.layout.ui_merchant_item);
		merchantList.setAdapter(merchantAdapter);

		merchantList.setEmptyView(findViewById(android.R.id.empty));

		merchantList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 and the footer row are skipped. The Merchant is read from the tag on
				// the row's title view, and a row without one does nothing.
				if (position != 0 && view != merchantList.getFooterView()) {
					TextView titleView = (TextView) view
							.findViewById(R.id.merchant_title);
					Merchant merchant = (Merchant) titleView.getTag();
					if (merchant != null) {
						UIHelper.showProduct(UiSearch.this, merchant, null);
					}
				}
			}

		});

		merchantList.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
				mAbTaskQueue.execute(bulidMerchartData(UIHelper.LISTVIEW_ACTION_REFRESH));
			}

			@Override
			public void onLoadMore() {
				mAbTaskQueue.execute(bulidMerchartData(UIHelper.LISTVIEW_ACTION_SCROLL));
			}
		});

	}

	/**
	 * 更新ListView
	 * 
	 * @param refresh
	 */
	private void updateList(boolean refresh) {
		collapseSoftInputMethod();
		// A failed load-more keeps the earlier total count, so this branch runs with the emptied
		// result list and appends nothing.
		if (page.getTotalCount() != 0) {
			// 显示
			hidTip();

			lMerchantData.addAll(page.getResult());
			merchantAdapter.notifyDataSetChanged();
			historyList.setVisibility(View.GONE);
			merchantListView.setVisibility(View.VISIBLE);

			// Load-more stays enabled only while the server reports another page.
			if (!page.isHasNext()) {
				merchantList.setPullLoadEnable(false);
			} else {
				merchantList.setPullLoadEnable(true);
			}

			// Only an initial search or refresh that found merchants is added to history.
			if (refresh) {
				saveHistory(key);
			}

		} else {
			// 什么都没有了
			merchantAdapter.notifyDataSetChanged();
			showTipNoData();
		}

		// Init and refresh both end the refresh indicator; only load-more ends the footer's.
		if (refresh) {
			merchantList.stopRefresh();
		} else {
			merchantList.stopLoadMore();
		}

		// Closes the dialog that bulidMerchartData opens for an initial search.
		removeProgressDialog();
	}

	private void hidTip() {
		tipViw.setVisibility(View.GONE);
	}

	private void showTipNoData() {
		tipViw.setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.showtip_icon))
				.setImageResource(R.drawable.showtip_search);
		((TextView) findViewById(R.id.showtip_text)).setText("抱歉，没有您要找的商户");
	}

	@SuppressWarnings("unused")
	private void showTipNoNetwork() {
		tipViw.setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.showtip_icon))
				.setImageResource(R.drawable.showtip_network);
		((TextView) findViewById(R.id.showtip_text)).setText(" 当前网络不可用，请稍后再试");
	}

	// action: 1 = initial search, 2 = refresh, 3 = load more
	private AbTaskItem bulidMerchartData(final int action) {
		switch (action) {
		case UIHelper.LISTVIEW_ACTION_INIT:
			// The dialog opens on the calling thread when the item is built, before it is queued.
			this.showProgressDialog();
			break;
		case UIHelper.LISTVIEW_ACTION_REFRESH:
			break;
		case UIHelper.LISTVIEW_ACTION_SCROLL:
			break;
		}

		AbTaskItem item = new AbTaskItem();
		item.listener = new AbTaskListener() {

			@Override
			public void update() {
				switch (action) {
				case UIHelper.LISTVIEW_ACTION_INIT:
				case UIHelper.LISTVIEW_ACTION_REFRESH:
					// Init and refresh replace the results rather than add to them.
					lMerchantData.clear();
					updateList(true);
					break;
				case UIHelper.LISTVIEW_ACTION_SCROLL:
					updateList(false);
					break;
				}
			}

			@Override
			public void get() {
				// Actions 1 and 2 always restart from page 1. Action 3 moves to the next page, and
				// on failure steps the number back so the next load-more asks for the same page
				// again, and appends nothing.
				switch (action) {
				case UIHelper.LISTVIEW_ACTION_INIT:
				case UIHelper.LISTVIEW_ACTION_REFRESH:
					try {
						// ApiMgr reads the page number from the page it is passed, so the number
						// is reset before the call.
						page.setPageNo(1);
						page = ApiMgr.getMerchantData(UiSearch.this, page,
								city, key);
						Logger.i("getMerchantData-->size:"
								+ page.getTotalCount());
					} catch (Exception e) {
						Logger.e("getMerchantData errro-->", e);
						// A fresh Page takes the place of the previous search's data, so update()
						// does not append old results again.
						page = new Page<Merchant>(Constants.NUM);
						showToastInThread("获取商户数据失败");
					}
					break;
				case UIHelper.LISTVIEW_ACTION_SCROLL:
					try {
						// Advanced before the call so ApiMgr is asked for the following page.
						page.setPageNo(page.getPageNo() + 1);
						Page<Merchant> more = ApiMgr.getMerchantData(UiSearch.this, page,
								city, key);
						// An empty reply fails like a thrown one.
						if (more == null) {
							throw new IllegalStateException("获取商户数据失败");
						}
						// Replaced only after a non-null reply, so a failure leaves the earlier
						// page object in place for the rollback below.
						page = more;
					} catch (Exception e) {
						page.setPageNo(page.getPageNo() - 1);
						page.setResult(Lists.<Merchant>newArrayList());
						showToastInThread(e.getMessage());
						Logger.e("getMerchantData errro-->", e);
					}
					break;
				}
			}

		};
		return item;
	}

	protected void buildTitleView(String key) {
		// Emptying the field resets the screen to the history view, as the clear button does.
		if (StrUtil.isNotBlank(key)) {
			clearBtn.setVisibility(ImageButton.VISIBLE);
			searchBtnLL.setVisibility(LinearLayout.VISIBLE);
		} else {
			restNUll();
		}
	}

	public void restNUll() {
		clearBtn.setVisibility(ImageButton.GONE);
		searchBtnLL.setVisibility(LinearLayout.GONE);
		// Hides the keyboard and shows the history, then reloads it from preferences, which
		// restores the marker that saveHistory removed.
		collapseSoftInputMethod();

		merchantListView.setVisibility(View.GONE);
		historyList.setVisibility(View.VISIBLE);
		hidTip();

		buildHistory();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.actionbar_clear) {
			keyET.setText("");
			restNUll();
		} else if (v.getId() == R.id.actionbar_search) {
			doSearch(null);
		}
	}

	public void doSearch(String keyword) {
		// A non-blank keyword is written into the field first, so the searched text is always the
		// field's text; setText also runs the text watcher, which shows the buttons.
		if (StrUtil.isNotBlank(keyword)) {
			keyET.setText(keyword);
		}
		key = keyET.getText().toString();
		// A blank field queues nothing and only shows a toast.
		if (StrUtil.isNotBlank(key)) {
			mAbTaskQueue.execute(bulidMerchartData(UIHelper.LISTVIEW_ACTION_INIT));
		} else {
			this.showToast("请输入商户名称搜索");
		}
	}

	public void collapseSoftInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View focused = getCurrentFocus();
		// With no focused view there is no window token to hide the keyboard from.
		if (focused == null) {
			return;
		}
		// HIDE_NOT_ALWAYS leaves a keyboard the user explicitly opened still shown.
		imm.hideSoftInputFromWindow(focused.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

}

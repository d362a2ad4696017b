/*
 * Shows a pull-to-refresh list of merchants for one city, filtered by region, category and sort
 * order chosen in three drop-down tabs. onCreate reads the city, category and lookup maps from the
 * intent extras, then builds the views, the title, the tabs and the first load. Each load is a
 * task item: its get() calls ApiMgr.getMerchantData with the current filter fields and stores the
 * reply in merchantPage, and its update() copies that page into lMerchantData, the list the
 * adapter shows. Choosing a tab value rewrites the filter fields and queues a fresh first-page
 * load.
 */
package com.norvivel.flycat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.norvivel.core.model.Page;
import com.norvivel.core.util.Lists;
import com.norvivel.core.util.Logger;
import com.norvivel.core.util.StrUtil;
import com.norvivel.flycat.Application;
import com.norvivel.flycat.R;
import com.norvivel.flycat.adapter.ListViewMerchantAdapter;
import com.norvivel.flycat.customView.expandTabView.ExpandTabView;
import com.norvivel.flycat.customView.expandTabView.ViewCategory;
import com.norvivel.flycat.customView.expandTabView.ViewOrder;
import com.norvivel.flycat.customView.expandTabView.ViewRegion;
import com.norvivel.flycat.model.Merchant;
import com.norvivel.flycat.service.ApiMgr;
import com.norvivel.flycat.service.UIHelper;
import com.norvivel.flycat.utils.FcatUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MerchantActivity extends AbActivity implements
		View.OnClickListener {

	private Application myApplication;
	private ExpandTabView expandTabView;
	
	private AbPullListView lvMerchant = null;
	/**
	 * Backing list shared with merchantAdapter; the code only clears and appends to it and never
	 * reassigns it, so the adapter keeps seeing the same list.
	 */
	private List<Merchant> lMerchantData = Lists.newArrayList();
	private ListViewMerchantAdapter merchantAdapter = null;

	/**
	 * Tab panels in tab order: region at index 0, category at 1, order at 2. getPositon maps a
	 * panel back to its tab index through this list.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private ViewRegion viewRegion;
	private ViewCategory viewCategory;
	private ViewOrder viewOrder;

	private String category;
	private String city;
	private HashMap<String, List<String>> categoryMap;
	private HashMap<String, List<String>> regionsMap;
	
	/**
	 * Filter and sort fields sent with every request; onRefresh resets them to empty strings when
	 * an "all" entry or an unknown sort is chosen.
	 */
	private String region = "";
	private String aregion = "";
	private String type = "";
	private String order = "desc";
	private String orderBy = "sales";
	/**
	 * One-based number of the last page requested; init and refresh set it back to 1, and
	 * load-more advances it.
	 */
	private int currentPage = 1;
	/**
	 * Reply of the latest request, written by get() and read by update(); null marks a failed
	 * request.
	 */
	private Page<Merchant> merchantPage;
	
	private AbTaskQueue mAbTaskQueue = null;
	
	private ImageButton searchImgBtn;
	private TextView merchantTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_merchant);
		
		myApplication = (Application) abApplication;
		// The intent must carry extras with at least a city string, since both the bundle and city
		// are dereferenced without null checks.
		Bundle bundle = getIntent().getExtras();
		category = bundle.getString("category");
		city = bundle.getString("city");
		// Both maps feed the region and category panels, and categoryMap also serves the
		// type-to-category lookup in onRefresh.
		categoryMap = (HashMap<String, List<String>>) bundle
				.getSerializable("categoryMap");
		regionsMap = (HashMap<String, List<String>>) bundle.getSerializable("regionsMap");
		// For this one city the list has no sort fields. Every other city sorts by sales,
		// descending. Set before initData queues the first load.
		if (city.equals("贵阳市")) {
			order = "";
			orderBy = "";
		} else {
			order = "desc";
			orderBy = "sales";
		}

		// Order matters: initView creates the panels and task queue that initData uses, and
		// initExpandTabListener needs the panels to exist.
		initView();
		iniTitle();
		initData();
		initExpandTabListener();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mAbTaskQueue = AbTaskQueue.getInstance();
		
		merchantTitle = (TextView) findViewById(R.id.merchant_title);
		searchImgBtn = (ImageButton) findViewById(R.id.searchImgBtn);
		
		expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);

		viewRegion = new ViewRegion(this, regionsMap);
		viewCategory = new ViewCategory(this, categoryMap);
		viewOrder = new ViewOrder(this);

		// listview
		lvMerchant = (AbPullListView) findViewById(R.id.merchantListView);
		// Both pull gestures start enabled; after each load, update() turns load-more off when the
		// page reports no next page.
		lvMerchant.setPullRefreshEnable(true);
		lvMerchant.setPullLoadEnable(true);
		lvMerchant.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		
		merchantAdapter = new ListViewMerchantAdapter(this,lMerchantData,R.layout.ui_merchant_item);
		lvMerchant.setAdapter(merchantAdapter);
		
		//item的点击事件
		lvMerchant.setEmptyView(findViewById(android.R.id.empty));
		lvMerchant.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(position == 0 || view == lvMerchant.getFooterView()){
					return;
				}
				// The merchant is read from the tag on the row's title view; a row without a tag
				// does nothing on tap.
				TextView iv = (TextView)view.findViewById(R.id.merchant_title);
				Merchant merchant = (Merchant)iv.getTag();
				//点击相应的商户查看
				if(merchant!=null){
					UIHelper.showProduct(MerchantActivity.this,merchant,null);
				}
				
			}
		});
		
		lvMerchant.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
				// Pull-down reloads page 1 with the current filters and replaces the list; pull-up
				// appends the next page.
				mAbTaskQueue.execute(bulidMerchartData(UIHelper.LISTVIEW_ACTION_REFRESH));
			}
			
			@Override
			public void onLoadMore() {
				mAbTaskQueue.execute(bulidMerchartData(UIHelper.LISTVIEW_ACTION_SCROLL));
			}
		});

	}

	private void initData() {
		// The add order here fixes each panel's tab index, which getPositon and setTitle rely on.
		mViewArray.add(viewRegion);
		mViewArray.add(viewCategory);
		mViewArray.add(viewOrder);
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add(viewRegion.getShowText());
		mTextArray.add(viewRegion.getShowText());
		mTextArray.add(viewRegion.getShowText());
		expandTabView.setValue(mTextArray, mViewArray);
		expandTabView.setTitle(viewRegion.getShowText(), 0);
		expandTabView.setTitle(category, 1);
		expandTabView.setTitle(viewOrder.getShowText(), 2);
		
		// Preselects the incoming category in the category panel, matching the tab title set
		// above.
		viewCategory.setSelect(category);
		
		mAbTaskQueue.execute(bulidMerchartData(UIHelper.LISTVIEW_ACTION_INIT));
	}
	
	/**
	 * 运行异步任务，完成数据加载
	 * @param action 操作：1 初始化，2 刷新，3 加载更多
	 * @return
	 */
	private AbTaskItem bulidMerchartData(final int action){
		// Only the init action opens the progress dialog; the init, refresh and scroll branches of
		// update() each close it.
		if(action==UIHelper.LISTVIEW_ACTION_INIT){
			showProgressDialog();
		}
		AbTaskItem item = new AbTaskItem();
		item.listener = new AbTaskListener() {
			@Override
			public void update() {
				// Init and refresh replace the list with the fetched page, while scroll appends to
				// it. In both cases load-more stays enabled only while the page reports a next
				// page; for example, a page with isHasNext false disables further pull-up.
				switch (action) {
				case UIHelper.LISTVIEW_ACTION_REFRESH:
				case UIHelper.LISTVIEW_ACTION_INIT:
					removeProgressDialog();
					lMerchantData.clear();
					if(merchantPage!=null){
						lMerchantData.addAll(merchantPage.getResult());
						merchantAdapter.notifyDataSetChanged();
						if(merchantPage.isHasNext()){
							lvMerchant.setPullLoadEnable(true);
						}else {
							lvMerchant.setPullLoadEnable(false);
						}
					}else {
						showToast("获取商户数据失败");
					}
					// Stops the header indicator whether or not the fetch succeeded, as
					// stopLoadMore does for the scroll branch.
					lvMerchant.stopRefresh();
					break;
				case UIHelper.LISTVIEW_ACTION_SCROLL:
					removeProgressDialog();
					if(merchantPage!=null){
						lMerchantData.addAll(merchantPage.getResult());
						merchantAdapter.notifyDataSetChanged();
						if(merchantPage.isHasNext()){
							lvMerchant.setPullLoadEnable(true);
						}else {
							lvMerchant.setPullLoadEnable(false);
						}

					}else {
						showToast("获取商户数据失败");
					}
					lvMerchant.stopLoadMore();
					break;
				default:
					break;
				}
			}
			@Override
			public void get() {
				switch (action) {
				case UIHelper.LISTVIEW_ACTION_REFRESH:
				case UIHelper.LISTVIEW_ACTION_INIT:
					try {
						// Refresh and filter changes restart from page 1, so no page number
						// carries over from an earlier filter.
						currentPage = 1 ;
						merchantPage = ApiMgr.getMerchantData(MerchantActivity.this,currentPage, category, city, aregion, region, type, order, orderBy, myApplication.getLatitude(), myApplication.getLongitude());
					} catch (Exception e) {
						merchantPage = null;
					}
					break;
				case UIHelper.LISTVIEW_ACTION_SCROLL:
					try {
						// The page number is advanced before the request and rolled back if it
						// throws. So if loading page 3 fails, currentPage returns to 2 and the
						// next load-more asks for page 3 again; nothing is appended.
						currentPage++;
						merchantPage = ApiMgr.getMerchantData(MerchantActivity.this,currentPage, category, city, aregion, region, type, order, orderBy, myApplication.getLatitude(), myApplication.getLongitude());
						// An empty reply fails like a thrown one.
						if (merchantPage == null) {
							currentPage--;
						}
					} catch (Exception e) {
						currentPage--;
						merchantPage = null;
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
	
	private void initExpandTabListener(){
		// Every panel passes itself into onRefresh, which tells the tabs apart by the panel's
		// type.
		viewRegion.setOnSelectListener(new ViewRegion.OnSelectListener() {
			@Override
			public void getValue(String showText) {
				onRefresh(viewRegion, showText);
			}
		});
		
		viewCategory.setOnSelectListener(new ViewCategory.OnSelectListener() {
			@Override
			public void getValue(String showText) {
				onRefresh(viewCategory, showText);
			}
		});
		
		viewOrder.setOnSelectListener(new ViewOrder.OnSelectListener() {
			@Override
			public void getValue(String orderValue, String showText) {
				onRefresh(viewOrder, showText);
			}
		});
	}
	
	private void onRefresh(View view, String showText) {
		// Closes the open drop-down before applying the choice.
		expandTabView.onPressBack();

		int position = getPositon(view);
		// A position of -1 (a panel not in mViewArray) leaves the titles untouched, and a title
		// equal to the new text is not set again.
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}
		
		if ( view instanceof ViewRegion) {
			// For text with "全部": "全部商区" clears both region fields. Any other text keeps what
			// follows "全部" as aregion and clears region. A plain region name sets region and clears
			// aregion.
			if(StrUtil.contains(showText, "全部")){
				if(StrUtil.contains(showText, "全部商区")){
					region = "";
					aregion = "";
				}else {
					region = "";
					aregion = StrUtil.remove(showText, "全部");
				}
			}else {
				region = showText;
				aregion = "";
			}
		} else if ( view instanceof ViewCategory) {
			// "全部分类" clears both type and category. Other text with "全部" keeps the rest as
			// category and clears type. A plain name sets type and looks up its category in
			// categoryMap. The title bar shows the name that was picked, and a blank type keeps
			// the old category.
			if(StrUtil.contains(showText, "全部")){
				if(StrUtil.contains(showText, "全部分类")){
					type = "";
					category = "";
					mAbTitleBar.setTitleText("全部分类");
				}else {
					type = "";
					category = StrUtil.remove(showText, "全部");
					mAbTitleBar.setTitleText(category);
				}
			}else {
				type = showText;
				//根据相应商户获得相应的分类信息
				if(StrUtil.isNotBlank(type)){
					category=FcatUtils.getCategoryByType(categoryMap,type);
					mAbTitleBar.setTitleText(type);
					Logger.i("getCategoryByType->"+category);
				}
			}
		} else if ( view instanceof ViewOrder) {
			// Text containing "销量" sorts by sales and text containing "评分" sorts by score, both
			// descending; any other entry sends empty sort fields.
			if(StrUtil.contains(showText, "销量")){
				orderBy = "sales";
				order = "desc";
			}else if(StrUtil.contains(showText, "评分")){
				orderBy = "score";
				order = "desc";
			}else {
				order = "";
				orderBy = "";
			}
		}
		// Each selection reloads page 1 with the new filters through the same init path as the
		// first load, including its progress dialog.
		mAbTaskQueue.execute(bulidMerchartData(UIHelper.LISTVIEW_ACTION_INIT));
	}

	/**
	 * Matches by reference, not equals; returns -1 when the view is not one of the three panels.
	 */
	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open tab panel; only when onPressBack returns false does the screen
		// finish.
		if (!expandTabView.onPressBack()) {
			finish();
		}

	}

	@Override
	public void onClick(View v) {

	}
	/**
	 * 初始化标题
	 */
	private void iniTitle() {
		merchantTitle.setText(category);
		//返回事件
		findViewById(R.id.actionbar_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//搜索事件
		searchImgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Search opens with the city only, not the current filters.
				Intent searchIntent = new Intent(MerchantActivity.this,UiSearch.class);
				Bundle bundle = new Bundle();
				bundle.putString("city", city);
				searchIntent.putExtras(bundle);
				startActivity(searchIntent); 
			}
		});
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reports screen resume and pause to the analytics agent; the two calls are kept paired
		// across onResume and onPause.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}

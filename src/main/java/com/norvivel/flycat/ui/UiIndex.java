/*
 * Home-screen activity that runs inside a tab host. It hands its handler to the host, listens for
 * a broadcast that switches tabs, builds the title bar and content, starts a location client and
 * loads index data at once. Index data is fetched on a shared background task queue: get stores
 * the reply in respIndex, and update builds the banner carousel and hot list from it. A location
 * fix overwrites city, saves it with the coordinates, reloads the index data, stops the client,
 * then either turns the red-packet flag off or checks it through hbPd. The check-in button sends a
 * digest key made from today's date.
 */
package com.norvivel.flycat.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.ab.task.AbThread;
import com.ab.util.AbViewUtil;
import com.ab.view.listener.AbOnItemClickListener;
import com.ab.view.sliding.AbSlidingPlayView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.norvivel.core.util.Logger;
import com.norvivel.core.util.NetUtil;
import com.norvivel.core.util.StrUtil;
import com.norvivel.flycat.FConstants;
import com.norvivel.flycat.R;
import com.norvivel.flycat.customView.SmartImageView;
import com.norvivel.flycat.model.HbOpen;
import com.norvivel.flycat.model.News;
import com.norvivel.flycat.model.RespIndex;
import com.norvivel.flycat.model.Result;
import com.norvivel.flycat.service.ApiMgr;
import com.norvivel.flycat.service.UIHelper;
import com.norvivel.flycat.utils.FcatUtils;
import com.norvivel.flycat.utils.PopMenu;
import com.umeng.message.PushAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 首页
 * 
 */
@SuppressLint("HandlerLeak")
public class UiIndex extends BaseActivity implements
		android.view.View.OnClickListener {

	private TextView btnToPosition;
	private PopMenu popMenu;
	private ImageButton searchImgBtn;
	private TextView btnFood, btnGift, btnValuables,btnWei, btnStore, btnOther;

	private ScrollView pullView = null;
	private LinearLayout hotListViewLL;

	AbSlidingPlayView mSlidingPlayView = null;
	private AbTaskQueue mAbTaskQueue = null;
	/**
	 * This one task item is shared by indexData and toRefresh; qddata queues its own. Each call
	 * replaces its listener, so the queue runs whichever listener was set last, and toRefresh
	 * reruns that last request.
	 */
	final AbTaskItem item = new AbTaskItem();

	private Button qdBtn;
	
	/**
	 * Raw check-in reply text, written by qddata's background get before it is parsed.
	 */
	String qdResult;
	/**
	 * Set by the check-in button just before qddata runs; qddata's get reads it.
	 */
	private String qdKeys;
	
	private RespIndex respIndex = new RespIndex(); // empty until the first reply arrives
	/**
	 * Written by hbPd's background get and read by its update; a failed request leaves the
	 * previous value, which is null on the first call.
	 */
	private HbOpen hbOpen;
	/**
	 * Kept so onDestroy unregisters the same instance that onCreate registered.
	 */
	private ChgReceiver chgReceiver;
	private PushAgent mPushAgent;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_index);
		abApplication.initLoginInfo();
		pullView = (ScrollView) findViewById(R.id.centerl_pullView);

		// The parent must be a UiTabHost, or this cast throws.
		UiTabHost uth = (UiTabHost) this.getParent();
		// The host receives this activity's handler in obj, tagged with HANDLER_TAB_INDEX, so it
		// can post messages back here.
		Message m = new Message();
		m.obj = handler;
		m.what = FConstants.HANDLER_TAB_INDEX;
		uth.handler.sendMessage(m);

		//注册广播
		chgReceiver = new ChgReceiver();
		// A CHG_UPDATE broadcast makes ChgReceiver switch the host's tab to its toIndex extra.
		IntentFilter filter = new IntentFilter();  
	    filter.addAction("com.norvivel.flycat.action.CHG_UPDATE");  
	    registerReceiver(chgReceiver, filter);

		// 标题栏
		iniTitle();
		//主页初始内容
		initView();

		// -----------百度定位-------------
		
		// 声明LocationClient类
		mLocationClient = new LocationClient(getApplicationContext());
		// 声明LocationListener类
		mMyLocationListener = new MyLocationListener();
		// The listener and options must be set before start so the first fix is delivered with
		// address data.
		mLocationClient.registerLocationListener(mMyLocationListener);
		InitLocation();
		mLocationClient.start();

		// A location is requested only once the client reports started; otherwise the failure is
		// just logged.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		} else {
			Logger.d("locClient is null or not started");
		}
		
		// Loads data for the default province and city straight away; the location fix later calls
		// indexData again with the located city.
		indexData();

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(chgReceiver);
		super.onDestroy();
	}
	//红包权限判断
	private void hbPd() {
		// Runs on its own AbThread, not on the shared queue, so it never replaces the shared
		// item's listener.
		AbThread mAbTaskThread1 = new AbThread();
		AbTaskItem item1 = new AbTaskItem();
		item1.listener = new AbTaskListener() {

			@SuppressLint("NewApi")
			public void update() {
				// The share prompt needs three things: an OK reply, a non-blank saved share URL,
				// and a saved open flag equal to "true".
				if (hbOpen != null && hbOpen.OK()) {//显示主内容
					
					abApplication.saveOpen(hbOpen.getOpen());
					final String sharUrl = abApplication.getShareUrl();
					if (StrUtil.isNotBlank(sharUrl)) {
						if (abApplication.getOpen().equals("true")) {
							new AlertDialog.Builder(UiIndex.this)
									.setTitle("分享红包")
									.setMessage("确认分享红包给你的微信朋友吧？")
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface arg0,
														int arg1) {
													// Passing a null platform leaves the choice of
													// target to the share dialog, and silent=false shows
													// it.
													showShare(false, null,
															false, abApplication.getShareUrl());

												}
											}).setNegativeButton("取消", null)
									.show();
						}
					}
				}
			}

			public void get() {
				try {
					hbOpen = ApiMgr.hbPd(UiIndex.this, abApplication.getOpenCity());
				} catch (Exception e) {
				}
			}
		};
		mAbTaskThread1.execute(item1);
	}
	
	
	// ------------地址切换选择框
		AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int positon,
					long arg3) {
				// Position 0 is the first menu item added in iniTitle; any other position selects
				// the second.
				if (positon == 0)
				{
					city = "贵阳市";
					btnToPosition.setText(city);
					abApplication.saveCity(city);
				} else
				{
					city = "安顺市";
					btnToPosition.setText(city);
					abApplication.saveCity(city);
				}
				// The city changes but province stays as it was; the reload runs before the menu
				// is dismissed.
				indexData();
				popMenu.dismiss();
			}
		};

	//下拉刷新
	protected void toRefresh() {
		// Re-queues the shared item with its last listener; get reads province and city when it
		// runs, so a changed city applies.
		showProgressDialog();
		mAbTaskQueue.execute(item);
	}

	private View view;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages posted back by the tab host arrive here; only HANDLER_TAB_INDEX_TABINIT is
			// matched.
			switch (msg.what) {
			case FConstants.HANDLER_TAB_INDEX_TABINIT:

				break;

			default:
				break;
			}
		}
	};

	private void initView() {
		// The view is inflated without a parent, so the activity-level findViewById calls below
		// only find its children after addView attaches it.
		view = getLayoutInflater().inflate(R.layout.ui_index_view, null, false);
		pullView.addView(view);
		hotListViewLL = (LinearLayout) findViewById(R.id.hotListViewLL);
		btnFood = (TextView) findViewById(R.id.btn_food);
		btnFood.setOnClickListener(this);
		btnGift = (TextView) findViewById(R.id.btn_gift);
		btnGift.setOnClickListener(this);
		btnWei = (TextView) findViewById(R.id.btn_wei);
		btnWei.setOnClickListener(this);
		btnStore = (TextView) findViewById(R.id.btn_store);
		btnStore.setOnClickListener(this);
		findViewById(R.id.btn_rich).setOnClickListener(this);
		findViewById(R.id.btn_other).setOnClickListener(this);
		findViewById(R.id.btn_cellphone).setOnClickListener(this);
		// The queue is a singleton shared by indexData, toRefresh and qddata.
		mAbTaskQueue = AbTaskQueue.getInstance();
		//轮播
		mSlidingPlayView = (AbSlidingPlayView) findViewById(R.id.mAbSlidingPlayView);
		mSlidingPlayView
				.setPageLineHorizontalGravity(Gravity.RIGHT);

		mSlidingPlayView.setOnItemClickListener// AbOnItemClickListener
				(new AbOnItemClickListener() {
					@Override
					public void onClick(int position) {
						// The position indexes slideNews. buildBanner adds entries in the same
						// order as pages and skips the same news items, so the indexes line up.
						News.New n = slideNews.get(position);
						UIHelper.showIndexWeb(UiIndex.this, n, "详细");
					}
				});

		//签到
		qdBtn = (Button) findViewById(R.id.qdBtn);
		qdBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The key is a digest of the date as eight digits (yyyyMMdd, device time zone)
				// followed by a fixed suffix, so it changes once a day.
				SimpleDateFormat formatter = new   SimpleDateFormat("yyyyMMdd");
				Date curDate = new Date(System.currentTimeMillis());//获取当前时间 
				String str = (formatter.format(curDate))+"fc06";
				byte[] bytes = str.toString().getBytes();
				qdKeys = FcatUtils.getMessageDigest(bytes);
				qddata();
			}
		});
	}
	//调整中间内容的高度
	private void reloadCenterHeight() {

		//top
		LinearLayout ltopv = (LinearLayout) view.findViewById(R.id.center_topv);

		// measureView measures the view on its own, giving a height before layout has run.
		AbViewUtil.measureView(ltopv);
		int topHeight = ltopv.getMeasuredHeight();
		Logger.i("AbViewUtil.measureView(ltopv):" + topHeight);

		//hot广告
		View listv = findViewById(R.id.index_list2);
		AbViewUtil.measureView(listv);
		int listHeight = listv.getMeasuredHeight();
		Logger.i("AbViewUtil.measureView(index_list2):" + listHeight);

		//热门推荐
		View listv2 = findViewById(R.id.hotListView);
		android.view.ViewGroup.LayoutParams lp2 = listv2.getLayoutParams();
		AbViewUtil.measureView(listv2);
		// The hot list height is one measured row times the number of hots; for example, a 120 px
		// row and 5 hots give 600 px.
		int listHeight2 = listv2.getMeasuredHeight() * respIndex.getHots().size();
		lp2.height = listHeight2;
		Logger.i("AbViewUtil.measureView(hotListView):" + listHeight2
				+ " |lp2.height:" + lp2.height);
		listv2.setLayoutParams(lp2);

		//设置pullView的高度为最大
		LinearLayout lmainv = (LinearLayout) view.findViewById(R.id.center_mianv);
		android.view.ViewGroup.LayoutParams lp = lmainv.getLayoutParams();
		// The main container is set to the sum of the three heights plus 30 px, so the ScrollView
		// can reach the last row.
		lp.height = topHeight + listHeight + listHeight2 + 30;
		Logger.i("lp.height:" + lp.height);
		lmainv.setLayoutParams(lp);

		this.postPullView(0);
	}

	/**
	 * Posting the scroll defers it until pending layout has run, so the scroll offset uses the new
	 * sizes.
	 */
	public void postPullView(final int top) {
		pullView.post(new Runnable() {
			public void run() {
				pullView.scrollTo(0, top);
			}
		});
	}
	//请求数据
	private void indexData() {
		// With no network only a toast appears; no request is queued and no progress dialog is
		// shown.
		if (!NetUtil.isNetworkAvailable(UiIndex.this)) {
			showToast("当前网络不可用");
		} else {

			item.listener = new AbTaskListener() {

				public void update() {
					// respIndex is null only if a reply came back empty.
					if (respIndex == null) {
						removeProgressDialog();
						showToast("获取数据失败");
					} else {
						if (respIndex.OK()) {
							buildBanner();
							buildHot();
						} else {// 服务器异常

							showToast("获取数据出现异常:" + respIndex.getReason());
						}
						// The dialog shown before queueing is removed whether the reply was OK or
						// not.
						removeProgressDialog();
					}
				}

				public void get() {
					try {
						// Province and city are read on the worker thread at run time, not when
						// the listener is built.
						respIndex = ApiMgr.getIndexData(UiIndex.this,province,city);
					} catch (Exception e) {
						Logger.e("getIndexData error.", e);
						// An exception becomes an error RespIndex, so update shows its reason
						// through the not-OK branch.
						respIndex = new RespIndex("error", e.getMessage());
					}
				}
			};
			// The dialog goes up before the item is queued; update takes it down.
			showProgressDialog();
			mAbTaskQueue.execute(item);
		}
	}
	//签到
	private void qddata() {
		if (!NetUtil.isNetworkAvailable(UiIndex.this)) {
			showToast("当前网络不可用");
		} else {

			// This local item shadows the shared field, so check-in leaves the refresh listener
			// alone.
			AbTaskItem item = new AbTaskItem();
			item.listener = new AbTaskListener() {
				Result qd;

				public void update() {
					// get always assigns qd, either the parsed reply or an error Result built from
					// the exception.
					if (qd.OK()) {
						showToast("小喵一天只能签到一次哟，签到成功");
					} else {
						showToast("签到失败:" + qd.getReason());
					}
				}

				public void get() {
					try {
						qdResult = ApiMgr.getqd(UiIndex.this,qdKeys,city);
						qd = Result.parse(qdResult);
					} catch (Exception e) {
						Logger.e("qd error.", e);
						qd = new Result("error", e.getMessage());
					}
				}
			};
			mAbTaskQueue.execute(item);
		}
	}
	public void onClick(View v) {
		// Merchant screens get categories and regions from the latest respIndex; before the first
		// reply these come from the empty initial object.
		if (v.getId() == R.id.btn_food) {// 美食
			UIHelper.showMerchant(this, "美食", city,
					respIndex.getCategoriesX(), respIndex.getRegions());
		} else if (v.getId() == R.id.btn_gift) {// 礼品
			UIHelper.showMerchant(this, "礼品", city,
					respIndex.getCategoriesX(), respIndex.getRegions());
		} else if (v.getId() == R.id.btn_placeholder) {
		} else if (v.getId() == R.id.btn_wei) {
			// Login-gated buttons send a logged-out user to the login screen instead of the target
			// activity.
			if (!abApplication.isLogin()) {
				UIHelper.showLogin(this);
			} else {
				Intent intent = new Intent(this, UiRich.class);
				startActivity(intent);
			}
		
		} else if (v.getId() == R.id.btn_cellphone) {
			if (!abApplication.isLogin()) {
				UIHelper.showLogin(this);
			} else {
				Intent intent = new Intent(this, UiOther.class);
				intent.putExtra("city", city);
				startActivity(intent);
			}
		} else if (v.getId() == R.id.btn_store) {// 微商
			UIHelper.showMerchant(this, "微商", city,
					respIndex.getCategoriesX(), respIndex.getRegions());
		} else if (v.getId() == R.id.btn_rich) {
			if (!abApplication.isLogin()) {
				UIHelper.showLogin(this);
			} else {
				Intent intent = new Intent(this, UiRich.class);
				startActivity(intent);
			}
		}
		else if (v.getId() == R.id.btn_rich) {
			if (!abApplication.isLogin()) {
				UIHelper.showLogin(this);
			} else {
				Intent intent = new Intent(this, UiRich.class);
				startActivity(intent);
			}
		} else if (v.getId() == R.id.btn_other) {
			if (!abApplication.isLogin()) {
				UIHelper.showLogin(this);
			} else {
				Intent intent = new Intent(this, UiOther.class);
				intent.putExtra("city", city);
				startActivity(intent);
			}
		}
	}
	/**
	 * Holds one entry per banner page, in page order, for the banner click listener to look up.
	 */
	private final java.util.List<News.New> slideNews = new java.util.ArrayList<News.New>();

	private void buildBanner() {
		// Pages and slideNews are cleared together so they rebuild in step. Play is stopped during
		// the rebuild and restarted after it.
		mSlidingPlayView.removeAllViews();
		slideNews.clear();
		mSlidingPlayView.stopPlay();

		for (News.New n : respIndex.getNews()) {
			 Logger.i("new->"+n);
			// News with no image gets no page and no slideNews entry, which keeps the click
			// indexes aligned.
			if(StrUtil.isBlank(n.getImagePath())) continue;
			slideNews.add(n);
			View mPlayView = mInflater.inflate(R.layout.play_view_item, null);
			SmartImageView mPlayImage = (SmartImageView) mPlayView.findViewById(R.id.mPlayImage);
			TextView mPlayText = (TextView) mPlayView.findViewById(R.id.mPlayText);
			mPlayText.setText("");
			// Image URLs are the full context path followed by the news item's relative image
			// path.
			mPlayImage.setImageUrl(FConstants.getFullContextPath()+n.getImagePath());
			mSlidingPlayView.addView(mPlayView);
		}
		mSlidingPlayView.startPlay();
	}


	private void buildHot() {
		hotListViewLL.removeAllViews();
		// The list is read once: a reload that lands meanwhile replaces respIndex, not this list.
		java.util.List<News.New> hots = respIndex.getHots();
		int  size = hots.size();
		for (int i = 0; i < size; i++) {
			final News.New oh = hots.get(i);
			LinearLayout convertView = (LinearLayout) getLayoutInflater().inflate(
					R.layout.ui_hot_item, null);
			TextView hotTitle = (TextView) convertView.findViewById(R.id.hot_title);
			TextView hotDesc = (TextView) convertView.findViewById(R.id.hot_desc);
			SmartImageView hotIcon = (SmartImageView) convertView.findViewById(R.id.hot_icon);
			hotTitle.setText(oh.getTitle());
			hotTitle.setTag(oh);
			// When the subtitle is blank, the description falls back to the title.
			hotDesc.setText(StrUtil.isBlank(oh.getSubTitle()) ? oh.getTitle() : oh.getSubTitle());
			if (StrUtil.isNotBlank(oh.getImagePath())) {
				hotIcon.setImageUrl(FConstants.getFullContextPath()+oh.getImagePath());
			} else {
				// Items with no image path show a local default drawable instead of loading from a
				// URL.
				hotIcon.setImageResource(R.drawable.shoplist_item_noshop_default);
			}
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UIHelper.showIndexWeb(UiIndex.this, oh, "详细");
				}
			});
			hotListViewLL.addView(convertView);
		}
	}
	//切换地址
	private void iniTitle() {
		// -----------切换地址的下拉框-------------
		popMenu = new PopMenu(this);
		// The item order here gives the positions that popmenuItemClickListener checks.
		popMenu.addItems(new String[] { "贵阳市", "安顺市" });
		popMenu.setOnItemClickListener(popmenuItemClickListener);
		// 显示或者隐藏下拉框
		btnToPosition = (TextView) findViewById(R.id.btnToPosition);
		btnToPosition.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popMenu.showAsDropDown(v);
			}
		});

		// 搜索栏
		searchImgBtn = (ImageButton) findViewById(R.id.searchImgBtn);
		searchImgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UiIndex.this, UiSearch.class);
				Bundle bundle = new Bundle();
				// The search screen receives the current city under the "city" key.
				bundle.putString("city", city);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	// --------------------百度地图----------------------
	private String province = "贵州省";
	/**
	 * Default city until the location fix or the city menu replaces it.
	 */
	private String city     = "贵阳市";
	private String longitude = null;
	private String latitude = null;
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	public MyLocationListener mMyLocationListener;
	//定位
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// getCity can return null when the fix carries no address; that case is handled below.
			city = location.getCity();// 城市名称
			longitude = location.getLongitude() + "";// 经度
			latitude = location.getLatitude() + "";// 纬度

			Log.i("首页获取定位城市====", location.getCity() + "");
			
			// With no city, the default city is saved and the open city is stored as the string
			// "null", which later turns the red-packet flag off.
			if (city==null) {
				city = "贵阳市";
				abApplication.saveCity(city);
				abApplication.saveOpenCity("null");
			}else {
				btnToPosition.setText(city);
				abApplication.saveCity(city);
				abApplication.saveOpenCity(city);
				 // Only the two cities offered in the menu pass silently; any other located city
				 // gets a toast warning that data may be missing.
				 if (city.equals("贵阳市")) {
					 
				 }else if (city.equals("安顺市")) {
					 
				 }else {
					 Toast.makeText(UiIndex.this, "该城市尚未开通，可能暂无数据，小喵会加倍努力", Toast.LENGTH_SHORT).show();
				}
			}
			if (latitude != null && longitude != null) {
				abApplication.saveLatitude(latitude);
				abApplication.saveLongitude(longitude);
			}
			
			// Reloads the index data with the located city, replacing the default-city load
			// started in onCreate.
			indexData();
			
			// The client is stopped after the first fix, which ends the 1000 ms repeating scan set
			// in InitLocation.
			mLocationClient.stop();
			removeProgressDialog();

			// 红包权限判断
			if (abApplication.getOpenCity().equals("null")) {
				abApplication.saveOpen("false");
			} else {
				hbPd();
			}
			

		}

	}
	//定位基本参数
	@SuppressLint("NewApi")
	private void InitLocation() {

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy
		);
	//gcj02	国测局加密经纬度坐标
		option.setCoorType("gcj02");
		//定时定位:
		int span = 1000;
		// Sets a 1000 ms scan interval; the listener stops the client after the first result
		// arrives.
		option.setScanSpan(span);
		// Address data is needed so getCity returns a name.
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		mLocationClient.setLocOption(option);
	}
	//分享
	private void showShare(boolean silent, String platform,boolean captureView,String sharUrl) {
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle("飞猫派福利");

		String icon_url = "http://pic27.nipic.com/20130131/8936119_130804003316_2.jpg";

		oks.setText("飞猫土豪来了，我出钱你做主，想吃哪家任你选，送餐、送货、送到家。");
		oks.setUrl(sharUrl);
		oks.setSilent(silent);
		oks.setImageUrl(icon_url);
		oks.setTheme(OnekeyShareTheme.CLASSIC);

		// With no platform set, the share dialog lets the user pick one.
		if (platform != null) {
			oks.setPlatform(platform);
		}

		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();
		oks.show(this, abApplication);
	}
	//内部接收类
	public class ChgReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// With no toIndex extra, the host switches to tab 0.
			int showTab = intent.getIntExtra("toIndex",0);
			Logger.i("BroadcastReceiver-->"+showTab);
			// Uses the same parent cast as onCreate, so this also requires a UiTabHost parent.
			UiTabHost uth = (UiTabHost)UiIndex.this.getParent();
			uth.setCurrentTab(showTab);
		}
		
	}
}

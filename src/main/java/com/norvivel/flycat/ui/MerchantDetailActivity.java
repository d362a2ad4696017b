/*
 * Shows one merchant followed by its comments in a pull-up-to-load list, and lets a logged-in user
 * toggle that merchant as a favorite. The merchant comes from the intent extras. Each load task's
 * get() calls ApiMgr.getMerchantComments for the current page and keeps the reply in result, and
 * update() then takes the favorite flag, images and comment page from it. The favorite button is
 * built into the title bar by iniTitle; each tap flips the flag before the server call and flips
 * it back if the call does not succeed.
 */
package com.norvivel.flycat.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.ab.activity.AbActivity;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.ab.view.titlebar.AbTitleBar;
import com.norvivel.core.model.Page;
import com.norvivel.core.util.Lists;
import com.norvivel.flycat.Application;
import com.norvivel.flycat.R;
import com.norvivel.flycat.adapter.ListViewMerchantDetailAdapter;
import com.norvivel.flycat.model.Mcomment;
import com.norvivel.flycat.model.Merchant;
import com.norvivel.flycat.model.RespMerchantComments;
import com.norvivel.flycat.model.Result;
import com.norvivel.flycat.service.ApiMgr;
import com.norvivel.flycat.service.UIHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MerchantDetailActivity extends AbActivity implements
		View.OnClickListener {
	
	private Application myApplication;
	private Button shangping;
	private Result favResult;

	/** 标题栏对象 */
	private AbTitleBar mAbTitleBar = null;
	private AbPullListView lvMerchantDetail = null;
	/**
	 * Holds both kinds of item: the Merchant at index 0, then Mcomment entries after it.
	 */
	private List<Object> lvMerchantDetailData = Lists.newArrayList();
	private ListViewMerchantDetailAdapter merchantDetailAdapter = null;

	private Merchant merchant;
	private Page<Mcomment> merchantCommentPage;
	private int currentPage = 1;
	private boolean isFavorit = false;
	private Button addFavorit;
	/**
	 * Static, so the total from the latest load is shared across instances of this screen.
	 */
	public static Long commentsCount = 0L;
	private AbTaskQueue mAbTaskQueue = null;
	private RespMerchantComments result;
	/**
	 * Replaced on each init or refresh with the images from the reply; showMerchantPhoto passes it
	 * on.
	 */
	private ArrayList<String> merchantImgs = Lists.newArrayList();
	final AbTaskItem item = new AbTaskItem();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.ui_merchant_detail);
		myApplication = (Application) abApplication;
		// initData runs after initView because it queues a task on the mAbTaskQueue created there;
		// iniTitle reads the merchant that initData sets.
		initView();
		initData();
		iniTitle();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mAbTaskQueue = AbTaskQueue.getInstance();
		// listview
		lvMerchantDetail = (AbPullListView) findViewById(R.id.merchantCommentListView);
		// Pull-down is off, so only pull-up paging starts loads from the list itself.
		lvMerchantDetail.setPullRefreshEnable(false);
		lvMerchantDetail.setPullLoadEnable(true);

		merchantDetailAdapter = new ListViewMerchantDetailAdapter(this,
				lvMerchantDetailData, R.layout.ui_merchant_detail_item);

		lvMerchantDetail.setAdapter(merchantDetailAdapter);
		
		lvMerchantDetail.setEmptyView(findViewById(android.R.id.empty));
		lvMerchantDetail.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
				mAbTaskQueue.execute(bulidMercharCommenttData(UIHelper.LISTVIEW_ACTION_REFRESH));
			}

			@Override
			public void onLoadMore() {
				mAbTaskQueue.execute(bulidMercharCommenttData(UIHelper.LISTVIEW_ACTION_SCROLL));
			}
		});

		shangping = (Button) findViewById(R.id.btnExitSys1);
		// 设置click listener
		shangping.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Finishes this screen and then opens the product view for the same merchant.
				finish();
				UIHelper.showProduct(MerchantDetailActivity.this, merchant, null);
			}
		});

	}

	private void initData() {
		Bundle b = getIntent().getExtras();
		// The "merchant" extra must be present, since its id and name are used without null
		// checks.
		merchant = (Merchant) b.get("merchant");
		mAbTaskQueue.execute(bulidMercharCommenttData(UIHelper.LISTVIEW_ACTION_INIT));
	}
	
	/**
	 * @param action 操作：1 初始化，2 刷新，3 加载更多
	 */
	private AbTaskItem bulidMercharCommenttData(final int action){
		if(action==UIHelper.LISTVIEW_ACTION_INIT){
			showProgressDialog();
		}
		
		AbTaskItem item = new AbTaskItem();
		item.listener = new AbTaskListener() {
			
			@Override
			public void update() {
				// A null result means the request threw or returned nothing; the list then only
				// stops its load-more indicator, and the favorite state stays as it was.
				if (result != null) {
					// The favorite flag and icon are refreshed from every reply, including
					// load-more replies.
					isFavorit = result.isFavorit();
					merchantCommentPage = result.getCpage();
					// 设置收藏
					dealFavoritStatus(isFavorit);
					

					switch (action) {
					case UIHelper.LISTVIEW_ACTION_REFRESH:
					case UIHelper.LISTVIEW_ACTION_INIT:
						merchantImgs = result.getMerchantImgs();
						
						removeProgressDialog();
						lvMerchantDetailData.clear();
						
						// The merchant goes back in first after clearing, so it stays at index 0
						// even when the comment page is missing.
						lvMerchantDetailData.add(merchant);
							if (merchantCommentPage != null) {
								commentsCount = merchantCommentPage.getTotalCount();
								lvMerchantDetailData.addAll(merchantCommentPage.getResult());
							} else {
								showToast("获取评论数据失败");
							}
						merchantDetailAdapter.notifyDataSetChanged();
						lvMerchantDetail.stopRefresh();
						break;
					case UIHelper.LISTVIEW_ACTION_SCROLL:
						removeProgressDialog();
						if (merchantCommentPage != null) {
							commentsCount = merchantCommentPage.getTotalCount();
							lvMerchantDetailData.addAll(merchantCommentPage.getResult());
							merchantDetailAdapter.notifyDataSetChanged();
						} else {
							showToast("获取评论数据失败");
						}
						lvMerchantDetail.stopLoadMore();
						break;
					default:
						break;
					}
					
					// Load-more stays available only while the latest page reports a next one; a
					// missing page disables it.
					if (merchantCommentPage != null && merchantCommentPage.isHasNext()) {
						lvMerchantDetail.setPullLoadEnable(true);
					} else {
						lvMerchantDetail.setPullLoadEnable(false);
					}

				} else {
					removeProgressDialog();
					lvMerchantDetail.stopLoadMore();
					showToast("获取评论数据失败");
				}
			}
			
			@Override
			public void get() {
				try {
					switch (action) {
					case UIHelper.LISTVIEW_ACTION_REFRESH:
					case UIHelper.LISTVIEW_ACTION_INIT:
						// Init and refresh restart at page 1, and load-more advances the page
						// before the request. For example, after page 2 a scroll asks for page 3;
						// if that throws or returns null, currentPage goes back to 2.
						currentPage = 1;	
						break;
					case UIHelper.LISTVIEW_ACTION_SCROLL:
						currentPage++;
						break;
					default:
						break;
					}
					result = ApiMgr.getMerchantComments(MerchantDetailActivity.this,myApplication.getLoginUid(),
							merchant.getId(),
							currentPage,
							"creatTime","desc");
					// An empty reply fails like a thrown one: the page number steps back.
					if (result == null) {
						currentPage--;
					}
				} catch (Exception e) {
					currentPage--;
					result = null;
					showToastInThread(e.getMessage());
				}
			}
		};
		return item;
	}
	/**
	 * 收藏状态
	 * @param isFav
	 */
	private void dealFavoritStatus(boolean isFav){
		if(isFav){
			addFavorit.setBackgroundDrawable(getResources().getDrawable(R.drawable.favorite_s));
		}else {
			addFavorit.setBackgroundDrawable(getResources().getDrawable(R.drawable.favorite_n));
		}
	}

	@Override
	public void onClick(View v) {

	}

	private void iniTitle() {
		mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleText(merchant.getName());
		mAbTitleBar.setLogo(R.drawable.tab_bar_back);
		mAbTitleBar.setLogoLine(R.drawable.line);
		mAbTitleBar.setTitleBarBackground(R.drawable.title_bg);
		mAbTitleBar.setTitleTextMargin(35, 0, 0, 0);
		mAbTitleBar.setTitleTextSize(18);
		

		View rightView = LayoutInflater.from(this).inflate(R.layout.tit_btn_favorite, null);
		addFavorit = (Button) rightView.findViewById(R.id.addFavorite);
		addFavorit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!myApplication.isLogin()) {
					UIHelper.showLogin(MerchantDetailActivity.this);
				} else {
					// The flag flips before the request, and get() passes !isFavorit, which is the
					// state before this tap. For example, tapping a merchant that is not a
					// favorite sets isFavorit to true and sends false.
					isFavorit=!isFavorit;
					AbTaskItem item = new AbTaskItem();
					item.listener = new AbTaskListener() {
						
						@Override
						public void update() {
							// On success the icon is redrawn to match the new flag; otherwise the
							// flag is flipped back so it matches the unchanged icon.
							if(favResult.OK()){
								dealFavoritStatus(isFavorit);
								showToast(isFavorit?"添加收藏成功.":"取消收藏成功.");
							}else {
								isFavorit = !isFavorit;
								showToast("添加收藏失败.");
							}
						}
						
						@Override
						public void get() {
							try {
								favResult = ApiMgr.merchantFav(MerchantDetailActivity.this, myApplication.getLoginUid(), merchant.getId(), !isFavorit);
							} catch (Exception e) {
								// A thrown error is wrapped in a Result so that update() still has
								// an object to check.
								favResult = new Result("error",e.getMessage());
							}
						}
					};
					mAbTaskQueue.execute(item);
				}
			}
		});//收藏事件
		mAbTitleBar.addRightView(rightView);

	}
	
	/**
	 * 显示商家图片
	 */
	public void showMerchantPhoto(){
		// Opens the photo view with the images from the latest init or refresh reply; the list is
		// empty until one arrives.
		UIHelper.showMerchantPhoto(this,merchantImgs);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}

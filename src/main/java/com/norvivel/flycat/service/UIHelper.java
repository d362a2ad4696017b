/*
 * Static helpers for moving between screens: each method builds an Intent for one target screen,
 * attaches the extras that screen reads, and starts it. Methods whose screens hand data back use
 * startActivityForResult with one of the request codes declared at the top, and the caller matches
 * that code in its own onActivityResult. setResultForReceiver is the return half of the receiver
 * round trip that showReceiverView starts. Two senders post custom broadcast actions, one carrying
 * a cart flag and one a tab index. No state is kept between calls; everything travels in the
 * Intent.
 */
package com.norvivel.flycat.service;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ab.activity.AbActivity;
import com.norvivel.core.util.StrUtil;
import com.norvivel.flycat.FConstants;
import com.norvivel.flycat.model.Merchant;
import com.norvivel.flycat.model.News;
import com.norvivel.flycat.model.Order;
import com.norvivel.flycat.model.Receiver;
import com.norvivel.flycat.model.RespOrderSubmit;
import com.norvivel.flycat.ui.CommonWebviewActivity;
import com.norvivel.flycat.ui.ImageZoomDialog;
import com.norvivel.flycat.ui.IndexWebActivity;
import com.norvivel.flycat.ui.MerchantActivity;
import com.norvivel.flycat.ui.MerchantDetailActivity;
import com.norvivel.flycat.ui.ProductActivity;
import com.norvivel.flycat.ui.ReceiverActivity;
import com.norvivel.flycat.ui.ReceiverEditActivity;
import com.norvivel.flycat.ui.SettingActivity;
import com.norvivel.flycat.ui.UiComment;
import com.norvivel.flycat.ui.UiCommentMerchant;
import com.norvivel.flycat.ui.UiFeedback;
import com.norvivel.flycat.ui.UiMe;
import com.norvivel.flycat.ui.UiMerchantPhoto;
import com.norvivel.flycat.ui.UiOrderConfirm;
import com.norvivel.flycat.ui.UiOrderDetail;
import com.norvivel.flycat.ui.UiPay;
import com.norvivel.flycat.ui.UiPhotoViewer;
import com.norvivel.flycat.ui.UiTabHost;
import com.norvivel.flycat.ui.login.FindpwdActivity;
import com.norvivel.flycat.ui.login.LoginActivity;
import com.norvivel.flycat.ui.login.RegisterActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 界面帮助类
 * 
 */
public class UIHelper {
		
	/**
	 * Action codes for list screens: first load, refresh, scroll loading and catalog change. Value
	 * 4 is also used by REQUEST_CODE_FOR_REQUEST_FILTER, so compare these only against each other.
	 */
	public final static int LISTVIEW_ACTION_INIT = 1;
	public final static int LISTVIEW_ACTION_REFRESH = 2;
	public final static int LISTVIEW_ACTION_SCROLL = 3;
	public final static int LISTVIEW_ACTION_CHANGE_CATALOG = 4;
		
	/**
	 * Request code for the filter screen; 4 is the one value not taken by the result codes below
	 * (1–3 and 5–7).
	 */
	public static final int REQUEST_CODE_FOR_REQUEST_FILTER = 4;

	public static final int REQUEST_CODE_FOR_RESULT_PHONE = 1;// 手机号码返回码
	public static final int REQUEST_CODE_FOR_RESULT_REALNAME = 2;// 真实姓名返回码
	/**
	 * Shared by both showReceiverView overloads and showReceiverEdit, so results from the list and
	 * edit screens reach the same onActivityResult branch.
	 */
	public static final int REQUEST_CODE_FOR_RESULT_RECEIVER = 3;// 收件人地址返回码
	public static final int REQUEST_CODE_FOR_RESULT_PAY= 5;// 支付返回码
    public static final int REQUEST_CODE_FOR_RESULT_COMMENT= 6;// 评论
    public static final int REQUEST_CODE_FOR_RESULT_DETAIL= 7;// 订单详情
	/**
	 * The caller is finished after the tab host starts, so Back does not return to it.
	 */
	public static void showHome(Activity activity) {
		activity.startActivity(new Intent(activity, UiTabHost.class));
		activity.finish();
	}

	/**
	 * The returned listener holds the activity for as long as the view keeps the listener.
	 */
	public static View.OnClickListener finish(final Activity activity) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		};
	}

	/**
	 * 跳转个人中心页面
	 */
	public static void showUserCenter(Context context) {
		Intent intent = new Intent(context, UiMe.class);
		context.startActivity(intent);
	}

	/**
	 * 跳转用户登录页面
	 */
	public static void showLogin(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * 跳转用户注册页面
	 */
	public static void showRegister(Context context) {
		Intent intent = new Intent(context, RegisterActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * 跳转密码找回页面
	 */
	public static void showFindpwd(Context context) {
		Intent intent = new Intent(context, FindpwdActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * 跳转到用户中心页面项
	 */
	public static void showUserCenterItem(Context context, String className) {
		String packageName = context.getPackageName();
		// No separator is inserted, so className must begin with "." and the sub-package; with
		// package "a.b" and className ".ui.X" the target is "a.b.ui.X".
		Intent intent = new Intent()
				.setClassName(packageName, packageName + className);
		context.startActivity(intent);
	}
	
	/**
	 * 跳转到设置页面
	 */
	public static void showSetting(Context context) {
		Intent intent = new Intent(context, SettingActivity.class);
		context.startActivity(intent);
	}
     
	/**
	 * 显示首页焦点按钮点开的详情
	 */
	public static void showBannerOrHotDetail(Context context, News.New bann, String title) {
		// Only types "201" and "202" navigate; any other type does nothing. Busi type "web" opens
		// the server detail page. Otherwise a non-null busiCode opens the product screen. With
		// neither, nothing happens. bann must not be null.
		if (StrUtil.equals("201", bann.getType())
				|| StrUtil.equals("202", bann.getType())) {
			if (StrUtil.equals("web", bann.getBusiType())) {
				String url = FConstants.getServerUrl("bannerDetail");
				// The id is joined with "&", so the "bannerDetail" server URL must already carry a
				// query string; with id 12 the URL ends in "&id=12".
				url += "&id=" + bann.getId();
				Intent intent = new Intent(context, CommonWebviewActivity.class);
				intent.putExtra("comTitle", title);
				intent.putExtra("comUrl", url);
				context.startActivity(intent);
			} else if (bann.getBusiCode() != null) {
				Intent intent = new Intent(context, ProductActivity.class);
				intent.putExtra("id", bann.getBusiCode());
				context.startActivity(intent);
			}
		}
	}
	
	/**
	 * 显示商家页面
	 */
	public static void showMerchant(Context context,String category,String city, LinkedHashMap<String, List<String>> categoryMap,LinkedHashMap<String, List<String>> regionsMap) {
		// All four values go into one Bundle; the two maps are stored with putSerializable.
		Intent intent = new Intent(context, MerchantActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("category", category);
		bundle.putString("city", city);
		bundle.putSerializable("categoryMap", categoryMap);
		bundle.putSerializable("regionsMap", regionsMap);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	/**
	 * 显示商品页面
	 */
	public static void showProduct(Context context, Merchant merchant, String id) {
		// Both extras are optional: the product screen may get a merchant, an id, both, or with
		// two nulls neither.
		Intent i = new Intent(context, ProductActivity.class);
		if (merchant != null)
			i.putExtra("merchant", merchant);
		if (id != null)
			i.putExtra("id", id);
		context.startActivity(i);
	}
	
	/**
	 * 跳转商家详情页
	 */
	public static void showMerchantDetail(Context context, Merchant merchant) {
		Intent i = new Intent(context, MerchantDetailActivity.class);
		i.putExtra("merchant", merchant);
		context.startActivity(i);
	}
	
	 /**
     * 跳转到提交订单页面
     * 
     * 
     **/
    public static void showConfirmOrder(Context context, ArrayList<Merchant> mers, HashMap<Long, List<Long>> selects,String category) {
        // The merchant list is always put; the selection map and the category are added only when
        // non-null.
        Intent intent = new Intent(context, UiOrderConfirm.class);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("merchants", mers);
        if (selects != null)
            mBundle.putSerializable("select", selects); // 级联信息
        if (category != null) {
            mBundle.putSerializable("category", category);
        }
        intent.putExtras(mBundle);
        context.startActivity(intent);
    }
	
	/**
	 * 显示收件人页面
	 * */
	public static void showReceiverView(Activity activity, Long selectRecId) {
		// The launch is tagged with source "order", and a pre-selected receiver id is added only
		// when it is given.
		Intent intent = new Intent(activity, ReceiverActivity.class);
		intent.putExtra("source", "order");
		if (selectRecId != null)
			intent.putExtra("selectRecId", selectRecId);
		activity.startActivityForResult(intent,
				REQUEST_CODE_FOR_RESULT_RECEIVER);
	}

	/**
	 * setResultForReceiver writes isPick and index under these same keys, so values passed here
	 * can travel back with the chosen receiver.
	 */
	public static void showReceiverView(Activity activity, boolean isPick,int index){
		Intent intent = new Intent(activity, ReceiverActivity.class);
		intent.putExtra("source", "order");
		intent.putExtra("isPick", isPick);
		intent.putExtra("index", index);
		activity.startActivityForResult(intent,
				REQUEST_CODE_FOR_RESULT_RECEIVER);
	}
	
	public static void showReceiverEdit(Activity activity, Receiver receiver ){
		Intent intent = new Intent(activity, ReceiverEditActivity.class);
		intent.putExtra("receiver", receiver);
		activity.startActivityForResult(intent, REQUEST_CODE_FOR_RESULT_RECEIVER);
	}
	
	/**
	 * 收货人从选择列表回来
	 * */
	public static void setResultForReceiver(Activity activity, Receiver data,boolean isPick,int index) {
		// Only the result is set; the activity must still call finish() for the caller to receive
		// it under REQUEST_CODE_FOR_RESULT_RECEIVER.
		Intent intent = new Intent();
		intent.putExtra("receiver", data);
		intent.putExtra("isPick", isPick);
		intent.putExtra("index", index);
		activity.setResult(Activity.RESULT_OK, intent);
	}
	
	/**
	 * 跳转订单详情页面
	 * 
	 */
	public static void showOrderDetail(Activity context, Order order,RespOrderSubmit respSubmit) {
		// The submit response is attached only when present; the detail screen returns under
		// REQUEST_CODE_FOR_RESULT_DETAIL.
		Intent intent = new Intent(context, UiOrderDetail.class);
		intent.putExtra("order", order);
		if (respSubmit !=null)
		   intent.putExtra("respSubmit",respSubmit);
		context.startActivityForResult(intent, REQUEST_CODE_FOR_RESULT_DETAIL);
	}
	
	/**
	 * 发送购物车更新广播
	 */
	public static void sendCartBroadCast(Context context, boolean showTab) {
		// The action string must match the receiver's IntentFilter exactly; showTab goes with the
		// update.
		Intent intent = new Intent("com.norvivel.flycat.action.CART_UPDATE");
		intent.putExtra("showTab", showTab);
		context.sendBroadcast(intent);
	}

  
	/**
	 * 发送切换标签页广播
	 */
	public static void sendChgBroadCast(Context context, int gotoTabIndex) {
		// The target tab index goes under key "toIndex"; the action string must match the
		// receiver's filter.
		Intent intent = new Intent("com.norvivel.flycat.action.CHG_UPDATE");
		intent.putExtra("toIndex", gotoTabIndex);
		context.sendBroadcast(intent);
	}	
	
    /**
     * 评论商家页面
     * 
     * 
     **/
    public static void showCommentMerchant(Activity c, Order order,Merchant merchant) {
        Intent intent = new Intent(c, UiCommentMerchant.class);
        intent.putExtra("order", order);
        intent.putExtra("merchant", merchant);
        c.startActivityForResult(intent, REQUEST_CODE_FOR_RESULT_COMMENT);
    }
    
    /**
     * 评论页面
     * 
     * 
     **/
    public static void showComment(Activity c, Order order) {
        Intent intent = new Intent(c, UiComment.class);
        intent.putExtra("order", order);
        c.startActivityForResult(intent, REQUEST_CODE_FOR_RESULT_COMMENT);
    }
    /**
     * 支付
     * 
     * 
     **/
    public static void showPay(Activity c, Order order,int countdown) {
        Intent intent = new Intent(c, UiPay.class);
        // countdown is passed as an int to the pay screen, which replies under
        // REQUEST_CODE_FOR_RESULT_PAY.
        intent.putExtra("order", order);
        intent.putExtra("countdown", countdown);
        c.startActivityForResult(intent, REQUEST_CODE_FOR_RESULT_PAY);
    }
    
    /**
     * Shows a confirm dialog whose positive click starts the given thread. A Thread can be started
     * only once, so each dialog needs a fresh thread; a second start throws
     * IllegalThreadStateException.
     */
    public static void showDeleteFavDialog(AbActivity aActivity,
    		Long id,
    		Long pro_id,final Thread thread) {
    	 aActivity.showDialog("警告", "是否要删除?",
                 new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                    	 thread.start();
                     }
                 });
	}
	
    public static void showWeb(Activity activity,String url,String title) {
    	// A url with no "http" anywhere in it is treated as a page code: "about" becomes the "web"
    	// server URL plus "&code=about". Any string containing "http" is used unchanged.
    	if (!StrUtil.contains(url, "http")){
    		url = FConstants.getServerUrl("web")+ "&code="+ url;
    	}
    	Intent intent = new Intent(activity, CommonWebviewActivity.class);
		intent.putExtra("comTitle", title);
		intent.putExtra("comUrl", url);
		activity.startActivity(intent);
	}
    /**
     * 跳转商家图片列表页面
     * 
     **/
    public static void showMerchantPhoto(Context context,ArrayList<String> merchantImgs) {
       Intent intent = new Intent(context,UiMerchantPhoto.class);
       intent.putExtra("merchantImgs", merchantImgs);
       context.startActivity(intent);
    }
    
    /**
     * 显示图片缩放的对话框
     * 
     * @param context
     * @param img_url
     */
    public static void showImageZoomDialog(Context context, String img_url) {
        // The zoom dialog is started as an activity and gets the single image URL under "img_url".
        Intent intent = new Intent(context, ImageZoomDialog.class);
        intent.putExtra("img_url", img_url);
        context.startActivity(intent);
    }


    public static void showPhotoViewer(Context context, ArrayList<String> imgUrls, int pos) {
        Intent intent = new Intent(context, UiPhotoViewer.class);
        // pos is the index in imgUrls of the image shown first.
        intent.putExtra("pos", pos);
        intent.putStringArrayListExtra("imgUrls", imgUrls);
        context.startActivity(intent);
    }
    
    public static void showFeedback(Context context) {
      Intent intent = new Intent(context, UiFeedback.class);
      context.startActivity(intent);
    }
    
	/**
	 * 首页焦点按钮点开的详情
	 */
	public static void showIndexWeb(Context context, News.New bann,String title) {
		// Same branching as showBannerOrHotDetail, except that the web case opens
		// IndexWebActivity.
		if (StrUtil.equals("201", bann.getType())
				|| StrUtil.equals("202", bann.getType())) {		
			if (StrUtil.equals("web", bann.getBusiType())) {
				String url = FConstants.getServerUrl("bannerDetail");
				url += "&id=" + bann.getId();
				Intent intent = new Intent(context, IndexWebActivity.class);
				intent.putExtra("comTitle", title);
				intent.putExtra("comUrl", url);
				context.startActivity(intent);
			} else if (bann.getBusiCode() != null) {
				Intent intent = new Intent(context, ProductActivity.class);
				intent.putExtra("id", bann.getBusiCode());
				context.startActivity(intent);
			}
		}
	}
}

/*
 * Collects app-wide constants: preference and key names, notification extra keys, UI labels,
 * payment and order-status labels, handler message codes and server URLs. Every server URL comes
 * from HOST_SERVER, which is read once from the flycat.host system property with a fallback host
 * and passed through getFullContextPath and getServerUrl. Many fields are non-final statics, so
 * any code can reassign them at runtime and all readers see the new value.
 */
package com.norvivel.flycat;

import android.os.Environment;

import com.norvivel.core.Constants;
import com.norvivel.core.util.Lists;

import java.util.List;

/**
 * 应用常量
 */
public class FConstants extends Constants {
	/**
	 * 用于存放登录用户的相关信息
	 */
	public static final String DIY_PREFS = "logon";
	/**
	 * 用于存放登录用户相对应的关注信息
	 * 
	 */
	public static final String DIY_PREFS_MY_ATTATION = "attation";

	/**
	 * The user id, name and token keys are the ones Application uses to save and restore the
	 * logged-in user.
	 */
	public static final String SHARED_PREFERENCE_NAME = "client_preferences";
	public static final String KEY_USER_ID = "user.uid";
	public static final String KEY_USER_NAME = "user.username";
	public static final String KEY_USER_TOKEN = "user.token";
	/** 记住密码 复选框 */
	public static final String KEY_USER_REMEMBER_CHECKBOX = "User_remember_checkbox";
	public static final String KEY_USER_REMEMBER_PASS = "User_remember_pass";

	/** 记录客户登录次数 */
	public static final String KEY_USER_LOGON_COUNT = "User_logon_count";
	/** 自动将当前用户ID填写记住下来 */
	public static final String KEY_USER_REMEMBER_ID = "User_remember_Id";

	public static final String KEY_USER_LOGON_LASTTIME = "User_logon_lasttime";
	public static final String KEY_USER_HAS_LOGONED = "User_has_logoned";

	/**
	 * Mutable global flag that every class reading FConstants shares.
	 */
	public static boolean isActive = false;
	public static int recMinute= 15;

	public static final String NOTIFICATION_ID = "NOTIFICATION_ID";
	public static final String NOTIFICATION_PUSH_ID = "NOTIFICATION_PUSH_ID";
	public static final String NOTIFICATION_TITLE = "NOTIFICATION_TITLE";
	public static final String NOTIFICATION_MESSAGE = "NOTIFICATION_MESSAGE";
	public static final String NOTIFICATION_URI = "NOTIFICATION_URI";
	public static final String NOTIFICATION_API_KEY = "NOTIFICATION_API_KEY";
	public static final String NOTIFICATION_URL = "NOTIFICATION_URL";
	public static final String XMPP_USERNAME = "XMPP_USERNAME";
	public static final String SETTINGS_VIBRATE_ENABLED = "SETTINGS_VIBRATE_ENABLED";
	public static final String SETTINGS_SOUND_ENABLED = "SETTINGS_SOUND_ENABLED";
	public static final String SETTINGS_TOAST_ENABLED = "SETTINGS_TOAST_ENABLED";

	public static int TITLE_BACK_MARGIN = -55;

	public static final String FILTER_DEFAULT_LABEL_ORDER = "排序";

	public static final String FILTER_DEFAULT_LABEL_REGION = "全部商区";

	public static final String FILTER_DEFAULT_LABEL_CATEGORY = "全部分类";

	public static final String MERCHANT_CATEGORY_FOOD = "美食";
	public static final String MERCHANT_CATEGORY_STORE = "便利店";
	public static final String MERCHANT_CATEGORY_GIFT = "礼品";
	public static final String MERCHANT_CATEGORY_WEI = "微商";
	
	public static final String PAYMENT_TYPE_ALIPAY_WEB = "支付宝网页";
	public static final String PAYMENT_TYPE_ALIPAY = "支付宝快捷支付";
	public static final String PAYMENT_TYPE_OFFLINEPAY = "线下支付";
	public static final String PAYMENT_TYPE_TENPAY = "微信支付";
	
	public static final String WINXIN_PAY_APP_ID = "YOUR_WEIXIN_APP_ID";

	public static final String WINXIN_PAY_APP_KEY = "YOUR_WEIXIN_APP_KEY";

	public static final String WINXIN_PAY_PARTNER_ID = "YOUR_WEIXIN_PARTNER_ID";
	
	// 订单状态
	public static final String ORDER_STATUS_STEP1_SUBMIT = "订单提交";
	public static final String ORDER_STATUS_STEPX_INVALID = "订单取消";
	public static final String ORDER_STATUS_STEP1_2_UNSTART = "未出发";
	public static final String ORDER_STATUS_STEP1_1_CONFIRM = "已确认";
	public static final String ORDER_STATUS_STEP2_START = "已出发";
	public static final String ORDER_STATUS_STEP3_MAKING = "制作中";
	public static final String ORDER_STATUS_STEP4_ARRIVING = "已送出";
	public static final String ORDER_STATUS_STEP5_FINISH = "已完成";
	
	/* 主机服务器地址，系统属性 flycat.host 可指向其他主机 */
	public static String HOST_SERVER = System.getProperty("flycat.host", "www.service.example");
	/**
	 * Returns the current HOST_SERVER on each call, so direct getServerUrl calls follow a
	 * reassigned host. CHECK_URL, FB_URL and ALIPAY_NOTIFY_URL keep the host read at class
	 * initialisation.
	 */
	public static String getHostServer() {
		return HOST_SERVER;
	}

	/**
	 * The static URL fields below call this during class initialisation, so HOST_SERVER must stay
	 * declared above them; if it were declared after them they would get a null host.
	 */
	public static String getFullContextPath() {
		return "https://" + getHostServer();
	}

	/**
	 * 获取服务器根据路径
	 */
	public static String getServerUrl(String url) {
		// The action name is appended as the action query parameter, so getServerUrl("feedback")
		// ends with apiv1.action?action=feedback after the https host prefix.
		return getFullContextPath() + "/apiv1.action?action=" + url;
	}
 
	/**
	 * 检测更新地址
	 */
	public static final String CHECK_URL = getFullContextPath()+"/apiv1!check.action";

	/**
	 * 反馈地址
	 */
	public static final String FB_URL = getServerUrl("feedback");

	// ---------------------按钮索引----------------------

	public static final int HANDLER_TAB_INDEX = 1;
	/**
	 * Each message code is the tab number times 100 plus an offset: tab 1 gives 101 for refresh
	 * and 102 for init, and tab 2 gives 201 and 202.
	 */
	public static int HANDLER_TAB_INDEX_REFRESH = HANDLER_TAB_INDEX * 100 + 1;
	public static final int HANDLER_TAB_INDEX_TABINIT = HANDLER_TAB_INDEX * 100 + 2;

	public static int HANDLER_TAB_USER = 2;
	public static int HANDLER_TAB_USER_REFRESH = HANDLER_TAB_USER * 100 + 1;
	public static int HANDLER_TAB_USER_TABINIT = HANDLER_TAB_USER * 100 + 2;

	public static int HANDLER_TAB_ME = 3;
	public static int HANDLER_TAB_SURVEY_REFRESH = HANDLER_TAB_ME * 100 + 1;
	public static int HANDLER_TAB_ME_TABINIT = HANDLER_TAB_ME * 100 + 2;

	public static int HANDLER_TAB_EXAM = 4;
	public static int HANDLER_TAB_EXAM_REFRESH = HANDLER_TAB_EXAM * 100 + 1;
	public static int HANDLER_TAB_EXAM_TABINIT = HANDLER_TAB_EXAM * 100 + 2;

	public static int HANDLER_TAB_PRODUCT = 5;
	public static int HANDLER_TAB_PRODUCT_REFRESH = HANDLER_TAB_PRODUCT * 100 + 1;
	public static int HANDLER_TAB_PRODUCT_BACK = HANDLER_TAB_PRODUCT * 100 + 2;
	/**
	 * This is the only code not derived from its tab number; it stays 203 whatever
	 * HANDLER_TAB_PRODUCT holds, instead of following the 5xx pattern.
	 */
	public static int HANDLER_TAB_PRODUCT_TABINIT = 203;

	public static int HANDLER_TAB_ORDER = 6;
	public static int HANDLER_TAB_ORDER_REFRESH = HANDLER_TAB_ORDER * 100 + 1;
	public static int HANDLER_TAB_CAI_BACK = HANDLER_TAB_ORDER * 100 + 2;
	/**
	 * Offset 2 is already used by HANDLER_TAB_CAI_BACK (602), so init for this tab uses offset 3,
	 * giving 603.
	 */
	public static int HANDLER_TAB_ORDER_TABINIT = HANDLER_TAB_ORDER * 100 + 3;

	/**
	 * Kept as a String so it can be placed into request parameters without conversion.
	 */
	public static String PAGE_SIZE = "20";

	/**
	 * Evaluated once when the class loads, from the external storage root with "/flycat" appended.
	 */
	public static String SD_CARD_DIR = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/flycat";
	// ---------------------按钮索引----------------------

	// 最近搜索 SharedPreferences 名称
	public static String DIY_PREFS_HISTORY = "history_preferences";
	public static String CLEAR_HISTORY_STR = "清空搜索历史";

	public static int RESULT_CODE_STEP_OK = 900;
	public static int RESULT_CODE_STEP_OK2 = 901;

	public static final String ALIPAY_NOTIFY_URL = getFullContextPath()+"/apiv1.action?action=alipayReturn";
	
    public static final int REQUEST_FILTER = 1;
	
	public static final int REQUEST_FILTER_OK = 100;
	public static final int REQUEST_CONFIRM = 110;
	public static final int REQUEST_CONFIRM_BACK = 112;
	
	public static List<String> RICH_TYPES = Lists.newArrayList("证件/票据","文件/资料","小物件");
	
	/**
	 * final fixes only the reference; the list contents can still be changed.
	 */
	public static final List<String> FEEDBACK_TYPE = Lists.newArrayList("功能建议","操作建议", "其它建议");
}

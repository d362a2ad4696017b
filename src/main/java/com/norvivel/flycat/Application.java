/*
 * Serves as the process-wide application object: on creation it initialises the map SDK, the image
 * loader and a crash handler, then enables push messaging with a handler that counts custom
 * messages and builds a custom notification for builder id 1. The constructor stores a static
 * instance, so other code can reach the lazily built caches, the shared bus and the image loader.
 * Login state lives in two fields that mirror preferences: saveLoginInfo writes both,
 * initLoginInfo restores them through getLoginInfo, and cleanLoginInfo clears them. The remaining
 * getters and setters keep city, location, share URL and account security fields as preferences.
 */
package com.norvivel.flycat;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.commonsware.cwac.bus.SimpleBus;
import com.commonsware.cwac.cache.Cache;
import com.commonsware.cwac.cache.WebImageCache;
import com.novoda.imageloader.core.ImageManager;
import com.novoda.imageloader.core.LoaderSettings;
import com.novoda.imageloader.core.cache.LruBitmapCache;
import com.norvivel.core.util.AppUtil;
import com.norvivel.core.util.CryptoUtil;
import com.norvivel.core.util.InfoUtil;
import com.norvivel.core.util.Logger;
import com.norvivel.core.util.StrUtil;
import com.norvivel.flycat.model.AccountSecurity;
import com.norvivel.flycat.model.EQCache;
import com.norvivel.flycat.model.User;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

public class Application extends android.app.Application {

	private static String TAG = "norvivel";
	/**
	 * One bus instance is passed into the WebImageCache and also returned by getBus, so both share
	 * it.
	 */
	private SimpleBus bus = new SimpleBus();
	/**
	 * Set only on the first getCache call; isPlaceholder compares by reference, so only this exact
	 * Drawable object matches.
	 */
	private Drawable placeholder = null;
	private WebImageCache cache = null;
	// 系统原有的处理器：记录并提示后仍交给它结束进程
	private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	/**
	 * defaultHandler is read during field initialisation, before onCreate installs this handler,
	 * so it holds the previous handler and not this one; reading it later would make the handler
	 * call itself.
	 */
	private Thread.UncaughtExceptionHandler onBlooey = new Thread.UncaughtExceptionHandler() {

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {

			Log.e(TAG, "Uncaught exception", ex);
			try {
				goBlooey(ex);
			} finally {
				if (defaultHandler != null) {
					defaultHandler.uncaughtException(thread, ex);
				}
			}
		}
	};
	private PendingIntent alarmIntent;
	/**
	 * Both EQCache fields use the same cache path but different expiry policies: two days here,
	 * half an hour for scache30.
	 */
	private EQCache scache = null;
	private EQCache scache30 = null;
	private AlarmManager alarms;
	private boolean login = false; // 用户登录状态
	private Long loginUid;
	private PushAgent mPushAgent;

	/**
	 * Assigned in the constructor, so getInstance works before onCreate runs; it returns null only
	 * if no Application has been constructed.
	 */
	private static Application instance;
	/**
	 * Static and null until onCreate runs normalImageManagerSettings; getImageLoader returns null
	 * before then.
	 */
	private static ImageManager imageManager;
	
	public Application() {

		instance = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		SDKInitializer.initialize(this);
		normalImageManagerSettings();
		// The crash handler is installed after the SDK and image loader set up, so exceptions
		// thrown during those steps go to the previous handler.
		Thread.setDefaultUncaughtExceptionHandler(onBlooey);

		/**
		 * 获取PushAgent实例
		 */
			UmengMessageHandler mUHandle = null;
		mPushAgent = PushAgent.getInstance(this);
		
		mPushAgent.enable();
		mPushAgent.setDebugMode(true);
		mUHandle = new UmengMessageHandler() {
			/**
			 * 自定义消息的回调方法
			 * */
			@Override
			public void dealWithCustomMessage(final Context context, final UMessage msg) {
				// A Handler made with no arguments binds to the calling thread's Looper, so the
				// tracking and the toast run on that thread after this callback returns.
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						// 对自定义消息的处理方式，点击或者忽略
						boolean isClickOrDismissed = true;
						// The flag is fixed at true just above, so every custom message is counted
						// as clicked, and its custom payload is then shown as a long toast.
						if (isClickOrDismissed) {
							//自定义消息的点击统计
							UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
						} else {
							//自定义消息的忽略统计
							UTrack.getInstance(getApplicationContext()).trackMsgDismissed(msg);
						}
						// 自定义消息的弹窗展示


						Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();

					}
				});
			}

            @Override
            public Notification getNotification(Context context, UMessage msg) {
                Notification mNotification;
                // Only builder_id 1 gets the custom RemoteViews layout with title, text and large
                // icon; every other id falls back to the superclass notification.
                switch (msg.builder_id) {
                    case 1:
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                        RemoteViews myNotificationView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
                        myNotificationView.setTextViewText(R.id.notification_title, msg.title);
                        myNotificationView.setTextViewText(R.id.notification_message, msg.text);
                        myNotificationView.setImageViewBitmap(R.id.notification_large_icon, getLargeIcon(context, msg));

                        builder.setContent(myNotificationView);
                        builder.setContentTitle(msg.title)
                                .setContentText(msg.text)
                                .setTicker(msg.ticker)
                                .setAutoCancel(true);

                        // The notification is built first and contentView is assigned afterwards,
                        // so the custom layout replaces whatever view the builder produced.
                        mNotification = builder.build();
                        // 手动设置自定义的RemoteView
                        mNotification.contentView = myNotificationView;
						break;

					default:
                        // 其他builder_id使用默认通知
                        mNotification = super.getNotification(context, msg);
                        break;
                }
                return mNotification;
				
			}
		};

        mPushAgent.setMessageHandler(mUHandle);
	}

	/**
	 * Shows the exception's toString as the dialog message; the OK button has no listener and only
	 * closes the dialog.
	 */
	void goBlooey(Throwable t) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder
				.setTitle("客户端异常")
				.setMessage(t.toString())
				.setPositiveButton("OK", null).show();
	}

	/**
	 * Cancels any pending alarm first, so repeated calls never stack schedules. It then repeats
	 * roughly every 1000 ms on elapsed time and wakes the device; at elapsedRealtime 50000 the
	 * first firing is near 51000.
	 */
	public void resetAlarm() {

		alarms.cancel(alarmIntent);

		long interval = 1000L;
		long firstTime = SystemClock.elapsedRealtime() + interval;
		alarms.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				firstTime, interval, alarmIntent);
	}

	public static Application getInstance() {

		return (instance);
	}

	/**
	 * Synchronized lazy creation: drawId is used only on the first call. Later calls return the
	 * same cache and placeholder whatever id they pass.
	 */
	public synchronized WebImageCache getCache(int drawId) {

		if (cache == null) {
			placeholder = getResources().getDrawable(drawId);
			cache = new WebImageCache(InfoUtil.getCachePath(this), bus,
					Cache.policyTwoDay, 10, placeholder);
		}

		return (cache);
	}

	boolean isPlaceholder(Drawable drawable) {

		return (drawable == placeholder);
	}

	public SimpleBus getBus() {

		return (bus);
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance; getEQCache30 follows
	 * the same pattern.
	 */
	public synchronized EQCache getEQCache() {

		if (scache == null) {
			scache = new EQCache(InfoUtil.getCachePath(this),
					Cache.policyTwoDay);
		}

		return (scache);
	}

	public synchronized EQCache getEQCache30() {

		if (scache30 == null) {
			scache30 = new EQCache(InfoUtil.getCachePath(this),
					Cache.policyHalfHour);
		}

		return (scache30);
	}

	private void normalImageManagerSettings() {
		// The SDK check only logs; settings are built regardless, with a 30000 ms read timeout and
		// asynchronous loading.
		if (Build.VERSION.SDK_INT < 5)
			Logger.e("sdk is smaller");
		LoaderSettings.SettingsBuilder settingsBuilder = new LoaderSettings.SettingsBuilder()
				.withCacheManager(new LruBitmapCache(this));
		settingsBuilder.withReadTimeout(30000);
		settingsBuilder.withAsyncTasks(true);
		imageManager = new ImageManager(this, settingsBuilder.build(this));
	}

	public static final ImageManager getImageLoader() {
		return imageManager;
	}

	// 登录
	public boolean isLogin() {
		return this.login;
	}

	// 获取登录用户ID
	public Long getLoginUid() {
		return this.loginUid;
	}

	// 注销登录
	public void Logout() {
		cleanLoginInfo();
	}

	// 初始化登录信息
	public void initLoginInfo() {
		User loginUser = getLoginInfo();
		if (loginUser != null && StrUtil.isNotBlank(loginUser.getUsername())) {
			this.loginUid = loginUser.getUid();
			this.login = true;
		} else {
			this.Logout();
		}
	}

	/**
	 * The in-memory fields are set before the preferences are written. If hashing the password
	 * throws, the error is only logged, and the uid, name, token and join time stay saved.
	 */
	public void saveLoginInfo(final User user) {
		this.loginUid = user.getUid();
		this.login = true;
		AppUtil.setPreference(this, FConstants.KEY_USER_ID, user.getUid(), "L");
		AppUtil.setPreference(this, FConstants.KEY_USER_NAME,
				user.getUsername(), "S");
		AppUtil.setPreference(this, FConstants.KEY_USER_TOKEN, user.getToken(),
				"S");
		AppUtil.setPreference(this, "user.jointime", user.getJointime(), "S");
		try {
			AppUtil.setPreference(this, "user.pass",
					CryptoUtil.hash(user.getPass()), "S");
		} catch (Exception e) {
			Logger.e(e.getMessage());
		}
	}
	/**
	 * Each save/get pair from here to getLongitude shares one preference key, stored with type
	 * "S"; every getter casts the stored value to String.
	 */
	public void saveShareUrl(String shareUrl){
		AppUtil.setPreference(this, "shareUrl",shareUrl, "S");
	}
	public String getShareUrl(){
		return (String)AppUtil.getPreference(this, "shareUrl","S");
	}
	public void saveCity(String city){
		AppUtil.setPreference(this,"city",city,"S");
	}
	public String getCity(){
		return (String)AppUtil.getPreference(this, "city","S");
	}
	public void saveOpenCity(String openCity){
		AppUtil.setPreference(this,"openCity",openCity,"S");
	}
	public String getOpenCity(){
		return (String)AppUtil.getPreference(this, "openCity","S");
	}
	public void saveOpen(String isopen){
		AppUtil.setPreference(this,"open",isopen,"S");
	}
	public String getOpen(){
		return (String)AppUtil.getPreference(this, "open","S");
	}
	public void saveLatitude(String Latitude){
		AppUtil.setPreference(this,"latitude",Latitude,"S");
	}
	public String getLatitude(){
		return (String)AppUtil.getPreference(this, "latitude","S");
	}
	public void saveLongitude(String Longitude){
		AppUtil.setPreference(this,"longitude",Longitude,"S");
	}
	public String getLongitude(){
		return (String)AppUtil.getPreference(this, "longitude","S");
	}
	/**
	 * Only the username preference is blanked, while uid and token stay stored; initLoginInfo
	 * still reads this as logged out because it checks the username.
	 */
	public void cleanLoginInfo() {
		this.loginUid = null;
		this.login = false;
		AppUtil.setPreference(this, FConstants.KEY_USER_NAME, "", "S");
	}

	/**
	 * Builds a new User from the stored preferences on every call; nothing is cached, so it always
	 * reflects the last writes.
	 */
	public User getLoginInfo() {
		User lu = new User();
		lu.setUid((Long) AppUtil.getPreference(this, FConstants.KEY_USER_ID,
				"L"));
		lu.setUsername((String) AppUtil.getPreference(this,
				FConstants.KEY_USER_NAME, "S"));
		lu.setToken((String) AppUtil.getPreference(this,
				FConstants.KEY_USER_TOKEN, "S"));
		lu.setJointime((String) AppUtil.getPreference(this, "user.jointime",
				"S"));
		lu.setRememberMe((Boolean) AppUtil.getPreference(this,
				"user.isRememberMe", "B"));
		return lu;
	}
	/**
	 * The nine fields go under keys with the "sec." prefix; getAccountSecurityData reads the same
	 * keys back in constructor argument order.
	 */
	public void saveAccountSecurityData(final AccountSecurity sec){
		AppUtil.setPreference(this,"sec.uid",sec.getUid(),"L");
		AppUtil.setPreference(this,"sec.qq",sec.getQq(),"S");
		AppUtil.setPreference(this,"sec.phone",sec.getPhone(),"S");
		AppUtil.setPreference(this,"sec.idCard",sec.getIdCard(),"S");
		AppUtil.setPreference(this,"sec.province",sec.getProvince(),"S");
		AppUtil.setPreference(this,"sec.city",sec.getCity(),"S");
		AppUtil.setPreference(this,"sec.bank",sec.getBank(),"S");
		AppUtil.setPreference(this,"sec.branch",sec.getBranch(),"S");
		AppUtil.setPreference(this,"sec.card",sec.getCard(),"S");
	}
	public AccountSecurity getAccountSecurityData(){
		Long uid = (Long)AppUtil.getPreference(this,"sec.uid","L");
		String qq = (String)AppUtil.getPreference(this,"sec.qq","S");
		String phone = (String)AppUtil.getPreference(this,"sec.phone","S");
		String idCard = (String)AppUtil.getPreference(this,"sec.idCard","S");
		String province = (String)AppUtil.getPreference(this,"sec.province","S");
		String city = (String)AppUtil.getPreference(this,"sec.city","S");
		String bank = (String)AppUtil.getPreference(this,"sec.bank","S");
		String branch = (String)AppUtil.getPreference(this,"sec.branch","S");
		String card = (String)AppUtil.getPreference(this,"sec.card","S");
		return new AccountSecurity(uid,qq,phone,idCard,province,city,bank,branch,card);
	}
}

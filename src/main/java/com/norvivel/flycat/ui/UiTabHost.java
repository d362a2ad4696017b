/*
 * Hosts the app's four bottom tabs (home, orders, cart, me) and runs the startup flow. prepare()
 * fills mItems, and the position-based overrides (title, icon, intent, count) read from that list,
 * so the tab order there fixes the positions 0 to 3 that onCreate relies on. On the first run,
 * onCreate shows a non-cancelable intro dialog and installs a desktop shortcut. On later runs it
 * starts a background version check. That check's result, and the Handlers that child tabs
 * register, all arrive through the shared `handler`. onTabChanged uses those registered Handlers
 * to tell a tab it was selected.
 */
package com.norvivel.flycat.ui;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.ab.view.listener.AbOnItemClickListener;
import com.ab.view.sliding.AbSlidingPlayView;
import com.norvivel.core.model.Version;
import com.norvivel.core.util.AppUtil;
import com.norvivel.core.util.Logger;
import com.norvivel.core.util.NetUtil;
import com.norvivel.flycat.Application;
import com.norvivel.flycat.FConstants;
import com.norvivel.flycat.R;
import com.norvivel.flycat.customView.NoTitleDialog;
import com.norvivel.flycat.customView.SmartImageView;
import com.norvivel.flycat.customView.TabHostActivity;
import com.norvivel.flycat.customView.TabItem;
import com.norvivel.flycat.service.AppUpgradeService;
import com.norvivel.flycat.service.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class UiTabHost extends TabHostActivity implements View.OnClickListener, TabHost.OnTabChangeListener {
	/**
	 * Written by the version-check thread in doUpdate and read on the main thread after
	 * HANDLER_UPDATE arrives, so it is set before showUpdateDialog uses it.
	 */
	private Version ver;
	/**
	 * Tab titles double as tab ids (getTabItemId returns the title), so onTabChanged compares
	 * incoming tags against these same strings.
	 */
	private static String TAB_INDEX = "首页";
	private static String TAB_ORDER = "订单";
	private static String TAB_CART = "购物车";
	private static String TAB_ME = "我";
	/**
	 * Message code the version-check thread posts to `handler`; kept separate from the FConstants
	 * codes that the same handler dispatches on.
	 */
	private static int HANDLER_UPDATE = 200;
    private static final int DIALOG_VER_UPDATE = 5;

	private Intent iIndex;
	private Intent iOrder;
	private Intent iMe;
	private Intent iCart;

	private LayoutInflater mLayoutInflater;
	List<TabItem> mItems;

	/**
	 * Handlers owned by child tab activities, received through `handler` messages; each stays null
	 * until its tab registers, and onTabChanged skips null ones.
	 */
	private Handler tabIndexHandler;
	private Handler tabMeHandler;
	private Handler tabOrderHandler;

	// 定义全局对象
	private Application myApplication;

	@Override
	protected void prepare() {
		/** 初始化底部标签页 */
		myApplication = (Application) getApplication();
		// One Intent per tab activity; each TabItem carries its Intent so getTabItemIntent can
		// return it by position.
		iIndex = new Intent(this, UiIndex.class);
		iOrder = new Intent(this, UiOrder.class);
		iMe = new Intent(this, UiMe.class);
		iCart = new Intent(this, UiCart.class);
		TabItem index = new TabItem(TAB_INDEX, R.drawable.newtab_bar_index_item, iIndex);
		TabItem order = new TabItem(TAB_ORDER, R.drawable.newtab_bar_order_item, iOrder);
		TabItem cart = new TabItem(TAB_CART, R.drawable.newtab_bar_cart_item, iCart);
		TabItem me = new TabItem(TAB_ME, R.drawable.newtab_bar_me_item, iMe);
		// Insertion order defines tab positions: 0 home, 1 order, 2 cart, 3 me; onCreate's login
		// guards on children 1 to 3 depend on this order.
		mItems = new ArrayList<TabItem>();
		mItems.add(index);
		mItems.add(order);
		mItems.add(cart);
		mItems.add(me);
		getTabWidget().setDividerDrawable(R.drawable.tab_gray);
		mLayoutInflater = getLayoutInflater();
		getTabHost().setOnTabChangedListener(this);
		Logger.d("[UiMain] -> Notification service start over!");
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * 创建快捷方式
	 */
	private void createShortcut() {
		try {
			// Skips the broadcast when a favorite with the app's title already exists, so repeated
			// first-run paths do not stack icons.
			if (!isShortcutInstalled()) {
				addShortcutToDesktop();
			}
		} catch (Exception e) {
			Logger.e("createShortcut error", e);
		}
	}

	/**
	 * 给桌面增加一个快捷方式
	 */
	private void addShortcutToDesktop() {
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// Asks the launcher not to add a second copy if one with the same name exists.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, "飞猫");
		Parcelable icon = Intent.ShortcutIconResource.fromContext(UiTabHost.this, R.drawable.logo);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		// 获取当前应用程序启动起来后对应的Intent实例
		Intent launcherIntent = new Intent(this, getClass());
		launcherIntent.setAction(Intent.ACTION_MAIN);
		launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherIntent);

		// 发送广播给Launcher创建快捷方式
		sendBroadcast(shortcut);
	}

	/**
	 * 判断快捷方式是否存在
	 * 
	 */
	public boolean isShortcutInstalled() {
		boolean isInstallShortcut = false;
		ContentResolver cr = getContentResolver();
		String AUTHORITY = "com.android.launcher.settings";
		// Picks the launcher settings authority by API level: SDK 7 queries
		// com.android.launcher.settings, SDK 8 or higher queries com.android.launcher2.settings.
		if (getSystemVersion() >= 8) {
			AUTHORITY = "com.android.launcher2.settings";
		}
		final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites?notify=true");

		// Matches favorites by title equal to the app_name resource; any row found counts as
		// installed.
		Cursor c = cr.query(CONTENT_URI, new String[] { "title", "iconResource" }, "title=?",
				new String[] { getString(R.string.app_name) }, null);

		// 如果找到同名快捷方式，视为已创建
		if (c != null && c.getCount() > 0) {
			isInstallShortcut = true;
			Logger.i("已创建");
		}
		// Closes the cursor whether or not rows were found, since the query can also return null.
		if (c != null) {
			c.close();
		}

		return isInstallShortcut;

	}

	/**
	 * 获取系统版本
	 * 
	 * @return int
	 */
	private int getSystemVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * True once the intro has been completed; onCreate overwrites it from the First_choose
	 * preference.
	 */
	private boolean noFirst = true;

	private void doUpdate() {
		// The stored logon count is sent with the version request; it is captured as final so the
		// thread can read it.
		final Long count = (Long) AppUtil.getPreference(this, "logon", "User_logon_count", "L");
		// Without a network the check is skipped entirely, and no HANDLER_UPDATE message is ever
		// sent.
		if (NetUtil.isNetworkAvailable(this)) {
			new Thread() {
				public void run() {
					try {
						ver = NetUtil.checkVer(UiTabHost.this, count.intValue(), FConstants.CHECK_URL);
						// Posts to the main-thread handler so the dialog is shown on the UI
						// thread, after ver has been assigned.
						handler.sendEmptyMessage(HANDLER_UPDATE);
					} catch (Exception e) {
					}
				}
			}.start();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.i("onCreate--->show loading....");
		noFirst = (Boolean) AppUtil.getPreference(this, "First_choose", "B");
		// First run: the intro dialog is shown, and the version check is deferred until the user
		// finishes the intro (see showFirstChoose).
		if (!noFirst) {
			showFirstChoose();
		}
		if (noFirst) {
			doUpdate();
		}
		// 首次启动时创建快捷方式
		if (!noFirst) {
			createShortcut();
		}
		setCurrentTab(0);
		// These listeners replace the default tab-switch click on children 3, 2 and 1. A
		// logged-out user gets the login screen instead of the tab, while child 0 (home) keeps
		// normal switching.
		getTabWidget().getChildAt(3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!myApplication.isLogin()) {
					UIHelper.showLogin(UiTabHost.this);
				} else {
					setCurrentTab(3);
				}
			}
		});

		getTabWidget().getChildAt(2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!myApplication.isLogin()) {
					UIHelper.showLogin(UiTabHost.this);
				} else {
					setCurrentTab(2);
				}
			}
		});

		getTabWidget().getChildAt(1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!myApplication.isLogin()) {
					UIHelper.showLogin(UiTabHost.this);
				} else {
					setCurrentTab(1);
				}
			}
		});

		// Starts on the home tab's tag, matching setCurrentTab(0) above; onTabChanged keeps it
		// current afterwards.
		menuTag = TAB_INDEX;
	}

	private void showFirstChoose() {
		final Dialog dialog = new Dialog(this, R.style.dtransparent);
		dialog.setContentView(R.layout.ui_first_choose);
		// Not cancelable, so the only way out is tapping the last page, which also records that
		// the intro was seen.
		dialog.setCancelable(false);
		AbSlidingPlayView mSlidingPlayView = (AbSlidingPlayView) dialog.findViewById(R.id.mAbSlidingPlayView);
		// 设置圆点指示图标组靠右显示
		mSlidingPlayView.setPageLineHorizontalGravity(Gravity.RIGHT);
		// 设置自定义的圆点指示图标
		mSlidingPlayView.setPageLineImage(BitmapFactory.decodeResource(getResources(), R.drawable.nothing),
				BitmapFactory.decodeResource(getResources(), R.drawable.nothing));
		mSlidingPlayView.setOnItemClickListener(new AbOnItemClickListener() {

			@Override
			public void onClick(int position) {
				Logger.i("onClick--->" + position);
				// Position 2 is the last of the three intro pages. Tapping it saves
				// First_choose=true so later launches skip the intro, starts the deferred version
				// check, and closes the dialog.
				if (position == 2) {
					setCurrentTab(0);
					AppUtil.setPreference(UiTabHost.this, "First_choose", true, "B");
					doUpdate();
					dialog.cancel();
				}
			}
		});
		LayoutInflater mInflater = LayoutInflater.from(this);
		// Builds exactly three pages, i = 0, 1, 2, mapped to loading0, loading1 and loading2.
		for (int i = 0; i < 3; i++) {
			View mPlayView = mInflater.inflate(R.layout.play_view_item, null);
			SmartImageView mPlayImage = (SmartImageView) mPlayView.findViewById(R.id.mPlayImage);
			mPlayImage.setImageResource(i == 0 ? R.drawable.loading0
					: (i == 1 ? R.drawable.loading1 : (i == 2 ? R.drawable.loading2 : R.drawable.loading3)));
			mSlidingPlayView.addView(mPlayView);
		}
		dialog.show();
	}

	@Override
	protected void setTabItemTextView(TextView textView, int position) {
		textView.setPadding(3, 2, 3, 6);
		textView.setGravity(Gravity.CENTER);
		textView.setText(mItems.get(position).getTitle());
		// Draws the tab icon above its title, using the top compound drawable slot.
		textView.setCompoundDrawablesWithIntrinsicBounds(0, mItems.get(position).getIcon(), 0, 0);
	}

	@Override
	protected void setTabImg(LinearLayout tvTabItem, int position) {
		tvTabItem.setBackgroundResource(mItems.get(position).getIcon());
	}

	@Override
	protected String getTabItemId(int position) {
		return mItems.get(position).getTitle();
	}

	@Override
	protected Intent getTabItemIntent(int position) {

		return mItems.get(position).getIntent();
	}

	@Override
	protected int getTabItemCount() {

		return mItems.size();
	}

	private String menuTag;

	@Override
	public void onTabChanged(String tag) {
		Logger.d("[UiMain]->setOnTabChangedListener:" + tag);
		menuTag = tag;
		// Sends the selected tab its init message, if that tab has registered a Handler; selecting
		// the cart tab sends nothing because no cart Handler is kept.
		if (TAB_INDEX.equals(tag)) {
			if (tabIndexHandler != null) {
				tabIndexHandler.sendEmptyMessage(FConstants.HANDLER_TAB_INDEX_TABINIT);
			}
		} else if (TAB_ORDER.equals(tag)) {
			if (tabOrderHandler != null) {
				tabOrderHandler.sendEmptyMessage(FConstants.HANDLER_TAB_ORDER_TABINIT);
			}
		} else if (TAB_ME.equals(tag)) {
			if (tabMeHandler != null) {
				tabMeHandler.sendEmptyMessage(FConstants.HANDLER_TAB_ME_TABINIT);
			}
		}
	}

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Child tabs register by sending a message whose obj is their own Handler; the what
			// code identifies which tab it belongs to.
			if (msg.what == FConstants.HANDLER_TAB_INDEX) {
				tabIndexHandler = (Handler) msg.obj;
			} else if (msg.what == FConstants.HANDLER_TAB_ME) {
				tabMeHandler = (Handler) msg.obj;
			} else if (msg.what == FConstants.HANDLER_TAB_ORDER) {
				tabOrderHandler = (Handler) msg.obj;
			}else if (msg.what ==HANDLER_UPDATE) {
				// The dialog appears only when the server reports a newer version; otherwise the
				// check ends silently.
				if (ver.isNewVer()) {
					Logger.d("有最新版本(" + ver.getVer() + ")可用，点击更新");
					showUpdateDialog();
				}
			} 
		}
	};
	protected void showUpdateDialog() {
		final NoTitleDialog dialog = new NoTitleDialog(this, R.layout.dialog_update2, R.style.myDialogTheme, true);
		TextView version = (TextView) dialog.findViewById(R.id.up_ver);
		TextView date = (TextView) dialog.findViewById(R.id.up_date);
		TextView improved = (TextView) dialog.findViewById(R.id.up_improved);
		version.setText("最新版本:" + ver.getVer());
		date.setText("发布时间:" + ver.getUpdated());
		String comment = ver.getImproved();
		// Release notes are rendered as HTML, so markup in the server text shows as formatted
		// text.
		improved.setText(Html.fromHtml(comment));
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);

		Button ok = (Button) dialog.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Logger.i("start  AppUpgradeService.");
				Context context = getApplicationContext();
				Intent updateIntent = new Intent(context,  AppUpgradeService.class);
				// The download URL from the version info is passed to AppUpgradeService, which
				// performs the upgrade download outside this activity.
				updateIntent.putExtra("downloadUrl", ver.getUpurl());
				UiTabHost.this.startService(updateIntent);
				dialog.cancel();
			}
		});
		Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.show();
	}

}

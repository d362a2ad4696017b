/*
 * A settings screen whose rows open web pages (about, delivery fee notes), the feedback screen, or
 * a version check. The check runs in doUpdate. It fetches version info into the shared field ver
 * on a worker thread, then posts HANDLER_UPDATE to handler on the main thread. Handler either
 * shows the custom upgrade dialog or the managed "already latest" dialog. The upgrade dialog's
 * confirm button starts AppUpgradeService with the download URL. onCreate sets up the title bar,
 * and resume and pause report to the analytics agent.
 */
package com.norvivel.flycat.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.view.titlebar.AbTitleBar;
import com.norvivel.core.model.Version;
import com.norvivel.core.util.AppUtil;
import com.norvivel.core.util.Logger;
import com.norvivel.core.util.NetUtil;
import com.norvivel.flycat.Application;
import com.norvivel.flycat.FConstants;
import com.norvivel.flycat.R;
import com.norvivel.flycat.customView.NoTitleDialog;
import com.norvivel.flycat.service.AppUpgradeService;
import com.norvivel.flycat.service.UIHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置页面
 */

public class SettingActivity extends AbActivity implements View.OnClickListener {

	/**
	 * Ids passed to showDialog and switched on in onCreateDialog; any other id yields a null
	 * dialog.
	 */
	private static final int DIALOG_VER_UPDATE = 1;
	private static final int DIALOG_VER_UPDATE_NO = 2;
	private static int HANDLER_SHARE_QQ_USER = 2;
	/**
	 * The only message code handler acts on; messages with any other what value are ignored.
	 */
	private static int HANDLER_UPDATE = 3;
	private RelativeLayout settingAboutWin888;
	private RelativeLayout settingFeedback, settingFeedBack;
	private RelativeLayout settingUpdate;

	private Application myApplication;

	/**
	 * Written by the worker thread in doUpdate and read on the main thread by handler and both
	 * update dialogs; null until a check has returned.
	 */
	private Version ver;

	/** The m ab title bar. */
	private AbTitleBar mAbTitleBar = null;

	/**
	 * Created on the main thread, so handleMessage runs where dialogs may be shown; the worker
	 * thread hands its result over through this handler.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == HANDLER_UPDATE) {
				if (ver.isNewVer()) {
					showUpdateDialog();
				} else {
					// Managed dialog: the first call builds it in onCreateDialog, and later calls
					// reuse that instance.
					showDialog(DIALOG_VER_UPDATE_NO);
				}
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.ui_setting);
		// abApplication is cast to this app's Application type.
		myApplication = (Application) abApplication;
		iniTitle();// 初始化标题
		// Must follow setAbContentView, because the findViewById calls in initView need the
		// inflated layout.
		initView();
	}

	private void initView() {
		settingAboutWin888 = (RelativeLayout) findViewById(R.id.settingAbout);
		settingFeedBack = (RelativeLayout) findViewById(R.id.settingFeedback);
		settingUpdate = (RelativeLayout) findViewById(R.id.settingUpdate);

		// Each listener factory receives the row view but does not use it.
		settingAboutWin888.setOnClickListener(frameAboutWin888BtnClick(settingAboutWin888));
		settingFeedBack.setOnClickListener(frameFeedBackBtnClick(settingFeedBack));
		settingUpdate.setOnClickListener(frameUpdateBtnClick(settingUpdate));
		findViewById(R.id.feeAbout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showWeb(SettingActivity.this, "feeAbout", "配送费说明");
			}
		});
	}

	
	private View.OnClickListener frameAboutWin888BtnClick(final View button) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				UIHelper.showWeb(SettingActivity.this, "about", "关于飞猫");
			}
		};
	}

	private View.OnClickListener frameFeedBackBtnClick(final View button) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				UIHelper.showFeedback(SettingActivity.this);

			}
		};
	}

	/**
	 * With no network, nothing runs and no dialog appears. Otherwise the server check and the
	 * dialog choice happen asynchronously.
	 */
	private void doUpdate() {
		// The stored Long is captured by the thread and passed to checkVer as an int.
		Long count = (Long) AppUtil.getPreference(this,
				"logon", "User_logon_count", "L");
		if (NetUtil.isNetworkAvailable(this)) {
			new Thread() {
				public void run() {
					ver = NetUtil.checkVer(SettingActivity.this,
							count.intValue(), FConstants.CHECK_URL);

					// ver is assigned before the message is sent, so the handler reads this
					// check's result.
					handler.sendEmptyMessage(HANDLER_UPDATE);

					Logger.i(ver.toString());
				}
			}.start();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Stays null for unknown ids, when ver is null, or when building throws; showDialog then
		// receives null.
		Dialog dialog = null;

		LayoutInflater factory = LayoutInflater.from(this);
		AlertDialog.Builder builder;

		switch (id) {
		case DIALOG_VER_UPDATE_NO:
			builder = new AlertDialog.Builder(this).setTitle("系统提示")
					.setMessage("您当前已经是最新版本")
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					});
			dialog = builder.create();
			break;
		case DIALOG_VER_UPDATE:
			try {
				// Guards against the dialog being requested before any check has filled ver.
				if (ver != null) {

					final View layout = factory
							.inflate(R.layout.dialog_update, null);
					TextView tv_up_ver = (TextView) layout
							.findViewById(R.id.up_ver);
					TextView tv_up_date = (TextView) layout
							.findViewById(R.id.up_date);
					TextView tv_up_improved = (TextView) layout
							.findViewById(R.id.up_improved);
					tv_up_ver.setText("最新版本:" + ver.getVer());
					tv_up_date.setText("发布时间:" + ver.getUpdated());
					// The improvement notes are HTML, so they are rendered rather than shown as
					// raw tags.
					tv_up_improved.setText(Html.fromHtml(ver.getImproved()));

					builder = new AlertDialog.Builder(this).setTitle("版本更新")
							.setView(layout)
							.setNeutralButton("新版下载", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// This dialog opens the download URL in a browser, unlike
									// showUpdateDialog, which starts a download service.
									AppUtil.openUrlInBrowser(ver.getUpurl(),
											SettingActivity.this);
								}
							}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							});
					dialog = builder.create();
				}
			} catch (Exception e) {
				Logger.e("[UiMain] -> DIALOG_VER_UPDATE error.", e);
			}
		}
		return dialog;

	}

	/**
	 * Builds a new NoTitleDialog on every call instead of a managed dialog. It reads ver directly,
	 * so ver must already be set by doUpdate.
	 */
	protected void showUpdateDialog() {
		final NoTitleDialog layout = new NoTitleDialog(this,
				R.layout.dialog_update2, R.style.myDialogTheme, true);
		TextView tv_up_ver = (TextView) layout.findViewById(R.id.up_ver);
		TextView tv_up_date = (TextView) layout.findViewById(R.id.up_date);
		TextView tv_up_improved = (TextView) layout
				.findViewById(R.id.up_improved);
		tv_up_ver.setText("最新版本:" + ver.getVer());
		tv_up_date.setText("发布时间:" + ver.getUpdated());
		tv_up_improved.setText(Html.fromHtml(ver.getImproved()));

		// Both an outside tap and the back key dismiss the dialog.
		layout.setCanceledOnTouchOutside(true);

		layout.setCancelable(true);
		Button ok = (Button) layout.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.i("start  AppUpgradeService.");
				// The application context ties the service intent to the app rather than to this
				// activity.
				Context applicationContext = SettingActivity.this
						.getApplicationContext();
				Intent updateIntent = new Intent(applicationContext,
						AppUpgradeService.class);
				// The service receives the URL under the extra key downloadUrl.
				updateIntent.putExtra("downloadUrl", ver.getUpurl());
				SettingActivity.this.startService(updateIntent);
				layout.cancel();
			}
		});
		Button cancel = (Button) layout.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layout.cancel();
			}
		});

		layout.show();
	}

	private View.OnClickListener frameUpdateBtnClick(final View button) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				doUpdate();
			}
		};
	}

	/**
	 * Left empty; each row installs its own listener in initView instead.
	 */
	public void onClick(View v) {

	}

	
	private void iniTitle() {

		/** 获取标题栏 */
		mAbTitleBar = getTitleBar();

		mAbTitleBar.setTitleText("设置");
		// The logo shows the back drawable.
		mAbTitleBar.setLogo(R.drawable.tab_bar_back);

		mAbTitleBar.setLogoLine(R.drawable.line);

		/** 设置标题栏背景图 */
		mAbTitleBar.setTitleBarBackground(R.drawable.title_bg);

		/** -------设置文字或控件的边距--------- **/
		mAbTitleBar.setTitleTextMargin(35, 0, 0, 0);// Title=left

		mAbTitleBar.setTitleTextSize(18);

	}

	@Override
	public void onResume() {
		super.onResume();
		// The analytics resume and pause calls are paired so each visit to this screen is reported
		// as a session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
